/*
 * Runs in the background as a started Service that either posts an edited picture (type 0) or
 * shares an existing one (type 1). onStart copies the intent extras into fields, posts a progress
 * notification and calls sendPhoto or share, which build the request parameters from those fields
 * and the picture model. When the upload returns, the progress notification (id 0 or 1) is
 * cancelled and a result notification is posted under id 4 or 5. On success the pictures may be
 * copied into the public pictures folder, depending on settings. A failed send serializes the
 * model as a draft file, and a successful share opens another screen.
 */
package com.lorsatec.textgram.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.data.Data;
import com.lorsatec.textgram.draft.SendListActivity;
import com.lorsatec.textgram.http.PostParameter;
import com.lorsatec.textgram.newsettings.SettingsParameters;
import com.lorsatec.textgram.newtab.MainTabActivity;
import com.lorsatec.textgram.oauth20.Digu;
import com.lorsatec.textgram.share.SendFunnyPicApi;
import com.lorsatec.textgram.share.utils.DataUploader;
import com.lorsatec.textgram.sns.NewYearPicdetail;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import org.json.JSONObject;

/**
 * 发送图片服务
 *
 * @see SendFunnyPicApi
 */
public class SendPicService extends Service {

    /**
     * 编辑发送
     */
    private final static int send_result = 4;
    /**
     * 分享发送
     */
    private final static int share_result = 5;
    /**
     * Picture model taken from the "picModel" extra. It must be set before sendPhoto or share, and
     * it is what packagePicInfo writes to disk.
     */
    SendFunnyPicApi api;

    /**
     * One uploader per service instance, shared by sends and shares.
     */
    private DataUploader uploader = new DataUploader();

    /**
     * Copied from the intent extras. An empty picId decides whether a send includes the local
     * "pic" paths.
     */
    private String blogNames, tagNames, picId, nameTelStr;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Both flags are written each time the service is created, before any intent is handled.
        Config.getEditor(getApplicationContext(), null).putBoolean(
                "firstFunnyImg", false).commit();
        Config.getEditor(getApplicationContext(), null).putBoolean(
                "用户刚刚发送一张", true).commit();
    }

    /**
     * 发送图片
     */
    private final void sendPhoto(final NotificationManager manager) {
        String conTxt = api.content;

        PostParameter client_id = new PostParameter("client_id",
                Digu.getClientID());
        PostParameter client_secret = new PostParameter("client_secret",
                Digu.getClientSecret());
        PostParameter blog_name = new PostParameter("blognames", blogNames);
        PostParameter tagname = new PostParameter("tagname", tagNames);
        PostParameter tagIds = new PostParameter("tagIds", api.labels);
        PostParameter eventsId = new PostParameter("eventsId", api.eventsId);
        // Sends post x and y as "0", while shares post "1".
        PostParameter x = new PostParameter("x", "0");
        PostParameter y = new PostParameter("y", "0");
        // Packs both local paths into one value; originalphoto "/a.jpg" and photourl "/b.jpg" give
        // "images:/a.jpg|funyimages:/b.jpg".
        PostParameter pic = new PostParameter("pic", "images:"
                + api.originalphoto + "|funyimages:" + api.photourl);
        PostParameter content = new PostParameter("content", conTxt);
        PostParameter issquare = new PostParameter("issquare", api.issquare);
        PostParameter picIdP = new PostParameter("picKey", picId);
        PostParameter pLocalID = new PostParameter("localId", api.plocalid);
        PostParameter useItemId = new PostParameter("useItemId", api.useitemid);
        PostParameter nameTel = new PostParameter("nameTel", nameTelStr);
        PostParameter userText = new PostParameter("userText", api.usertext);
        PostParameter useEmotionsId = new PostParameter("useEmotionsId",
                api.useemotionsid);
        PostParameter useTextId = new PostParameter("useTextId", api.usetextid);
        PostParameter pArray[] = null;
        // Without a picId the 18 parameters include the local paths. With one, "pic" is dropped
        // and 17 remain, leaving picKey to identify the image. picKey itself is sent in both
        // cases.
        if (TextUtils.isEmpty(picId)) {
            pArray = new PostParameter[]{useItemId, pLocalID, tagname,
                    client_id, client_secret, blog_name, pic, x, y, content,
                    issquare, picIdP, nameTel, userText,
                    useEmotionsId, useTextId, tagIds, eventsId};
        } else {
            pArray = new PostParameter[]{useItemId, pLocalID, tagname,
                    client_id, client_secret, blog_name, x, y, content,
                    issquare, picIdP, nameTel, userText,
                    useEmotionsId, useTextId, tagIds, eventsId};
        }
        // The request result arrives in the listener below, which also owns cancelling progress
        // notification 0.
        uploader.upload(pArray, getApplicationContext(),
                new DataUploader.UploadListener() {

                    @Override
                    public void onFinish(String source) {
                        try {
                            JSONObject jsonObj = new JSONObject(source);
                            // isReco is read before the result. If it is missing, getBoolean
                            // throws into the catch, and the send is reported as failed and saved
                            // as a draft even when the result says success.
                            boolean gotoReco = jsonObj.getBoolean("isReco");
                            Config.getSharedPreferences(getApplicationContext(), null).edit().putBoolean("gotoRecommend", gotoReco).commit();
                            String result = jsonObj.getString("result");
                            // Any other result is treated as a failed send, and the post is kept
                            // as a draft.
                            if ("success".equals(result)) {
                                // 是否需要保存至系统图库
                                boolean isSaveFunnyed = SettingsParameters
                                        .getInstance(getApplicationContext())
                                        .getParameters("save_funnyed_pic", true);
                                boolean isSaveOriginal = SettingsParameters
                                        .getInstance(getApplicationContext())
                                        .getParameters("save_original_pic",
                                                false);
                                String picPath = "";
                                if (isSaveFunnyed) {
                                    Date date = new Date();
                                    date.toString();
                                    // The name has minute precision, so two saves within the same
                                    // minute produce the same file name.
                                    picPath = DateFormat.format("yyyy_MM_dd_kk_mm",
                                            System.currentTimeMillis()
                                    ).toString() + ".jpg";
                                    String photoUrl = api.photourl;
                                    Data.imgPathToPublicPicturesDir(photoUrl,
                                            picPath);
                                }

                                if (isSaveOriginal) {
                                    Date date = new Date();
                                    date.toString();
                                    // The "_original" suffix keeps this file apart from the edited
                                    // picture saved in the same minute.
                                    picPath = DateFormat.format("yyyy_MM_dd_kk_mm",
                                            System.currentTimeMillis()
                                    ).toString() + "_original.jpg";
                                    String originalphoto = api.originalphoto;
                                    Data.imgPathToPublicPicturesDir(originalphoto,
                                            picPath);
                                }
                                // The progress notification (id 0) is removed before the result is
                                // posted under id 4.
                                manager.cancel(0);
                                notifyMes(send_result, true);
                            } else {
                                manager.cancel(0);
                                notifyMes(send_result, false);
                                // A failed send keeps the post by serializing the model into the
                                // draft folder.
                                packagePicInfo();
                            }
                        } catch (Exception e) {
                            // Unparseable responses are handled like a failed result, including
                            // saving the draft.
                            manager.cancel(0);
                            notifyMes(send_result, false);
                            packagePicInfo();
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        manager.cancel(0);
                        // Waits half a second on the callback thread before posting the failure.
                        SystemClock.sleep(500);
                        notifyMes(send_result, false);
                        packagePicInfo();
                    }
                });
    }

    /**
     * 分享图片
     */
    private final void share(final NotificationManager manager) {
        String conTxt = api.content;
        PostParameter client_id = new PostParameter("client_id",
                Digu.getClientID());
        PostParameter client_secret = new PostParameter("client_secret",
                Digu.getClientSecret());
        PostParameter blog_name = new PostParameter("blognames", blogNames);
        PostParameter x = new PostParameter("x", "1");
        PostParameter y = new PostParameter("y", "1");
        PostParameter content = new PostParameter("content", conTxt);
        // Shares always send issquare 0 and only 11 parameters, with no local paths, emotions or
        // text ids.
        PostParameter issquare = new PostParameter("issquare", 0);
        PostParameter picIdP = new PostParameter("picKey", picId);
        PostParameter useItemId = new PostParameter("useItemId", api.useitemid);
        PostParameter nameTel = new PostParameter("nameTel", nameTelStr);
        PostParameter tagname = new PostParameter("tagname", tagNames);

        PostParameter pArray[] = new PostParameter[]{useItemId, tagname,
                client_id, client_secret, blog_name, x, y, content, issquare,
                picIdP, nameTel};
        uploader.share(pArray, getApplicationContext(),
                new DataUploader.UploadListener() {

                    @Override
                    public void onFinish(String source) {
                        try {

                            // Success here means the word "success" appears anywhere in the
                            // response body; the JSON is not parsed.
                            if (source.contains("success")) {
                                // 是否需要保存至系统图库
                                boolean isSaveFunnyed = SettingsParameters.getInstance(getApplicationContext()).
                                        getParameters("save_funnyed_pic",
                                                true);
                                boolean isSaveOriginal = SettingsParameters.getInstance(getApplicationContext()).
                                        getParameters("save_original_pic",
                                                false);
                                String picPath = "";
                                if (isSaveFunnyed) {
                                    Date date = new Date();
                                    date.toString();
                                    picPath = DateFormat.format("yyyy_MM_dd_kk_mm",
                                            System.currentTimeMillis()
                                    ).toString() + ".jpg";
                                    String photoUrl = api.photourl;
                                    Data.imgPathToPublicPicturesDir(photoUrl,
                                            picPath);
                                }
                                if (isSaveOriginal) {
                                    Date date = new Date();
                                    date.toString();
                                    picPath = DateFormat.format("yyyy_MM_dd_kk_mm",
                                            System.currentTimeMillis()
                                    ).toString() + "_original.jpg";
                                    String originalphoto = api.originalphoto;
                                    Data.imgPathToPublicPicturesDir(originalphoto,
                                            picPath);
                                }

                                // Removes share progress notification 1 before the result is
                                // posted under id 5.
                                manager.cancel(1);
                                notifyMes(share_result, true);
                                boolean returnDetail = api.frompicdetail;
                                // frompicdetail picks the destination. picId "42" opens the detail
                                // screen with url "/42"; otherwise the main tab opens with
                                // "refersh" set to false.
                                if (returnDetail) {
                                    Intent intent = new Intent(getBaseContext(),
                                            NewYearPicdetail.class);
                                    intent.putExtra("url", "/" + picId);
                                    // NEW_TASK is required because the activity is started from a
                                    // Service context rather than an activity.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getBaseContext().startActivity(intent);
                                } else {
                                    Intent backIntent = new Intent(getBaseContext(), MainTabActivity.class);
                                    backIntent.putExtra("refersh", false);
                                    backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getBaseContext().startActivity(backIntent);
                                }
                            } else {
                                // Unlike sends, failed shares save no draft.
                                manager.cancel(1);
                                notifyMes(share_result, false);
                            }
                        } catch (Exception e) {
                            manager.cancel(1);
                            notifyMes(share_result, false);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        manager.cancel(1);
                        notifyMes(share_result, false);
                    }
                });
    }

    /**
     * Kept between onStart calls. A later start with a null intent reuses the previous type and
     * fields and repeats that operation; -1 means nothing has been requested.
     */
    int type = -1;

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        if (intent != null) {
            Bundle extras = intent.getExtras();
            // Bundle.getInt returns 0 when "type" is absent, so a missing type is treated as a
            // send.
            type = extras.getInt("type");
            api = (SendFunnyPicApi) extras.get("picModel");
            picId = extras.getString("picId");
            tagNames = extras.getString("tagNames");
            blogNames = extras.getString("blogNames");
            nameTelStr = extras.getString("nameTel");
        }
        // Type 0 uses progress id 0 and type 1 uses id 1; any other value posts nothing and
        // uploads nothing.
        if (type == 0) {
            NotificationManager notiManager = notifyStartSendOrShare(0,
                    "正在发送...");
            sendPhoto(notiManager);
        } else if (type == 1) {
            NotificationManager notiManager = notifyStartSendOrShare(1,
                    "正在分享...");
            share(notiManager);
        }
    }

    private NotificationManager notifyStartSendOrShare(int id, String title) {
        NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Progress notification with auto-cancel and an empty intent, so tapping it opens no
        // particular screen.
        Notification notiCation = new Notification(
                R.drawable.pic_sendorshare_ing, title,
                System.currentTimeMillis());
        notiCation.flags |= Notification.FLAG_AUTO_CANCEL;
        Intent intent = new Intent();

        PendingIntent contentIntent = PendingIntent.getActivity(
                getApplicationContext(), 0, intent, 0);

        notiCation.contentIntent = contentIntent;
        notiCation.setLatestEventInfo(getApplication(), title, title,
                contentIntent);
        notiCation.tickerText = title;
        // Posted under the caller's id, so the upload listener can remove it later with
        // cancel(id).
        notifyManager.notify(id, notiCation);
        return notifyManager;
    }

    /**
     * 显示通知，最后结果
     */
    private final void notifyMes(int id, boolean success) {
        // Builds the final notification. Title and text depend on the result id (send 4, share 5)
        // and on success; only a failed send gets a tap target.
        String title = "";
        String content = "";
        Intent notificationIntent = null;
        PendingIntent contentIntent = null;
        NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int iconId;
        if (success) {
            if (id == send_result)
                title = "发送成功!";
            else
                title = "分享成功!";
            iconId = R.drawable.pic_sendorshare_ok;

        } else {
            // On failure, an id other than send_result or share_result leaves the title and
            // content empty.
            if (send_result == id) {
                title = "发送失败!";
                content = "已保存到草稿箱,点击跳转.";
                // 跳转到草稿箱
                notificationIntent = new Intent(this, SendListActivity.class);
                // The list screen receives the notification id as "notifyNum".
                notificationIntent.putExtra("notifyNum", id);
            } else if (id == share_result) {
                title = "分享失败!";
                content = "请检查网络连接是否正常.";
            }
            iconId = R.drawable.pic_sendorshare_error;
        }
        Notification notiCation = new Notification(iconId, title,
                System.currentTimeMillis());
        notiCation.flags |= Notification.FLAG_AUTO_CANCEL;
        // Creating the pending intent is guarded, so if it fails the notification still posts,
        // just without a tap target.
        try {
            contentIntent = PendingIntent.getActivity(
                    getApplicationContext(), 0, notificationIntent, 0);
            notiCation.contentIntent = contentIntent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        notiCation.tickerText = title;

        notiCation.setLatestEventInfo(this, title, content, contentIntent);

        notifyManager.notify(id, notiCation);
        // Success notifications are cancelled right after posting and shown as a toast instead.
        // Failure notifications stay until tapped because of auto-cancel.
        if (success) {
            notifyManager.cancel(id);
            Toast.makeText(getApplicationContext(), title, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the model with Java serialization to draft/<draft_key>.draft under the external cache
     * directory. A null model saves nothing.
     */
    public void packagePicInfo() {
        if (api != null) {
            try {
                File saveFileDir = new File(getExternalCacheDir().getAbsolutePath() + File.separator + "draft");
                if (!saveFileDir.exists()) {
                    saveFileDir.mkdirs();
                }
                // The same draft_key reuses the same file, and FileOutputStream truncates it, so a
                // newer draft replaces an older one.
                File saveFile = new File(saveFileDir.getAbsolutePath() + File.separator + api.draft_key + ".draft");
                if (!saveFile.exists()) {
                    saveFile.createNewFile();
                }
                ObjectOutputStream oout = new ObjectOutputStream(
                        new BufferedOutputStream(new FileOutputStream(saveFile)));
                oout.writeObject(api);
                oout.close();
            } catch (Exception e) {
                // I/O and serialization errors are only printed, and in that case no draft file is
                // written.
                e.printStackTrace();
            }
        }
    }
}
