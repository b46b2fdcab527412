/*
 * Holds one user row for the follow and fan lists, builds it from JSON and moves it across a
 * Parcel. parseToListFromJSONArray calls parseToModelFromJSONObject for each element, and
 * parseToModelFromString wraps the same parser for raw text. writeToParcel and CREATOR must handle
 * the nine fields in the same order, with isFocus carried as a one-element boolean array. A single
 * static slot holds one model shared by all callers in the process.
 */
package com.lorsatec.textgram.userinfo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FocusFansUserInfoModel implements Parcelable {
    private String userId;
    private String nickName;
    private String headPic;
    /**
     * Kept alongside focusStatus; the list adapter updates both fields together after a follow or
     * unfollow succeeds.
     */
    private boolean isFocus;
    private String content;
    /**
     * The list adapter reads "0" and "1" here to decide whether following moves the status to "1"
     * or to "2".
     */
    private String privateState;
    /**
     * The list adapter reads "1", "2" and "3" here, and those three values alone choose the button
     * style and the request type.
     */
    private String focusStatus;
    private String introduce;
    private String fansId;
    /**
     * Static, so it holds one model for the whole process rather than one per instance.
     */
    private static FocusFansUserInfoModel lastFocusFansUserInfoModel;

    public String getFansId() {
        return fansId;
    }

    public void setFansId(String fansId) {
        this.fansId = fansId;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getFocusStatus() {
        return focusStatus;
    }

    public void setFocusStatus(String focusStatus) {
        this.focusStatus = focusStatus;
    }

    public String getPrivateState() {
        return privateState;
    }

    public void setPrivateState(String privateState) {
        this.privateState = privateState;
    }


    /**
     * No checks are made here; the parsers pass optString results, so missing JSON keys arrive as
     * empty strings rather than null.
     */
    public FocusFansUserInfoModel(String userId, String nickName,
                                  String headPic, boolean isFocus, String content, String privateState,
                                  String focusStatus, String introduce, String fansId) {
        this.userId = userId;
        this.nickName = nickName;
        this.headPic = headPic;
        this.isFocus = isFocus;
        this.content = content;
        this.privateState = privateState;
        this.focusStatus = focusStatus;
        this.introduce = introduce;
        this.fansId = fansId;
    }

    public static FocusFansUserInfoModel getLastFocusFansUserInfoModel() {
        return lastFocusFansUserInfoModel;
    }

    public static void setLastFocusFansUserInfoModel(
            FocusFansUserInfoModel lastFocusFansUserInfoModel) {
        FocusFansUserInfoModel.lastFocusFansUserInfoModel = lastFocusFansUserInfoModel;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and a boolean array, with no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is written as a one-element array; createFromParcel allocates an array of
        // length 1 so readBooleanArray finds a matching length.
        boolean[] isFocusBoolean = new boolean[1];
        isFocusBoolean[0] = isFocus;
        dest.writeString(userId);
        dest.writeString(nickName);
        dest.writeString(headPic);
        dest.writeBooleanArray(isFocusBoolean);
        dest.writeString(content);
        dest.writeString(privateState);
        dest.writeString(focusStatus);
        dest.writeString(introduce);
        dest.writeString(fansId);
    }

    /**
     * Returns null for a null or empty object. Missing keys become "" through optString and false
     * through optBoolean, so {"userId":"7"} gives userId "7", every other string "" and isFocus
     * false.
     */
    public static FocusFansUserInfoModel parseToModelFromJSONObject(JSONObject object) {
        FocusFansUserInfoModel result = null;

        if (object != null && object.length() > 0) {
            String tempUserId = object.optString("userId");
            String tempNickName = object.optString("nickName");
            String tempHeadPic = object.optString("headPic");
            boolean tempIsFocus = object.optBoolean("isFocus");
            String tempContent = object.optString("content");
            String privateStateTemp = object.optString("privateState");
            String focusStatusTemp = object.optString("focusStatus");
            String introduceTemp = object.optString("introduce");
            String fansIdTemp = object.optString("fansId");
            result = new FocusFansUserInfoModel(tempUserId, tempNickName, tempHeadPic, tempIsFocus, tempContent, privateStateTemp,
                    focusStatusTemp, introduceTemp, fansIdTemp);
        }

        return result;
    }

    /**
     * An instance method that does not use the instance; invalid JSON is logged and null is
     * returned.
     */
    public FocusFansUserInfoModel parseToModelFromString(String json) {
        FocusFansUserInfoModel result = null;

        try {
            JSONObject object = new JSONObject(json);
            result = parseToModelFromJSONObject(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns null, not an empty list, for a null or empty array, so callers must check. Elements
     * that are not objects throw here and are skipped, and empty objects parse to null and are
     * skipped, so the list can hold fewer than count items.
     */
    public static List<FocusFansUserInfoModel> parseToListFromJSONArray(JSONArray array) {
        List<FocusFansUserInfoModel> result = null;
        if (array != null && array.length() > 0) {
            int count = array.length();
            result = new ArrayList<FocusFansUserInfoModel>(count);

            for (int i = 0; i < count; i++) {
                try {
                    FocusFansUserInfoModel temp = parseToModelFromJSONObject(array.getJSONObject(i));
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

    public static final Parcelable.Creator<FocusFansUserInfoModel> CREATOR = new Parcelable.Creator<FocusFansUserInfoModel>() {

        @Override
        public FocusFansUserInfoModel createFromParcel(Parcel source) {

            // Fields are read in exactly the order writeToParcel wrote them; reordering either
            // side would shift every later field into the wrong slot.
            String tempUserId = source.readString();
            String tempNickName = source.readString();
            String tempHeadPic = source.readString();
            boolean[] isFocusBoolean = new boolean[1];
            source.readBooleanArray(isFocusBoolean);
            boolean tempIsFocus = isFocusBoolean[0];
            String tempContent = source.readString();
            String privateStateTemp = source.readString();
            String focusStatusTemp = source.readString();
            String introduceTemp = source.readString();
            String fansIdTemp = source.readString();
            FocusFansUserInfoModel temp = new FocusFansUserInfoModel(tempUserId, tempNickName, tempHeadPic, tempIsFocus, tempContent, privateStateTemp,
                    focusStatusTemp, introduceTemp, fansIdTemp);
            return temp;
        }

        @Override
        public FocusFansUserInfoModel[] newArray(int size) {
            return new FocusFansUserInfoModel[size];
        }
    };

}
