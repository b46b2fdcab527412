/*
 * Extends SearchFriendsModel with itemType, which FocusedFriendsAdapter uses to pick a row layout.
 * It also keeps a list of ignored user ids on the device, stored as a JSON array string in the
 * SharedPreferences file "ignoreList" under the key "usreIds". ignoreUser reads that list, skips
 * duplicates through isIgnoredUser and commits the longer list.
 */
package com.lorsatec.textgram.friends.focused;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lorsatec.textgram.friends.SearchFriendsModel;

import org.json.JSONArray;

public class XFriendsModel extends SearchFriendsModel{

	public int itemType;

	@Override
	public String toString() {
		return "XFriendsModel [itemType=" + itemType + ", userId=" + userId
				+ ", nickName=" + nickName + ", headPic=" + headPic
				+ ", isFocus=" + isFocus + ", introduce=" + introduce
				+ ", type=" + type + ", snsNickName=" + snsNickName + "]";
	}
	
	public XFriendsModel(){}
	
	/**
	 * Builds a title entry: only itemType and nickName are set, and the adapter shows nickName as
	 * the title.
	 */
	public XFriendsModel(int itemType,String nickName) {
		this.itemType=itemType;
		this.nickName=nickName;
	}
	
	
	/**
	 * Copies five fields from the search model; isFocus and introduce are not carried over.
	 */
	public XFriendsModel(int tp,SearchFriendsModel model) {
		super(model.userId, model.nickName, model.headPic, model.type,
				model.snsNickName);
		this.itemType=tp;
	}
	
	/**
	 * Returns an empty array when nothing is stored, and null when the stored text does not parse
	 * as JSON.
	 */
	public static JSONArray getIgnoreUser(Context con){
		JSONArray jsonArray=null;
		try {
			SharedPreferences pre = con.getSharedPreferences("ignoreList", Context.MODE_PRIVATE);
			String ignore_json = pre.getString("usreIds", "");
			if (TextUtils.isEmpty(ignore_json)) {
				jsonArray = new JSONArray();
			}else{
				jsonArray = new JSONArray(ignore_json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
			return jsonArray;
	}
	
	public static boolean isIgnoredUser(String userId,Context con){
		JSONArray jsonArray=getIgnoreUser(con);
		int len = jsonArray.length();
		boolean isIgnored=false;
		try {
		for(int i = 0 ; i < len ; i++){
			// Compares each element's string form, so a number and a string with the same digits
			// match.
			if(jsonArray.get(i).toString().equals(userId)){
			isIgnored=true;
			break;
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isIgnored;
	}
	
	@SuppressLint("CommitPrefEdits") public static void ignoreUser(String id,Context con){
		try {
			JSONArray jsonArray=getIgnoreUser(con);
			// Null ids and ids already present are skipped, so each id is stored only once.
			if (id != null && !isIgnoredUser(id, con)) {
				jsonArray.put(id);
				SharedPreferences pre = con.getSharedPreferences("ignoreList", Context.MODE_PRIVATE);
				pre.edit().putString("usreIds", jsonArray.toString()).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
			
	}

}
