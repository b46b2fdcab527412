/*
 * Poster identity (id, nickname, head picture), built from JSON by parse and passed between
 * components as a Parcelable or through Java serialization.
 */
package com.lorsatec.textgram.newtab;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

public class User implements Serializable, Parcelable {

	public int userId = -1;
	public String nickName = "";
	public String headPic = "";
	@Override
	public String toString() {
		return "User [userId=" + userId + ", nickName=" + nickName
				+ ", headPic=" + headPic + "]";
	}

	public User() {

	}

	public User(int userId, String nickName, String headPic) {
		this.userId = userId;
		this.nickName = nickName;
		this.headPic = headPic;
	}

	/**
	 * j must be non-null; a missing key gives 0 for the id or an empty string for the text fields.
	 */
	public static User parse(JSONObject j) {
		User user = new User();
		user.userId = j.optInt("userId");
		user.nickName = j.optString("nickName");
		user.headPic = j.optString("headPic");
		return user;
	}

	@Override
	public int describeContents() {

		return 0;
	}

	/**
	 * Write order must match createFromParcel, which reads an int and then two strings in this
	 * same sequence; a mismatch would shift every field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(userId);
		dest.writeString(nickName);
		dest.writeString(headPic);
	}

	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		@Override
		public User createFromParcel(Parcel source) {
			int _userId;
			String _nickName, _headPic;

			_userId = source.readInt();
			_nickName = source.readString();
			_headPic = source.readString();

			return new User(_userId, _nickName, _headPic);
		}

		@Override
		public User[] newArray(int size) {

			return new User[size];
		}
	};

}
