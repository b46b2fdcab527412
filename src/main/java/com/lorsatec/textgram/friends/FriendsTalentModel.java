/*
 * Holds one recommended user (id, nickname, avatar URL, follow status, reason text and picture
 * list) and builds lists of them from the JSON array in the recommend-user response.
 */
package com.lorsatec.textgram.friends;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
** @Description: 好友界面 新版增加 【取得创意   推荐用户的实体类】
**/
public class FriendsTalentModel {
	/**
	 * 用户id
	 */
	public String userId = "";
	/**
	 * 用户昵称
	 */
	public String nickName = "" ;
	/**
	 * 用户头像
	 */
	public String headPic = "";
	/**
	 * 关注状态
	 */
	public String focusStatus = "";
	/**
	 * Text shown under the nickname in each adapter row.
	 */
	public String reason = "";
	/**
	 * 图片信息
	 */
	public List<TalentPicModel> talentPicList = null;
	
	/**
	 * 构造函数
	 */
	public FriendsTalentModel(String userId, String nickName, String headPic,
			String focusStatus, List<TalentPicModel> talentPicList,String reason) {
		super();
		this.userId = userId;
		this.nickName = nickName;
		this.headPic = headPic;
		this.focusStatus = focusStatus;
		this.talentPicList = talentPicList;
		this.reason = reason;
	}
	
	/**
	 * Returns null, not an empty list, for a null or empty array. Missing string keys become empty
	 * strings through optString, and elements that are empty objects are skipped. An element that
	 * is not an object throws inside the loop and is skipped too, so the result can be shorter
	 * than the array.
	 */
	public static List<FriendsTalentModel> parseToListFromJSONArray(JSONArray jsonArray)
	{
		List<FriendsTalentModel> result = null;
		if (jsonArray != null && jsonArray.length() > 0)
		{
			int count = jsonArray.length();
			result = new ArrayList<FriendsTalentModel>(count);
			FriendsTalentModel temp = null;
			for (int i=0; i<count; i++)
			{
				temp = null;
				try {
					JSONObject object = jsonArray.getJSONObject(i);
					if (object != null && object.length() > 0)
					{
						String tempUserId = object.optString("userId");
						String tempNickName = object.optString("nickName");
						String tempHeadPic = object.optString("headPic");
						String tempFoucusStatus = object.optString("focusStatus");
						String tempReason = object.optString("reason");
						// The "pic" array is parsed by TalentPicModel; the adapter checks the
						// resulting list for null before showing pictures.
						List<TalentPicModel> tempTalentPicModels = TalentPicModel.parseToListFromJSONArray(object.optJSONArray("pic"));
						temp = new FriendsTalentModel(tempUserId, tempNickName, tempHeadPic, tempFoucusStatus, tempTalentPicModels,tempReason);
					}
					
					if (temp != null)
					{
						result.add(temp);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
