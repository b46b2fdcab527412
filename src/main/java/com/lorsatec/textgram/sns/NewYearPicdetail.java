/*
 * Shows one picture's detail screen, built from four fragments that the layout supplies under
 * fixed tags: main picture, left share panel, bottom comment input and recommendations. onCreate
 * takes the picture id from the last path segment of the "url" extra, then hands the fragments
 * image loaders and mainImgCallback. Through that callback the fragments report load progress and
 * whether to prompt the user to follow the owner or to comment. The header refresh button stays
 * disabled until the picture, the comments and the recommendations have all reported.
 * resizeHanlder scrolls to the input and opens the keyboard, and leaving the screen may first show
 * a prompt dialog.
 */
package com.lorsatec.textgram.sns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Toast;

import com.lorsatec.textgram.BaseActivity;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.fragment.PicdetailAlarmFragment;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.newtab.MainTabActivity;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.pendant.view.ResizeLayout;
import com.lorsatec.textgram.utils.Constant;
import com.lorsatec.textgram.utils.Lorsatec;
import com.umeng.analytics.MobclickAgent;
import com.wcw.imgcache.ImageCallback;
import com.wcw.imgcache.ImageResizer;
import com.wcw.utlis.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class NewYearPicdetail extends BaseActivity  {
    /**
     * Message codes for resizeHanlder. SHOW_INPUT scrolls to the bottom, and NEED_SHOW_INPUT
     * focuses the comment box and toggles the keyboard.
     */
    protected static final int MSG_SHOW_INPUT = 0;
    protected static final int MSG_NEED_SHOW_INPUT = 1;
    private ImageResizer imgLoader;
    private ImageCallback callback;
    private FrameLayout rightLayout;
    private View rightProgressbar;
    private ImageButton right;
    /**
     * Set to true whenever the header refresh starts.
     */
    protected boolean refersh;
    /**
     * Gates the scroll in MSG_SHOW_INPUT. The keyboard paths set it to true, and a refresh sets it
     * to false so reloads do not jump to the bottom.
     */
    private boolean scrollViewFlying;
    /**
     * Prompt texts and flags come from mainImgCallback. While either flag is true, left() shows a
     * dialog instead of exiting.
     */
    private String focusAlarmContent;
    boolean commentAlarm;
    private String commentAlarmContent;
    boolean focusAlarm;
    protected boolean showActivityTag;
    protected String mPicId;
    protected String userId = "";
    protected String picUrl;
    /**
     * Holds the comment time from commentLoadCompleted, or 0 when that text is not a number.
     */
    protected long lastItemtime;
    /**
     * Holds the "fromPage" extra, which is 0 when absent.
     */
    protected int fromHotpic;
    /**
     * Each load flag is only ever set to true in this class. After the first full load, any later
     * callback that calls controlProgressbar therefore restores the button at once.
     */
    private boolean mainPicComplete;
    private boolean commentComplete;
    private boolean recommedCompltete;
    protected NewYearPicdetailBottomFragment bottomFragment;
    protected NewYearPicdetailMainFragment rightMainFragment;
    private NewYearPicdetailLeftFragment leftShareFragment;
    private ScrollView scrollviewLayout;
    private NewYearPicdetailBottomTuijianFragment tuijianFragment;
    private DataLoader2 dataLoader;

    /**
     * Creates the loader lazily. onCreate calls this first, so the dataLoader field that okClick
     * reads directly is already non-null.
     */
    protected DataLoader2 getDataLoader2() {
        if (dataLoader == null) {
            dataLoader = new DataLoader2();
        }
        return dataLoader;
    }

    /**
     * Created on the activity's thread, so both message kinds run on the UI thread after the
     * current layout pass.
     */
    protected Handler resizeHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case MSG_SHOW_INPUT:
                    if (scrollViewFlying) {
                        // Flings with a velocity of the screen height plus 200, then fullScroll
                        // makes sure the view reaches the bottom, where the comment input sits.
                        scrollviewLayout.fling(Lorsatec.UI.screenHeight + 200);
                        scrollviewLayout.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                    break;
                case MSG_NEED_SHOW_INPUT:
                    // toggleSoftInput flips the keyboard state, so it opens the keyboard only if
                    // the keyboard is hidden at that moment.
                    bottomFragment.editTextRequestFocus();
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    break;

                default:
                    break;
            }
        }
    };
    private final static String BASE_FOCUS_URL = Constant.SERVER_HOST
            + "huotusns/sns/focus";
    /**
     * Reloads the comment list when another part of the app broadcasts that a new comment exists.
     */
    private BroadcastReceiver newCommentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in onCreate carries only this action, so this check normally
            // passes.
            if (intent.getAction().equals("com.customer.hasnewcomment")) {
                rightMainFragment.getComments(mPicId, false);
            }
        }

    };
    /**
     * Handles the buttons of the dialog from showAlarmDialog. OK follows the owner when focusAlarm
     * is set, and otherwise opens the comment input. Cancel clears both flags and calls left()
     * again, which then exits without a dialog.
     */
    private PicdetailAlarmListener alarmListener = new PicdetailAlarmListener() {

        @Override
        public void okClick() {
            if (focusAlarm) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("method", "focus");
                params.put("userId", userId);
                params.put("origin", "推荐关注");
                dataLoader.postData(BASE_FOCUS_URL,
                        params, NewYearPicdetail.this,
                        new DataLoader.DataListener() {
                            @Override
                            public void onFinish(String source) {
                                try {
                                    JSONObject obj = new JSONObject(source);
                                    // getString throws when "result" is missing, and that lands in
                                    // the catch below as a failure toast. Any result other than
                                    // "success" shows no toast.
                                    String result = obj.getString("result");
                                    if ("success".equals(result)) {
                                        Toast.makeText(
                                                NewYearPicdetail.this,
                                                getString(R.string.followsuccess),
                                                Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(
                                            NewYearPicdetail.this,
                                            getString(R.string.userinfo_page_focus_fail),
                                            Toast.LENGTH_LONG).show();
                                }
                                // Finishes whether or not the follow succeeded, because the prompt
                                // only appears while the user is leaving.
                                finish();
                            }

                            @Override
                            public void onFail(String msg) {
                                finish();
                                Toast.makeText(NewYearPicdetail.this,
                                        getString(R.string.userinfo_page_focus_fail),
                                        Toast.LENGTH_LONG).show();
                            }
                        });
            } else if (commentAlarm) {
                // Focus is also requested again inside the NEED_SHOW_INPUT message, once the
                // dialog has gone.
                bottomFragment.editTextRequestFocus();
                resizeHanlder.sendEmptyMessage(MSG_NEED_SHOW_INPUT);
            }
        }

        @Override
        public void cancleClick() {
            commentAlarm = false;
            focusAlarm = false;
            left();
        }
    };

    /**
     * All four tags must exist in the inflated layout, or the casts yield null and the calls below
     * throw. Recommendations stay hidden until showReco. This needs imgLoader and callback, so
     * getImageCallback must run first.
     */
    private void getFragments() {
        FragmentManager fm = getSupportFragmentManager();
        tuijianFragment = (NewYearPicdetailBottomTuijianFragment) fm
                .findFragmentByTag("bottomTuijianFragment");
        tuijianFragment.getView().setVisibility(View.GONE);
        leftShareFragment = (NewYearPicdetailLeftFragment) fm
                .findFragmentByTag("leftShareFragment");
        rightMainFragment = (NewYearPicdetailMainFragment) fm
                .findFragmentByTag("rightMainFragment");
        bottomFragment = (NewYearPicdetailBottomFragment) fm
                .findFragmentByTag("bottomFragment");
        rightMainFragment.setRelativePicid(mPicId);
        rightMainFragment.setImgLoader(callback);
        rightMainFragment.setImageCallback(mainImgCallback);
        leftShareFragment.setImageCallback(callback);
        tuijianFragment.setImgLoader(imgLoader);
        tuijianFragment.setLoadcallback(mainImgCallback);
        Tools.ui.fitViewByWidth(NewYearPicdetail.this, bottomFragment.getView(), 640.0,
                90.0, 640.0);
    }

    private void getImageCallback() {
        imgLoader = Utils.getImageResizer(this);
        callback = new ImageCallback(this, imgLoader);
    }

    /**
     * Order matters. The loaders come before the fragments, which receive them, and the header
     * comes last because its listeners use rightMainFragment.
     */
    private final void initialize() {
        scrollviewLayout = (ScrollView) findViewById(R.id.scrollview_layout);
        getImageCallback();
        getFragments();
        initHeader();
    }

    /**
     * Intent extra key and values. Passing OPEN under "keyboardStatus" opens the comment keyboard
     * when the screen starts.
     */
    public interface KeyboardStatus {
        String ShowPanelKey = "keyboardStatus";
        int OPEN = 1;
        int CLOSE = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before getPicId, which looks up resizeLayout, and getPicId
        // must run before initialize so the fragments receive mPicId.
        setContentView(R.layout.layout_newyear_picdetail);
        getDataLoader2();
        Intent intent = getIntent();
        getPicId(intent);
        getFromHotpicTag(intent);
        initialize();
        // Paired with unregisterReceiver in onDestroy.
        registerBroadCastReceiver();
    }

    private void registerBroadCastReceiver() {
        registerReceiver(newCommentReceiver, new IntentFilter(
                "com.customer.hasnewcomment"));
    }

    private void getFromHotpicTag(Intent intent) {
        fromHotpic = intent.getIntExtra("fromPage", 0);
    }

    /**
     * If an intent has no "url", mPicId stays unset.
     */
    private void getPicId(Intent intent) {
        youMengTongJi();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            handleKeyboard(extras, false);
            obtainExtras(extras);
        }
        // A drop in layout height is taken as the keyboard appearing, and the view then scrolls so
        // the input stays visible.
        ResizeLayout rl = (ResizeLayout) findViewById(R.id.resizeLayout);
        rl.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                // layout shrank, so the soft keyboard was shown
                if (oldh > h) {
                    scrollViewFlying = true;
                    resizeHanlder.sendEmptyMessage(MSG_SHOW_INPUT);
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Another picture: a new screen is started for it in place of this one.
        finish();
        startActivity(intent);
    }

    /**
     * With null extras, this hides the keyboard, which needs a focused view, sets the scroll gate
     * to flying and scrolls. Within this file it is called only with non-null extras.
     */
    protected void handleKeyboard(Bundle extras, boolean flying) {
        if (extras == null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            scrollViewFlying = flying;
            resizeHanlder.sendEmptyMessage(MSG_SHOW_INPUT);
        } else {
            int keyboardNeedWhichStatus = extras
                    .getInt(KeyboardStatus.ShowPanelKey);
            if (keyboardNeedWhichStatus == KeyboardStatus.OPEN) {
                scrollViewFlying = true;
                resizeHanlder.sendEmptyMessage(MSG_NEED_SHOW_INPUT);
            }
        }
    }


    /**
     * Logs an analytics event with the "id" extra, default 0, only when the "origin" extra is
     * "tongzhilan".
     */
    private void youMengTongJi() {
        String origin = getIntent().getStringExtra("origin");
        if (!TextUtils.isEmpty(origin)) {
            if (origin.equals("tongzhilan")) {
                long id = getIntent().getLongExtra("id", 0);
                MobclickAgent.onEvent(this,
                        Lorsatec.click.notify_to_where, String.valueOf(id));
            }
        }
    }

    public boolean isShowActivityTag() {
        return showActivityTag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(newCommentReceiver);
        // If this was the only activity on the stack, the home page is opened so the app does not
        // just close. super.onDestroy has already taken this one off the stack.
        if (Tools.activityhelper.getStackSize() == 0) {
            Utils.backToHomePage(NewYearPicdetail.this);
        }
        System.gc();
    }

    /**
     * True when the "url" extra yielded a non-empty id.
     */
    protected boolean picExist() {
        return !TextUtils.isEmpty(mPicId);
    }

    /**
     * Pending prompts take precedence over leaving. Otherwise the result carries the picture id
     * for the caller. When this screen is the only one on the stack, MainTabActivity opens with
     * the same intent and extras, and this screen is not finished.
     */
    @Override
    public void left() {
        if (commentAlarm || focusAlarm) {
            showAlarmDialog();
            return;
        }
        Intent intent = new Intent();
        if (picExist()) {
            int picId = -1;
            try {
                // Example: "123" gives 123, while "12a" throws and leaves picId at -1.
                picId = Integer.parseInt(mPicId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            intent.putExtra("picId", picId);
            intent.putExtra("operate", "更新操作");
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        if (Tools.activityhelper.getStackSize() == 1) {
            intent.setClass(this, MainTabActivity.class);
            startActivity(intent);
        } else {
            finish();
        }
    }

    /**
     * The right layout and the right button start the same refresh: spinner on, button disabled,
     * data reloaded with true. controlProgressbar undoes this after the load callbacks report.
     */
    protected void initHeader() {
        View left = findViewById(R.id.header_left);
        rightLayout = (FrameLayout) findViewById(R.id.right_layout);
        right = (ImageButton) findViewById(R.id.header_right);
        rightProgressbar = findViewById(R.id.header_right_progressbar);
        rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refersh = true;
                scrollViewFlying = false;
                rightProgressbar.setVisibility(View.VISIBLE);
                right.setImageDrawable(null);
                right.setEnabled(false);
                rightLayout.setClickable(false);
                rightMainFragment.getData(mPicId, true);
            }
        });
        View.OnClickListener headerListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // left is a local view captured by the listener and compared by identity.
                if (v == left) {
                    left();
                } else if (v == right) {
                    refersh = true;
                    scrollViewFlying = false;
                    rightProgressbar.setVisibility(View.VISIBLE);
                    right.setImageDrawable(null);
                    right.setEnabled(false);
                    rightLayout.setClickable(false);
                    rightMainFragment.getData(mPicId, true);
                }
            }
        };
        left.setOnClickListener(headerListener);
        right.setOnClickListener(headerListener);
    }

    /**
     * Example: a url of "a/b/123" gives mPicId "123". A url with no slash leaves mPicId unset, and
     * a trailing slash gives "", which picExist treats as no picture. showActivityTag defaults to
     * true.
     */
    private void obtainExtras(Bundle ex) {
        String urlStr = ex.getString("url");
        showActivityTag = ex.getBoolean("showActivityTag", true);
        if (urlStr != null) {
            int index = urlStr.lastIndexOf("/");
            if (index != -1) {
                mPicId = urlStr.substring(index + 1);
            }
        }
    }

    /**
     * The signed-in user id becomes text so it can be compared with the owner id from
     * leftFragmentNeedparams.
     */
    private void showAlarmDialog() {
        String saveUserId = String.valueOf(Utils
                .getUserId(NewYearPicdetail.this));
        // The prompt only appears when the picture's owner differs from the signed-in user. For
        // one's own picture, the flags are cleared and left() exits. userId stays "" until
        // leftFragmentNeedparams runs.
        if (!saveUserId.equals(userId)) {
            PicdetailAlarmFragment dialogFragment = new PicdetailAlarmFragment();
            // Only the follow prompt gets custom button labels. The comment prompt keeps the
            // dialog's own labels.
            if (focusAlarm) {
                dialogFragment.setContent(focusAlarmContent);
                dialogFragment.setOkStr(getResources().getString(
                        R.string.picdetail_guanzhu));
                dialogFragment.setCancleStr(getResources().getString(
                        R.string.picdetail_buguanzhu));
            } else if (commentAlarm) {
                dialogFragment.setContent(commentAlarmContent);
            }
            dialogFragment.setAlarmClickListener(alarmListener);
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();

            dialogFragment.show(ft, "dialog");
        } else {
            commentAlarm = false;
            focusAlarm = false;
            left();
        }
    }

    /**
     * Back goes through left(), so it can show the prompt or return a result, and the key is
     * always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            left();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    public interface PicdetailAlarmListener {
        void okClick();

        void cancleClick();
    }

    /**
     * Makes the section visible, then fetches its data. recommendLoadCompleted reports once that
     * data has loaded.
     */
    protected void showReco() {
        tuijianFragment.getView().setVisibility(View.VISIBLE);
        tuijianFragment.getRecoData();
    }

    protected void hideReco() {
        tuijianFragment.getView().setVisibility(View.GONE);
    }

    /**
     * Fragments report their load stages and prompt settings back to the activity through this
     * interface.
     */
    public interface MainImgCallback {
        void commentAlarmInfo(boolean commentalarm, String alarmContent);

        void focusAlarmInfo(boolean focusalarm, String alarmContent);

        void leftFragmentNeedparams(JSONObject obj, String userId,
                                    String headIconUrl, String picUrl);

        void commentLoadCompleted(String itemtime);

        void mainPicInfoLoadCompleted();

        void recommendLoadCompleted();
    }

    public MainImgCallback mainImgCallback = new MainImgCallback() {

        // This callback, not mainPicInfoLoadCompleted, marks the main picture as loaded for the
        // refresh button.
        @Override
        public void commentAlarmInfo(boolean commentalarm, String alarmContent) {
            commentAlarm = commentalarm;
            commentAlarmContent = alarmContent;
            mainPicComplete = true;
            controlProgressbar();
        }

        @Override
        public void leftFragmentNeedparams(JSONObject obj, String userId,
                                           String headIconUrl, String picUrl) {
            // Once set, this id decides in showAlarmDialog whether a prompt is shown.
            NewYearPicdetail.this.userId = userId;
            NewYearPicdetail.this.picUrl = picUrl;
            leftShareFragment.setJsonResource(obj);
            leftShareFragment.setPicUrl(picUrl);
            leftShareFragment.setRelativePicId(mPicId);
            leftShareFragment.setHeadIconUrl(headIconUrl);
        }

        @Override
        public void mainPicInfoLoadCompleted() {
            // Lets the bottom input know that the picture is available.
            bottomFragment.setPicState(true);
        }

        @Override
        public void commentLoadCompleted(String itemtime) {
            try {
                // When itemtime is not a number, the completion flag is not set and the button is
                // not restored.
                lastItemtime = Long.parseLong(itemtime);
                commentComplete = true;
                controlProgressbar();
                resizeHanlder.sendEmptyMessage(MSG_SHOW_INPUT);
            } catch (Exception e) {
                e.printStackTrace();
                lastItemtime = 0;
            }
        }

        @Override
        public void recommendLoadCompleted() {
            recommedCompltete = true;
            controlProgressbar();
            resizeHanlder.sendEmptyMessage(MSG_SHOW_INPUT);
        }

        @Override
        public void focusAlarmInfo(boolean focusalarm, String alarmContent) {
            focusAlarm = focusalarm;
            focusAlarmContent = alarmContent;
        }
    };

    /**
     * True only when all three sections have reported.
     */
    private boolean checkAllLoadState() {
        return recommedCompltete && mainPicComplete && commentComplete;
    }

    // restores the refresh button once picture, comments and recommendations have loaded
    private void controlProgressbar() {
        if (checkAllLoadState()) {
            right.setEnabled(true);
            rightLayout.setClickable(true);
            right.setImageResource(R.drawable.action_bar_refresh);
            rightProgressbar.setVisibility(View.GONE);
        }
    }

}
