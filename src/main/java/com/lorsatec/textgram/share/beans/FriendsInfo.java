/*
 * Models one friend entry. It holds a display nick and a remark with their pinyin forms and
 * initials, a firstChar used for grouping, an atName and a weiboName. Entries travel as Parcels,
 * in a fixed field order shared by writeToParcel and CREATOR. They are stored as JSON through
 * infoToJSONObject, infosToJSONArray and decodeJSON. Identity rests only on atName and weiboName,
 * so equals and hashCode ignore every display field.
 */
package com.lorsatec.textgram.share.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsInfo implements Parcelable {
	private String nick = "";
	// 昵称拼音
	private String nickPinYin = "";
	// 昵称首字母
	private String nickFirstPin = "";
	private String beizhuName = "";
	// 备注或分组名称拼音
	private String beizhuPinYin = "";
	// 备注或分组名称首字母
	private String beizhuFirstPin = "";
	private String firstChar = "";
	
	private String atName = "";
	
	private String weiboName = "";

	/**
	 * Combines atName and weiboName with the usual 31 multiplier, the same two fields equals
	 * compares, so equal entries hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((atName == null) ? 0 : atName.hashCode());
		result = prime * result
				+ ((weiboName == null) ? 0 : weiboName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match means a FriendsInfoPacker never equals a plain FriendsInfo, even
		// when atName and weiboName match.
		if (getClass() != obj.getClass())
			return false;
		// Two entries with different nicks but the same atName and weiboName count as equal, which
		// affects contains, remove and set membership.
		FriendsInfo other = (FriendsInfo) obj;
		if (atName == null) {
			if (other.atName != null)
				return false;
		} else if (!atName.equals(other.atName))
			return false;
		if (weiboName == null) {
			if (other.weiboName != null)
				return false;
		} else if (!weiboName.equals(other.weiboName))
			return false;
		return true;
	}

	/**
	 * Every field starts as "", so getters return "" rather than null unless a setter or
	 * constructor passes null.
	 */
	public FriendsInfo() {

	}

	/**
	 * Sets only nick and firstChar and leaves atName "", so ClassifyListAdapter treats such an
	 * entry as a group header.
	 */
	public FriendsInfo(String nick, String firstChar) {
		this.nick = nick;
		this.firstChar = firstChar;
	}

	public FriendsInfo(String nick, String nickPinYin, String nickFirstPin,
			String beizhuName, String beizhuPinYin, String beizhuFirstPin,
			String firstChar, String atName, String weiboName) {
		super();
		this.nick = nick;
		this.nickPinYin = nickPinYin;
		this.nickFirstPin = nickFirstPin;
		this.beizhuName = beizhuName;
		this.beizhuPinYin = beizhuPinYin;
		this.beizhuFirstPin = beizhuFirstPin;
		this.firstChar = firstChar;
		this.atName = atName;
		this.weiboName = weiboName;
	}

	@Override
	public String toString() {
		return "FriendsInfo [nick=" + nick + ", atName=" + atName
				+ ", weiboName=" + weiboName + "]";
	}

	public String getAtName() {
		return atName;
	}

	public void setAtName(String atName) {
		this.atName = atName;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getNickPinYin() {
		return nickPinYin;
	}

	public void setNickPinYin(String nickPinYin) {
		this.nickPinYin = nickPinYin;
	}

	public String getNickFirstPin() {
		return nickFirstPin;
	}

	public void setNickFirstPin(String nickFirstPin) {
		this.nickFirstPin = nickFirstPin;
	}

	public String getBeizhuName() {
		return beizhuName;
	}

	public void setBeizhuName(String beizhuName) {
		this.beizhuName = beizhuName;
	}

	public String getBeizhuPinYin() {
		return beizhuPinYin;
	}

	public void setBeizhuPinYin(String beizhuPinYin) {
		this.beizhuPinYin = beizhuPinYin;
	}

	public String getBeizhuFirstPin() {
		return beizhuFirstPin;
	}

	public void setBeizhuFirstPin(String beizhuFirstPin) {
		this.beizhuFirstPin = beizhuFirstPin;
	}

	public String getFirstChar() {
		return firstChar;
	}

	public void setFirstChar(String firstChar) {
		this.firstChar = firstChar;
	}

	public String getWeiboName() {
		return weiboName;
	}

	public void setWeiboName(String weiboName) {
		this.weiboName = weiboName;
	}

	/**
	 * 获取好友信息JSON字符串
	 * 
	 * @return
	 */
	public String getJSON() {
		// Writes seven keys but not atName or weiboName, so an entry decoded from this text gets
		// "" for both through decodeJSON's optString defaults.
		JSONObject json = new JSONObject();
		try {
			json.put("firstChar", firstChar);
			json.put("nick", nick);
			json.put("nickPinYin", nickPinYin);
			json.put("nickFirstPin", nickFirstPin);
			json.put("beizhuName", beizhuName);
			json.put("beizhuPinYin", beizhuPinYin);
			json.put("beizhuFirstPin", beizhuFirstPin);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 用Json对象恢复FriendsInfo对象
	 * 
	 * @param json
	 * @return
	 */
	public static FriendsInfo decodeJSON(JSONObject json) {
		// The seven display keys are required: getString throws when any is missing, and the
		// method then returns null, so callers must check. atName and weiboName are optional and
		// default to "".
		FriendsInfo info = new FriendsInfo();
		try {
			info.setFirstChar(json.getString("firstChar"));
			info.setNick(json.getString("nick"));
			info.setNickPinYin(json.getString("nickPinYin"));
			info.setNickFirstPin(json.getString("nickFirstPin"));
			info.setBeizhuName(json.getString("beizhuName"));
			info.setBeizhuPinYin(json.getString("beizhuPinYin"));
			info.setBeizhuFirstPin(json.getString("beizhuFirstPin"));
			info.setAtName(json.optString("atName", ""));
			info.setWeiboName(json.optString("weiboName", ""));
		} catch (JSONException e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}

	/**
	 * Returns null, not an empty array, for a null or empty list; otherwise each entry becomes one
	 * object, in list order.
	 */
	public static JSONArray infosToJSONArray(List<FriendsInfo> list) {
		JSONArray jsonArray = null;
		if (list == null || list.size() == 0)
			return jsonArray;
		jsonArray = new JSONArray();
		int size = list.size();
		JSONObject json;
		FriendsInfo info;
		for (int i = 0; i < size; i++) {
			info = list.get(i);
			json = info.infoToJSONObject();
			if (json != null) {
				jsonArray.put(json);
			}
		}
		return jsonArray;
	}

	/**
	 * 根据FriendsInfo对象获取JSONObject
	 * 
	 * @return JSONObject
	 */
	public JSONObject infoToJSONObject() {
		// Unlike getJSON this also writes atName and weiboName. It reads the fields directly, so a
		// FriendsInfoPacker writes its own fields, not the values its overridden getters compute.
		JSONObject json = new JSONObject();
		try {
			json.put("firstChar", firstChar);
			json.put("nick", nick);
			json.put("nickPinYin", nickPinYin);
			json.put("nickFirstPin", nickFirstPin);
			json.put("beizhuName", beizhuName);
			json.put("beizhuPinYin", beizhuPinYin);
			json.put("beizhuFirstPin", beizhuFirstPin);
			json.put("atName", atName);
			json.put("weiboName", weiboName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<FriendsInfo> CREATOR = new Parcelable.Creator<FriendsInfo>() {

		@Override    
		public FriendsInfo createFromParcel(Parcel source) {
			// Reads the nine strings in exactly the order writeToParcel wrote them; adding or
			// moving a field in only one of the two shifts every later value.
			FriendsInfo t = new FriendsInfo();
			t.nick = source.readString();
			t.nickPinYin = source.readString();
			t.nickFirstPin = source.readString();
			t.beizhuName = source.readString();
			t.beizhuPinYin = source.readString();
			t.beizhuFirstPin = source.readString();
			t.firstChar = source.readString();
			t.atName = source.readString();
			t.weiboName = source.readString();
			return t;
		}

		@Override
		public FriendsInfo[] newArray(int size) {
			return null;
		}

	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(nick);
		dest.writeString(nickPinYin);
		dest.writeString(nickFirstPin);
		dest.writeString(beizhuName);
		dest.writeString(beizhuPinYin);
		dest.writeString(beizhuFirstPin);
		dest.writeString(firstChar);
		dest.writeString(atName);
		dest.writeString(weiboName);
	}
}
