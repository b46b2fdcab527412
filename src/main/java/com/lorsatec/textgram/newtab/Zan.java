/*
 * One like on a post, parsed from a JSON array of like objects; equality depends only on the
 * liking user.
 */
package com.lorsatec.textgram.newtab;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Zan implements Serializable {
	public int userId = -1;
	public String nickName = "";
	public int picId = -1;
	public String headPic = "";
	@Override
	public String toString() {
		return "Zan [userId=" + userId + ", nickName=" + nickName + ", picId="
				+ picId + ", headPic=" + headPic + "]";
	}

	/**
	 * Uses only userId and nickName, matching equals, and ignores picId and headPic, so one user's
	 * likes on different posts compare equal. Example: userId 7 with a null nickName gives
	 * 31*(31*1+0)+7 = 968.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((nickName == null) ? 0 : nickName.hashCode());
		result = prime * result + userId;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Zan other = (Zan) obj;
		if (nickName == null) {
			if (other.nickName != null)
				return false;
		} else if (!nickName.equals(other.nickName))
			return false;
		if (userId != other.userId)
			return false;
		return true;
	}

	/**
	 * Expects a non-null array whose entries are all objects; an empty array gives an empty list,
	 * and missing keys become 0 or an empty string.
	 */
	public static List<Zan> parse(JSONArray optJSONArray) {
		List<Zan> l = new ArrayList<Zan>();
		int len = optJSONArray.length();
		for (int i = 0; i < len; i++) {
			JSONObject j = optJSONArray.optJSONObject(i);
			Zan t = new Zan();
			t.userId = j.optInt("userId");
			t.nickName = j.optString("nickName");
			t.picId = j.optInt("picId");
			t.headPic = j.optString("headPic");
			l.add(t);
		}
		return l;
	}

}
