/*
 * Holds one row of a friend list and passes it between Android components as a Parcelable. A row
 * is either a header, with only a title and item type, or a person, with ids, names, avatar, type,
 * selection flag and four pinyin strings. writeToParcel and CREATOR.createFromParcel must handle
 * the twelve fields in the same order: eight core values, then the four pinyin strings. Two models
 * count as equal only by nickname and type.
 */
package com.lorsatec.textgram;

import android.os.Parcel;
import android.os.Parcelable;

public class FirstFindFriendModel implements Parcelable {

	/**
	 * String fields start as "" and int fields as -1; the header constructor leaves every field it
	 * does not set at these defaults.
	 */
	private String userId = "";
	private String nickName = "";
	private String snsNickName = "";
	private String headPic = "";
	/**
	 * -1 means unset, and equals never reports a match when either side's type is -1.
	 */
	private int type = -1;
	private int isSelected = -1;
	private int itemType = -1;
	private String titleName = "";

	//汉字首字拼音的字段
	private String nickNamePinYin = "";
	/**
	 * Nothing in this class derives these from the names, so they must come from the full
	 * constructor or the setters.
	 */
	private String snsNickNamePinYin = "";
	private String nickNameFirstPin = "";
	private String snsNickNameFirstPin = "";

	@Override
	public boolean equals(Object obj) {

		FirstFindFriendModel temp = (FirstFindFriendModel) obj;

		// Both nicknames must be non-null and both types set. Example: "Li" with type 1 against
		// "Li" with type 1 is true, but "Li" with -1 against "Li" with -1 is false, so a model
		// whose type is -1 is not even equal to itself.
		if (this.nickName != null && temp.nickName != null &&
				this.type != -1 && temp.type != -1) {
			if (this.nickName.equals(temp.nickName) && this.type == temp.type) {
				return true;
			} else
				return false;
		}

		return false;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A Parcel keeps no field names, only order, so this sequence must match the reads in
		// createFromParcel; a field added in one place only would shift every later value.
		dest.writeString(userId);
		dest.writeString(nickName);
		dest.writeString(snsNickName);
		dest.writeString(headPic);
		dest.writeInt(type);
		dest.writeInt(isSelected);
		dest.writeInt(itemType);
		dest.writeString(titleName);

		//汉字首字拼音的字段
		dest.writeString(nickNamePinYin);
		dest.writeString(snsNickNamePinYin);
		dest.writeString(nickNameFirstPin);
		dest.writeString(snsNickNameFirstPin);
	}

	public static final Parcelable.Creator<FirstFindFriendModel> CREATOR = new Creator<FirstFindFriendModel>() {

		@Override
		public FirstFindFriendModel createFromParcel(Parcel source) {
			// Starts from the no-arg constructor, but every field is then overwritten in write
			// order, so the "" and -1 defaults do not survive; a null that was written comes back
			// as null.
			FirstFindFriendModel info = new FirstFindFriendModel();
			info.userId = source.readString();
			info.nickName = source.readString();
			info.snsNickName = source.readString();
			info.headPic = source.readString();
			info.type = source.readInt();
			info.isSelected = source.readInt();
			info.itemType = source.readInt();
			info.titleName = source.readString();

			//汉字首字拼音的字段
			info.nickNamePinYin  = source.readString();
			info.snsNickNamePinYin  = source.readString();
			info.nickNameFirstPin  = source.readString();
			info.snsNickNameFirstPin  = source.readString();

			return info;
		}

		@Override
		public FirstFindFriendModel[] newArray(int size) {
			return new FirstFindFriendModel[size];
		}
	};

	// 静态 头部数据类型
	public FirstFindFriendModel(String titleName, int itemType) {
		// A header keeps nickName "" and type -1, so under equals it matches no other model.
		this.titleName = titleName;
		this.itemType = itemType;
	}

	// 普通项 数据类型
	public FirstFindFriendModel(String userId, String nickName,
								String snsNickName, String headPic, int type, int isSelected,int itemType,String titleName,
								String nickNamePinYin, String snsNickNamePinYin, String nickNameFirstPin, String snsNickNameFirstPin) {
		// All twelve values are stored as given, nulls included, with no defaults applied.
		this.userId = userId;
		this.nickName = nickName;
		this.snsNickName = snsNickName;
		this.headPic = headPic;
		this.type = type;
		this.isSelected = isSelected;
		this.itemType = itemType;
		this.titleName = titleName;

		//汉字首字拼音的字段
		this.nickNamePinYin = nickNamePinYin;
		this.snsNickNamePinYin = snsNickNamePinYin;
		this.nickNameFirstPin = nickNameFirstPin;
		this.snsNickNameFirstPin = snsNickNameFirstPin;
	}

	/**
	 * Used by createFromParcel, which fills the fields itself.
	 */
	public FirstFindFriendModel() {
	}
	
	

	public String getNickNamePinYin() {
		return nickNamePinYin;
	}

	public void setNickNamePinYin(String nickNamePinYin) {
		this.nickNamePinYin = nickNamePinYin;
	}

	public String getSnsNickNamePinYin() {
		return snsNickNamePinYin;
	}

	public void setSnsNickNamePinYin(String snsNickNamePinYin) {
		this.snsNickNamePinYin = snsNickNamePinYin;
	}

	public String getNickNameFirstPin() {
		return nickNameFirstPin;
	}

	public void setNickNameFirstPin(String nickNameFirstPin) {
		this.nickNameFirstPin = nickNameFirstPin;
	}

	public String getSnsNickNameFirstPin() {
		return snsNickNameFirstPin;
	}

	public void setSnsNickNameFirstPin(String snsNickNameFirstPin) {
		this.snsNickNameFirstPin = snsNickNameFirstPin;
	}

	public String getTitleName() {
		return titleName;
	}

	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public int getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(int isSelected) {
		this.isSelected = isSelected;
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

	public String getSnsNickName() {
		return snsNickName;
	}

	public void setSnsNickName(String snsNickName) {
		this.snsNickName = snsNickName;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}


}
