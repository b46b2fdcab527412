/*
 * Handles broadcasts from the Baidu push service. Each broadcast first starts a background
 * news-count refresh, then branches on the action. A pushed message is parsed from JSON into a
 * Message and shown through the configurable notifier. A bind result either stores the returned
 * user and channel ids, uploads them and resets the bind counter, or starts another bind when it
 * reports an error. Click actions are accepted but do nothing.
 */
package com.lorsatec.textgram.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.message.AndroidNotify;
import com.lorsatec.textgram.message.ConfigurableAndroidNotify;
import com.lorsatec.textgram.message.CountRunnable;
import com.lorsatec.textgram.message.Message;
import com.lorsatec.textgram.message.MessageParser;
import com.lorsatec.textgram.message.NewsCountObtainBehaviour;
import com.lorsatec.textgram.message.RecordableObtainBehaviour;
import com.lorsatec.textgram.utils.Trace;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class LorsatecPushReceiver extends BroadcastReceiver {

    /**
     * Rebuilt on every onReceive, so each notification uses that broadcast's context.
     */
    ConfigurableAndroidNotify notifier;

    private CountRunnable mDotNews;

    @Override
    public void onReceive(final Context context, Intent intent) {
        notifier = new ConfigurableAndroidNotify(context, new AndroidNotify());
        mDotNews = CountRunnable.getCountRunnable(context);
        // The obtain behaviour is set before the thread starts, so the count fetch always uses the
        // recording wrapper.
        mDotNews.setObtainBehaviour(new RecordableObtainBehaviour(new NewsCountObtainBehaviour()));
        String action = intent.getAction();

        // The count runs on its own thread, in parallel with handleResult, so onReceive does not
        // wait for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mDotNews.getNewsCount();
            }
        }).start();

        handleResult(context, intent, action);

    }

    private void handleResult(Context context, Intent intent, String action) {
        if (action.equals("com.baidu.android.pushservice.action.MESSAGE")) {
            String reuslt = intent.getExtras().getString(
                    "message_string");
            try {
                JSONObject resultJson = new JSONObject(reuslt);

                Message mes = new Message(new MessageParser(), resultJson);

                notifier.notify(context, mes);
            } catch (JSONException e) {
                e.printStackTrace();
                MobclickAgent.onEvent(context, "百度透传内容异常", reuslt);
            }
            Trace.log("result::" + reuslt);

        } else if (action
                .equals("com.baidu.android.pushservice.action.RECEIVE")) {
            try {
                String method = intent
                        .getStringExtra("method");
                // The code is read from the extra "error_msg", defaulting to 0, so a missing extra
                // counts as success.
                int errorCode = intent.getIntExtra(
                        "error_msg",
                        0);
                byte[] contentBytes = intent
                        .getByteArrayExtra("content");
                // The bytes are decoded with the platform default charset.
                String content = new String(contentBytes);

                if (errorCode == 0) {

                    // The expected shape is
                    // {"response_params":{"appid":..,"channel_id":..,"user_id":..}}; a missing key
                    // throws into the catch below.
                    JSONObject jsonContent = new JSONObject(content);
                    JSONObject params = jsonContent
                            .getJSONObject("response_params");

                    @SuppressWarnings("unused")
                    String appid = params.getString("appid");
                    String channelid = params.getString("channel_id");
                    String userid = params.getString("user_id");
                    // The ids must be committed before uploadBaiduID runs. It reads them back from
                    // the same file, and with both present it uploads instead of binding again.
                    Config.getEditor(context, "").putString("baiduUserId", userid).commit();
                    Config.getEditor(context, "").putString("baiduChannelId", channelid).commit();

                    Trace.log("need click jsonContent:" + jsonContent);
                    // 返回id上传服务器
                    BaiduPushUtils.uploadBaiduID(context);
                    BaiduPushUtils.restTime();
                } else {
                    // A nonzero code binds again, which counts toward the five-attempt cap in
                    // BaiduPushUtils.
                    BaiduPushUtils.bindBaiduPushService(context);
                }
            } catch (Exception e) {

            }

        } else if (action
                .equals("com.baidu.android.pushservice.action.notification.CLICK")) {

        }
    }

}
