/*
 * Base for the app's activities. It tracks each instance in Tools.activityhelper, reports pause
 * and resume to Umeng analytics and start to Baidu push, adds user data to ACRA crash reports and
 * passes every activity result to the Sina callback. It also runs a two-step sentence update. When
 * WelcomeActivity starts, it asks the server whether new sentences exist and, if the server's
 * version differs from the stored one, downloads them into SharedPreferences and sets
 * needupdate__. When MainTabActivity starts, those flags decide whether the update dialog is
 * shown, with its title and content read from preferences.
 */
package com.lorsatec.textgram;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.baidu.android.pushservice.PushManager;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.fragment.DialogUpdateSentencesFragment;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.newtab.MainTabActivity;
import com.lorsatec.textgram.oauth20.Sina;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.utils.Constant;
import com.lorsatec.textgram.utils.Tongji;
import com.umeng.analytics.MobclickAgent;
import com.wcw.utlis.Tools;

import java.util.HashMap;
import java.util.Map;

import org.OpenUDID.OpenUDID_manager;
import org.acra.ACRA;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity
{
    /**
     * Shared by every activity in the process; only start_status is read here, and once it is 1 no
     * further install reports start.
     */
    static int start_status = 0, newuseractivity_status = 0, textgramactivity_status = 0;
    static Map<String, Integer> map = new HashMap<String, Integer>();

    protected static final String CHECK_SENTENCE_URL = Constant.SERVER_HOST + "pendant?method=ctu";
    protected static final String SENTENCE_URL = Constant.SERVER_HOST + "pendant?method=getPendantText";
    protected static final String KEY_SENTENCES = "sentences";
    /**
     * Message 1 is posted once new sentences are stored or are already current; it shows the
     * dialog only when this activity is a MainTabActivity and the maintab guide flag has been set
     * to false.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 1:{
                boolean needshow = Config.getSharedPreferences(getApplicationContext(), null).getBoolean("maintab中间菜单引导", true);
                if(BaseActivity.this instanceof MainTabActivity){
                	if(!needshow){
                		showDialog();
                	}
                }
                
                break;}
            }
        };
    };

    /**
     * Filled from the check reply, but showDialog reloads both from preferences, because the
     * dialog may show in a different activity from the one that fetched them.
     */
    private String dialogTitle = "";
    private String dialogContent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        // OpenUDID sync runs once per process; later activities find it initialized and skip it.
        if (!OpenUDID_manager.isInitialized())
        {
            OpenUDID_manager.sync(getApplicationContext());
        }
               
        Tools.activityhelper.add(BaseActivity.this);
        check();

        if (this instanceof WelcomeActivity)
        {
            int textVersion = Config.getSharedPreferences(this, "lorsatec_sp").getInt("textVersion", -1);// 版本号低于20时设为20
            int pendantscripttextversion = 20;
            // An absent value reads as -1 and becomes 20; a stored 25 is left alone.
            if (textVersion < pendantscripttextversion)
                Config.getEditor(this, "lorsatec_sp").putInt("textVersion", pendantscripttextversion).commit();

            // onStart in MainTabActivity needs this flag before it shows the update dialog.
            Config.getEditor(getApplicationContext(), null).putBoolean("updateSentenceShowOnce", true).commit();
            checkIfNeedtoUpdateSentences();

        }
        
        //发生崩溃的时候顺便上传一下userId好了
        ACRA.getErrorReporter().putCustomData("userId", String.valueOf(Utils.getUserId(getApplicationContext())));
        // The token is the device UUID from Tools.os, sent with each crash report alongside the
        // user id.
        ACRA.getErrorReporter().putCustomData("token", Tools.os.getUUID());

    }

    /**
     * Sends the stored textVersion to the check endpoint. A "true" result saves the dialog title
     * and content, then either downloads sentences when the server's version differs from the last
     * downloaded one, or sets needupdate__ true and posts message 1. Any other result, a parse
     * error or a failed request sets needupdate__ to false.
     */
    private void checkIfNeedtoUpdateSentences()
    {
        Map<String, String> params = new HashMap<String, String>();
        int textVersion = Config.getSharedPreferences(getApplicationContext(), "lorsatec_sp").getInt("textVersion", 0);
        params.put("textVersion", String.valueOf(textVersion));
        DataLoader2 dataLoader = new DataLoader2();
        dataLoader.getData(CHECK_SENTENCE_URL, params, getApplicationContext(), new DataLoader.DataListener()
        {
            @Override
            public void onFinish(String source)
            {
                try
                {
                    JSONObject json = new JSONObject(source);
                    String update = json.optString("result", "");
                    boolean needupdate = update.equals("true");
                    if (needupdate)
                    {

                        int textVersionInSharedPreference = Config.getSharedPreferences(getApplicationContext(), "lorsatec_sp").getInt("textVersionInSharedPreference", 0);// 找到java存储的更新版本号
                        dialogTitle = json.optString("title");
                        dialogContent = json.optString("content");
                        Config.getEditor(getApplicationContext(), "lorsatec_sp").putString("updateSentencesDialogTitle", dialogTitle).commit();
                        Config.getEditor(getApplicationContext(), "lorsatec_sp").putString("updateSentencesDialogContent", dialogContent).commit();
                        // E.g. the server reports 22 while the last download stored 21, so
                        // sentences are fetched; if both are 22, the flag is set directly.
                        if (json.optInt("textVersion") != textVersionInSharedPreference)
                        {// 当返回的版本号不等于更新版本号的时候，获取新文言
                            updateSentences();
                        }
                        else
                        {
                            // 已经更新过了
                            Config.getEditor(getApplicationContext(), null).putBoolean("needupdate__", needupdate).commit();
                            handler.sendEmptyMessage(1);
                        }
                    }
                    else
                    {
                        Config.getEditor(getApplicationContext(), null).putBoolean("needupdate__", needupdate).commit();
                    }
                }
                catch (JSONException e)
                {
                    Config.getEditor(getApplicationContext(), null).putBoolean("needupdate__", false).commit();

                }
            }

            @Override
            public void onFail(String msg)
            {
                Config.getEditor(getApplicationContext(), null).putBoolean("needupdate__", false).commit();
            }
        });

    }

    /**
     * Saves a downloaded sentence reply: its version and raw text go to preferences, then
     * needupdate__ is set true and message 1 is posted; a parse error or a failed request sets the
     * flag false.
     */
    class loadGetSentence implements DataLoader.DataListener
    {

        @Override
        public void onFinish(String source)
        {
            try
            {
                JSONObject object = new JSONObject(source);

                int textVersionInSqlite = Config.getSharedPreferences(getApplicationContext(), "lorsatec_sp").getInt("textVersion", 0);// 找到java存储的更新版本号

                // When the reply has no textVersion, the stored one is reused, e.g. a stored 20 is
                // written again.
                int textVersion = object.optInt("textVersion", textVersionInSqlite);// 得到返回值中新的版本号
                Config.getEditor(getApplicationContext(), "lorsatec_sp").putInt("textVersionInSharedPreference", textVersion).commit();// 将最新的数据库版本号写入shareperferen
                Config.getEditor(getApplicationContext(), "lorsatec_sp").putString("SentencesInSharedPreference", source).commit();// 将最新的数据库数据写入shareperferen
                Config.getEditor(getApplicationContext(), null).putBoolean("needupdate__", true).commit();
                handler.sendEmptyMessage(1);

            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Config.getEditor(getApplicationContext(), null).putBoolean("needupdate__", false).commit();
            }
        }

        @Override
        public void onFail(String msg)
        {
            Config.getEditor(getApplicationContext(), null).putBoolean("needupdate__", false).commit();
        }
    }

    /**
     * Builds the update dialog from the title and content saved in preferences and shows it with
     * slide animations; any exception from show is caught, so the dialog simply does not appear.
     */
    private void showDialog()
    {

        DialogUpdateSentencesFragment dialogUpdateSentencesFragment = new DialogUpdateSentencesFragment();

        dialogTitle = Config.getSharedPreferences(getApplicationContext(), "lorsatec_sp").getString("updateSentencesDialogTitle", "");
        dialogContent = Config.getSharedPreferences(getApplicationContext(), "lorsatec_sp").getString("updateSentencesDialogContent", "");
        dialogUpdateSentencesFragment.setTitle(dialogTitle);
        dialogUpdateSentencesFragment.setContent(dialogContent);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
        
        try{
        	dialogUpdateSentencesFragment.show(ft, "dialog");
        }catch(Exception e){
        	
        }
    }

    private void check()
    {

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        analyze();

        if (this instanceof MainTabActivity)
        {
        	// needshow starts as the inverse of the maintab guide flag, which defaults to true, so
        	// it stays false until that flag is set false; the dialog shows only when this,
        	// needupdate__ and updateSentenceShowOnce all hold.
        	boolean needshow = Config.getSharedPreferences(getApplicationContext(), null).getBoolean("maintab中间菜单引导", true)? false:true;
        	boolean needUpdate = Config.getSharedPreferences(getApplicationContext(), null).getBoolean("needupdate__", false);
            boolean showOnce = Config.getSharedPreferences(getApplicationContext(), null).getBoolean("updateSentenceShowOnce", false);
            needshow = needshow   && needUpdate && showOnce;
            if (needshow)
            {
            	
                showDialog();
            }
        }

        PushManager.activityStarted(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
        Tools.activityhelper.clearAfter(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Tools.activityhelper.remove(this);
    }

    /**
     * Runs the install report on a background thread until one succeeds; start_status is static,
     * so the first success in the process stops later attempts, while activities that start before
     * it finishes each launch another thread.
     */
    private void analyze()
    {
        if (start_status == 0)
        {
            new Thread(new Runnable()
            {
                public void run()
                {
                    if (Tongji.InstallSend(getApplicationContext(), null))
                    {
                        start_status = 1;
                    }
                }
            }).start();
        }
    }

    /**
     * Only id 5 yields a dialog, an indeterminate, cancelable progress dialog with the
     * R.string.qingshaodeng message; every other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
        case 5:
            dialog = new ProgressDialog(this);
            ((ProgressDialog) dialog).setMessage(getString(R.string.qingshaodeng));
            ((ProgressDialog) dialog).setIndeterminate(true);
            ((ProgressDialog) dialog).setCancelable(true);
            break;
        default:
            dialog = null;
            break;
        }
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result, whatever its request code, goes to the Sina entry's authorize
        // callback; the cast requires getSnsEntry("sina") to return a Sina.
        Sina sina = (Sina) Utils.getSnsEntry("sina");
        sina.authorizeCallBack(requestCode, resultCode, data);
    }

    /**
     * left finishes the activity; right below is empty here.
     */
    public void left()
    {
        finish();
    }

    public void right()
    {

    }

    /**
     * 当文言更新时，获取最新文言
     */

    private void updateSentences()
    {
        // Requests sentences with lastId set to 0; loadGetSentence stores the reply and its
        // version.
        Map<String, String> params = new HashMap<String, String>();
        params.put("lastId", "0");
        DataLoader2 dataLoader = new DataLoader2();
        dataLoader.getData(SENTENCE_URL, params, getApplicationContext(), new loadGetSentence());
    }

}
