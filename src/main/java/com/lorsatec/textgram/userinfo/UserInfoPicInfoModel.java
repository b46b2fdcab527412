/*
 * Holds one picture entry (ids, source and result image URLs, text, two time strings and a
 * deletion flag), built from org.json objects or arrays and carried as a Parcelable. Its Parcel
 * layout differs from the field order seen elsewhere: the boolean goes second, right after
 * srcPicId, wrapped in a one-element array. A static slot keeps one "last" entry shared across the
 * process. The JSON parsers return null rather than an empty result for null or empty input.
 */
package com.lorsatec.textgram.userinfo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoPicInfoModel implements Parcelable {
	private String srcPicId;  //图片ID
	private boolean isDel;//是否删除
	private String srcPicUrl; //原图url
	private String picId;
	private String funnyPicUrl; //段子url
	private String content; //段子内容
	private String createTime; //段子发布时间

	/**
	 * Read from its own JSON key "time", separate from createTime; neither is parsed as a date.
	 */
	private String time;

	
	/**
	 * Leaves every string null and isDel false, for filling through setters.
	 */
	public UserInfoPicInfoModel() {}
		@Override
	public String toString() {
		return "UserInfoPicInfoModel [srcPicId=" + srcPicId + ", isDel="
				+ isDel + ", srcPicUrl=" + srcPicUrl + ", picId=" + picId
				+ ", funnyPicUrl=" + funnyPicUrl + ", content=" + content
				+ ", createTime=" + createTime + ", time=" + time + "]";
	}
		public String getSrcPicId() {
		return srcPicId;
	}
	public void setSrcPicId(String srcPicId) {
		this.srcPicId = srcPicId;
	}
	public boolean isDel() {
		return isDel;
	}
	public void setDel(boolean isDel) {
		this.isDel = isDel;
	}
	public String getSrcPicUrl() {
		return srcPicUrl;
	}
	public void setSrcPicUrl(String srcPicUrl) {
		this.srcPicUrl = srcPicUrl;
	}
	public String getPicId() {
		return picId;
	}
	public void setPicId(String picId) {
		this.picId = picId;
	}
	public String getFunnyPicUrl() {
		return funnyPicUrl;
	}
	public void setFunnyPicUrl(String funnyPicUrl) {
		this.funnyPicUrl = funnyPicUrl;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The flag is written second, between srcPicId and srcPicUrl; createFromParcel must read
		// it at that same position.
		boolean[] delBoolean = new boolean[]{isDel};
		dest.writeString(srcPicId);
		dest.writeBooleanArray(delBoolean);
		dest.writeString(srcPicUrl);
		dest.writeString(picId);
		dest.writeString(funnyPicUrl);
		dest.writeString(content);
		dest.writeString(createTime);
		dest.writeString(time);
	}
	public UserInfoPicInfoModel(String srcPicId, boolean isDel,
			String srcPicUrl, String picId, String funnyPicUrl, String content,
			String createTime, String time) {
		super();
		this.srcPicId = srcPicId;
		this.isDel = isDel;
		this.srcPicUrl = srcPicUrl;
		this.picId = picId;
		this.funnyPicUrl = funnyPicUrl;
		this.content = content;
		this.createTime = createTime;
		this.time = time;
	}
	public static final Parcelable.Creator<UserInfoPicInfoModel> CREATOR = new Creator<UserInfoPicInfoModel>() {
		
		@Override
		public UserInfoPicInfoModel[] newArray(int size) {
			return new UserInfoPicInfoModel[size];
		}
		
		@Override
		public UserInfoPicInfoModel createFromParcel(Parcel source) {
			// Read order must mirror writeToParcel exactly, boolean array included, or values land
			// in the wrong fields.
			String srcPicId = source.readString();
			boolean[] delBoolean = new boolean[1];
			source.readBooleanArray(delBoolean);
			boolean isDel = delBoolean[0];
			String srcPicUrl = source.readString();
			String picId = source.readString();
			String funnyPicUrl = source.readString();
			String content = source.readString();
			String createTime = source.readString();
			String time = source.readString();

			return new UserInfoPicInfoModel(srcPicId, isDel, srcPicUrl, picId, funnyPicUrl, content, createTime, time);
		}
	};
	
	/**
	 * Process-wide static shared by every caller, null until set, with no synchronization.
	 */
	private static UserInfoPicInfoModel lastUserInfoPicInfoModel;

	public static UserInfoPicInfoModel getLastUserInfoPicInfoModel() {
		return lastUserInfoPicInfoModel;
	}

	public static void setLastUserInfoPicInfoModel(
			UserInfoPicInfoModel lastUserInfoPicInfoModel) {
		UserInfoPicInfoModel.lastUserInfoPicInfoModel = lastUserInfoPicInfoModel;
	}
	
	/**
	 * Returns null for a null or key-less object; otherwise missing string keys become "" and a
	 * missing isDel becomes false.
	 */
	public static UserInfoPicInfoModel parseToModelFromJSONObject(
			JSONObject object) {
		UserInfoPicInfoModel result = null;

			if (object != null && object.length() > 0) {
				String srcPicId = object.optString("srcPicId");
				boolean isDel = object.optBoolean("isDel");
				String srcPicUrl = object.optString("srcPicUrl");
				String picId = object.optString("picId");
				String funnyPicUrl = object.optString("funnyPicUrl");
				String content = object.optString("content");
				String createTime = object.optString("createTime");
				String time = object.optString("time");
				
				result = new UserInfoPicInfoModel(srcPicId, isDel, srcPicUrl, picId, funnyPicUrl, content, createTime, time);
			}
			return result;
		}

		/**
		 * Text that is not a JSON object is caught and logged, and null returned, the same as for
		 * an empty object.
		 */
		public UserInfoPicInfoModel parseToModelFromString(String json) {
			UserInfoPicInfoModel result = null;
			try {
				JSONObject object = new JSONObject(json);
				result = parseToModelFromJSONObject(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * Returns null, not an empty list, for a null or empty array. Elements that are not
		 * objects are logged and skipped, and empty objects are dropped, so the list can be
		 * shorter than the array.
		 */
		public static List<UserInfoPicInfoModel> parseToListFromJSONArray(
				JSONArray array) {
			List<UserInfoPicInfoModel> result = null;
			if (array != null && array.length() > 0) {
				int count = array.length();
				result = new ArrayList<UserInfoPicInfoModel>(count);
				for (int i = 0; i < count; i++) {
					try {
						UserInfoPicInfoModel temp = parseToModelFromJSONObject(array
								.getJSONObject(i));
						if (null != temp) {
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
