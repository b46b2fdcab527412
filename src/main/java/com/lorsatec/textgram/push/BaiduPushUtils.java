/*
 * Binds the app to the Baidu push service and sends the push ids it gets back to the app server. A
 * bind tags the device with the app version and channel id, then starts the push service. The
 * static attempt counter is shared by both methods, so callers anywhere in the app draw from the
 * same limit. uploadBaiduID reads the ids that LorsatecPushReceiver stores after a bind, and falls
 * back to binding again when either id is missing.
 */
package com.lorsatec.textgram.push;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.utils.Constant;
import com.lorsatec.textgram.utils.Lorsatec;
import com.lorsatec.textgram.utils.Trace;
import com.wcw.utlis.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class BaiduPushUtils {

    /**
     * Counts bind attempts since the last restTime call. It is incremented before the check, so
     * from 0 the first four calls go through (time 1 to 4) and the fifth and later calls return at
     * once.
     */
    private static int time = 0;

    /**
     * Called by the receiver after a successful bind, so later rebinds are allowed again.
     */
    public static void restTime() {
        time = 0;
    }

    /**
     * 绑定百度推送服务
     */
    public static void bindBaiduPushService(Context mcontext) {
        // Counted even when the context is null, so null calls also use up attempts.
        time++;

        if (mcontext == null || time >= 5) {
            return;
        }

        try {
            // The tag joins version and channel with an underscore; version "2.1" and channel
            // "abc" give "2.1_abc".
            String originTags = Tools.os.GetAppVersion(mcontext) + "_" + Lorsatec.getChanelId(mcontext);
            List<String> tags = new ArrayList<String>();
            tags.add(originTags);

            PushManager.setTags(mcontext, tags);
            PushManager.startWork(mcontext,
                    0,
                    Config.getBaiduPushAppkey(mcontext, "api_key"));
            PushConstants.restartPushService(mcontext);
        } catch (Exception e) {
            Trace.log("bindBaiduPushService Exception~~~");
        }
    }

    /**
     * Uploads the stored push user and channel ids. If either id is missing, it binds again
     * instead, and the ids arrive later through LorsatecPushReceiver.
     */
    public static void uploadBaiduID(Context mC) {
        // Both ids come from the shared preferences file named "", where LorsatecPushReceiver
        // writes them.
        String baiduUId = Config.getSharedPreferences(mC, "").getString("baiduUserId", "");
        String baiduCId = Config.getSharedPreferences(mC, "").getString("baiduChannelId", "");
        if ((!TextUtils.isEmpty(baiduUId))
                && (!TextUtils.isEmpty(baiduCId))) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("method", "bindBaiduId");
            params.put("baiduUserId", baiduUId);
            params.put("baiduChannelId", baiduCId);
            params.put("time", String.valueOf(System.currentTimeMillis()));
            DataLoader2 loader = new DataLoader2();
            // The listener only logs the outcome. The stored ids are kept either way, so a later
            // call uploads them again.
            loader.getData(Constant.SERVER_HOST + "pendant", params, mC,
                    new DataLoader.DataListener() {
                        @Override
                        public void onFinish(String source) {
                            try {
                                JSONObject jb = new JSONObject(source);
                                String str = jb.getString("result");
                                if ("success".equals(str)) {
                                    Trace.log("upload baiduParams success!~~~~");
                                } else {
                                    Trace.log("upload baiduParams fail!~~~~");
                                }
                            } catch (Exception e) {
                                Trace.log("uploadBaiduID Exception~~~");
                            }
                        }

                        @Override
                        public void onFail(String msg) {
                            Trace.log("upload baiduParams fail!~~~~MSG:" + msg);
                        }
                    }
            );
        } else {
            // This fallback bind counts toward the same five-attempt cap.
            bindBaiduPushService(mC);
        }
    }
}
