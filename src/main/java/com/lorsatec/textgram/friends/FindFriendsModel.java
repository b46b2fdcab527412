/*
 * Holds one person found by the friend search, with ids, names, avatar and follow state, and
 * carries it between Android components as a Parcelable. parseToModelFromJSONObject builds an
 * instance from one reply object and derives a lowercase spelling and initials from the display
 * name. writeToParcel and CREATOR must write and read the same fields in the same order.
 * setFocusStatus keeps the boolean isFocus in step with the numeric status that the row button is
 * drawn from.
 */
package com.lorsatec.textgram.friends;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorsatec.textgram.utils.CnToSpell;
import com.lorsatec.textgram.utils.TextUtils;

import org.json.JSONObject;

public class FindFriendsModel implements Parcelable{
    public final static String KEY_ISFOCUS= "isFocus";
    public final static String KEY_USER_ID= "userId";
    public final static String KEY_NICKNAME= "nickName";
    public final static String KEY_HEAD_PIC= "headPic";
    public final static String KEY_SNS_NICKNAME= "snsNickName";

 
    protected String userId;
    protected String nickName;
    private String snsNickName;
    /**
     * These start as empty strings rather than null, so a model built with the no-arg constructor
     * has usable sort keys until a setter or the parser replaces them.
     */
    private String nickPinYin = "";
    private String nickFirstPin = "";
    protected String headPic;
    protected boolean isFocus;
    
    /**
     * focusStatus is set from the find reply and from a follow response; setting it also sets
     * isFocus (1 followed, 2 request sent). It goes back to 0 after unparcelling.
     */
    private int focusStatus;
    
    public String toString(){
        return "FindFriendsModel [userId=" + userId 
                                + ", nickName=" + nickName 
                                + ", snsNickName=" + snsNickName
                                + ", nickPinYin=" + nickPinYin
                                + ", nickFirstPin=" + nickFirstPin
                                + ", headPic=" + headPic
                                + ", isFocus=" + isFocus
                                + "]";
    }

    public FindFriendsModel(){}
    public FindFriendsModel(String userId, String nickName, String snsNickname, String nickPinyin, String nickFirstPin, String headPic, boolean isFocus){
        this.userId = userId;
        this.nickName = nickName;
        this.snsNickName = snsNickname;
        this.nickPinYin = nickPinyin;
        this.nickFirstPin = nickFirstPin;
        this.headPic = headPic;
        this.isFocus = isFocus;
    }
    
    public static FindFriendsModel parseToModelFromJSONObject(JSONObject obj){
        // A null or key-less object yields null, not an empty model, so callers must check the
        // result.
        if(obj == null || obj.length() <=0){
            return null;
        }
        // optString gives an empty string for a missing key, which the equals("") checks below
        // rely on.
        String userId = obj.optString(KEY_USER_ID);
        String nickName = obj.optString(KEY_NICKNAME);
        String snsNickname = obj.optString(KEY_SNS_NICKNAME);
        String nickPinYin = "";
        String nickFirstPin = "";
        // The spelling source is nickName, or snsNickname when nickName is empty. The project's
        // TextUtils is tried first and CnToSpell only if it throws; if both throw, nickPinYin
        // stays empty.
        try{
            nickPinYin = TextUtils.getPingYin(nickName.equals("")?snsNickname:nickName);
        }catch(Exception e){
            try {
                nickPinYin = CnToSpell.getFullSpell(nickName.equals("")?snsNickname:nickName);
            } catch (Exception e2) {
                e.printStackTrace();
            }
        }
        // Lowercased so the full spelling compares without case; nickFirstPin below is kept as the
        // converter returns it.
        nickPinYin = nickPinYin.toLowerCase();
        try{
            nickFirstPin = TextUtils.getPinYinHeadChar(nickName.equals("")?snsNickname:nickName);
        }catch(Exception e){
            try {
                nickFirstPin = CnToSpell.getFirstSpell(nickName.equals("")?snsNickname:nickName);
            } catch (Exception e2) {
                e.printStackTrace();
            }
        }
        // optBoolean gives false for a missing isFocus. focusStatus is not read here, so it stays
        // 0 on models built by this method.
        String headPic = obj.optString(KEY_HEAD_PIC);
        boolean isFocus = obj.optBoolean(KEY_ISFOCUS);
        
        return new FindFriendsModel(userId, nickName, snsNickname, nickPinYin, nickFirstPin, headPic, isFocus);
    }
    
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // same order as CREATOR.createFromParcel reads
        dest.writeString(this.userId);
        dest.writeString(this.nickName);
        dest.writeString(this.headPic);
        dest.writeString(this.snsNickName);
        dest.writeString(this.nickPinYin);
        dest.writeString(this.nickFirstPin);
        // writeBooleanArray needs an array, so the flag goes through a one-element array. The
        // length is written first, and readBooleanArray checks it against the one-element array
        // the reader passes in.
        FindFriendsModel.barray[0] = this.isFocus;
        dest.writeBooleanArray(FindFriendsModel.barray);
    }
    public int getFocusStatus() {
        return focusStatus;
    }

    /**
     * Any value other than 1 or 2, such as 0, clears isFocus. Example: setFocusStatus(2) makes
     * isFocus true, so the adapter's next click for that row sends delfocus.
     */
    public void setFocusStatus(int focusStatus) {
        this.focusStatus = focusStatus;
        this.isFocus = focusStatus == 1 || focusStatus == 2;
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

    public boolean isFocus() {
        return isFocus;
    }

    /**
     * Changes only isFocus; focusStatus, which the adapter's button label follows, keeps its old
     * value.
     */
    public void setFocus(boolean isFocus) {
        this.isFocus = isFocus;
    }

    /**
     * Scratch array reused by every writeToParcel call; the reading side allocates its own.
     */
    static boolean[] barray = new boolean[1];
    public static final Parcelable.Creator<FindFriendsModel> CREATOR = new Parcelable.Creator<FindFriendsModel>(){

        @Override
        public FindFriendsModel createFromParcel(Parcel source) {
            // The six strings are read in writeToParcel's order, then the boolean. headPic comes
            // third here, so the constructor call moves it to its own parameter position.
            String userId = source.readString();
            String nickName = source.readString();
            String headPic = source.readString();
            String snsNickName = source.readString();
            String nickPinYin = source.readString();
            String nickFirstPin = source.readString();
            
            boolean[] tempArray = new boolean[1];
            source.readBooleanArray(tempArray);
            boolean isFocus = tempArray[0];
            return new FindFriendsModel(userId, nickName, snsNickName, nickPinYin, nickFirstPin, headPic, isFocus);
        }

        @Override
        public FindFriendsModel[] newArray(int size) {
            return new FindFriendsModel[size];
        }
        
    };

}
