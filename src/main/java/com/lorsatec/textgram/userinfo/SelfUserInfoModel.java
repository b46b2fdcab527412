/*
 * Holds one user's profile values (ids, name, picture, privacy state, counters and follow flags),
 * builds them from org.json objects or arrays, and carries them between Android components as a
 * Parcelable. The counters stay strings exactly as received and nothing here parses them as
 * numbers. writeToParcel and CREATOR must move the eleven fields in the same fixed order, with the
 * boolean wrapped in a one-element array. A static slot keeps one "last" model that any caller can
 * set and read. Both JSON parsers return null rather than an empty result for null or empty input.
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
 * 个人页面用户信息
 *
 */
public class SelfUserInfoModel implements Parcelable {
	private String userId;
	private String nickName;
	private String headPic;
	private String privateState;
	/**
	 * Like the other counters, kept as the raw string from JSON, so "" means the key was missing
	 * and no arithmetic is done on it.
	 */
	private String focusSum;
	private String fansSum;
	private String tagSum;
	private String zanSum;
	private String bezanSum;
	private String focusStatus;
	/**
	 * Filled from JSON with optBoolean, so a missing key reads as false.
	 */
	private boolean applyFocusToMe;
	
	/**
	 * JSON key names read by parseToModelFromJSONObject; each matches the field it fills.
	 */
	public static final String KEY_USER_ID = "userId";
	public static final String KEY_NICK_NAME = "nickName";
	public static final String KEY_HEAD_PIC = "headPic";
	public static final String KEY_PRIVATE_STATE = "privateState";
	public static final String KEY_FOCUS_SUM = "focusSum";
	public static final String KEY_FANS_SUM = "fansSum";
	public static final String KEY_TAG_SUM = "tagSum";
	public static final String KEY_ZAN_SUM = "zanSum";
	public static final String KEY_BEZAN_SUM = "bezanSum";
	public static final String KEY_FOCUS_STATUS = "focusStatus";
	public static final String KEY_APPLY_FOCUS_TOME = "applyFocusToMe";
	
	/**
	 * Process-wide static shared by every caller, null until setLastSelfUserInfoModel is called,
	 * with no synchronization around it.
	 */
	private static SelfUserInfoModel lastSelfUserInfoModel; 
	
	public static SelfUserInfoModel getLastSelfUserInfoModel() {
		return lastSelfUserInfoModel;
	}

	public static void setLastSelfUserInfoModel(
			SelfUserInfoModel lastSelfUserInfoModel) {
		SelfUserInfoModel.lastSelfUserInfoModel = lastSelfUserInfoModel;
	}

	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public String getPrivateState() {
		return privateState;
	}

	public void setPrivateState(String privateState) {
		this.privateState = privateState;
	}

	public String getFocusSum() {
		return focusSum;
	}

	public void setFocusSum(String focusSum) {
		this.focusSum = focusSum;
	}

	public String getFansSum() {
		return fansSum;
	}

	public void setFansSum(String fansSum) {
		this.fansSum = fansSum;
	}

	public String getTagSum() {
		return tagSum;
	}

	public void setTagSum(String tagSum) {
		this.tagSum = tagSum;
	}

	public String getZanSum() {
		return zanSum;
	}

	public void setZanSum(String zanSum) {
		this.zanSum = zanSum;
	}

	public String getBezanSum() {
		return bezanSum;
	}

	public void setBezanSum(String bezanSum) {
		this.bezanSum = bezanSum;
	}

	public String getFocusStatus() {
		return focusStatus;
	}

	public void setFocusStatus(String focusStatus) {
		this.focusStatus = focusStatus;
	}

	public boolean isApplyFocusToMe() {
		return applyFocusToMe;
	}

	public void setApplyFocusToMe(boolean applyFocusToMe) {
		this.applyFocusToMe = applyFocusToMe;
	}

	/**
	 * Argument order here is the order both CREATOR and the JSON parser pass values in; beZanSum
	 * fills the field bezanSum.
	 */
	public SelfUserInfoModel(String userId, String nickName, String headPic,
			String privateState, String focusSum, String fansSum,
			String tagSum, String zanSum, String beZanSum, String focusStatus,
			boolean applyFocusToMe) {
		super();
		this.userId = userId;
		this.nickName = nickName;
		this.headPic = headPic;
		this.privateState = privateState;
		this.focusSum = focusSum;
		this.fansSum = fansSum;
		this.tagSum = tagSum;
		this.zanSum = zanSum;
		this.bezanSum = beZanSum;
		this.focusStatus = focusStatus;
		this.applyFocusToMe = applyFocusToMe;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel has no single-boolean writer used here, so the flag travels as a one-element
		// boolean array that createFromParcel reads back into a one-element array.
		boolean[] applyFocusBoolean = new boolean[]{applyFocusToMe};
		// Write order is a contract with createFromParcel: swapping two lines here without
		// swapping them there would put each value into the other's field.
		dest.writeString(userId);
		dest.writeString(nickName);
		dest.writeString(headPic);
		dest.writeString(privateState);
		dest.writeString(focusSum);
		dest.writeString(fansSum);
		dest.writeString(tagSum);
		dest.writeString(zanSum);
		dest.writeString(bezanSum);
		dest.writeString(focusStatus);
		dest.writeBooleanArray(applyFocusBoolean);
	}

	/**
	 * Android looks up this static field by the name CREATOR to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<SelfUserInfoModel> CREATOR = new Creator<SelfUserInfoModel>() {
		
		@Override
		public SelfUserInfoModel[] newArray(int size) {
			return new SelfUserInfoModel[size];
		}
		
		@Override
		public SelfUserInfoModel createFromParcel(Parcel source) {
			// Reads strings in exactly the order writeToParcel wrote them, then the boolean array
			// last.
			String tempUserId = source.readString();
			String tempNickName = source.readString();
			String tempHeadPic = source.readString();
			String tempPrivateState = source.readString();
			String tempFocusSum = source.readString();
			String tempFansSum = source.readString();
			String tempTagSum = source.readString();
			String tempZanSum = source.readString();
			String tempBeZanSum = source.readString();
			String tempFocusStatus = source.readString();
			boolean [] applyFocusBoolean = new boolean[1];
			source.readBooleanArray(applyFocusBoolean);
			boolean tempApplyFocusToMe = applyFocusBoolean[0];
			return new SelfUserInfoModel(tempUserId, tempNickName, tempHeadPic, tempPrivateState, 
					tempFocusSum, tempFansSum, tempTagSum, tempZanSum, tempBeZanSum, tempFocusStatus, tempApplyFocusToMe);
		}
	};
	
	/**
	 * Returns null for a null or key-less object. Otherwise every key is optional: a missing
	 * string key yields "" and a missing applyFocusToMe yields false, so a partial object still
	 * produces a model.
	 */
	public static SelfUserInfoModel parseToModelFromJSONObject(JSONObject object) {
		SelfUserInfoModel result = null;
		if (object != null && object.length() > 0) {
			String tempUserId = object.optString(KEY_USER_ID);
			String tempNickName = object.optString(KEY_NICK_NAME);
			String tempHeadPic = object.optString(KEY_HEAD_PIC);
			String tempPrivateState = object.optString(KEY_PRIVATE_STATE);
			String tempFocusSum = object.optString(KEY_FOCUS_SUM);
			String tempFansSum = object.optString(KEY_FANS_SUM);
			String tempTagSum = object.optString(KEY_TAG_SUM);
			String tempZanSum = object.optString(KEY_ZAN_SUM);
			String tempBeZanSum = object.optString(KEY_BEZAN_SUM);
			String tempFocusStatus = object.optString(KEY_FOCUS_STATUS);
			boolean tempApplyFocusToMe = object.optBoolean(KEY_APPLY_FOCUS_TOME);
			result = new SelfUserInfoModel(tempUserId, tempNickName, tempHeadPic, tempPrivateState, 
					tempFocusSum, tempFansSum, tempTagSum, tempZanSum, tempBeZanSum, tempFocusStatus, tempApplyFocusToMe);
		}
		
		return result;
	}
	
	/**
	 * Text that is not a JSON object is caught, its stack trace printed, and null returned, so
	 * callers get the same null for bad text as for an empty object.
	 */
	public SelfUserInfoModel parseToModelFromString(String json) {
		SelfUserInfoModel result = null;
		try {
			JSONObject object = new JSONObject(json);
			result = parseToModelFromJSONObject(object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
		
	}
	
	/**
	 * Returns null, not an empty list, for a null or empty array. An element that is not an object
	 * throws JSONException and is logged and skipped, and an empty object parses to null and is
	 * skipped. For example, [{"userId":"7"}, "x", {}] yields a list of one model.
	 */
	public static List<SelfUserInfoModel> parseToListFromJSONArray(JSONArray array) {
		List<SelfUserInfoModel> result = null;
		if (array != null && array.length() > 0) {
			int count = array.length();
			// Capacity preset to the array length, the most the list can hold.
			result = new ArrayList<SelfUserInfoModel>(count);
			for (int i = 0; i < count; i++) {
				try {
					SelfUserInfoModel temp = parseToModelFromJSONObject(array.getJSONObject(i));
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
