/*
 * Holds one user row from friend lists and search results, built from JSON by three parsers that
 * each fill a different set of fields, and passed between Activities as a Parcelable. The parcel
 * layout depends on type: a nonzero type writes type and snsNickName after the three common
 * strings, and a zero type writes introduce and isFocus there instead. The reader cannot see type,
 * so createFromParcel picks the layout from the static cureentItemType, which callers must set to
 * match before unparceling.
 */
package com.lorsatec.textgram.friends;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.lorsatec.textgram.friends.focused.XFriendsModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFriendsModel implements Parcelable {
	public static int cureentItemType ;//用户指定当前的item类型， 因为需要把SearchFriendsModel传递到其他Activity,而类型保存List中
	/**
	 * One-slot buffer shared by every instance and overwritten on each writeToParcel call that
	 * takes the type-0 branch.
	 */
	static boolean[] barray = new boolean[1];// 因为读boolean类型需要数组， 所以创建
	
	/**
	 * ITEM_TYPE_MAYBE is 1 and ITEM_TYPE_FOCUSED is 2.
	 */
	public static int ITEM_TYPE_MAYBE = 1;
	public static int ITEM_TYPE_FOCUSED = ITEM_TYPE_MAYBE + 1;
	
	public String userId;
	public String nickName;
	public String headPic;
	public String introduce;
	public boolean isFocus;
	public String snsNickName;
	public int type;
	public boolean isIgnored;
	/**
	 * Filled only by parse and never written to the parcel, so it is 0 after a round trip.
	 */
	public int focusStatus;

	@Override
	public String toString() {
		return "SearchFriendsModel [userId=" + userId + ", nickName=" + nickName + ", headPic=" + headPic
				+ ", snsNickName=" + snsNickName + "]";
	}

	/**
	 * Reads the "data" array of a search response. A missing key or malformed JSON stops parsing,
	 * and the models read before the failure are still returned. Null input gives an empty list,
	 * never null.
	 */
	public static List<SearchFriendsModel> parse(String result) {
		List<SearchFriendsModel> list = new ArrayList<SearchFriendsModel>();
		if (result != null) {
			try {
				JSONObject object = new JSONObject(result);
				JSONArray jsonArray = object.getJSONArray("data");
				int arraySize = jsonArray.length();
				for (int i = 0; i < arraySize; i++) {
					JSONObject tmp = jsonArray.getJSONObject(i);
					SearchFriendsModel model = new SearchFriendsModel();
					model.userId = tmp.getString("userId");
					model.nickName = tmp.getString("nickName");
					model.headPic = tmp.getString("headPic");
					model.introduce = tmp.getString("introduce");
					model.isFocus = tmp.getBoolean("isFocus");
					model.focusStatus = tmp.getInt("focusStatus");
					list.add(model);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Walks the same array as parse but fills type and snsNickName instead. Users that
	 * XFriendsModel.isIgnoredUser reports for the given context are skipped, and only their userId
	 * is read.
	 */
	public static List<SearchFriendsModel> parseMaybeSource(String result, Context con) {
		List<SearchFriendsModel> list = new ArrayList<SearchFriendsModel>();
		if (result != null) {
			try {
				JSONObject object = new JSONObject(result);
				JSONArray jsonArray = object.getJSONArray("data");
				int arraySize = jsonArray.length();
				for (int i = 0; i < arraySize; i++) {
					JSONObject tmp = jsonArray.getJSONObject(i);
					SearchFriendsModel model = new SearchFriendsModel();
					model.userId = tmp.getString("userId");
					if (!XFriendsModel.isIgnoredUser(model.userId, con)) {
						model.nickName = tmp.getString("nickName");
						model.headPic = tmp.getString("headPic");
						model.type = tmp.getInt("type");
						model.snsNickName = tmp.getString("snsNickName");
						list.add(model);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Fills only the three common strings and leaves type at 0, so these models are parcelled with
	 * the introduce/isFocus layout.
	 */
	public static List<SearchFriendsModel> parseFocusedSource(String result) {
		List<SearchFriendsModel> list = new ArrayList<SearchFriendsModel>();
		if (result != null) {
			try {
				JSONObject object = new JSONObject(result);
				JSONArray jsonArray = object.getJSONArray("data");
				int arraySize = jsonArray.length();
				for (int i = 0; i < arraySize; i++) {
					JSONObject tmp = jsonArray.getJSONObject(i);
					SearchFriendsModel model = new SearchFriendsModel();
					model.userId = tmp.getString("userId");
					model.nickName = tmp.getString("nickName");
					model.headPic = tmp.getString("headPic");
					list.add(model);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public SearchFriendsModel() {
		super();
	}

	public SearchFriendsModel(String userId, String nickName, String headPic) {
		super();
		this.userId = userId;
		this.nickName = nickName;
		this.headPic = headPic;
	}

	public SearchFriendsModel(String userId, String nickName, String headPic, int type, String snsNickName) {
		super();
		this.userId = userId;
		this.nickName = nickName;
		this.headPic = headPic;
		this.type = type;
		this.snsNickName = snsNickName;
	}

	public SearchFriendsModel(String userId, String nickName, String headPic, String introduce, boolean isFocus) {
		super();
		this.userId = userId;
		this.nickName = nickName;
		this.headPic = headPic;
		this.introduce = introduce;
		this.isFocus = isFocus;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userId);
		dest.writeString(nickName);
		dest.writeString(headPic);
		// A model with type 3 writes userId, nickName, headPic, 3, snsNickName; a model with type
		// 0, as left by parse and parseFocusedSource, writes introduce and then a one-element
		// boolean array.
		if (type != 0) {
			dest.writeInt(type);
			dest.writeString(snsNickName);
		} else {
			dest.writeString(introduce);
			barray[0] = isFocus;
			dest.writeBooleanArray(barray);
		}

	}

	public static final Parcelable.Creator<SearchFriendsModel> CREATOR = new Parcelable.Creator<SearchFriendsModel>() {
		@Override
		public SearchFriendsModel createFromParcel(Parcel source) {
			String userId = source.readString();
			String nickName = source.readString();
			String headPic = source.readString();
			SearchFriendsModel model;
			// The branch must match the layout writeToParcel chose from type; reading the other
			// layout shifts every value after headPic.
			if (cureentItemType == ITEM_TYPE_MAYBE) {
				int tmpType = source.readInt();
				String snsNickName = source.readString();
				model = new SearchFriendsModel(userId, nickName, headPic, tmpType, snsNickName);
			} else if (cureentItemType == ITEM_TYPE_FOCUSED) {
				// Keeps only the three common strings; introduce and isFocus are read past.
				source.readString();
				source.readBooleanArray(new boolean[1]);
				model = new SearchFriendsModel(userId, nickName, headPic);
			} else {
				// Taken for any cureentItemType other than 1 or 2, including 0, the static field's
				// value before it is first set.
				String introduce = source.readString();
				boolean[] tempArray = new boolean[1];
				source.readBooleanArray(tempArray);
				boolean isFocus = tempArray[0];
				model = new SearchFriendsModel(userId, nickName, headPic, introduce, isFocus);
			}
			return model;
		}

		@Override
		public SearchFriendsModel[] newArray(int size) {
			return new SearchFriendsModel[size];
		}
	};
	
	public int getFocusStatus() {
		return focusStatus;
	}

	public void setFocusStatus(int focusStatus) {
		this.focusStatus = focusStatus;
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

	public boolean isFocus() {
		return isFocus;
	}

	public void setFocus(boolean isFocus) {
		this.isFocus = isFocus;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSnsNickName() {
		return snsNickName;
	}

	public void setSnsNickName(String snsNickName) {
		this.snsNickName = snsNickName;
	}

}
