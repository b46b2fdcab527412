/*
 * Holds one entry of a user's tagged-picture list as twelve string fields and converts it from
 * JSON and to and from a Parcel. parseToListFromJSONArray, which the activity's listener calls for
 * each reply page, runs parseToModelFromJSONObject on every element, and the adapter then reads
 * the results through the getters. writeToParcel and CREATOR must handle the fields in the same
 * order, since a Parcel carries values only by position.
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
 * 个人雷人馆数据模型
 *
 */
public class UserInfoTagPicInfoModel implements Parcelable {

    private String userId;

    private String nickName;

    private String picId;

    private String picUserId;

    private String picUserNickname;

    private String picContent;

    /**
     * Avatar address passed to the image loader; when it is empty the adapter shows the default
     * avatar.
     */
    private String picHeadPicKey;

    private String createTime;

    private String funnyPicUrl;

    private String content;

    /**
     * Shown unchanged beside the clock icon in each row.
     */
    private String time;

    private String type;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Parameter order matches both the Parcel order and the JSON parser's call. Swapping two
     * adjacent strings would still compile but mix up the fields.
     */
    public UserInfoTagPicInfoModel(String userId, String nickName, String picId, String picUserId,
                                   String picUserNickname,
                                   String picContent, String picHeadPicKey, String createTime, String funnyPicUrl, String content,
                                   String time, String type) {
        this.userId = userId;
        this.nickName = nickName;
        this.picId = picId;
        this.picUserId = picUserId;
        this.picUserNickname = picUserNickname;
        this.picContent = picContent;
        this.picHeadPicKey = picHeadPicKey;
        this.createTime = createTime;
        this.funnyPicUrl = funnyPicUrl;
        this.content = content;
        this.time = time;
        this.type = type;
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

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public String getPicUserId() {
        return picUserId;
    }

    public void setPicUserId(String picUserId) {
        this.picUserId = picUserId;
    }

    public String getPicUserNickname() {
        return picUserNickname;
    }

    public void setPicUserNickname(String picUserNickname) {
        this.picUserNickname = picUserNickname;
    }

    public String getPicContent() {
        return picContent;
    }

    public void setPicContent(String picContent) {
        this.picContent = picContent;
    }

    public String getPicHeadPicKey() {
        return picHeadPicKey;
    }

    public void setPicHeadPicKey(String picHeadPicKey) {
        this.picHeadPicKey = picHeadPicKey;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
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

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the read order in createFromParcel, so a new field must be added at the
        // same position in both.
        dest.writeString(userId);
        dest.writeString(nickName);
        dest.writeString(picId);
        dest.writeString(picUserId);
        dest.writeString(picUserNickname);
        dest.writeString(picContent);
        dest.writeString(picHeadPicKey);
        dest.writeString(createTime);
        dest.writeString(funnyPicUrl);
        dest.writeString(content);
        dest.writeString(time);
        dest.writeString(type);
    }

    public static final Parcelable.Creator<UserInfoTagPicInfoModel> CREATOR = new Parcelable.Creator<UserInfoTagPicInfoModel>() {

        @Override
        public UserInfoTagPicInfoModel createFromParcel(Parcel source) {
            // Reads must follow writeToParcel's order exactly.
            String userId = source.readString();
            String nickName = source.readString();
            String picId = source.readString();
            String picUserId = source.readString();
            String picUserNickname = source.readString();
            String picContent = source.readString();
            String picHeadPicKey = source.readString();
            String createTime = source.readString();
            String funnyPicUrl = source.readString();
            String content = source.readString();
            String time = source.readString();
            String type = source.readString();
            return new UserInfoTagPicInfoModel(userId, nickName, picId, picUserId, picUserNickname, picContent,
                    picHeadPicKey, createTime, funnyPicUrl, content, time, type);
        }

        @Override
        public UserInfoTagPicInfoModel[] newArray(int size) {
            // The framework uses this for arrays of this type; the elements start as null.
            return new UserInfoTagPicInfoModel[size];
        }
    };

    public static UserInfoTagPicInfoModel parseToModelFromJSONObject(JSONObject object) {
        UserInfoTagPicInfoModel result = null;
        // A null or empty object yields null rather than a model, and the list parser drops such
        // entries.
        if (object != null && object.length() > 0) {
            // optString returns "" for a missing key, so fields parsed from JSON are never null.
            String userId = object.optString("userId");
            String nickName = object.optString("nickName");
            String picId = object.optString("picId");
            String picUserId = object.optString("picUserId");
            String picUserNickname = object.optString("picUserNickname");
            String picContent = object.optString("picContent");
            String picHeadPicKey = object.optString("picHeadPicKey");
            String createTime = object.optString("createTime");
            String funnyPicUrl = object.optString("funnyPicUrl");
            String content = object.optString("content");
            String time = object.optString("time");
            String type = object.optString("type");
            result = new UserInfoTagPicInfoModel(userId, nickName, picId, picUserId, picUserNickname, picContent,
                    picHeadPicKey, createTime, funnyPicUrl, content, time, type);
        }
        return result;
    }

    /**
     * Returns null when the text is not a JSON object, or when it is an empty one.
     */
    public UserInfoTagPicInfoModel parseToModelFromString(String json) {
        UserInfoTagPicInfoModel result = null;
        try {
            JSONObject object = new JSONObject(json);
            result = parseToModelFromJSONObject(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static List<UserInfoTagPicInfoModel> parseToListFromJSONArray(JSONArray array) {
        // Stays null for a null or empty array, so callers get null instead of an empty list.
        List<UserInfoTagPicInfoModel> result = null;
        if (array != null && array.length() > 0) {
            int count = array.length();
            result = new ArrayList<UserInfoTagPicInfoModel>(count);
            for (int i = 0; i < count; i++) {
                UserInfoTagPicInfoModel temp;
                try {
                    // An element that is not an object throws JSONException and is skipped. For
                    // example, [{"picId":"1"}, 5, {}] gives a list of one model, because the 5
                    // fails and the empty object gives null.
                    temp = parseToModelFromJSONObject(array.getJSONObject(i));
                    if (temp != null) {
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
