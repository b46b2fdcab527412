package com.lorsatec.textgram.square.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The "user" object of a picture entry: {userId, nickName, headPic}.
 */
public class UserModel implements Parcelable {
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_NICK_NAME = "nickName";
    public static final String KEY_HEAD_PIC = "headPic";

    private int userId;
    private String nickName;
    private String headPic;

    public UserModel(int userId, String nickName, String headPic) {
        this.userId = userId;
        this.nickName = nickName;
        this.headPic = headPic;
    }

    /**
     * Returns null for a null or empty object. Missing keys default to 0 or "".
     */
    public static UserModel parseToModelFromJSONObject(JSONObject object) {
        UserModel result = null;
        if (object != null && object.length() > 0) {
            result = new UserModel(object.optInt(KEY_USER_ID, 0),
                    object.optString(KEY_NICK_NAME, ""),
                    object.optString(KEY_HEAD_PIC, ""));
        }
        return result;
    }

    public static final Parcelable.Creator<UserModel> CREATOR = new Parcelable.Creator<UserModel>() {

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }

        @Override
        public UserModel createFromParcel(Parcel source) {
            int userIdTemp = source.readInt();
            String nickNameTemp = source.readString();
            String headPicTemp = source.readString();
            return new UserModel(userIdTemp, nickNameTemp, headPicTemp);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeString(nickName);
        dest.writeString(headPic);
    }

    @Override
    public String toString() {
        return "UserModel [userId=" + userId + ", nickName=" + nickName
                + ", headPic=" + headPic + "]";
    }

}
