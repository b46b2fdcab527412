/*
 * Loads the users the current account follows from the app's own server and turns each into a
 * FriendsInfo for the contact list, with full and initial-letter spellings of the nickname.
 * Request, parsing and building all share one try block, so any failure returns the entries built
 * before it.
 */
package com.lorsatec.textgram.oauth20;

import android.content.Context;

import com.lorsatec.textgram.http.HttpUtility2;
import com.lorsatec.textgram.share.beans.FriendsInfo;
import com.lorsatec.textgram.utils.CnToSpell;
import com.lorsatec.textgram.utils.Constant;
import com.lorsatec.textgram.utils.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Lorsatec extends SNSTemplete {
	private static final String FOCUSED_URL = Constant.SERVER_HOST + "huotusns/sns/snsPeopel";
	
	@Override
	public List<FriendsInfo> getFriends(Context context, boolean isJson) {
		List<FriendsInfo> friendsInfoList = new ArrayList<FriendsInfo>();
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("method", "allfocus");
			// Sends method=allfocus to FOCUSED_URL. The reply must be an object whose "data" array
			// holds objects with nickName and userId.
			String result = HttpUtility2.get(context, FOCUSED_URL, params);
			JSONObject jsonObj=new JSONObject(result);
			JSONArray jsonArray = jsonObj.getJSONArray("data");
			for (int j = 0, len = jsonArray.length(); j < len; j++) {
				FriendsInfo friendsInfo = new FriendsInfo();
				JSONObject jsonObject = jsonArray.getJSONObject(j);
				String nick = jsonObject.optString("nickName");
				String nickPinYin = "";
				String nickFirstPin = "";
				char firstChar = 0;
				String atName = jsonObject.optString("userId");
				String beizhuName = "";
				String beizhuPinYin = "";
				String beizhuFirstPin = "";
				// optString returns "" for a missing nickName, so such entries are skipped.
				if (nick.equals(""))
					continue;
				// TextUtils is tried first and CnToSpell second; if both throw, continue drops the
				// entry.
				try {
					nickPinYin = TextUtils.getPingYin(nick);
				} catch (Exception e) {
					try {
						nickPinYin = CnToSpell.getFullSpell(nick);
					} catch (Exception e1) {
						continue;
					}
				}
				nickPinYin = nickPinYin.toLowerCase();
				try {
					nickFirstPin = TextUtils.getPinYinHeadChar(nick);
				} catch (Exception e) {
					try {
						nickFirstPin = CnToSpell.getFirstSpell(nick);
					} catch (Exception e1) {
						continue;
					}
				}
				// firstChar is reset for every entry and stays 0 when the spelling is empty.
				if (nickPinYin.length() > 0)
					firstChar = nickPinYin.charAt(0);
				
				// The remark name reads the same nickName field, so the equal branch reuses the
				// nick spellings.
				beizhuName = jsonObject.optString("nickName");
				if (nick.equals(beizhuName)) {
					beizhuPinYin = nickPinYin;
					beizhuFirstPin = nickFirstPin;
				} else {
					try {
						beizhuPinYin = TextUtils.getPingYin(beizhuName);
					} catch (Exception e) {
						try {
							beizhuPinYin = CnToSpell.getFullSpell(beizhuName);
						} catch (Exception e1) {
							continue;
						}
					}
					beizhuPinYin = beizhuPinYin.toLowerCase();
					try {
						beizhuFirstPin = TextUtils.getPinYinHeadChar(beizhuName);
					} catch (Exception e) {
						try {
							beizhuFirstPin = CnToSpell.getFirstSpell(beizhuName);
						} catch (Exception e1) {
							continue;
						}
					}
				}

				friendsInfo.setFirstChar(String.valueOf(firstChar));
				friendsInfo.setNick(nick);
				friendsInfo.setNickPinYin(nickPinYin);
				friendsInfo.setNickFirstPin(nickFirstPin);
				friendsInfo.setBeizhuName(beizhuName);
				friendsInfo.setBeizhuPinYin(beizhuPinYin);
				friendsInfo.setBeizhuFirstPin(beizhuFirstPin);
				friendsInfo.setAtName(atName);
				friendsInfo.setWeiboName("lorsatec");
				friendsInfoList.add(friendsInfo);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return friendsInfoList;
	}
	
}
