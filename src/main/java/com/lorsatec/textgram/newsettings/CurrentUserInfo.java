/*
 * Converts the current user's public and private profile between in-memory objects and JSON
 * strings kept in shared preferences. saveUserInfo turns a PublicInfo or PrivateInfo into JSON and
 * hands it to saveCurrentUser, which picks the key from a "public" or "private" type string.
 * getPublicInfo and getPrivateInfo read that string back through getCurrentUser and rebuild the
 * object field by field. PublicInfo.save builds a profile from a differently keyed JSON object and
 * stores it through the same path. The verifyData methods reload the stored profile and compare it
 * with edited values to tell whether anything changed.
 */
package com.lorsatec.textgram.newsettings;

import android.content.Context;
import android.text.TextUtils;

import com.lorsatec.textgram.utils.Trace;

import org.json.JSONObject;

/**
 * Keeps the current user's public and private profile as JSON strings in the "lorsatec_sp"
 * preferences, under "publicUserInfo" and "privateUserInfo".
 */
public class CurrentUserInfo {

    public PublicInfo publicInfo;

    public PrivateInfo privateInfo;

    /**
     * Any type other than "public" or "private" writes nothing. commit() writes synchronously, so
     * a following getCurrentUser call sees the new value.
     */
    private static void saveCurrentUser(Context context, String type, String obj) {
        if (type.equals("public")) {
            context.getSharedPreferences("lorsatec_sp", Context.MODE_PRIVATE).edit()
                    .putString("publicUserInfo", obj).commit();
        } else if (type.equals("private")) {
            context.getSharedPreferences("lorsatec_sp", Context.MODE_PRIVATE).edit()
                    .putString("privateUserInfo", obj).commit();
        }
    }

    /**
     * @param type "public" for public user info, "private" for private user info
     * @return the stored JSON string, or "" if none
     */
    public static String getCurrentUser(Context context, String type) {
        // Starts as "" so that an unrecognised type returns an empty string rather than null, the
        // same as when no value has been stored yet.
        String result = "";
        if (type.equals("public")) {
            result = context.getSharedPreferences("lorsatec_sp", Context.MODE_PRIVATE)
                    .getString("publicUserInfo", "");
        } else if (type.equals("private")) {
            result = context.getSharedPreferences("lorsatec_sp", Context.MODE_PRIVATE)
                    .getString("privateUserInfo", "");
        }
        return result;
    }

    /**
     * Never returns null, because the PublicInfo is created before parsing starts. When nothing is
     * stored, getCurrentUser gives "", new JSONObject("") throws, and the exception is swallowed,
     * so the caller gets an object with every field null. When the JSON parses, optString fills
     * any missing key with "" instead.
     */
    public static PublicInfo getPublicInfo(Context context) {
        PublicInfo info = null;
        try {
            info = new PublicInfo();
            String str = getCurrentUser(context, "public");
            JSONObject obj = new JSONObject(str);

            info.setUserId(obj.optString("userId"));
            info.setHeadPicUrl(obj.optString("headPic"));
            info.setFirstName(obj.optString("firstName"));
            info.setLastName(obj.optString("lastName"));
            info.setNickName(obj.optString("nickName"));
            info.setContent(obj.optString("content"));
            info.setHomePage(obj.optString("homePage"));
            info.setUserPage(obj.optString("userPage"));
        } catch (Exception e) {
        }
        return info;
    }

    /**
     * Follows the same rules as getPublicInfo: the result is non-null with all fields null or 0
     * when nothing is stored. When the JSON parses, optInt turns a missing gender or privateState
     * into 0.
     */
    public static PrivateInfo getPrivateInfo(Context context) {
        PrivateInfo info = null;
        try {
            info = new PrivateInfo();
            String str = getCurrentUser(context, "private");
            JSONObject obj = new JSONObject(str);

            info.setEmail(obj.optString("email"));
            info.setGender(obj.optInt("gender"));
            info.setBirthYear(obj.optString("birthYear"));
            info.setBirthMonth(obj.optString("birthMonth"));
            info.setBirthDay(obj.optString("birthDay"));
            info.setPhone(obj.optString("phone"));
            info.setPrivateState(obj.optInt("privateState"));
            info.setTime(obj.optString("time"));
        } catch (Exception e) {
        }
        return info;
    }

    /**
     * The JSON key names written here must match the ones read back in getPublicInfo and
     * getPrivateInfo. A null argument, or any type other than these two classes, stores nothing.
     * On Android, put with a null value removes the key, so a null field is left out and later
     * reads back as "".
     */
    public static void saveUserInfo(Object o, Context context) {
        JSONObject userJson;
        if (o != null) {
            try {
                userJson = new JSONObject();
                if (o instanceof PublicInfo) {
                    PublicInfo publicInfo = (PublicInfo) o;
                    userJson.put("userId", publicInfo.userId);
                    userJson.put("headPic", publicInfo.headPicUrl);
                    userJson.put("lastName", publicInfo.lastName);
                    userJson.put("firstName", publicInfo.firstName);
                    userJson.put("nickName", publicInfo.nickName);
                    userJson.put("homePage", publicInfo.homePage);
                    userJson.put("content", publicInfo.content);
                    userJson.put("userPage", publicInfo.userPage);
                    saveCurrentUser(context, "public", userJson.toString());
                } else if (o instanceof PrivateInfo) {
                    PrivateInfo privateInfo = (PrivateInfo) o;
                    userJson.put("email", privateInfo.email);
                    userJson.put("phone", privateInfo.phone);
                    // gender and privateState are stored as JSON numbers, which is why
                    // getPrivateInfo reads them with optInt rather than optString.
                    userJson.put("gender", privateInfo.gender);
                    userJson.put("birthYear", privateInfo.birthYear);
                    userJson.put("birthMonth", privateInfo.birthMonth);
                    userJson.put("birthDay", privateInfo.birthDay);
                    userJson.put("time", privateInfo.time);
                    userJson.put("privateState", privateInfo.privateState);
                    saveCurrentUser(context, "private", userJson.toString());
                }
            } catch(Exception e){
                // Only a JSON failure during put lands here. The previously stored string stays
                // unchanged because saveCurrentUser is not reached.
                Trace.log("CurrentUserInfo sync error !");
            }
        }
    }

    public static final class PublicInfo {

        @Override
        public String toString() {
            return "PublicInfo [userId=" + userId + ", headPicUrl=" + headPicUrl + ", lastName="
                    + lastName + ", firstName=" + firstName + ", nickName=" + nickName
                    + ", homePage=" + homePage + ", content=" + content + ", userPage=" + userPage
                    + "]";
        }

        /**
         * Returns true only when the head picture is unchanged and all five edited texts equal the
         * stored ones after trimming both sides. For example, a new last name of " Li " matches a
         * stored "Li". userPage and userId are not compared, so changing them alone still counts
         * as no change.
         */
        public boolean verifyData(Context contxt, boolean isHeadChange, String newLN,
                String newFN, String newNN, String newHP, String newDES) {
            PublicInfo info = getPublicInfo(contxt);
            return !isHeadChange && newLN.trim().equals(info.lastName.trim())
                    && newFN.trim().equals(info.firstName.trim())
                    && newNN.trim().equals(info.nickName.trim())
                    && newDES.trim().equals(info.content.trim())
                    && newHP.trim().equals(info.homePage.trim());
        }

        private String userId;
        private String headPicUrl;
        private String lastName;
        private String firstName;
        private String nickName;
        private String homePage;
        private String content;

        private String userPage;

        /**
         * Builds a fresh PublicInfo and leaves this instance untouched. The description is read
         * from "introduce" here but stored under "content". userId is never set, so the saved JSON
         * has no userId entry and getPublicInfo later returns it as "".
         */
        public void save(JSONObject obj, Context context) {
            if (obj != null) {
                try {
                    PublicInfo info = new PublicInfo();
                    info.setHeadPicUrl(obj.optString("headPic"));
                    info.setFirstName(obj.optString("firstName"));
                    info.setLastName(obj.optString("lastName"));
                    info.setNickName(obj.optString("nickName"));
                    info.setContent(obj.optString("introduce"));
                    info.setHomePage(obj.optString("homePage"));
                    info.setUserPage(obj.optString("userPage"));
                    CurrentUserInfo.saveUserInfo(info, context);
                } catch (Exception e) {
                }
            }
        }

        public String getUserPage() {
            return userPage;
        }

        public void setUserPage(String userPage) {
            this.userPage = userPage;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getHeadPicUrl() {
            return headPicUrl;
        }

        public void setHeadPicUrl(String headPicUrl) {
            this.headPicUrl = headPicUrl;
        }

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getHomePage() {
            return homePage;
        }

        public void setHomePage(String homePage) {
            this.homePage = homePage;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

    }

    public static final class PrivateInfo {

        /**
         * Leaves out the three birth fields, so two objects that differ only in birth date print
         * the same.
         */
        @Override
        public String toString() {
            return "PrivateInfo [email=" + email + ", phone=" + phone + ", gender=" + gender
                    + ",  privateState=" + privateState + ", time="
                    + time + "]";
        }

        /**
         * Returns true when nothing changed. newBirth is compared with the stored time value, not
         * with birthYear, birthMonth or birthDay. The stored email is compared without trimming
         * while the new one is trimmed, so a stored " a@b" never matches. privateState is not part
         * of the check.
         */
        public boolean verifyData(Context contxt, String newEmail, String newPhone, int newGender,
                String newBirth) {
            PrivateInfo info = getPrivateInfo(contxt);
            return newEmail.trim().equals(info.email) && newPhone.trim().equals(info.phone.trim()) && newGender == info.gender
                    && newBirth.trim().equals(info.time
                    .trim());
        }

        private String email;
        private String phone;
        private int gender;
        private String birthYear;
        private String birthMonth;
        private String birthDay;
        // 通讯隐私状态
        private int privateState;
        /**
         * Holds the birth string that PrivateInfo.verifyData compares against its newBirth
         * argument.
         */
        private String time;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        /**
         * A null or empty birthYear falls back to "1970". Because getPrivateInfo turns a missing
         * key into "", a stored profile without birthYear also reads as "1970". The field itself
         * keeps the raw value, and saveUserInfo writes the field, so this default is never stored.
         */
        public String getBirthYear() {
            return TextUtils.isEmpty(birthYear) ? "1970" : birthYear;
        }

        public void setBirthYear(String birthYear) {
            this.birthYear = birthYear;
        }

        /**
         * A null or empty month falls back to "1". This default is applied only when read through
         * the getter and is not stored.
         */
        public String getBirthMonth() {
            return TextUtils.isEmpty(birthMonth) ? "1" : birthMonth;
        }

        public void setBirthMonth(String birthMonth) {
            this.birthMonth = birthMonth;
        }

        /**
         * A null or empty day falls back to "1". Together with the month and year defaults, a
         * missing birth date reads as 1970, month 1, day 1.
         */
        public String getBirthDay(){
            return TextUtils.isEmpty(birthDay) ? "1" : birthDay;
        }

        public void setBirthDay(String birthDay) {
            this.birthDay = birthDay;
        }

        public int getPrivateState() {
            return privateState;
        }

        public void setPrivateState(int privateState) {
            this.privateState = privateState;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

    }
}
