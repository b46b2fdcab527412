/*
 * Holds one provider's client credentials and bind endpoint behind static accessors, and passes
 * authorization straight through to SNSTemplete.
 */
package com.lorsatec.textgram.oauth20;

import android.app.Activity;

import com.lorsatec.textgram.db.SnsDbHelper;
import com.lorsatec.textgram.utils.Constant;

/**
 * 授权业务类
 */
public class Digu extends SNSTemplete {


    private final static String CLIENT_ID = "YOUR_CLIENT_ID";
    private final static String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    /**
     * The bind endpoint is the shared server host with "oauth" appended.
     */
    private final static String DIGUSERVER_URL_BIND = Constant.SERVER_HOST + "oauth";

    SnsDbHelper.Model model;
    String access_token = "";


    @Override
    public void doAuthorize(Activity context, BindCallback bindCallback) {
        // Adds nothing to the inherited authorization flow.
        super.doAuthorize(context, bindCallback);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("access_token:" + access_token);
        return sb.toString();
    }

    public static String getClientID() {
        return CLIENT_ID;
    }

    public static String getClientSecret() {
        return CLIENT_SECRET;
    }

    public static String getDiguserverUrl() {
        return DIGUSERVER_URL_BIND;
    }


}
