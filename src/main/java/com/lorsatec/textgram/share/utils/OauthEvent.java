/*
 * Pairs a status code with a message. Instances come only from getEvent because the constructor is
 * private, and the two getters return the stored values unchanged.
 */
package com.lorsatec.textgram.share.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class OauthEvent implements Parcelable{

    /**
     * All codes share one layout: bit 0 is 1 for success and 0 for failure, and the bits from 4 up
     * name the operation. For example, access is 2<<4, so its success is 33 and its failure 32,
     * while request gives 17 and 16.
     */
    public static final int STATUS_ACCESS_SUCCESS = 1 << 5 | 0x0001;
    public static final int STATUS_ACCESS_FAILED = 0x0002 << 4;
    public static final int STATUS_REQUEST_SUCCESS = 0x0001 << 4 | 0x0001;
    public static final int STATUS_REQUEST_FAILED = 0x0001 << 4;
    public static final int STATUS_BINDSERVER_SUCCESS = 0x0003 << 4 | 0x0001;
    public static final int STATUS_BINDSERVER_FAILED = 0x0003 << 4;
    public static final int STATUS_PROGRESS_SUCCESS = 0x0001;
    public static final int STATUS_PROGRESS_FAILED = 0;
    public static final int STATUS_REMOVE_SUCCESS = 0x0004 << 4 | 0x0001;
    public static final int STATUS_REMOVE_FAILED = 0x0004 << 4;
    public static final int STATUS_FOLLOW_SUCCESS = 0x0005 << 4 | 0x0001;
    public static final int STATUS_FOLLOW_FAILED = 0x0005 << 4;
    
    private String mMessage;
    private int mAction;
    
    private OauthEvent(){}

    /**
     * Any int is stored as the action without being checked against the constants above, and
     * message may be null.
     */
    public static OauthEvent getEvent(int action, String message){
        OauthEvent event = new OauthEvent();
        event.mAction = action;
        event.mMessage = message;
        return event;
    }

    /*
     * 获取状态码
     */
    public final int getStatus() {
        return mAction;
    }

    /*
     * 获取状态信息
     */
    public final String getMessage() {
        return mMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
