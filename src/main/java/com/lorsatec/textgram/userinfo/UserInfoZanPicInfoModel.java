/*
 * Holds one liked picture (its id, URL and like time), builds lists of these from the server's
 * JSON, and can be passed between Android components as a Parcelable.
 */
package com.lorsatec.textgram.userinfo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我赞的祭品model
 */
public class UserInfoZanPicInfoModel implements Parcelable {

	/** 图片id */
	private String picId;

	/** 图片url */
	private String funnyPicUrl;

	/** 赞时间 */
	private String time;

	/**
	 * The argument order is id, time, URL, which differs from the field order; createFromParcel
	 * and the JSON parser both call it in this order.
	 */
	public UserInfoZanPicInfoModel(String picId, String time, String funnyPicUrl) {
		this.picId = picId;
		this.time = time;
		this.funnyPicUrl = funnyPicUrl;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFunnyPicUrl() {
		return funnyPicUrl;
	}

	public void setFunnyPicUrl(String funnyPicUrl) {
		this.funnyPicUrl = funnyPicUrl;
	}

	public String getPicId() {
		return picId;
	}

	public void setPicId(String picId) {
		this.picId = picId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in createFromParcel: picId, then time, then
		// funnyPicUrl.
		dest.writeString(picId);
		dest.writeString(time);
		dest.writeString(funnyPicUrl);
	}

	public static final Parcelable.Creator<UserInfoZanPicInfoModel> CREATOR = new Parcelable.Creator<UserInfoZanPicInfoModel>() {
		@Override
		public UserInfoZanPicInfoModel createFromParcel(Parcel source) {
			String picId = source.readString();
			String time = source.readString();
			String funnyPicUrl = source.readString();
			return new UserInfoZanPicInfoModel(picId, time, funnyPicUrl);
		}

		@Override
		public UserInfoZanPicInfoModel[] newArray(int size) {
			return new UserInfoZanPicInfoModel[size];
		}

	};

	/**
	 * 把JSONObject对象转换成当前Model
	 */
	public static UserInfoZanPicInfoModel parseToModelFromJSONObject(JSONObject jsonObject) {
		UserInfoZanPicInfoModel model = null;
		// Returns null for a null or empty object; missing keys become empty strings through
		// optString.
		if (jsonObject != null && jsonObject.length() > 0) {
			String picId = jsonObject.optString("picId");
			String funnyPicUrl = jsonObject.optString("funnyPicUrl");
			String time = jsonObject.optString("time");
			model = new UserInfoZanPicInfoModel(picId, time, funnyPicUrl);
		}
		return model;
	}

	/**
	 * 把字符串转换成Java Bean
	 */
	public UserInfoZanPicInfoModel parseToModelFromString(String str) {
		// Returns null when the text is not valid JSON, after printing the stack trace.
		UserInfoZanPicInfoModel model = null;
		try {
			JSONObject jsonObject = new JSONObject(str);
			model = parseToModelFromJSONObject(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * Parse to List<UserInfoZanPicInfoModel>
	 */
	public static List<UserInfoZanPicInfoModel> parseToListFromJSONArray(JSONArray jsonArray) {
		List<UserInfoZanPicInfoModel> out = null;
		// Returns null, not an empty list, for a null or empty array, so callers must check for
		// null.
		if (jsonArray != null && jsonArray.length() > 0) {
			int size = jsonArray.length();
			out = new ArrayList<UserInfoZanPicInfoModel>(size);
			UserInfoZanPicInfoModel model;
			for (int i = 0; i < size; i++) {
				try {
					// Entries that are not JSON objects throw and are skipped, and so are empty
					// objects, so the list can be shorter than the array.
					model = parseToModelFromJSONObject(jsonArray.getJSONObject(i));
					if (model != null) {
						out.add(model);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return out;
	}
}
