/*
 * Lets the user choose which SNS accounts to sync and which friends and SMS contacts to tag, then
 * sends or shares the picture prepared in SendFunnyPicApi. onCreate builds a grid of SNS toggles
 * from SnsDbHelper and fills the friend and contact labels through snsF and smsF, which post
 * messages to mHandler. Tapping a row opens a friend list, settings or contacts screen, and their
 * results refresh those labels. right() saves the image, then either starts SendPicService to send
 * (no picId yet) or builds a share intent that mHandler starts once the image has loaded. finish()
 * then deletes unkept images and resets all sync flags. The shared fields picId, nameTelStr and
 * mFriendList must be filled before right() reads them.
 */
package com.lorsatec.textgram;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.data.Data;
import com.lorsatec.textgram.db.FriendDbHelper;
import com.lorsatec.textgram.db.SnsDbHelper;
import com.lorsatec.textgram.fragment.LorsatecDialogFragment;
import com.lorsatec.textgram.fragment.SocialTipsFragment;
import com.lorsatec.textgram.newsettings.SettingsParameters;
import com.lorsatec.textgram.oauth20.BindCallback;
import com.lorsatec.textgram.oauth20.Digu;
import com.lorsatec.textgram.oauth20.SNSTemplete;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.service.SendPicService;
import com.lorsatec.textgram.share.ContactsActivity;
import com.lorsatec.textgram.share.SendFunnyPicApi;
import com.lorsatec.textgram.share.beans.FriendsInfo;
import com.lorsatec.textgram.share.logic.TwoB;
import com.lorsatec.textgram.share.utils.DataUploader;
import com.lorsatec.textgram.sns.NewYearPicdetail;
import com.lorsatec.textgram.utils.LorsaTecDialog;
import com.wcw.imgcache.ICallback;
import com.wcw.imgcache.ImageCallback;
import com.wcw.utlis.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Also receives upload outcomes through DataUploader.UploadListener: onFail and onFinish close the
 * progress dialog and show a result dialog.
 */
public class SocialTimeActivity extends BaseActivity implements DataUploader.UploadListener
{
    /**
     * Request code for SocialTimeFriendListActivity, distinct from the literal 3 used for the
     * contacts picker; onActivityResult refreshes the friend label only for result code 200 with
     * data.
     */
    public static int request_SocialTimeFriendListActivity = 0x00000010;
    /**
     * Request code for SocialTimeSetActivity; a result of 200 posts message 4, which then opens
     * the friend list.
     */
    public static final int request_SocialTimeFriendSetActivity = 0x00000020;
    /**
     * Values for the "type" extra of SendPicService: share() sends SHARE_PIC and sendPhoto() sends
     * SEND_PIC.
     */
    public static final int SHARE_PIC = 1;
    public static final int SEND_PIC = 0;
    /**
     * Grid adapter; it holds the first three sorted SNS models until allSnsListShow is set.
     */
    SnslistAdapter ad;
    private SnsDbHelper mSnsDbHelper;
    SendFunnyPicApi api;
    DataUploader uploader = new DataUploader();
    /**
     * Created in right() but not shown there; onFail and onFinish dismiss it only if it is
     * showing.
     */
    ProgressDialog progress;
    /**
     * Selected non-SMS friends, loaded by getName(); getTagFrindsObj and getAtFrindsName read it,
     * so it stays null until snsF has run.
     */
    List<FriendsInfo> mFriendList;
    /**
     * Set once by the footer click; from then on reLoadSnsList hands the whole list to the adapter
     * instead of the first three entries.
     */
    private boolean allSnsListShow;
    private GridView snsListGrid;
    private TextView sendContacts;
    private TextView snsFriends;
    /**
     * Blog name of the SNS whose sync flag the last grid tap flipped; each tap clears it and may
     * set it again, so it only refers to the previous tap.
     */
    String bgName = "";

    /**
     * OAuth result handler used by bind(). On success it stores the new account and posts message
     * 0, which reloads the grid and calls Utils.ensureFollow. On failure it only reloads the grid.
     */
    BindCallback bindCallback = new BindCallback() {
        @Override
        public void bindSuccess(SnsDbHelper.Model entry)
        {
            super.bindSuccess(entry);
            mSnsDbHelper.insert(entry);
            // The entry travels in msg.obj so the handler can pass it to Utils.ensureFollow.
            mHandler.sendMessage(Message.obtain(mHandler, 0, entry));
        }

        @Override
        public void bindFail()
        {
            super.bindFail();
            reLoadSnsList();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_socialtime);
        // The DB helper must exist before the header and grid are set up, because both the click
        // handlers and the grid read it.
        mSnsDbHelper = SnsDbHelper.getInstance(getApplicationContext());
        initHeader();
        api = SendFunnyPicApi.getInstance(getApplicationContext());
        // Read once here. An empty value makes right() take the send path, and any other value
        // makes it take the share path.
        picId = api.getPicid();
        snsFriends = (TextView) this.findViewById(R.id.sns_friends);
        View friendset = findViewById(R.id.linearLayout1);
        Tools.ui.fitViewByWidth(this, friendset, 595.5, 92, 640);
        friendset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Chooses the target SNS: first the last name remembered in preferences, otherwise
                // the bound SNS that has a friends list; the loop doesn't break, so with bound
                // sina and twitter both qualifying, "twitter" (the later one) wins.
                String blogName = Config.getSharedPreferences(getApplicationContext(), Config.basicConfig).getString("last_snsname_which_at_friends", "");
                if (TextUtils.isEmpty(blogName))
                {
                    List<SnsDbHelper.Model> dbList = Utils.getBindSns(getApplicationContext());
                    for (SnsDbHelper.Model model : dbList)
                    {
                        if (Utils.hasFiendsList(model))
                            blogName = model.blogName;
                    }
                }
                SnsDbHelper.Model model = Utils.getSnsById_NAME(getApplicationContext(), blogName);
                // With no usable name or an unbound account, the user is sent to the settings
                // screen; its 200 result later opens the friend list through message 4.
                if (TextUtils.isEmpty(blogName) || !model.isBind)
                {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), SocialTimeSetActivity.class);
                    startActivityForResult(intent, request_SocialTimeFriendSetActivity);
                }
                else
                {
                    Intent intent = new Intent();
                    intent.setClass(SocialTimeActivity.this, SocialTimeFriendListActivity.class);
                    startActivityForResult(intent, request_SocialTimeFriendListActivity);
                }
            }

        });
        this.findViewById(R.id.linearLayout2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(SocialTimeActivity.this, ContactsActivity.class);
                startActivity(intent);
            }
        });
        sendContacts = (TextView) this.findViewById(R.id.send_contacts);
        View sendContactsView = findViewById(R.id.linearLayout2);
        Tools.ui.fitViewByWidth(this, sendContactsView, 595.5, 92, 640);
        sendContactsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ContactsActivity.class);
                startActivityForResult(intent, 3);
            }
        });
        TwoB.getSnsTempleteList(this);

        // subList needs the sorted list to hold at least three models, else it throws
        // IndexOutOfBoundsException; the result is a view backed by the DB list.
        List<SnsDbHelper.Model> subList = mSnsDbHelper.getSortList();
        subList = subList.subList(0, 3);
        ad = new SnslistAdapter(this, subList);
        snsListGrid = (GridView) this.findViewById(R.id.snslist_gridview);
        ad.setMyOnItemClickListener(new MyGridViewListener());
        snsListGrid.setAdapter(ad);
        // "Load more" footer: switches the grid to the full list and then hides itself, so it can
        // be used only once.
        final View vi = this.findViewById(R.id.footer_load_txt);
        vi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                allSnsListShow = true;
                reLoadSnsList();
                vi.setVisibility(View.GONE);
            }
        });

        // Fills both labels from the current DB selection, so choices from an earlier visit show
        // up immediately.
        resumeFriends();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * 处理‘完成’和返回按钮事件
     */
    public void initHeader()
    {
        // One listener serves both header views and picks left() or right() by comparing the
        // clicked view's identity.
        final View back = findViewById(R.id.header_left);
        final View right = findViewById(R.id.header_right);
        View.OnClickListener oc = new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (v == back)
                {
                    left();
                }
                else if (v == right)
                {
                    right();
                }
            }
        };
        back.setOnClickListener(oc);
        right.setOnClickListener(oc);
    }

    private void resumeFriends()
    {
        // Each call posts its own handler message, so the labels update on a later pass through
        // the main looper, not inside this call.
        snsF();
        smsF();
    }

    /**
     * Rebuilds the grid data from the sorted DB list. For a Chinese locale it inserts a "weixin"
     * model into the DB and appends it to the list on every call. It then passes the full list or
     * only its first three entries to the adapter, which redraws through its own handler.
     */
    public void reLoadSnsList()
    {
        List<SnsDbHelper.Model> slist = mSnsDbHelper.getSortList();
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if (language.equals("zh"))
        {
            SnsDbHelper.Model model = mSnsDbHelper.new Model();
            model.blogName = "weixin";
            model.iconId = R.drawable.weixin;
            mSnsDbHelper.insert(model);
            slist.add(model);
        }
        if (allSnsListShow)
        {
            ad.notify(slist);
        }
        else
        {
            ad.notify(slist.subList(0, 3));
        }
    }

    /**
     * Groups the selected friends by SNS into "id|nick" pairs joined by commas, e.g. twitter
     * friends a/Ann and b/Bob give {"twitter":"a|Ann,b|Bob"}. Only lorsatec, facebook, twitter,
     * sina and qq are kept. A null mFriendList gives an empty object. An exception is printed and
     * the object built so far is returned.
     */
    private JSONObject getTagFrindsObj()
    {
        JSONObject obj = new JSONObject();
        try
        {
            if (mFriendList != null)
            {
                StringBuffer lorsatecBuffer = new StringBuffer();
                StringBuffer fbBuffer = new StringBuffer();
                StringBuffer twitterBuffer = new StringBuffer();
                StringBuffer sinaBuffer = new StringBuffer();
                StringBuffer qweiboBuffer = new StringBuffer();

                for (FriendsInfo friendEntry : mFriendList)
                {
                    String weiboName = friendEntry.getWeiboName();
                    String userId = friendEntry.getAtName();
                    String nickName = friendEntry.getNick();

                    if (weiboName.equals("lorsatec"))
                    {
                        lorsatecBuffer.append(userId + "|" + nickName + ",");
                    }
                    if (weiboName.equals("facebook"))
                    {
                        fbBuffer.append(userId + "|" + nickName + ",");
                    }
                    if (weiboName.equals("twitter"))
                    {
                        twitterBuffer.append(userId + "|" + nickName + ",");
                    }
                    if (weiboName.equals("sina"))
                    {
                        sinaBuffer.append(userId + "|" + nickName + ",");
                    }
                    if (weiboName.equals("qq"))
                    {
                        qweiboBuffer.append(userId + "|" + nickName + ",");
                    }
                }
                int lorsatecSize = lorsatecBuffer.length();
                int fbSize = fbBuffer.length();
                int twitterSize = twitterBuffer.length();
                int sinaSize = sinaBuffer.length();
                int qweiboSize = qweiboBuffer.length();
                if (lorsatecSize > 0)
                {
                    // Removes the comma left after the last pair.
                    lorsatecBuffer.deleteCharAt(lorsatecSize - 1);
                    obj.put("lorsatec", lorsatecBuffer.toString());
                }
                if (fbSize > 0)
                {
                    fbBuffer.deleteCharAt(fbSize - 1);
                    obj.put("facebook", fbBuffer.toString());
                }
                if (twitterSize > 0)
                {
                    twitterBuffer.deleteCharAt(twitterSize - 1);
                    obj.put("twitter", twitterBuffer.toString());
                }
                if (sinaSize > 0)
                {
                    sinaBuffer.deleteCharAt(sinaSize - 1);
                    obj.put("sina", sinaBuffer.toString());
                }
                if (qweiboSize > 0)
                {
                    qweiboBuffer.deleteCharAt(qweiboSize - 1);
                    obj.put("qq", qweiboBuffer.toString());
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * @category 直接返回需要要@的字符串
     */
    private String getAtFrindsName()
    {
        // Builds "sns:@nick @nick " per SNS in first-seen order, joins the groups with "|", then
        // appends synced SNS that have no tagged friends. Example: friends sina/Ann, sina/Bob and
        // qq/Cy with synced sina and twitter give "sina:@Ann @Bob |qq:@Cy |twitter". Returns ""
        // when mFriendList is null.
        String blogNames = "";
        Vector<String> names = new Vector<String>();
        HashMap<String, StringBuilder> maps = new LinkedHashMap<String, StringBuilder>();
        if (mFriendList == null) return blogNames;

        for (FriendsInfo friendEntry : mFriendList)
        {
            String weiboName = friendEntry.getWeiboName();
            StringBuilder builder = maps.get(weiboName);
            if (builder == null)
            {
                builder = new StringBuilder();
                builder.append(weiboName).append(":").append("@")
                        .append(friendEntry.getNick()).append(" ");
                maps.put(weiboName, builder);
            }
            else
            {
                builder.append("@").append(friendEntry.getNick())
                        .append(" ");
                // Putting an existing key again keeps its place in the LinkedHashMap, so group
                // order stays the order of first appearance.
                builder = new StringBuilder(builder.toString());
                maps.put(weiboName, builder);
            }
            names.add(weiboName);
        }

        StringBuilder build = new StringBuilder();
        if (maps.size() > 0)
        {
            Iterator<String> iterator = maps.keySet().iterator();
            while (iterator.hasNext())
            {
                String key = iterator.next();
                StringBuilder stringBuilder = maps.get(key);
                if (stringBuilder != null)
                {
                    build.append("|").append(maps.get(key).toString());
                }
            }
        }

        ArrayList<SnsDbHelper.Model> snsList = Utils.getSyncSnsList(this);
        if (!snsList.isEmpty())
        {
            for (SnsDbHelper.Model snsModel : snsList)
            {
                String weiboName = snsModel.blogName;
                if (!maps.containsKey(weiboName))
                {
                    names.add(weiboName);
                    build.append("|").append(weiboName);
                }
            }
        }

        blogNames = build.toString();
        // Drops the leading "|" that every append adds in front.
        if (!TextUtils.isEmpty(blogNames) && blogNames.length() >= 2)
        {
            blogNames = blogNames.substring(1);
        }
        return blogNames;

    }

    /**
     * Reloads mFriendList from the DB with the selected non-SMS friends and returns their
     * nicknames joined by commas, e.g. "Ann,Bob". right() clears the DB selection before sending,
     * so the send reads the list kept from the last call here.
     */
    private String getName()
    {
        FriendDbHelper mFriendDbHelper = new FriendDbHelper(getApplicationContext());
        mFriendList = mFriendDbHelper.getSelectedFriendsList(false);

        Vector<String> names = new Vector<String>();
        HashMap<String, StringBuilder> maps = new LinkedHashMap<String, StringBuilder>();
        StringBuffer nameBuffer = new StringBuffer();
        for (FriendsInfo friendEntry : mFriendList)
        {
            String weiboName = friendEntry.getWeiboName();
            StringBuilder builder = maps.get(weiboName);
            nameBuffer.append(",").append(friendEntry.getNick());
            if (builder == null)
            {
                builder = new StringBuilder();
                builder.append(weiboName).append(":").append("@")
                        .append(friendEntry.getAtName()).append(" ");
                maps.put(weiboName, builder);
            }
            else
            {
                builder.append("@").append(friendEntry.getAtName())
                        .append(" ");
                builder = new StringBuilder(builder.toString());
                maps.put(weiboName, builder);
            }
            names.add(weiboName);
        }

        StringBuilder build = new StringBuilder();
        if (maps.size() > 0)
        {
            Iterator<String> iterator = maps.keySet().iterator();
            while (iterator.hasNext())
            {
                String key = iterator.next();
                StringBuilder stringBuilder = maps.get(key);
                if (stringBuilder != null)
                {
                    build.append("|").append(maps.get(key).toString());
                }
            }
        }
        if (nameBuffer.length() > 0)
        {
            // Removes the comma added before the first nickname.
            nameBuffer.deleteCharAt(0);
        }
        ArrayList<SnsDbHelper.Model> snsList = Utils.getSyncSnsList(this);
        if (!snsList.isEmpty())
        {
            for (SnsDbHelper.Model snsModel : snsList)
            {
                String weiboName = snsModel.blogName;
                if (!maps.containsKey(weiboName))
                {
                    names.add(weiboName);
                    build.append("|").append(weiboName);
                }
            }
        }

        String blogNames = build.toString();
        if (!TextUtils.isEmpty(blogNames) && blogNames.length() >= 2)
        {
            blogNames.substring(1);
        }
        return nameBuffer.toString();

    }

    @Override
    public void left()
    {
        // Clears the tagged friends in the DB before leaving; finish() then deletes the images and
        // resets the sync flags.
        FriendDbHelper mFriendDbHelper = new FriendDbHelper(getApplicationContext());
        mFriendDbHelper.deleteAllSelectFriends();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The friend list refreshes the SNS label only for result code 200 with data. The contacts
        // picker (code 3) refreshes the SMS label for any result code as long as data is present.
        if (requestCode == request_SocialTimeFriendListActivity)
        {
            if (resultCode == 200 && data != null)
            {
                snsF();
            }
        }
        else if (requestCode == 3)
        {
            if (data != null)
            {
                smsF();
            }
        }
        else if (requestCode == request_SocialTimeFriendSetActivity && resultCode == 200)
        {
            mHandler.sendEmptyMessage(4);
        }
    }

    private void smsF()
    {
        // obtainSendStr never returns null, so this always posts message 2; as a side effect it
        // also refreshes nameTelStr for the send.
        String str = obtainSendStr();
        if (str != null)
        {
            mHandler.sendMessage(Message.obtain(mHandler, 2, str));
        }
    }

    private void snsF()
    {
        // getName never returns null, so message 3 is always posted and mFriendList is reloaded.
        String str = getName();
        if (str != null)
        {
            mHandler.sendMessage(Message.obtain(mHandler, 3, str));
        }
    }

    /**
     * Created without a looper argument, so it runs on the looper of the thread that builds the
     * activity. It handles codes 0 (bind done), 2 (contacts label), 3 (friends label), 4 (open
     * friend list) and 5 (start share); code 1 does nothing.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            int what = msg.what;
            switch (what)
            {
            case 0:
                reLoadSnsList();
                Utils.ensureFollow(SocialTimeActivity.this, (SnsDbHelper.Model) msg.obj, mHandler);
                break;
            case 1:
                break;
            case 2:
                // An empty string puts the label back to its default hint text.
                String str = msg.obj.toString();
                if (!TextUtils.isEmpty(str))
                {
                    sendContacts.setText(str);
                }
                else
                {
                    sendContacts.setText(getString(R.string.socialtime_contacts_content));
                }
                break;
            case 3:
                String name = msg.obj.toString();
                if (!TextUtils.isEmpty(name))
                {
                    snsFriends.setText(name);
                }
                else
                {
                    snsFriends.setText(getString(R.string.socialtime_sns_content));
                }

                break;
            case 4:
                ProgressDialog pg = new ProgressDialog(SocialTimeActivity.this);
                pg.setTitle(getString(R.string.success_));
                pg.setIndeterminate(true);
                pg.setCancelable(true);
                if (pg != null && !pg.isShowing())
                {
                    pg.show();
                }
                pg.cancel();
                // Opens the friend list with the same request code as the friend row, so its
                // result refreshes the label in the same way.
                Intent intent = new Intent();
                intent.setClass(SocialTimeActivity.this, SocialTimeFriendListActivity.class);
                startActivityForResult(intent, request_SocialTimeFriendListActivity);
                break;
            // Share path, used when picId is already set: starts the service with the extras
            // that share() gathered before finish() cleared the state.
            case 5:
                startService((Intent) msg.obj);
                break;
            }
        }

    };

    /**
     * "nick:number|nick:number" list of SMS contacts, set by obtainSendStr and null when none are
     * selected; sent as the "nameTel" extra and as picModel.nametel.
     */
    private String nameTelStr;
    /**
     * Id of an already-uploaded picture, taken from the api in onCreate and included in every send
     * or share intent.
     */
    private String picId;

    /**
     * Strings of 11 characters or fewer are returned unchanged. Longer ones keep only the digit
     * characters found in their last 11 characters, in their order, so the result never exceeds
     * 11 characters.
     */
    private final String obtainNum(String str)
    {
        int strLen = str.length();
        if (strLen > 11)
        {
            StringBuffer newBuffer = new StringBuffer();
            // Scanning from the end and then reversing keeps the digits in their original order,
            // e.g. "ab12-345-678-90" (length 15) looks only at "-345-678-90" and gives "34567890".
            int i = strLen - 1;
            int k = strLen - 11;
            for (; i >= k; i--)
            {
                char ch = str.charAt(i);
                if (ch >= '0' && ch <= '9')
                {
                    newBuffer.append(ch);
                }
            }
            str = newBuffer.reverse().toString();
        }
        return str;
    }

    /**
     * Reads the selected SMS contacts keyed by atName, so duplicate numbers collapse to one entry.
     * It keeps its first position and the last nick seen. It sets nameTelStr to
     * "nick:number|nick:number" and returns the nicks joined by commas. With no contacts it
     * returns "" and clears nameTelStr.
     */
    private final String obtainSendStr()
    {
        String str = "";
        FriendDbHelper helper = new FriendDbHelper(getApplicationContext());
        List<FriendsInfo> mSmsFriendList = helper.getSelectedFriendsList(true);
        nameTelStr = null;

        if (mSmsFriendList != null && !mSmsFriendList.isEmpty())
        {
            LinkedHashMap<String, String> choosedContactsList = new LinkedHashMap<String, String>();

            for (FriendsInfo f : mSmsFriendList)
            {
                // Example: (111, Ann), (222, Bob), (111, Ann2) give a map of 111→Ann2 and 222→Bob,
                // so nameTelStr is "Ann2:111|Bob:222" and the result is "Ann2,Bob".
                choosedContactsList.put(f.getAtName(), f.getNick());
            }

            Object[] array = choosedContactsList.keySet().toArray();
            int arrayLen = array.length;
            String[] result = new String[arrayLen];
            String[] resultName = new String[arrayLen];
            for (int i = 0; i < arrayLen; i++)
            {
                String key = array[i].toString();
                String nickName = choosedContactsList.get(key);

                resultName[i] = nickName;
                result[i] = nickName + ":" + (obtainNum(key));
            }
            nameTelStr = TextUtils.join("|", result);
            str = TextUtils.join(",", resultName);
        }
        return str;
    }

    /**
     * Looks up the OAuth template by blog name and starts authorization, which reports back
     * through bindCallback; a name with no template does nothing.
     */
    private void bind(String obj)
    {
        SNSTemplete sns = Utils.getSnsEntry(obj);
        if (sns != null)
        {
            sns.doAuthorize(this, bindCallback);
        }
    }

    @Override
    public void right()
    {
        // savePic must run first, because it sets the keep flags that finish() → deletePic()
        // checks later in this method.
        savePic();
        Config.getEditor(getApplicationContext(), null).putBoolean(
                "firstFunnyImg", false).commit();
        Config.getEditor(getApplicationContext(), null).putBoolean("用户刚刚发送一张", true)
                .commit();
        FriendDbHelper mFriendDbHelper = new FriendDbHelper(getApplicationContext());
        mFriendDbHelper.deleteAllSelectFriends();
        SnsDbHelper.Model lorsatecAcount = Utils.getSnsById_NAME(this, "digu");
        // Sending and sharing need the "digu" account's access token; without it no upload starts,
        // but the navigation and finish() below still run.
        String accessToken = lorsatecAcount.accessToken;

        progress = new ProgressDialog(this);
        progress.setMessage(getText(R.string.socialtime_uploading));

        if (!TextUtils.isEmpty(accessToken))
        { // 判断是否登录了火图
            // An empty picId means the picture has not been uploaded yet. It is sent through
            // SendPicService only if some listed SNS has isSync set; otherwise it is only copied
            // to the public pictures folder.
            if (TextUtils.isEmpty(picId))
            { // 判断图片是否发送成功了
                ArrayList<SnsDbHelper.Model> list = Utils.getSyncSnsList(this);
                boolean issync = false;
                if (list != null && !list.isEmpty())
                {
                    for (SnsDbHelper.Model model : list)
                    {
                        if (model.isSync)
                        {
                            issync = true;
                            break;
                        }
                    }
                }
                if (issync)
                {
                    sendPhoto();
                }
                else
                {
                    // Same naming rule as savePic: a name stamped to the minute with a ".jpg"
                    // suffix.
                    Date nowtime = new Date();
                    nowtime.toString();
                    final String photoName = DateFormat.format("yyyy_MM_dd_kk_mm", System.currentTimeMillis()).toString()
                            + ".jpg";
                    String photoUrl = api.getPhotoUrl();
                    Data.imgPathToPublicPicturesDir(photoUrl, photoName);
                }
            }
            else
            {
                share();
            }
        }
        // "gotoRecommend" defaults to true, so the follow-up screen shows unless it has been
        // turned off.
        boolean isReco = Config.getSharedPreferences(this, null)
                .getBoolean("gotoRecommend", true);
        boolean returnDetail = api.getIsFromPicdetail();
        if (returnDetail)
        {
            // Started from the base context rather than the activity, which on Android needs
            // FLAG_ACTIVITY_NEW_TASK; the detail screen gets "/" followed by picId.
            Intent intent = new Intent(getBaseContext(),
                    NewYearPicdetail.class);
            intent.putExtra("url", "/" + picId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getBaseContext().startActivity(intent);
        }
        else
        {
            if (isReco)
            {
                Intent intent = new Intent(this, AfterSendTalentActivity.class);
                startActivity(intent);
            }
            else
            {
                Utils.backToHomePage(SocialTimeActivity.this);
            }
        }
        finish();
    }

    /**
     * Handles grid taps: a logged-in SNS has its DB sync flag flipped, and any other SNS starts
     * OAuth binding through bind().
     */
    class MyGridViewListener implements OnItemClickListener
    {
        @Override
        public void onClick(View v, SnsDbHelper.Model model)
        {
            SnsDbHelper.Model tmpModel;
            // The adapter's models aren't reloaded after a tap, so a second tap on the same SNS
            // re-reads it from the DB. Example: tap sina with isSync false, the DB becomes true
            // and bgName becomes "sina". Tap sina again: the fresh model says true, so the flag
            // goes back to false. A tap on another SNS uses the adapter's model as it is.
            if (bgName.equals(""))
            {
                tmpModel = Utils.getSnsById_NAME(SocialTimeActivity.this, model.blogName);
            }
            else if (model.blogName.equals(bgName))
            {
                tmpModel = Utils.getSnsById_NAME(SocialTimeActivity.this, bgName);
            }
            else
            {
                tmpModel = model;
            }
            bgName = "";

            if (v != null && tmpModel != null)
            {
                if (tmpModel.isLogin)
                {
                    ContentValues cv = new ContentValues();
                    // Stores the opposite of the model's flag; the ToggleButton has already
                    // flipped its own checked state on click.
                    cv.put("issync", !tmpModel.isSync);
                    mSnsDbHelper.update(Utils.getUserId(SocialTimeActivity.this), tmpModel.blogName, cv);
                    bgName = tmpModel.blogName;
                }
                else
                {
                    bind(tmpModel.blogName);
                }

            }
            // The tips dialog appears unless it was dismissed for good. It shows when the synced
            // list is empty or holds only "lorsatec". Confirming turns sync on for every bound SNS
            // except "lorsatec".
            boolean isView = Config.getSharedPreferences(SocialTimeActivity.this, null).getBoolean("noneedShowSocialSynTips", false);
            if (!isView)
            {
                List<SnsDbHelper.Model> syncList = Utils.getSyncSnsList(SocialTimeActivity.this);
                boolean isShow = true;
                for (SnsDbHelper.Model tModel : syncList)
                {
                    if (!tModel.blogName.equals("lorsatec"))
                    {
                        isShow = false;
                        break;
                    }
                    else
                    {
                        isShow = true;
                    }
                }
                if (isShow)
                {
                    SocialTipsFragment dialogFragment = new SocialTipsFragment();
                    dialogFragment.setContent(SocialTimeActivity.this.getResources().getString(R.string.dialog_social_content));
                    dialogFragment.setAlarmClickListener(new NewYearPicdetail.PicdetailAlarmListener() {

                        @Override
                        public void okClick()
                        {
                            List<SnsDbHelper.Model> list = Utils.getBindSnsList(SocialTimeActivity.this);
                            for (SnsDbHelper.Model mModel : list)
                            {
                                if (!mModel.blogName.equals("lorsatec"))
                                {
                                    ContentValues cv = new ContentValues();
                                    cv.put("issync", true);
                                    mSnsDbHelper.update(Utils.getUserId(SocialTimeActivity.this), mModel.blogName, cv);
                                }
                            }
                            // Redraws the grid after the bulk update.
                            ad.notifyDataSetChanged();
                        }

                        @Override
                        public void cancleClick()
                        {
                        }
                    });
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    dialogFragment.show(ft, "dialog");
                }
            }
        }
    }

    /**
     * Uses the "@" string built from the tagged friends and synced SNS, falling back to
     * Utils.getBlogNames when that string is empty.
     */
    private String constructBlogNameStr()
    {
        String blogNames = getAtFrindsName();
        if (TextUtils.isEmpty(blogNames))
        {
            blogNames = Utils.getBlogNames(this);
        }

        return blogNames;
    }

    /**
     * Public pictures path of the saved original copy, set by savePic only when keeping originals
     * is on; deletePic reads it.
     */
    private String originalPath = "";

    /**
     * Every exit goes through here: left(), right() and the detail branch of onFinish. It deletes
     * the images that aren't kept, clears the sync flag on every SNS in the DB and resets the
     * shared api. That is why send and share read all their data before right() calls finish().
     */
    @Override
    public void finish()
    {
        deletePic();
        mSnsDbHelper.resetAllSync();
        if (api != null)
        {
            api.reset();
        }
        super.finish();
    }

    /**
     * Packs everything the service needs into extras. packagePicInfo recomputes the blog names and
     * tag JSON, so the same values appear both as extras and inside picModel. nameTelStr holds
     * whatever the last smsF call set.
     */
    private final void sendPhoto()
    {
        Intent it = new Intent(this, SendPicService.class);
        it.putExtra("type", SEND_PIC);
        it.putExtra("picId", picId);
        SendFunnyPicApi mApi = packagePicInfo();
        it.putExtra("picModel", mApi);
        it.putExtra("tagNames", getTagFrindsObj().toString());
        it.putExtra("blogNames", constructBlogNameStr());
        it.putExtra("nameTel", nameTelStr);
        startService(it);
    }

    /**
     * Copies the current picture's fields from the shared api singleton into a new object, adding
     * client credentials and the current time in both raw and formatted form. A null api gives an
     * empty object; an exception is printed and the partly filled object is returned.
     */
    public SendFunnyPicApi packagePicInfo()
    {
        SendFunnyPicApi mapi = new SendFunnyPicApi();
        if (api == null) return mapi;
        try
        {
            long timeLong = System.currentTimeMillis();
            mapi.client_id = Digu.getClientID();
            mapi.client_secret = Digu.getClientSecret();
            mapi.blog_name = constructBlogNameStr();
            mapi.tagNames = getTagFrindsObj().toString();
            mapi.photourl = api.getPhotoUrl();
            mapi.originalphoto = api.getOriginalphoto();
            mapi.content = api.getContent();
            mapi.issquare = api.getIssquare();
            mapi.picidp = api.getPicidp();
            mapi.plocalid = api.getPlocalid();
            mapi.useitemid = api.getUseitemid();
            mapi.frompicdetail = api.getIsFromPicdetail();
            mapi.nametel = nameTelStr;
            mapi.picid = picId;
            mapi.usertext = api.getUserText();
            mapi.useemotionsid = api.getUseEmotionsId();
            mapi.usetextid = api.getUseTextId();
            mapi.labels = api.getTagIds();
            mapi.eventsId = api.getEventsId();
            mapi.draft_key = api.getDraftKey();
            mapi.timeLong = String.valueOf(timeLong);
            // "h:mmaa" gives 12-hour time followed by the AM/PM marker.
            mapi.timeStr = String.valueOf(DateFormat.format("yy年/MM月/dd日 h:mmaa", timeLong));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return mapi;
    }

    /**
     * Builds the share's extras now, as sendPhoto does but with type SHARE_PIC; the loaded image
     * only signals completion, and message 5 starts the share on mHandler.
     */
    private final void share()
    {
        final Intent it = new Intent(this, SendPicService.class);
        it.putExtra("type", SHARE_PIC);
        it.putExtra("picId", picId);
        it.putExtra("picModel", packagePicInfo());
        it.putExtra("tagNames", getTagFrindsObj().toString());
        it.putExtra("blogNames", constructBlogNameStr());
        it.putExtra("nameTel", nameTelStr);
        // The bitmap passed to onPostExecute is not used; only that callback posts message 5, and
        // onCancelled posts nothing, so a cancelled load starts no share.
        ImageCallback imageCallback = new ImageCallback(getApplicationContext(), Utils.getImageResizer(this));
        imageCallback.loadImage(api.getPhotoUrl(), new ICallback() {

            @Override
            public void onProgressUpdate(Integer... values)
            {
            }

            @Override
            public void onPreExecute()
            {
            }

            @Override
            public void onPostExecute(Bitmap result)
            {
                mHandler.sendMessage(Message.obtain(mHandler, 5, it));
            }

            @Override
            public void onCancelled()
            {
            }
        });
    }

    /**
     * Upload failure: closes the progress dialog and shows dialog type 6 with the saved-locally
     * message; both buttons return to the home page.
     */
    @Override
    public void onFail(String taskName)
    {
        if (progress != null && progress.isShowing())
        {
            progress.dismiss();
        }
        LorsatecDialogFragment dialogFragment = LorsatecDialogFragment.newInstance(6,
                new LorsaTecDialog.OnLorsatecDailogClickListener() {
                    @Override
                    public void onPositiveClick()
                    {
                        Utils.backToHomePage(SocialTimeActivity.this);
                    }

                    @Override
                    public void onCancle()
                    {
                        super.onCancle();
                        Utils.backToHomePage(SocialTimeActivity.this);
                    }
                });
        dialogFragment.setMsg(getString(R.string.zhaopianyibaocundao_bendi));
        dialogFragment.showDialog(this);
    }

    /**
     * Both flags stay false until savePic runs, so leaving through left() deletes the prepared
     * photo; after right() each file is kept or deleted according to the flags savePic set.
     */
    private void deletePic()
    {
        if (!isSaveFunnyed)
            Data.deleteBitmap(api.getPhotoUrl());
        if (!isSaveOriginal)
            Data.deleteBitmap(originalPath);
    }

    /**
     * Upload success: after the dialog, the positive button either returns result 300 to the
     * detail screen (clearing the "fromdetail" flag so it applies only once) or goes to the home
     * page; cancel always goes home.
     */
    @Override
    public void onFinish(String taskName)
    {

        if (progress != null && progress.isShowing())
        {
            progress.dismiss();
        }
        LorsatecDialogFragment dialogFragment = LorsatecDialogFragment.newInstance(6,
                new LorsaTecDialog.OnLorsatecDailogClickListener() {
                    @Override
                    public void onPositiveClick()
                    {
                        deletePic();
                        boolean returnDetail = Config.getSharedPreferences(
                                SocialTimeActivity.this, null).getBoolean(
                                        "fromdetail", false);
                        if (returnDetail)
                        {

                            Config.getEditor(SocialTimeActivity.this, null)
                                    .putBoolean("fromdetail", false).commit();
                            Intent intent = new Intent();
                            setResult(300, intent);
                            finish();
                        }
                        else
                        {
                            Utils.backToHomePage(SocialTimeActivity.this);
                        }
                    }

                    @Override
                    public void onCancle()
                    {
                        super.onCancle();
                        Utils.backToHomePage(SocialTimeActivity.this);
                    }
                });
        dialogFragment.setMsg(getString(R.string.zhaopianshangchuanwancheng));
        dialogFragment.showDialog(this);
    }

    /**
     * Keep flags for the edited and original pictures, set by savePic and read by deletePic.
     */
    private boolean isSaveFunnyed;
    private boolean isSaveOriginal;

    /**
     * Reads the user's keep settings, then copies the kept pictures into the public pictures
     * folder under names stamped to the minute.
     */
    private void savePic()
    {
        isSaveFunnyed = SettingsParameters.getInstance(this).getParameters(
                "save_funnyed_pic", true);
        isSaveOriginal = SettingsParameters.getInstance(this).getParameters(
                "save_original_pic", false);
        isSaveFunnyed = true;
        if (isSaveFunnyed)
        {
            Date nowtime = new Date();
            nowtime.toString();
            final String photoName = DateFormat.format("yyyy_MM_dd_kk_mm", System.currentTimeMillis()).toString()
                    + ".jpg";
            String photoUrl = api.getPhotoUrl();
            Data.imgPathToPublicPicturesDir(photoUrl, photoName);
        }
        if (isSaveOriginal)
        {
            Date nowtime = new Date();
            nowtime.toString();
            final String photoName = DateFormat.format("yyyy_MM_dd_kk_mm", System.currentTimeMillis()).toString()
                    + "_original.jpg";
            String photoUrl = api.getOriginalphoto();

            // The returned path is stored so deletePic can remove this copy when originals aren't
            // kept.
            originalPath = Data.imgPathToPublicPicturesDir(photoUrl, photoName);
        }
    }

    /**
     * Builds one ToggleButton per SNS model: its background comes from the blog name, its checked
     * state from model.isSync, and each click goes to the listener with that model.
     */
    class SnslistAdapter extends BaseAdapter
    {
        private OnItemClickListener lis;
        LayoutInflater inflater;
        List<SnsDbHelper.Model> models;
        private Context mContext;

        /**
         * Leaves models null, so getCount would throw until notify supplies a list.
         */
        public SnslistAdapter(Context context)
        {
            inflater = LayoutInflater.from(context);
        }

        public SnslistAdapter(Context context, List<SnsDbHelper.Model> list)
        {
            inflater = LayoutInflater.from(context);
            this.models = list;
            this.mContext = context;
        }

        public int getCount()
        {
            return models.size();
        }

        public Object getItem(int position)
        {
            return models.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        public void setMyOnItemClickListener(OnItemClickListener l)
        {
            lis = l;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            final SnsDbHelper.Model model = models.get(position);
            // A new cell is inflated on every call, so each redraw picks up the current model
            // state.
            View view = inflater.inflate(R.layout.snslist_item_layout, null);
            ToggleButton button = (ToggleButton) view
                    .findViewById(R.id.snslist_item);
            button.setBackgroundResource(getBackGroundIDbyBlogName(model.blogName));
            Tools.ui.fitViewByWidth(mContext, button, 143, 136, 640);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    // The listener must be set through setMyOnItemClickListener before any click,
                    // or this call throws NullPointerException.
                    lis.onClick(v, model);
                }
            });
            setState(button, model);
            return view;
        }

        /**
         * A null list keeps the current one; the redraw is posted to the adapter's handler instead
         * of happening inside the caller.
         */
        public void notify(List<SnsDbHelper.Model> list)
        {
            if (list != null) models = list;
            handler.sendEmptyMessage(0);
        }

        private void setState(View v, SnsDbHelper.Model model)
        {
            if (v instanceof ToggleButton)
            {
                boolean isSync = model.isSync;
                ((ToggleButton) v).setChecked(isSync);
            }
        }

        /**
         * Names without a mapping, such as "lorsatec", return 0, and setBackgroundResource(0)
         * removes the background.
         */
        private final int getBackGroundIDbyBlogName(String name)
        {
            int resId = 0;
            if (name.equals("facebook"))
            {
                resId = R.drawable.toggle_facebook_bg;
            }
            else if (name.equals("twitter"))
            {
                resId = R.drawable.toggle_twitter_bg;
            }
            else if (name.equals("sina"))
            {
                resId = R.drawable.toggle_sina_bg;
            }
            else if (name.equals("qq"))
            {
                resId = R.drawable.toggle_qq_bg;
            }
            else if (name.equals("qzone"))
            {
                resId = R.drawable.toggle_qzone_bg;
            }
            else if (name.equals("weixin"))
            {
                resId = R.drawable.weixin;
            }
            return resId;
        }

        /**
         * Only message 0 is handled, and it redraws the grid.
         */
        Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                int what = msg.what;
                switch (what)
                {
                case 0:
                    notifyDataSetChanged();
                    break;
                }
            }
        };

    }

    /**
     * Click callback of the grid cells, carrying the tapped view and its model; MyGridViewListener
     * implements it.
     */
    interface OnItemClickListener
    {
        void onClick(View v, SnsDbHelper.Model model);
    }
}
