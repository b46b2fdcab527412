/*
 * Holds one user entry from a picture's like list and builds it from the server's JSON or from a
 * Parcel. The JSON keys are the KEY_ constants, and a missing key becomes an empty string rather
 * than null. writeToParcel and CREATOR use the same field order, which is also the constructor's
 * argument order: userId, nickName, headerPicUrl, picId, time. lastUserInfo is a single static
 * slot shared across the process.
 */
package com.lorsatec.textgram.picdetail;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoModel implements Parcelable{
	public static final String KEY_USER_ID = "userId";
	public static final String KEY_PIC_ID = "picId";
	public static final String KEY_NICK_NAME = "nickName";
	public static final String KEY_HEADER_PIC_URL = "headPic";
	public static final String KEY_TIME = "time";
	private String userId;
	private String picId;
	private String nickName;
	private String headerPicUrl;
	private String time;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPicId() {
		return picId;
	}

	public void setPicId(String picId) {
		this.picId = picId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeaderPicUrl() {
		return headerPicUrl;
	}

	public void setHeaderPicUrl(String headerPicUrl) {
		this.headerPicUrl = headerPicUrl;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
	
	
	/**
	 * There is one shared value for the whole process; each call to setLastUserInfo replaces the
	 * previous one.
	 */
	private static UserInfoModel lastUserInfo;
	
	

	public static UserInfoModel getLastUserInfo() {
		return lastUserInfo;
	}

	public static void setLastUserInfo(UserInfoModel lastUserinfo) {
		UserInfoModel.lastUserInfo = lastUserinfo;
	}

	/**
	 * The argument order differs from the field order, with nickName and headerPicUrl before
	 * picId; every call in this class follows this argument order.
	 */
	public UserInfoModel(String userId, String nickName, String headerPicUrl,
			String picId, String time) {
		super();
		this.userId = userId;
		this.picId = picId;
		this.nickName = nickName;
		this.headerPicUrl = headerPicUrl;
		this.time = time;
	}

	/**
	 * Does not read this instance's fields. Returns null when source is not valid JSON or is an
	 * empty object.
	 */
	public UserInfoModel parseToModelFromString(String source) {
		UserInfoModel model = null;
		try {
			JSONObject jObject = new JSONObject(source);
			model = parseToModelFromJSONObject(jObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return model;
	}

	public static List<UserInfoModel> parseToListFromJSONArray(JSONArray jArray) {
		List<UserInfoModel> list = null;
		// A null or empty array gives null rather than an empty list. Elements that are not
		// objects, or are empty objects, are skipped, so [{}, {"userId":"5"}] yields a list of
		// one.
		if (jArray != null && jArray.length() > 0) {
			int length = jArray.length();
			list = new ArrayList<UserInfoModel>(length);
			for (int i = 0; i < length; i++) {
				try {
					UserInfoModel model = parseToModelFromJSONObject(jArray
							.getJSONObject(i));
					if (model != null) {
						list.add(model);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	public static UserInfoModel parseToModelFromJSONObject(JSONObject jObject) {
		UserInfoModel model = null;
		// An empty object yields null, which parseToListFromJSONArray then drops.
		if (jObject != null && jObject.length() > 0) {
			String userId = jObject.optString(KEY_USER_ID);
			String picId = jObject.optString(KEY_PIC_ID);
			String nickName = jObject.optString(KEY_NICK_NAME);
			String headerPicUrl = jObject.optString(KEY_HEADER_PIC_URL);
			String time = jObject.optString(KEY_TIME);
			model = new UserInfoModel(userId, nickName, headerPicUrl, picId,
					time);
		}
		return model;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		// same order as CREATOR reads
		dest.writeString(userId);
		dest.writeString(nickName);
		dest.writeString(headerPicUrl);
		dest.writeString(picId);
		dest.writeString(time);

	}

	public static final Parcelable.Creator<UserInfoModel> CREATOR = new Parcelable.Creator<UserInfoModel>() {

		@Override
		public UserInfoModel[] newArray(int size) {
			return new UserInfoModel[size];
		}

		@Override
		public UserInfoModel createFromParcel(Parcel source) {
			// Reads fields in writeToParcel's order; changing one side without the other would
			// swap field values.
			String userId = source.readString();
			String nickName = source.readString();
			String headerPicUrl = source.readString();
			String picId = source.readString();
			String time = source.readString();
			return new UserInfoModel(userId, nickName, headerPicUrl, picId,
					time);
		}
	};
}
