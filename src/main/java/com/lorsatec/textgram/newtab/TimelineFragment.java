/*
 * Shows a paged timeline feed in a pull-to-refresh list, plus a header panel that toggles sharing
 * to the logged-in social network. refresh and onLoadMore set the paging fields, then call
 * getData, which sends the request through mLoader. The response comes back through mShowListener
 * to afterDataLoad, which parses TimelineItem2 rows and either replaces or appends the adapter
 * data, then calls onLoad to stop the list indicators. A refresh response is also written to a
 * cache file, and onActivityCreated replays it so an empty list shows content before any network
 * call. The share panel collapses back to the head icon through a chronometer tick count.
 */
package com.lorsatec.textgram.newtab;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.db.SnsDbHelper;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.newsettings.SettingsParameters;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.tongji.IPTools;
import com.lorsatec.textgram.userinfo.NewUserInfoPageActivity;
import com.lorsatec.textgram.utils.Constant;
import com.lorsatec.textgram.utils.Lorsatec;
import com.lorsatec.textgram.view.XListView;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.wcw.imgcache.ImageCallback;
import com.wcw.imgcache.ImageResizer;
import com.wcw.utlis.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own pull-to-refresh/load-more listener and chronometer tick listener; both are
 * registered in onCreateView.
 */
public class TimelineFragment extends Fragment implements XListView.IXListViewListener,
        Chronometer.OnChronometerTickListener {
    private View mHeadIcon;
    private XListView mListView;
    public TimelineListAdapter mAdapter;
    private Drawable mDivider;
    private DataLoader2 mLoader;
    private ImageResizer mImageWorker;
    /**
     * Every page request goes to this one endpoint; paging travels in the query parameters built
     * by getData.
     */
    private String mUrl = Constant.SERVER_HOST + "huotusns/square/timeline";
    private View mProgress;
    private TextView mNotify;


    /**
     * Current page number: refresh resets it to 1, and onLoadMore increments it before fetching.
     */
    private int mPage = 1;
    private int mPageSize = 10;
    /**
     * Read by afterDataLoad to choose between replacing the list (true) and appending to it
     * (false). It is set before each request because the answer arrives asynchronously.
     */
    private boolean isRefresh = false;
    private String mLastRefreshTime = "";
    /**
     * Cursor taken from the last response's lastId and sent with the next request; refresh resets
     * it to "0".
     */
    private String mLastId = "";
    /**
     * Mirrors the server's hasNextPage flag and gates both pull-to-load and onLoadMore.
     */
    private boolean mHasNextPage = false;


    private View snsShareOpenClosedLL;// 只包含sns贴图分享打开的TextView和Button的线性布局
    private ImageView mShareIconIV;// 分享图标
    private TextView mSnsTextView;// 分享打开或关闭提示文字
    private ImageButton mSnsOpen;

    // 计时器跳动次数
    private static int mCount = 0;

    /**
     * Login info for the connected network; when it is null or has a null blogName, the share
     * toggle is hidden and its clicks do nothing.
     */
    private SnsDbHelper.Model mModel;
    Chronometer mChronometer;
    SettingsParameters set;


    private DataLoader.DataListener mShowListener = new DataLoader.DataListener() {
        @Override
        public void onFinish(String source) {
            afterDataLoad(source);
        }

        @Override
        public void onFail(String msg) {
            // getActivity() is null once the fragment is detached, and the catch absorbs that, so
            // onLoad below still stops the refresh and load-more indicators.
            try {
                Toast.makeText(
                        getActivity(),
                        getActivity().getResources().getString(
                                R.string.timeline_network_fail), Toast.LENGTH_LONG)
                        .show();
            } catch (Exception e) {
                // 界面已销毁时忽略提示
            }

            onLoad();
        }
    };

    /**
     * Turns one timeline response into list rows; it handles both network responses and the cached
     * backup replayed by onActivityCreated.
     */
    private void afterDataLoad(String source) {
        List<UiModel> mHotList = null;

        mHotList = null;
        // A null or empty source skips parsing and leaves the paging state unchanged; only the
        // no-data toast is shown.
        if (!TextUtils.isEmpty(source)) {
            try {
                JSONObject j = new JSONObject(source);
                mHasNextPage = j.optBoolean("hasNextPage");
                mLastId = String.valueOf(j.optInt("lastId"));
                JSONArray ja = j.optJSONArray("data");
                // The list is created before the loop, so an exception on a later item keeps the
                // items parsed so far, and they are still shown below. A missing data array leaves
                // the list empty, which on refresh clears the adapter. Invalid JSON leaves it
                // null, so nothing is shown.
                mHotList = new ArrayList<UiModel>();
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jb = ja.optJSONObject(i);
                    if (jb != null) {
                        TimelineItem2 s = TimelineItem2.parse(jb);
                        if (s != null) {
                            mHotList.add(s);
                        }
                    }
                }

            } catch (Exception e1) {
                e1.printStackTrace();
            }

            if (mHasNextPage) {
                mListView.setPullLoadEnable(true);
            } else {
                mListView.setPullLoadEnable(false);
            }

            if (mHotList != null) {

                // On refresh, the newest item's srcPicId is saved as last_timeLineNew.
                // onActivityCreated compares that value with new_timeLineNew to decide the home
                // tab's "new" badge.
                if (isRefresh) {
                    if (mHotList.size() > 0) {
                        TimelineItem2 s = (TimelineItem2) (mHotList.get(0));
                        int id = s.srcPicId;
                        Config.getEditor(getActivity(), null)
                                .putInt("last_timeLineNew", id).commit();

                        FragmentActivity activity = getActivity();
                        if (activity instanceof MainTabActivity) {
                            ((MainTabActivity) activity)
                                    .dismisNotifyByTag(getString(R.string.home));
                        }
                    }
                    // The raw response, not the parsed list, is written on a worker thread to keep
                    // file I/O off the UI thread. The old file is deleted first, then the new one
                    // is written.
                    final String s = source;
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                TimelineItem2.deleteBackUp(getActivity());
                                Config.getEditor(getActivity(), null)
                                        .putBoolean("是否删除缓存", false).commit();
                                TimelineItem2.backPendant(getActivity(), s); // 备份数据
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();

                    // Replaces all rows and jumps to the top; the append branch below keeps the
                    // scroll position.
                    mAdapter.refresh(mHotList);
                    mListView.setSelection(0);

                } else {
                    mAdapter.addData(mHotList);
                }
            }

        } else {
            Toast.makeText(
                    getActivity(),
                    getActivity().getResources().getString(
                            R.string.timeline_no_data_recieve), Toast.LENGTH_LONG)
                    .show();
        }

        // Runs on every outcome, including empty data, so the list indicators and progress bar
        // always stop.
        onLoad();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loader and adapter are built once per fragment instance, before any view exists, so they
        // outlive view recreation; onActivityCreated attaches the adapter to the list.
        mLoader = new DataLoader2();
        mImageWorker = Utils.getImageResizer(getActivity());
        ImageCallback callback = new ImageCallback(getActivity(), mImageWorker);
        mAdapter = new TimelineListAdapter(getActivity(), callback);

        UMFeedbackService.enableNewReplyNotification(getActivity(),
                NotificationType.AlertDialog);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View panel = inflater.inflate(R.layout.fragment_timeline, container,
                false);

        mListView = (XListView) panel.findViewById(R.id.listView1);
        // Pull-to-load starts enabled; afterDataLoad and onActivityCreated later set it from
        // mHasNextPage.
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);

        mProgress = panel.findViewById(R.id.progressBar1);
        mNotify = (TextView) panel.findViewById(R.id.notify);

        snsShareOpenClosedLL = (View) panel
                .findViewById(R.id.timeline_sns_open_closed);
        mShareIconIV = (ImageView) panel
                .findViewById(R.id.ftl_header_share_icon);

        mSnsOpen = (ImageButton) panel.findViewById(R.id.sns_open);
        mSnsTextView = (TextView) panel.findViewById(R.id.textView1);
        mHeadIcon = (View) panel.findViewById(R.id.timeline_head_icon);

        set = SettingsParameters.getInstance(getActivity());


        mChronometer = (Chronometer) panel.findViewById(R.id.chronometer);
        mChronometer.setOnChronometerTickListener(this);// 监听计时跳动

        // Tapping the head icon swaps in the share panel and restarts the tick count.
        // onChronometerTick then collapses the panel after four ticks if sharing is on.
        mHeadIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                snsShareOpenClosedLL.setVisibility(View.VISIBLE);
                mHeadIcon.setVisibility(View.GONE);
                chronometerStart();// 开启计时
            }
        });

        // Flips the stored share setting for the current network. Turning it off stops the
        // chronometer so the panel stays open; turning it on restarts the count toward
        // auto-collapse.
        mSnsOpen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mModel == null || mModel.blogName == null) {
                    return;
                }

                if (set.getParameters(mModel.blogName)) {
                    mSnsOpen.setBackgroundResource(R.drawable.toggle_close);
                    mSnsTextView.setText(R.string.fenxiangyidakaioff);
                    set.setParameters(mModel.blogName, false);// 设置为分享关闭
                    chronometerStop();
                } else {
                    mSnsOpen.setBackgroundResource(R.drawable.toggle_open);
                    mSnsTextView.setText(R.string.fenxiangyidakai);
                    set.setParameters(mModel.blogName, true);// 设置为分享打开
                    chronometerStart();
                }
            }
        });

        Tools.ui.fitViewByWidth(getActivity(), mShareIconIV, 35, 35, 640);
        Tools.ui.fitViewByWidth(getActivity(), mSnsOpen, 94, 36, 640);

        // mModel must be loaded before showSNSShareButton, which reads it to pick the icon and the
        // toggle state.
        mModel = Utils.getLoginSns(getActivity());


        showSNSShareButton();

        // Starts the countdown without resetting mCount, which is static and shared by every
        // instance of this fragment.
        mChronometer.start();

        return panel;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A preference flag set elsewhere after the user posts forces one reload on return; it is
        // cleared right after the refresh starts.
        boolean justsendone = Config.getSharedPreferences(this.getActivity(),
                null).getBoolean("用户刚刚发送一张", false);

        if (justsendone) {
            refresh();
            Config.getEditor(this.getActivity(), null).putBoolean("用户刚刚发送一张",
                    false).commit();
        } else {
            // Without the flag, nothing is fetched; only a leftover progress bar is hidden.
            mProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter needs the list view, and the list view is created in onCreateView, which
        // runs before this method.
        mListView.setAdapter(mAdapter);
        mDivider = mListView.getDivider();
        mAdapter.setListView(mListView);
        mListView.setOnItemClickListener(mOnItemClickListener);

        if (mHasNextPage) {
            mListView.setPullLoadEnable(true);
        } else {
            mListView.setPullLoadEnable(false);
        }

        // 左边头像点击跳转
        getActivity().findViewById(R.id.header_left).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent();
                        intent.setClass(getActivity(),
                                NewUserInfoPageActivity.class);
                        Bundle bundle = new Bundle();
                        // The profile page receives the logged-in user's id as the string extra
                        // "userId".
                        bundle.putString("userId", String.valueOf(Utils
                                .getUserId(getActivity())));
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);

                    }
                });

        // 右边刷新点击
        getActivity().findViewById(R.id.header_right).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Shown here and hidden by onLoad once the response or the failure
                        // arrives.
                        mProgress.setVisibility(View.VISIBLE);

                        refresh();

                        FragmentActivity activity = getActivity();
                        if (activity instanceof MainTabActivity) {
                            ((MainTabActivity) activity)
                                    .dismisNotifyByTag(getString(R.string.home));
                        }
                    }
                });


        // Only an empty adapter triggers loading. A cached response is replayed first for instant
        // display, with isRefresh true so it replaces the list and rewrites the backup. A network
        // request is made only when no cache exists.
        if (mAdapter.getCount() == 0) {
            String datas = TimelineItem2
                    .recoverPendantDB(getActivity());// 从外部文件获取备份数据,方便秒开实现
            if (!TextUtils.isEmpty(datas)) {
                mPage = 1;
                isRefresh = true;
                afterDataLoad(datas);
            } else {
                refresh();
            }

        }

        // Runs after the replay above, which may already have raised last_timeLineNew. For
        // example, new 120 against last 115 sets the badge; equal values leave it unset.
        int newid = Config.getSharedPreferences(getActivity(), null).getInt(
                "new_timeLineNew", 0);
        int lastid = Config.getSharedPreferences(getActivity(), null).getInt(
                "last_timeLineNew", 0);

        if (newid > lastid) {
            FragmentActivity activity = getActivity();
            if (activity instanceof MainTabActivity) {
                ((MainTabActivity) activity).setNotifyByTabTag(
                        getString(R.string.home), "new");
            }

        }

    }

    /**
     * Shows a text notice; it does nothing if onCreateView has not yet assigned mNotify.
     */
    public void setNotify(String content) {
        if (mNotify != null && mNotify instanceof TextView) {
            mNotify.setText(content);
            mNotify.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE keeps the notice's layout space, so surrounding views do not shift.
     */
    public void dismisNotify() {
        if (mNotify != null && mNotify instanceof TextView) {
            mNotify.setText("");
            mNotify.setVisibility(View.INVISIBLE);
        }
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            UiModel m = (UiModel) parent.getItemAtPosition(position);
            if (m instanceof TimelineItem1) {

            } else if (m instanceof TimelineItem2) {

            }

        }
    };

    /**
     * Append mode: afterDataLoad adds the response after the existing rows.
     */
    public void more(int page) {
        isRefresh = false;
        getData(null, page, mPageSize);
    }

    /**
     * Resets paging to the first page and clears the lastId cursor before sending the request.
     */
    public void refresh() {
        mPage = 1;
        isRefresh = true;

        mLastId = "0";
        getData(null, mPage, mPageSize);
        IPTools.begin(getActivity()); // 上报设备信息
    }

    /**
     * Builds the query for one page. Passing -1 as page or pagesize omits that key, since only -1
     * makes value + 1 equal zero.
     */
    public void getData(String typeid, int page, int pagesize) {
        Map<String, String> params = new HashMap<String, String>();

        if ((page + 1) != 0) {
            params.put("page", String.valueOf(page)); // 分页号
        }

        if ((pagesize + 1) != 0) {
            params.put("pagesize", String.valueOf(pagesize)); // 每页条数
        }

        String picWidth = String.valueOf(Lorsatec.UI.getDetailPicWidth(this
                .getActivity()));

        // pageSize, lastId and pageId come from fields, not from the arguments. pageId matches
        // page because refresh and onLoadMore both pass mPage.
        params.put("picWidth", picWidth);
        params.put("pageSize", String.valueOf(mPageSize));
        params.put("lastId", mLastId);
        params.put("pageId", String.valueOf(mPage));

        // No result is returned here; the response arrives later through mShowListener.
        mLoader.getData(mUrl, params, getActivity(), mShowListener);
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onLoadMore() {
        // With no next page, mPage is not advanced and only onLoad runs to stop the load-more
        // indicator.
        if (mHasNextPage) {
            mPage++;
            more(mPage);
        } else {
            onLoad();
        }
    }

    /**
     * Shared end step for every load: stops both indicators, stamps the refresh time as
     * month/day/year with 12-hour time, hides the progress bar, and shows the end-of-list text
     * when no page remains.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();

        mLastRefreshTime = DateFormat.format("MM/dd/yy h:mmaa",
                System.currentTimeMillis()).toString();

        mListView.setRefreshTime(mLastRefreshTime);

        mProgress.setVisibility(View.GONE);
        if (!mHasNextPage) {
            mListView.setLoadMoreText("没有更多了");
        }

    }

    /**
     * Maps a network name to its icon; unknown names fall back to the sina icon, and qq reuses the
     * qzone icon. blogName must be non-null, which every caller checks first.
     */
    private int getSnsIconId(String blogName) {
        int resultId = R.drawable.sinaat35;

        if (blogName.equals("sina")) {
            resultId = R.drawable.sinaat35;
        } else if (blogName.equals("facebook")) {
            resultId = R.drawable.facebookat35;
        } else if (blogName.equals("twitter")) {
            resultId = R.drawable.twitterat35;
        } else if (blogName.equals("qzone")) {
            resultId = R.drawable.qzoneat35;
        } else if (blogName.equals("qq")) {
            resultId = R.drawable.qzoneat35;
        }

        return resultId;
    }

    // 选择那个sns图标显示、背景
    private void showSNSShareButton() {
        // Without a logged-in network, the share panel is hidden and the head icon shown;
        // otherwise the toggle image and text follow the stored setting for that network.
        if (mModel != null && mModel.blogName != null) {
            snsShareOpenClosedLL.setVisibility(View.VISIBLE);
            mHeadIcon.setVisibility(View.GONE);
            mShareIconIV.setBackgroundResource(getSnsIconId(mModel.blogName));
            if (set.getParameters(mModel.blogName)) {
                mSnsOpen.setBackgroundResource(R.drawable.toggle_open);
                mSnsTextView.setText(R.string.fenxiangyidakai);

            } else {
                mSnsOpen.setBackgroundResource(R.drawable.toggle_close);
                mSnsTextView.setText(R.string.fenxiangyidakaioff);

            }
        } else {
            snsShareOpenClosedLL.setVisibility(View.GONE);
            mHeadIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 计时跳动4次后停止计时，分享已打开时收起sns分享开关
     */
    @Override
    public void onChronometerTick(Chronometer arg0) {
        // mCount is static, so every instance's ticks add to one count. Chronometer ticks about
        // once a second, so the panel collapses roughly four seconds after a start.
        mCount++;
        if (mCount == 4) {
            chronometerStop();
            if (mModel != null && mModel.blogName != null
                    && set.getParameters(mModel.blogName)) {
                snsShareOpenClosedLL.setVisibility(View.GONE);
                mHeadIcon.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * 计数清零并停止计时
     */
    private void chronometerStop() {
        mCount = 0;
        mChronometer.stop();
    }

    /**
     * 计数清零并开始计时
     */
    private void chronometerStart() {
        mCount = 0;
        mChronometer.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A null intent changes nothing. picId falls back to -1 when missing; the update operation
        // refreshes the row with that id, the delete operation removes it, and any other operate
        // value is ignored.
        if (intent != null) {
            int picid = intent.getIntExtra("picId", -1);
            String operate = intent.getStringExtra("operate");
            if ("更新操作".equals(operate)) {
                mAdapter.updateItemById(picid, null);
            } else if ("删除操作".equals(operate)) {
                mAdapter.deleteItemById(picid);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }



}
