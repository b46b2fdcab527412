/*
 * Holds the network name keys and integer type codes used across sharing code, plus a lazily
 * created singleton with friend search filters, a lookup of the stored digu access token and
 * SharedPreferences writes. The three search methods share one shape: a blank query yields an
 * empty list; otherwise each element of the source list is tested by substring match and kept in
 * source order, and the elapsed time is logged. The first query character decides the branch: a
 * character in U+4E00–U+9FA5 takes the direct-name branch. For other input, searchFirstFindFriends
 * and searchFriends also check pinyin and initial-letter fields.
 */
package com.lorsatec.textgram.share.oauth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lorsatec.textgram.FirstFindFriendModel;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.db.SnsDbHelper;
import com.lorsatec.textgram.friends.FindFriendsModel;
import com.lorsatec.textgram.oauth20.SNSTemplete;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.share.beans.FriendsInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class OauthManager {

	public final static String NAME_LORSATEC = "lorsatec";
	
	public final static String NAME_WEIXIN = "weixin";
	public final static String NAME_SINA = "sina";
	public final static String NAME_QZONE = "qzone";
	public final static String NAME_QQ = "qq";
	public final static String NAME_KAIXIN = "kaixin";
	public final static String NAME_RENREN = "renren";
	public final static String NAME_DIGU = "digu";
	public final static String NAME_TWITTER = "twitter";
	public final static String NAME_FACEBOOK = "facebook";
	public final static String NAME_INSTAGRAM = "instagram";
	
	public final static String VERSION10 = "1.0";
	public final static String VERSION20 = "2.0";

	/**
	 * Integer network codes, a separate numbering from the string keys above.
	 */
	public static final int TYPE_NULL = 0;
	public static final int TYPE_QQ = 1;
	public static final int TYPE_SINA = 2;
	public static final int TYPE_RENREN = 3;
	public static final int TYPE_QZONE = 4;
	public static final int TYPE_KAIXIN = 5;
	public static final int TYPE_DIGU = 6;
	public static final int TYPE_FACEBOOK = 7;
	public static final int TYPE_TWITTER = 8;
	
	public final static String DEFAULT = null;
	public final static String SEPARATE = ",";
	public final static String USER_HEADPIC = "headPic";
	public final static String USER_NICKNAME = "nickName";
	public final static String USER_USERID = "userId";

	public final static String FRIENDS = "friends";

	/**
	 * Names of the SharedPreferences files this class and its callers read and write.
	 */
	private final static String NAMW_PRE_FRIENDS = "digufunny_friends";
	public final static String NAMW_PRE = "digufunny";
	private final static String NAMW_SYNC = "digufunny_sync";
	



	private static OauthManager instance;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static OauthManager getInstance() {

		if (instance == null) {
			instance = new OauthManager();
		}
		return instance;
	}
	
	/**
	 * Maps either an English network key or its already localized name to the localized string, so
	 * passing the result back in returns it unchanged; for example "qq" and the tecent string both
	 * yield the tecent string. Input matching no branch returns an empty string.
	 */
	public static String getZhByEn(Context context,String oringin){
		String result = "";
		if(oringin.equals(NAME_QQ)||oringin.equals(context.getString(R.string.tecent))){
			result = context.getString(R.string.tecent);
			
		}else if(oringin.equals(NAME_RENREN)||oringin.equals(context.getString(R.string.renren))){
			result = context.getString(R.string.renren);
			
		}else if(oringin.equals(NAME_SINA)||oringin.equals(context.getString(R.string.sina))){
			result = context.getString(R.string.sina);
			
		}else if(oringin.equals(NAME_DIGU)||oringin.equals(context.getString(R.string.digu))){
			result = context.getString(R.string.digu);
			
		}else if(oringin.equals(NAME_QZONE)||oringin.equals(context.getString(R.string.qqzone))){
			result = context.getString(R.string.qqzone);
			
		}else if(oringin.equals(NAME_FACEBOOK)||oringin.equals(context.getString(R.string.facebook))){
			result = context.getString(R.string.facebook);
			
		}else if(oringin.equals(NAME_TWITTER)||oringin.equals(context.getString(R.string.twitter))){
			result = context.getString(R.string.twitter);
			
		}else if(oringin.equals(NAME_LORSATEC)||oringin.equals(context.getString(R.string.lorsatec))){
			result = context.getString(R.string.lorsatec);
			
		}
		return result;
	}
	
	/**
	 * Reads the token from the stored digu SNS model; any exception during the lookup is printed
	 * and the empty default is returned instead.
	 */
	public String getUserAccessToken(Context c){
		String diguAccsToken = "";
		try {
			SnsDbHelper.Model siaDb = Utils.getSnsById_NAME(c, NAME_DIGU);
			diguAccsToken = siaDb.accessToken;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return diguAccsToken;
	}
	
	/**
	 * Filters the list by nick name or SNS nick name, ignoring case.
	 */
	public List<FindFriendsModel> searchFindFriends(List<FindFriendsModel> totalList,String str) {
		List<FindFriendsModel> tempListItem = new ArrayList<FindFriendsModel>();
		// A blank or whitespace-only query returns an empty list, not the full list.
		if(str.trim().length()==0)
			return tempListItem;
		long s = System.currentTimeMillis();
		tempListItem = new Vector<FindFriendsModel>();
		if (totalList != null && totalList.size() > 0) {
			for (FindFriendsModel temp : totalList) {
				// Both branches below apply the same case-insensitive test on nick name and SNS
				// nick name.
				char a = str.charAt(0);
				if (Character.toString(a).matches("[\\u4E00-\\u9FA5]+")) { // 中文
					if(temp.getNickName().toLowerCase().contains(str.toLowerCase())
							||temp.getSnsNickName().toLowerCase().contains(str.toLowerCase())){
						tempListItem.add(temp);
					}
				} else {
					if(temp.getNickName().toLowerCase().contains(str.toLowerCase())
							||temp.getSnsNickName().toLowerCase().contains(str.toLowerCase())){
						tempListItem.add(temp);
					}
				}
			}

		}
		long e = System.currentTimeMillis();
		Log.d("search", "time:" + (e - s));
		return tempListItem;
	}
	
	
	/**
	 * Filters the list by nick names; non-Chinese input also matches pinyin and pinyin initials.
	 */
	public List<FirstFindFriendModel> searchFirstFindFriends(List<FirstFindFriendModel> totalList,String str) {
		List<FirstFindFriendModel> tempListItem = new ArrayList<FirstFindFriendModel>();
		if(str.trim().length()==0)
			return tempListItem;
		long s = System.currentTimeMillis();
		tempListItem = new Vector<FirstFindFriendModel>();
		if (totalList != null && totalList.size() > 0) {
			for (FirstFindFriendModel temp : totalList) {
				char a = str.charAt(0);
				// In this branch only the query is lowercased, not the names it is compared
				// against.
				if (Character.toString(a).matches("[\\u4E00-\\u9FA5]+")) { // 中文
					if(temp.getNickName().contains(str.toLowerCase())
							||temp.getSnsNickName().contains(str.toLowerCase())){
						tempListItem.add(temp);
					}
				} else {
					if(temp.getNickName().toLowerCase().contains(str.toLowerCase())
							||temp.getNickNamePinYin().toLowerCase().contains(str.toLowerCase())
							||temp.getNickNameFirstPin().toLowerCase().contains(str.toLowerCase())){
						tempListItem.add(temp);
					}else if(!temp.getSnsNickName().equals("")){
						if(temp.getSnsNickName().toLowerCase().contains(str.toLowerCase())
								|| temp.getSnsNickNamePinYin().toLowerCase().contains(str.toLowerCase())
								|| temp.getSnsNickNameFirstPin().toLowerCase().contains(str.toLowerCase())){
							tempListItem.add(temp);
						}
					}
					
				}
			}
		}
		long e = System.currentTimeMillis();
		Log.d("search", "time:" + (e - s));
		return tempListItem;
	}
	
	/**
	 * Filters the list by nick or remark name; non-Chinese input also matches pinyin and pinyin initials.
	 */
	public List<FriendsInfo> searchFriends(List<FriendsInfo> totalList,String str) {
		List<FriendsInfo> tempListItem = new ArrayList<FriendsInfo>();
		if(str.trim().length()==0)
			return tempListItem;
		long s = System.currentTimeMillis();
		tempListItem = new Vector<FriendsInfo>();
		if (totalList != null && totalList.size() > 0) {
			for (FriendsInfo temp : totalList) {
				char a = str.charAt(0);
				if (Character.toString(a).matches("[\\u4E00-\\u9FA5]+")) { // 中文
					// Matching in this method is case-sensitive on both sides, so "ZS" does not
					// match an initial-letter field holding "zs".
					if(temp.getNick().contains(str)
							||temp.getBeizhuName().contains(str)){
						tempListItem.add(temp);
					}
				} else {
					if(temp.getNick().contains(str)
							||temp.getNickFirstPin().contains(str)
							||temp.getNickPinYin().contains(str)){
						tempListItem.add(temp);
					}else if(!temp.getBeizhuName().equals("")){
						if(temp.getBeizhuName().contains(str)
								|| temp.getBeizhuFirstPin().contains(str)
								|| temp.getBeizhuPinYin().contains(str)){
							tempListItem.add(temp);
						}
					}
					
				}
			}
		}
		long e = System.currentTimeMillis();
		Log.d("search", "time:" + (e - s));
		return tempListItem;
	}
	


	
	
	private final static String NAMW_LATEST_FRIENDS = "digufunny_latest_friends";
	public boolean saveLatestFriends(SNSTemplete ts,Context context) {
		SharedPreferences preferences = context.getSharedPreferences(NAMW_LATEST_FRIENDS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		
		// Returns the result of commit() on this preference file's editor.
		return editor.commit();
	}


	
	

	/**
	 * Stores the sync flag for the given weibo name.
	 * @param weiboName
	 * @param isSync
	 * @return whether the value was committed
	 */
	public boolean saveSync(String weiboName,boolean isSync,Context context) {
		SharedPreferences preferences = context
				.getSharedPreferences(NAMW_SYNC, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Each weibo name is its own boolean key in the sync file, so saving again for the same
		// name overwrites the earlier flag; commit() writes synchronously and returns whether it
		// succeeded.
		editor.putBoolean(weiboName, isSync);
		return editor.commit();
	}

}
