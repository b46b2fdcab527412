/*
 * Describes one picture post: source and funny picture ids and URLs, a type, a zan count and
 * result, text, a creation time and the posting user. Instances come from JSON through
 * parseToModelFromString, parseToModelFromJSONObject or parseToListFromJSONArray, or from a Parcel
 * through CREATOR, and writeToParcel writes them back in the order CREATOR reads. A static slot
 * holds one shared instance, read and written through its two static accessors. getTimeBefore
 * returns the server's time text under a Chinese locale and the locally computed relative time
 * otherwise.
 */
package com.lorsatec.textgram.square.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorsatec.textgram.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicDetailModel implements Parcelable {
    /**
     * JSON keys read by parseToModelFromJSONObject. KEY_HANDLED ends up in zanResult, KEY_ZAN in
     * zanCount, and KEY_TIME_BEFORE in time rather than in timeBefore.
     */
    public static final String KEY_SRC_PIC_ID = "srcPicId";
    public static final String KEY_FUNNY_PIC_ID = "funnyPicId";
    public static final String KEY_SRC_PIC_URL = "srcPicUrl";
    public static final String KEY_FUNNY_PIC_URL = "funnyPicUrl";
    public static final String KEY_PIC_TYPE = "picType";
    public static final String KEY_ZAN = "zantimes";
    public static final String KEY_HANDLED = "handled";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_CREATE_TIME = "createTime";
    public static final String KEY_TIME_BEFORE = "time";
    public static final String KEY_USER = "user";

    public static final int HANDLED_UNHANDLED = 0;
    public static final int HANDLED_LIKE = 1;
    public static final int HANDLED_UNLIKE = 2;
    public static final int HANDLED_ME = -1;

    public static final int ZAN_UNKNOW = -1;
    public static final int ZAN_NOTALREADY = 0;
    public static final int ZAN_ALREADY = 1;

    public static final int TYPE_OTHERS = 0;
    public static final int TYPE_MINE = 1;
    public static final int TYPE_FUNNY_MIME = 2;

    // 上一次发表的funny图片数据
    private static PicDetailModel lastFunnyPhotoInfo;

    private int srcPicId;
    private int funnyPicId;
    private String srcPicUrl;
    private String funnyPicUrl;
    private int picType;
    private int zanResult;
    /**
     * The 0 here never lasts, because the only constructor always overwrites it.
     */
    private int zanCount = 0;
    private String content;
    private long createTime;
    private String timeBefore;
    private UserModel userModel;
    private String time;

    public PicDetailModel(int srcPicId, int funnyPicId, String srcPicUrl,
                          String funnyPicUrl, int picType, int handledType, String content,
                          long createTime, String timeBefore, int zanCount, String time,
                          UserModel userModel) {
        this.srcPicId = srcPicId;
        this.funnyPicId = funnyPicId;
        this.srcPicUrl = srcPicUrl;
        this.funnyPicUrl = funnyPicUrl;
        this.picType = picType;
        // The handledType argument is stored as zanResult, which is why getZanResult returns the
        // JSON "handled" value.
        this.zanResult = handledType;
        this.content = content;
        this.createTime = createTime;
        this.timeBefore = timeBefore;
        this.zanCount = zanCount;
        this.time = time;
        this.userModel = userModel;
    }

    public static void setLastFunnyPhotoInfo(PicDetailModel info) {
        lastFunnyPhotoInfo = info;
    }

    public static PicDetailModel getLastFunnyPhotoInfo() {
        return lastFunnyPhotoInfo;
    }

    /**
     * Returns null, not an empty list, when the array is null or empty. An element that is not an
     * object throws JSONException, which is logged, and that element is skipped. For example,
     * three elements whose second is a number give a list of two.
     */
    public static List<PicDetailModel> parseToListFromJSONArray(JSONArray array) {
        List<PicDetailModel> list = null;
        if (array != null && array.length() > 0) {
            int count = array.length();
            list = new ArrayList<PicDetailModel>(count);
            PicDetailModel temp = null;
            JSONObject object = null;
            for (int i = 0; i < count; i++) {
                try {
                    object = array.getJSONObject(i);
                    temp = PicDetailModel.parseToModelFromJSONObject(object);
                    if (temp != null) {
                        list.add(temp);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    public static PicDetailModel parseToModelFromJSONObject(JSONObject object) {
        PicDetailModel result = null;
        // A null object or one with no keys yields null. A missing key falls back to 0 or an empty
        // string.
        if (object != null && object.length() > 0) {
            int srcPicIdTemp = object.optInt(KEY_SRC_PIC_ID, 0);
            int funnyPicIdTemp = object.optInt(KEY_FUNNY_PIC_ID, 0);
            String srcPicUrlTemp = object.optString(KEY_SRC_PIC_URL, "");
            String funnyPicUrlTemp = object.optString(KEY_FUNNY_PIC_URL, "");
            int picTypeTemp = object.optInt(KEY_PIC_TYPE, 0);
            int zanResultTemp = object.optInt(KEY_ZAN, 0);
            int handledTypeTemp = object.optInt(KEY_HANDLED, 0);
            String contentTemp = object.optString(KEY_CONTENT, "");
            long createTimeTemp = object.optLong(KEY_CREATE_TIME, 0);
            // optString without a default still returns an empty string when the key is absent.
            String time = object.optString(KEY_TIME_BEFORE);
            // timeBefore is always computed from createTime and ignores the server's "time" text.
            // That text is kept separately in time.
            String timeBeforeTemp = calTime(createTimeTemp);

            JSONObject user = object.optJSONObject(KEY_USER);
            UserModel model = UserModel.parseToModelFromJSONObject(user);

            // zanResultTemp, read from "zantimes", fills the zanCount parameter, while
            // handledTypeTemp fills zanResult.
            result = new PicDetailModel(srcPicIdTemp, funnyPicIdTemp,
                    srcPicUrlTemp, funnyPicUrlTemp, picTypeTemp, handledTypeTemp,
                    contentTemp, createTimeTemp, timeBeforeTemp, zanResultTemp,
                    time, model);
        }
        return result;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Malformed JSON is caught, logged and returns null.
     */
    public static PicDetailModel parseToModelFromString(String json) {
        PicDetailModel result = null;
        try {
            JSONObject object = new JSONObject(json);
            result = parseToModelFromJSONObject(object);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public int getZanCount() {
        return zanCount;
    }

    public void setZanCount(int zanCount) {
        this.zanCount = zanCount;
    }

    public int getZanResult() {
        return zanResult;
    }

    public void setZanResult(int zanResult) {
        this.zanResult = zanResult;
    }

    public int getSrcPicId() {
        return srcPicId;
    }

    public void setSrcPicId(int srcPicId) {
        this.srcPicId = srcPicId;
    }

    public int getFunnyPicId() {
        return funnyPicId;
    }

    public void setFunnyPicId(int funnyPicId) {
        this.funnyPicId = funnyPicId;
    }

    public String getSrcPicUrl() {
        return srcPicUrl;
    }

    public void setSrcPicUrl(String srcPicUrl) {
        this.srcPicUrl = srcPicUrl;
    }

    public String getFunnyPicUrl() {
        return funnyPicUrl;
    }

    public void setFunnyPicUrl(String funnyPicUrl) {
        this.funnyPicUrl = funnyPicUrl;
    }

    public int getPicType() {
        return picType;
    }

    public void setPicType(int picType) {
        this.picType = picType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Any locale whose language is "zh" gets the server text, whatever its region. setTimeBefore
     * therefore only affects what other locales see.
     */
    public String getTimeBefore() {
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
            return time;
        } else {
            return timeBefore;
        }

    }

    public void setTimeBefore(String timeBefore) {
        this.timeBefore = timeBefore;
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;
    }

    public static String calTime(long time) {
       return  TimeUtils.calTimeBefore(time);
    }


    /**
     * The reads must follow writeToParcel's order exactly.
     */
    public static final Parcelable.Creator<PicDetailModel> CREATOR = new Creator<PicDetailModel>() {
        @Override
        public PicDetailModel[] newArray(int size) {
            return new PicDetailModel[size];
        }

        @Override
        public PicDetailModel createFromParcel(Parcel source) {
            int srcPicIdTemp = source.readInt();
            int funnyPicIdTemp = source.readInt();
            String srcPicUrlTemp = source.readString();
            String funnyPicUrlTemp = source.readString();
            int picTypeTemp = source.readInt();
            // writeToParcel writes zanCount first and zanResult second. So zanResultTemp actually
            // holds zanCount and is passed back as zanCount, and handledTypeTemp holds zanResult,
            // which keeps the round trip consistent.
            int zanResultTemp = source.readInt();
            int handledTypeTemp = source.readInt();
            String contentTemp = source.readString();
            long createTimeTemp = source.readLong();
            String timeBeforeTemp = source.readString();
            String time = source.readString();
            UserModel userInfo = source
                    .readParcelable(UserModel.class.getClassLoader());

            return new PicDetailModel(srcPicIdTemp, funnyPicIdTemp,
                    srcPicUrlTemp, funnyPicUrlTemp, picTypeTemp, handledTypeTemp,
                    contentTemp, createTimeTemp, timeBeforeTemp,
                    zanResultTemp, time, userInfo);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(srcPicId);
        dest.writeInt(funnyPicId);
        dest.writeString(srcPicUrl);
        dest.writeString(funnyPicUrl);
        dest.writeInt(picType);
        dest.writeInt(zanCount);
        dest.writeInt(zanResult);
        dest.writeString(content);
        dest.writeLong(createTime);
        dest.writeString(timeBefore);
        dest.writeString(time);
        // Android's writeParcelable writes a null marker when userModel is null, and
        // readParcelable then returns null.
        dest.writeParcelable(userModel, flags);
    }

    @Override
    public String toString() {
        return "PicDetailModel [srcPicId=" + srcPicId + ", funnyPicId="
                + funnyPicId + ", srcPicUrl=" + srcPicUrl + ", funnyPicUrl="
                + funnyPicUrl + ", picType=" + picType + ", zanResult="
                + zanResult + ", zanCount=" + zanCount + ", content=" + content
                + ", createTime=" + createTime + ", timeBefore=" + timeBefore
                + ", userModel=" + userModel + ", time=" + time + "]";
    }

}
