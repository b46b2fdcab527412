/*
 * Holds one recommended user and turns the server's JSON array into a list of them, parsing each
 * entry's "pic" array through TalentPicModel.
 */
package com.lorsatec.textgram;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTalentModel
{
	public String userId = "";
	public String nickName = "";
	public String headPic = "";
	public String focusStatus = "";
	public String reason = "";
	/**
	 * Stays null unless the parser supplies a list; the adapter checks for null and empty before
	 * use.
	 */
	public List<TalentPicModel> talentPicList = null;
	public LoginTalentModel(String userId,String nickName, String headPic, String focusStatus, List<TalentPicModel> talentPicList, String reason)
	{
		this.userId = userId;
		this.nickName = nickName;
		this.headPic = headPic;
		this.focusStatus = focusStatus;
		this.talentPicList = talentPicList;
		this.reason = reason;
	}
	public static List<LoginTalentModel> parseToListFromJSONArray(JSONArray jsonArray)
	{
		// Returns null, not an empty list, for null or empty input, so callers must check for
		// null.
		List<LoginTalentModel> result = null;

		if (jsonArray != null && jsonArray.length() > 0)
		{
			int size = jsonArray.length();
			result = new ArrayList<LoginTalentModel>(size);
			JSONObject jsonObject = null;
			LoginTalentModel temp = null;
			for (int i = 0; i < size; i++)
			{
				// Reset each pass so an empty or failed entry cannot re-add the previous model.
				temp = null;
				try
				{
					jsonObject = jsonArray.getJSONObject(i);

					// Empty objects are skipped; an element that is not an object throws
					// JSONException and is also skipped, so three elements with a bad middle one
					// yield two models.
					if (jsonObject != null && jsonObject.length() > 0)
					{
						String tempUserId = jsonObject.optString("userId");
						String tempNickName = jsonObject.optString("nickName");
						String tempHeadPic = jsonObject.optString("headPic");
						String tempFoucusStatus = jsonObject.optString("focusStatus");
						String tempReason = jsonObject.optString("reason");
						JSONArray subJsonArray = jsonObject.optJSONArray("pic");
						List<TalentPicModel> tempTalentPicModels = TalentPicModel.parseToListFromJSONArray(subJsonArray);
						temp = new LoginTalentModel(tempUserId, tempNickName, tempHeadPic, tempFoucusStatus, tempTalentPicModels, tempReason);
					}
					if (temp != null)
					{
						result.add(temp);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
