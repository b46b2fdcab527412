/*
 * Screen where the user writes the text for a post and marks it with topic labels before moving on
 * to SocialTimeActivity or sending an image to WeChat. Labels are first drawn from JSON cached in
 * shared preferences, then rebuilt from the server when the network is up, and measure() lays them
 * out in rows of at most five. Tapping a label adds or removes a "#name# " token in the editor;
 * the TextWatcher then rebuilds the selected-tag map and repaints every label from the text, so
 * the text is what decides selection. right() turns the tokens into tag ids, stores them with the
 * content in the SendFunnyPicApi instance, and this screen closes when the next one returns result
 * 300.
 */
package com.lorsatec.textgram;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.data.Data;
import com.lorsatec.textgram.fragment.DialogSendToWXFragment;
import com.lorsatec.textgram.fragment.WXFragment;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.huotuactivity.LorsatecActivityModel;
import com.lorsatec.textgram.newtab.Labels;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.share.SendFunnyPicApi;
import com.lorsatec.textgram.utils.Constant;
import com.wcw.imgcache.ICallback;
import com.wcw.imgcache.ImageCallback;
import com.wcw.utlis.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialTimeInputActivity extends BaseActivity implements OnClickListener {

    private EditText editText;
    /**
     * Label id to name for each label whose "#name#" appears in the editor text. Only the
     * TextWatcher fills it, and updateUI() paints from it.
     */
    private Map<Integer, String> tags = new HashMap<Integer, String>();
    private TextView maxSize;
    private LinearLayout labelsLayout;
    private int mScreenWidth;
    private List<Labels> labelList;
    /**
     * Endpoint for the label list. getLabels() reads the "tagClassList" array from its JSON reply.
     */
    private static String URL = Constant.SERVER_HOST + "huotusns/sns/tagClass";
    /** 字典 **/
    private Map<String, TextView> activityTag; // 记录事件标签,{aid,viewReference}
    /**
     * Title above the label grid. It is hidden when there is no cache or the request fails, and
     * shown again when a request returns a non-empty list.
     */
    private View view;

    private View shareWeixin;
    private View shareSns;
    private SendFunnyPicApi sendApi;
    private DataLoader2 loader;
    /**
     * Event id and event name passed in by the screen that started this one. They can be null, and
     * autoSelectActivityTag() and right() check for that.
     */
    private String aid;
    private String aName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_socialtime_input);
        labelsLayout = (LinearLayout) findViewById(R.id.labels_linear);
        mScreenWidth = this.getResources().getDisplayMetrics().widthPixels;
        aid = getIntent().getStringExtra("activityId");
        aName = getIntent().getStringExtra("activityName");
        // This must run before any label parsing, because measure() and the watcher use editText,
        // maxSize and listener state that initViews() sets up.
        initViews();

        // The headless WXFragment has to exist before sendToWx() can be reached from the dialog
        // buttons.
        regToWX();

        dialogSendToWXFragment = new DialogSendToWXFragment();
        dialogSendToWXFragment.setOnSendtoWxFriendClickListener(onSendtoWxFriendClickListener);
        dialogSendToWXFragment.setOnSendtoWxTimelineClickListener(onSendtoWxTimelineClickListener);

        view = findViewById(R.id.grid_title);
        // This must be created before the cached labels are parsed, because measure() writes
        // event-linked label views into it.
        activityTag = new HashMap<String, TextView>();
        String tagsCache = Config.getSharedPreferences(this, null).getString("social_tags_cache", "");
        if (!TextUtils.isEmpty(tagsCache)) {
            // Labels from the cache are drawn with getfromnet false, so the event label is not
            // auto-selected yet. Only the later network result does that.
            parseLabel(tagsCache, false);
        }
        else {
            view.setVisibility(View.GONE);
        }

        // With no network the cached layout, or a hidden title when there is no cache, stays as it
        // is.
        if (Tools.os.networkDetect(this)) {
            getLabels();
        }
    }

    /**
     * Scales a size given for a 640-pixel-wide design to the real screen width. For example, on a
     * 1080-pixel screen a size of 6 gives 1080/640 × 6 = 10.125, which truncates to 10. If the
     * width is 0 the size is returned unchanged.
     */
    public int getRealSize(int size) {
        float result = (float) size;
        if (mScreenWidth != 0) {
            result = (mScreenWidth / 640f) * size;
        }
        return (int) result;
    }

    /**
     * Rebuilds the label grid from scratch. Each label becomes a weighted TextView tagged with its
     * Labels object, and views are packed into horizontal rows that are added to labelsLayout in
     * order.
     */
    public void measure(List<Labels> tags, boolean getfromnet) {
        // Clears rows from any earlier call, so a network refresh replaces the cached layout.
        labelsLayout.removeAllViews();
        int tagSize = tags.size();
        int count = 0;
        // One paint from a plain TextView measures every label's text width. Padding and margins
        // are not counted.
        TextPaint textPaint = new TextView(this).getPaint();

        List<LinearLayout> allLinear = new ArrayList<LinearLayout>();
        LinearLayout defaultLayout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        defaultLayout.setLayoutParams(params);
        allLinear.add(defaultLayout);
        final int left = getRealSize(6);
        final int top = getRealSize(7);
        for (int index = 0; index < tagSize; index++) {
            Labels labels = tags.get(index);
            String name = labels.name;
            LorsatecActivityModel activityModel = labels.activity;
            // 一个标签对应一个TextView的LayoutParams
            LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            txtParams.weight = 1;
            txtParams.setMargins(left, top, left, top);
            TextView textView = (TextView)getLayoutInflater().inflate(R.layout.labels, null);
            textView.setBackgroundResource(R.drawable.label_bg);
            textView.setTag(labels);
            textView.setOnClickListener(listener);
            textView.setGravity(Gravity.CENTER);

            textView.setSingleLine(true);
            textView.setText(name);
            textView.setLayoutParams(txtParams);
            float viewWidth = textPaint.measureText(name);
            // count is an int, so the compound assignment truncates the running row width on each
            // label.
            count += viewWidth;
            // A new row starts at every fifth label, and also when the running width reaches the
            // screen width. For example, with a 1080-pixel screen and labels 300 wide, labels 0 to
            // 3 share a row (count 1200 is reached at index 3, so index 3 actually opens row two),
            // which means width can break a row before five labels.
            if ((index == 0 || index % 5 != 0) && count < mScreenWidth) {
                int size = allLinear.size();
                // When only the first row exists it is defaultLayout itself. Otherwise the label
                // goes into the newest row.
                if (size != 1) {
                    LinearLayout tempLayout = allLinear.get(size - 1);
                    tempLayout.addView(textView);
                } else {
                    defaultLayout.addView(textView);
                }
            } else {
                LinearLayout newLineLinear = new LinearLayout(this);
                newLineLinear.setFocusableInTouchMode(false);
                newLineLinear.setFocusable(false);
                LinearLayout.LayoutParams labelChildParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                newLineLinear.setLayoutParams(labelChildParams);
                newLineLinear.addView(textView);
                allLinear.add(newLineLinear);
                // The new row's running width starts from this label alone.
                count = (int) viewWidth;
            }
            // Labels tied to an event are recorded by event id so autoSelectActivityTag() can find
            // and click them.
            if (null != activityModel && !TextUtils.isEmpty(activityModel.aid)) {
                activityTag.put(activityModel.aid, textView);
            }
        }

        int pageCount = allLinear.size();
        int i = 0;
        for (i = 0; i < pageCount; i++) {
            labelsLayout.addView(allLinear.get(i));
        }

        // 标签补齐
        if (!allLinear.isEmpty()) {
            LinearLayout lastLayout = allLinear.get(allLinear.size() - 1);
            int lastChildCount = lastLayout.getChildCount();
            int lastLayoutWidth = 0;
            for (i = 0; i < lastChildCount; i++) {
                // This runs before any placeholders are added, so every child here still carries a
                // Labels tag.
                String lab = ((Labels) lastLayout.getChildAt(i).getTag()).name;
                lastLayoutWidth += textPaint.measureText(lab);
            }
            // For example, a last row holding 2 labels whose text is under 70% of the screen width
            // gets 5 − 2 = 3 invisible fillers.
            if (lastChildCount < 5 && lastLayoutWidth < (mScreenWidth * 0.7f)) {
                int k = 5 - lastChildCount;
                for (int kdex = 0; kdex < k; kdex++) {
                    LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    txtParams.weight = 1;
                    txtParams.setMargins(left, top, left, top);
                    TextView textView = (TextView)getLayoutInflater().inflate(R.layout.labels, null);
                    textView.setBackgroundResource(R.drawable.label_bg);
                    // A null tag makes the click listener and updateUI() ignore these fillers.
                    textView.setTag(null);
                    textView.setOnClickListener(listener);

                    textView.setGravity(Gravity.CENTER);
                    textView.setSingleLine(true);
                    textView.setText("");
                    textView.setVisibility(View.INVISIBLE);
                    textView.setLayoutParams(txtParams);
                    lastLayout.addView(textView);
                }
            }
        }
        // Only freshly fetched labels trigger auto-selection, so the event label is not toggled
        // twice by the cached and network passes.
        if (getfromnet){
            autoSelectActivityTag(aid);
        }
    }

    /** 如果是活动页面跳转过来 */
    private void autoSelectActivityTag(String aid) {
        // If the event's label is on screen, clicking it goes through the normal toggle and
        // appends its token. Then the event name is appended as "#name#" unless it is already in
        // the text. After each append the cursor moves to the start.
        if (null != editText) {
            // 跳转页面
            if (null != activityTag && !activityTag.isEmpty() && activityTag.containsKey(aid)) {
                TextView result = activityTag.get(aid);
                result.performClick();
                editText.setSelection(0);
            }
            // "#sad#"
            if (!TextUtils.isEmpty(aName)) {
                String string = "#" + aName + "#";
                if (!editText.getText().toString().contains(string)) {
                    editText.getEditableText().append(string);
                    editText.setSelection(0);
                }
            }
        }
    }

    private void initViews() {
        editText = (EditText) findViewById(R.id.share_send_edittext3);
        Tools.ui.fitViewByWidth(this, editText, 590, 220, 640);

        maxSize = (TextView) findViewById(R.id.max_size);

        shareWeixin = findViewById(R.id.share_to_weixin);
        shareSns = findViewById(R.id.share_to_sns);

        Tools.ui.fitViewByWidth(this, shareWeixin, 569, 79, 640);
        Tools.ui.fitViewByWidth(this, shareSns, 569, 79, 640);

        shareWeixin.setOnClickListener(this);
        shareSns.setOnClickListener(this);

        sendApi = SendFunnyPicApi.getInstance(this);
        // Prefills the editor with the content kept in the shared SendFunnyPicApi instance and
        // places the cursor at the end.
        editText.setText(sendApi.getContent());
        editText.setSelection(editText.getEditableText().length());

        // The watcher is attached after setText, so the prefilled text does not fire it. The tag
        // map is first filled on the next edit.
        editText.addTextChangedListener(textWatcher);
        loader = new DataLoader2();

        initHeader();
    }

    /**
     * Linear search for a label id in labelList, returning its index or -1. labelList must be
     * non-null when this is called.
     */
    private int getTagInListPosition(int id) {
        int size = labelList.size();
        int i = 0;
        for (i = 0; i < size; i++) {
            if (labelList.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sets the normal background on every view in every row, placeholders included, before
     * updateUI() repaints the selected ones.
     */
    private void resetAllTagBg() {
        int pageCount = labelsLayout.getChildCount();// 每一行的childcount
        int index = 0;
        for (index = 0; index < pageCount; index++) {
            LinearLayout parentLayout = ((LinearLayout) labelsLayout.getChildAt(index));
            int childLayoutCount = parentLayout.getChildCount();// 留给每一个childLayout
            int i = 0;
            for (i = 0; i < childLayoutCount; i++) {
                ((TextView) parentLayout.getChildAt(i)).setBackgroundResource(R.drawable.input_tag_normal);
            }
        }
    }

    /**
     * For each selected id it scans every row and label view and gives the pressed background to
     * views whose Labels id matches. Ids no longer in labelList are skipped through
     * getTagInListPosition().
     */
    private void updateUI() {
        resetAllTagBg();
        Iterator<Entry<Integer, String>> entry = tags.entrySet().iterator();
        int lineSize = labelsLayout.getChildCount();
        while (entry.hasNext()) {
            Entry<Integer, String> labelEntry = entry.next();
            int labelId = labelEntry.getKey();
            int i = 0;
            for (i = 0; i < lineSize; i++) {
                LinearLayout childAt = ((LinearLayout) labelsLayout.getChildAt(i));
                int j = 0;
                int childCount = childAt.getChildCount();
                for (j = 0; j < childCount; j++) {
                    // 开始更新
                    TextView innerChild = ((TextView) childAt.getChildAt(j));
                    Labels labels = (Labels) innerChild.getTag();
                    if (labels != null && labelId == labels.id && getTagInListPosition(labelId) != -1) {
                        innerChild.setBackgroundResource(R.drawable.input_tag_press);
                    }
                }
            }
        }
    }

    /**
     * Toggles a label's token. The token has a trailing space ("#name# "), and only that exact
     * form counts as present. If it is present, its first occurrence is deleted. Otherwise it is
     * appended to the end of the text.
     */
    OnClickListener listener = new OnClickListener() {

        public void onClick(View v) {
            if (v instanceof TextView) {
                Labels selcetItem = (Labels) v.getTag();
                if (null != selcetItem) {
                    String name = "#" + selcetItem.name + "# ";
                    String editContent = getEditContent();
                    boolean exist = exist(name);
                    if (exist) {
                        int start = editContent.indexOf(name);
                        // Editing the text fires the watcher, which repaints all labels first. The
                        // background set on the next line then applies to this view.
                        editText.getEditableText().delete(start, start + name.length());
                        v.setBackgroundResource(R.drawable.input_tag_normal);
                    } else {
                        v.setBackgroundResource(R.drawable.input_tag_press);
                        editText.getEditableText().append(name);
                    }
                }
            }
        }
    };

    /**
     * Keeps the remaining-character counter and the selected-tag map in step with the text on
     * every change.
     */
    TextWatcher textWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The counter counts down from 140 and can go negative. For example, 150 characters
            // shows "-10".
            maxSize.setText(String.valueOf(140 - s.toString().length()));

            // 1 获取当前editText内容，检查有没有标签标记
            String content = s.toString();
            if (labelList != null) {
                for (Labels item : labelList) {
                    // Detection uses "#name#" without the trailing space, so hand-typed tokens
                    // also select their label.
                    if (content.indexOf(("#" + item.name + "#")) != -1) {
                        tags.put(item.id, item.name);
                    } else {
                        tags.remove(item.id);
                    }
                }
            }
            // 2、更新编辑器上ui
            updateUI();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };

    public boolean exist(String name) {
        String content = getEditContent();
        return content.contains(name);
    }

    private final String getEditContent() {
        return editText.getEditableText().toString();
    }

    /**
     * Collects the ids of labels whose "#name#" is in the text, in labelList order and
     * comma-joined. For example, ids 3 and 7 give "3,7" once the trailing comma is removed. It
     * stores these ids, the event id and the text in SendFunnyPicApi, then opens
     * SocialTimeActivity with request code 100.
     */
    @Override
    public void right() {
        String content = getEditContent();
        StringBuffer buffer = new StringBuffer();

        if (labelList != null && !labelList.isEmpty()) {
            for (Labels item : labelList) {
                if (content.indexOf(("#" + item.name + "#")) != -1) {
                    buffer.append(item.id + ",");
                }
            }
            if (buffer.length() > 0) {
                buffer.deleteCharAt(buffer.length() - 1);
            }
        }
        // The event id is stored only when this screen was opened with one. Otherwise whatever
        // SendFunnyPicApi already holds is kept.
        if (!TextUtils.isEmpty(aid)) {
            sendApi.setEventsId(aid);
        }
        sendApi.setTagIds(buffer.toString());
        sendApi.setContent(editText.getText().toString());
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), SocialTimeActivity.class);
        startActivityForResult(intent, 100);
    }

    private final void getLabels() {
        loader.getData(URL, null, this, new DataLoader.DataListener() {

            @Override
            public void onFinish(String source) {
                try {
                    JSONObject object = new JSONObject(source);
                    // Both caching and rebuilding happen only for a non-empty list. An empty list
                    // or a parse error leaves the current layout and the cache as they are.
                    JSONArray labels = object.optJSONArray("tagClassList");
                    if (null != labels && labels.length() > 0) {
                        // cache
                        Config.getEditor(SocialTimeInputActivity.this, null).putString("social_tags_cache", source)
                                .commit();
                        view.setVisibility(View.VISIBLE);
                        parseLabel(source, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {
                view.setVisibility(View.GONE);
            }

        });
    }

    private void parseLabel(String jsonStr, boolean getfromnet) {
        try {
            labelList = new ArrayList<Labels>();
            // If parsing throws, labelList is left as the empty list from the line above and the
            // grid is not rebuilt.
            labelList = Labels.parseLabel(jsonStr);
            measure(labelList, getfromnet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 300 from SocialTimeActivity closes this screen too. Any other result returns the
        // user here with the text intact.
        if (requestCode == 100 && resultCode == 300) {
            finish();
        }
    }

    public void initHeader() {
        View headerLeft = (View) findViewById(R.id.header_left);
        View headerRight = (View) findViewById(R.id.header_right);
        headerRight.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                right();
            }
        });
        headerLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == shareSns) {
            right();
        }
        else if (v == shareWeixin) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
            // Shows the WeChat dialog with slide animations. Its two buttons call sendToWx() with
            // a session or a timeline type.
            dialogSendToWXFragment.show(ft, "dialog");
        }
    }

    /**
     * Headless fragment added in regToWX(). Its setImage() does the actual WeChat send and returns
     * false on failure.
     */
    private WXFragment mWXFragment;
    private DialogSendToWXFragment dialogSendToWXFragment;

    OnClickListener onSendtoWxFriendClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            sendToWx("weixin_session");
            dialogSendToWXFragment.dismiss();
        }
    };

    OnClickListener onSendtoWxTimelineClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            sendToWx("weixin_timeline");
            dialogSendToWXFragment.dismiss();
        }
    };

    /**
     * Gets the post image as a local file and hands it to mWXFragment. Only URLs starting with
     * "http:" are downloaded first, asynchronously, and the bitmap is saved as "weixin.jpg".
     * Anything else goes straight to Data.copyImgToWX(). A false result from setImage() shows a
     * toast.
     */
    private void sendToWx(final String sendType) {
        String url = sendApi.getPhotoUrl();

        if (url.startsWith("http:")) {
            ImageCallback imageCallback = new ImageCallback(getApplicationContext(),
                    Utils.getImageResizer(SocialTimeInputActivity.this));
            imageCallback.loadImage(url, new ICallback() {

                @Override
                public void onProgressUpdate(Integer... values) {

                }

                @Override
                public void onPreExecute() {

                }

                @Override
                public void onPostExecute(Bitmap bitmap) {
                    String saveUrl = Data.imgPathShareToWX(bitmap, "weixin.jpg");
                    if (!mWXFragment.setImage(getApplicationContext(), saveUrl, sendType)) {
                        Toast.makeText(getApplicationContext(), R.string.fenxiangchucuo_no_weixin, Toast.LENGTH_SHORT)
                                .show();
                    }
                }

                @Override
                public void onCancelled() {

                }
            });
        }
        else {
            String saveUrl = Data.copyImgToWX(url, "weixin.jpg");
            if (!mWXFragment.setImage(getApplicationContext(), saveUrl, sendType)) {
                Toast.makeText(getApplicationContext(), R.string.fenxiangchucuo_no_weixin, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void regToWX() {
        // The fragment is added with a tag and no container, so it has no view and only serves as
        // the WeChat sender.
        mWXFragment = new WXFragment();
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentTransaction.add(mWXFragment, "weixin");
        fragmentTransaction.commit();
    }
}
