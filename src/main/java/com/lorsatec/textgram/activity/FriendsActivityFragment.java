/*
 * Shows a paged friends feed in a pull-to-refresh XListView and keeps the last refreshed response
 * through ActivityModel so it can be replayed when the view is rebuilt. Network replies arrive at
 * ActivityFragmentInfoListener, cached replies come from onCreateView, and both go to
 * afterDataLoad, which parses the JSON into a map and posts it to handler. The handler's
 * MESSAGE_DATA_OK branch calls updateData, which fills the adapter. The fields pageId, lastId,
 * hasNextPage and isBackup carry state from one response to the next: refreshes restart at page 1,
 * while onLoadMore asks for pageId + 1 with lastId.
 */
package com.lorsatec.textgram.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.newtab.GetPicDialogFragment;
import com.lorsatec.textgram.newtab.MainTabActivity;
import com.lorsatec.textgram.newtab.NewsHomeFragment;
import com.lorsatec.textgram.newtab.TimelineItem1;
import com.lorsatec.textgram.newtab.UiModel;
import com.lorsatec.textgram.sns.NewYearPicdetail;
import com.lorsatec.textgram.utils.Constant;
import com.lorsatec.textgram.utils.Lorsatec;
import com.lorsatec.textgram.view.XListView;
import com.wcw.utlis.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FriendsActivityFragment extends Fragment implements XListView.IXListViewListener {

    protected FriendsActivityAdapter mFriendsActivityAdapter;
    protected XListView mXListView;
    protected ProgressBar mProgressBar;
    protected DataLoader2 dataLoader = new DataLoader2();
    /**
     * Page number of the last applied response; onLoadMore requests pageId + 1. It starts at 1,
     * the same fallback afterDataLoad uses when "pageid" is missing.
     */
    protected int pageId = 1;
    /**
     * Value the server returned with the last page; sent as "lastId" only on load-more requests,
     * never on refreshes.
     */
    protected int lastId;
    /**
     * Whether the server reported another page; it drives setPullLoadEnable and onLoadMore. It is
     * false until a response is applied, so load-more starts disabled.
     */
    protected boolean hasNextPage = false;
    /**
     * Sent as "picWidth"; onCreateView replaces it with Lorsatec.UI.getPictureWallPicWidth, so 160
     * applies only to a request made before that.
     */
    protected int pictureWallPicWidth = 160;
    protected int lineHeight;
    protected int horizontalSpacing;
    /**
     * Formatted time of the last onLoad; it lives on the fragment, so a rebuilt view can show it
     * again.
     */
    private String mLastRefreshTime = "";
    private static final String FRIENDS_ACTIVITY_INFO_URL = Constant.SERVER_HOST + "huotusns/sns/feedList";
    /**
     * Keys used both to read the response JSON and to label entries in the map that afterDataLoad
     * posts to handler; KEY_IS_REFRESH and SOURCE exist only in that map.
     */
    protected static final String KEY_PAGEID = "pageid";
    protected static final String KEY_DATA = "data";
    protected static final String KEY_LASTID = "lastId";
    protected static final String KEY_IS_REFRESH = "isRefresh";
    protected static final String KEY_HAS_NEXT_PAGE = "hasNextPage";
    protected static final String SOURCE = "source";
    private TextView noDataTxt;

    /**
     * 更新数据的消息
     */
    private static final int MESSAGE_DATA_OK = 1;
    /**
     * Posted when a request fails or the response cannot be parsed; the handler then only stops
     * the loading indicators.
     */
    private static final int MESSAGE_DATA_ERROR = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is seeded with a single TimelineItem1 row before any data arrives; tapping
        // that row opens the picture dialog through mOnItemClickListener.
        mFriendsActivityAdapter = new FriendsActivityAdapter(getActivity());
        List<UiModel> data = new ArrayList<UiModel>();
        data.add(new TimelineItem1());
        mFriendsActivityAdapter.refreshData(data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friends_activity, container, false);
        mXListView = (XListView) view.findViewById(R.id.friends_activity_listView1);
        mProgressBar = (ProgressBar) view.findViewById(R.id.friends_activity_progressBar1);
        noDataTxt = (TextView) view.findViewById(R.id.no_data_text);
        mXListView.setAdapter(mFriendsActivityAdapter);
        mXListView.setPullRefreshEnable(true);
        // The fields outlive the view, so a recreated list gets the load-more state of the last
        // applied page.
        if (hasNextPage) {
            mXListView.setPullLoadEnable(true);
        } else {
            mXListView.setPullLoadEnable(false);
        }
        mXListView.setXListViewListener(this);
        mXListView.setOnItemClickListener(mOnItemClickListener);
        pictureWallPicWidth = Lorsatec.UI.getPictureWallPicWidth(getActivity().getApplicationContext());
        // Must run before the adapter setters below, because it computes lineHeight and
        // horizontalSpacing.
        initListView();
        mFriendsActivityAdapter.setLineHeight(lineHeight);
        mFriendsActivityAdapter.setHorizontalSpacing(horizontalSpacing);
        mFriendsActivityAdapter.setOnPicClickListener(onPicClickListener);

        if (!TextUtils.isEmpty(mLastRefreshTime)) {
            mXListView.setRefreshTime(mLastRefreshTime);
        }
        // If a stored response exists, it is shown as a refresh and no request is made. isBackup
        // is set after afterDataLoad and still takes effect, because updateData runs only when the
        // posted message is handled. That way the cached data neither resets "last_feedNew" nor
        // dismisses notices.
        String lastVioce = ActivityModel.recoverPendantDB(getActivity());
        if (!TextUtils.isEmpty(lastVioce)) {
            onLoad();
            afterDataLoad(lastVioce, true);
            isBackup = true;
        } else {
            refreshData();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Without a network connection this stops the spinners, shows a toast and sends nothing;
     * otherwise it requests 30 items for the given page.
     */
    protected void getActivityInfo(int pagerId, boolean isRefresh) {
        // 获取网络状态判断是否有连接,再加载相关信息
        boolean wifi = Tools.os.networkDetect(getActivity().getApplication());
        if (!wifi) {
            onLoad();
            Toast.makeText(getActivity().getApplicationContext(), getActivity().getString(R.string.wangluoyichang), Toast.LENGTH_LONG).show();
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        int pageSize = 30;
        params.put("pageId", String.valueOf(pagerId));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("picWidth", String.valueOf(pictureWallPicWidth));
        // Load-more requests add lastId so the server can continue after the last page; refreshes
        // leave it out.
        if (!isRefresh)
            params.put("lastId", String.valueOf(lastId));
        dataLoader.getData(FRIENDS_ACTIVITY_INFO_URL, params, getActivity().getApplicationContext(),
                new ActivityFragmentInfoListener(isRefresh));
    }

    /**
     * Keeps the isRefresh flag of its own request, so the reply is later applied as a replacement
     * or as an append.
     */
    class ActivityFragmentInfoListener implements DataLoader.DataListener {
        boolean isRefresh = true;

        public ActivityFragmentInfoListener(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        public void onFinish(String result) {
            afterDataLoad(result, isRefresh);
        }

        @Override
        public void onFail(String result) {
            // The activity can be gone when the callback fires, so the toast is skipped in that
            // case; the error message is posted either way.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Toast.makeText(activity, activity.getResources().getString(R.string.timeline_network_fail), Toast.LENGTH_LONG).show();
            }
            handler.sendMessage(handler.obtainMessage(MESSAGE_DATA_ERROR, ""));
        }
    }

    /**
     * Applies results from both network and cache; after updateData, load-more follows the updated
     * hasNextPage field.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_DATA_OK:
                    updateData((HashMap<String, Object>) msg.obj);
                    if (hasNextPage) {
                        mXListView.setPullLoadEnable(true);
                    } else {
                        // 不需要再加载
                        mXListView.setPullLoadEnable(false);
                    }
                    break;
                case MESSAGE_DATA_ERROR:
                    onLoad();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A refresh with items replaces the list, scrolls to the top and stores a new backup. A
     * refresh with no items clears the list and shows the no-data text. A load-more appends, and
     * an empty one changes nothing. The paging fields are updated and onLoad runs in every case
     * with a non-null map; a null map only hides the no-data text.
     */
    protected void updateData(HashMap<String, Object> result) {
        noDataTxt.setVisibility(View.GONE);
        if (result != null) {
            List<ActivityModel> paramModel = (List<ActivityModel>) result.get(KEY_DATA);
            Boolean isRefresh = (Boolean) result.get(KEY_IS_REFRESH);
            Boolean hasNextPage = (Boolean) result.get(KEY_HAS_NEXT_PAGE);
            // SOURCE holds the raw response string, which becomes the new stored backup.
            final String s = result.get(SOURCE).toString();
            int pageI = (Integer) result.get(KEY_PAGEID);
            int lastIdI = (Integer) result.get(KEY_LASTID);
            if (paramModel != null && paramModel.size() > 0) {
                if (isRefresh) {
                    if (isBackup) {
                        isBackup = false;
                    } else {
                        // The first item's id is stored as "last_feedNew" and notices are
                        // dismissed, but only for fresh data; a replayed backup just clears
                        // isBackup.
                        int lastNewIdI = paramModel.get(0).getId();
                        Config.getEditor(getActivity(), null).putInt("last_feedNew", lastNewIdI).commit();
                        dismissUiNotice();
                    }
                    // Runs off the handler's thread: the old backup is deleted before this
                    // response is stored. Exceptions are printed and ignored.
                    Thread putAndRestorePendant = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ActivityModel.deleteBackUp(getActivity());
                                ActivityModel.backPendant(getActivity(), s);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    putAndRestorePendant.start();
                    mFriendsActivityAdapter.refreshData(paramModel);
                    mXListView.setSelection(0);
                } else
                    mFriendsActivityAdapter.addData(paramModel);
            } else {
                if (isRefresh) {
                    if (isBackup) {
                        isBackup = false;
                    } else {
                        // An empty fresh refresh stores 0 as "last_feedNew".
                        Config.getEditor(getActivity(), null).putInt("last_feedNew", 0).commit();
                        dismissUiNotice();
                    }
                    Thread putAndRestorePendant = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ActivityModel.deleteBackUp(getActivity());
                                ActivityModel.backPendant(getActivity(), s);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    putAndRestorePendant.start();
                    mFriendsActivityAdapter.noDataRefresh();
                    noDataTxt.setVisibility(View.VISIBLE);
                    noDataTxt.setText(getString(R.string.haoyoudongtai_no_data_text));
                }
            }

            // The local Boolean hasNextPage shadows the field, so this.hasNextPage is needed. For
            // example, pageid 2 with hasNextPage false sets pageId to 2, and the handler then
            // disables load-more.
            pageId = pageI;
            this.hasNextPage = hasNextPage;
            lastId = lastIdI;
            onLoad();

        }
    }

    /**
     * Acts only inside MainTabActivity: it clears the news notification and, if the tab at index 1
     * is a NewsHomeFragment, calls its dismisLeft.
     */
    private void dismissUiNotice() {
        FragmentActivity activity=getActivity();
        if(activity instanceof MainTabActivity){
            MainTabActivity mainatc=(MainTabActivity)activity;
            mainatc.dissmissNewsNotify();
            Fragment fragment=mainatc.getTabFragmentByTag(mainatc.getTagByIndex(1));
            if(fragment instanceof NewsHomeFragment){
                NewsHomeFragment newsfragment=(NewsHomeFragment)fragment;
                newsfragment.dismisLeft();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always restarts at page 1 and clears isBackup, so the reply counts as
        // fresh data.
        getActivityInfo(1, true);
        isBackup = false;
    }

    @Override
    public void onLoadMore() {
        // 如果还有相关数据,则加载下一页
        if (hasNextPage) {
            mProgressBar.setVisibility(View.VISIBLE);
            int pIndex = pageId + 1;
            getActivityInfo(pIndex, false);
        } else {
            onLoad();
        }
    }

    /**
     * Runs after every outcome, including a cache replay and failures, and records the current
     * time as the refresh time.
     */
    private void onLoad() {
        mXListView.stopLoadMore();
        mXListView.stopRefresh();
        mLastRefreshTime = DateFormat.format("MM/dd/yy h:mmaa", System.currentTimeMillis()).toString();
        mXListView.setRefreshTime(mLastRefreshTime);
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Fits three tiles per row after six paddings. For example, a width of 1080 px and padding 10
     * give lineHeight (1080 - 60) / 3 = 340 and horizontalSpacing 10.
     */
    protected void initListView() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        float padding = getResources().getDimension(R.dimen.pictures_margin_left_right);
        lineHeight = (int) ((width - padding * 6) / 3f);
        horizontalSpacing = (int) padding;
    }

    View.OnClickListener onPicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Views using this listener carry an ActivityPicListModel tag; an untagged view is
            // ignored. The detail screen receives "url" as "/" plus the picId.
            Object o = view.getTag();
            if (o != null) {
                ActivityPicListModel picBean = (ActivityPicListModel) o;
                Intent intent = new Intent();
                intent.putExtra("url", "/" + picBean.getPicId());
                intent.setClass(getActivity(), NewYearPicdetail.class);
                getActivity().startActivity(intent);
            }
        }
    };

    /**
     * Parses the response with defaults: hasNextPage false, pageid 1 and lastId 0. It posts the
     * result instead of applying it directly, and a JSONException posts MESSAGE_DATA_ERROR.
     */
    private void afterDataLoad(String result, boolean isRefresh) {
        try {
            JSONObject resultJson = new JSONObject(result);
            boolean hasNextPage = resultJson.optBoolean(KEY_HAS_NEXT_PAGE, false);
            int pageId = resultJson.optInt(KEY_PAGEID, 1);
            int lastId = resultJson.optInt(KEY_LASTID);
            List<ActivityModel> mPictureWallModels = ActivityModel.parseToListFromJSONArray(resultJson
                    .optJSONArray(KEY_DATA));
            HashMap<String, Object> paramsT = new HashMap<String, Object>();
            paramsT.put(KEY_HAS_NEXT_PAGE, hasNextPage);
            paramsT.put(KEY_IS_REFRESH, isRefresh);
            paramsT.put(KEY_PAGEID, pageId);
            paramsT.put(KEY_LASTID, lastId);
            paramsT.put(KEY_DATA, mPictureWallModels);
            paramsT.put(SOURCE, result);
            handler.sendMessage(handler.obtainMessage(MESSAGE_DATA_OK, paramsT));
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendMessage(handler.obtainMessage(MESSAGE_DATA_ERROR, ""));
        }
    }

    public void refreshData() {
        // Does nothing once the fragment is detached; the progress bar is null before
        // onCreateView, hence the check.
        if (isDetached())
            return;
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        getActivityInfo(1, true);
        isBackup = false;
    }

    /**
     * True while the shown list came from the stored backup. It is cleared by every new request
     * and by the first refresh that updateData applies.
     */
    protected boolean isBackup = false;

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            UiModel entity = (UiModel) parent.getItemAtPosition(position);
            // Only the seeded TimelineItem1 row reacts; it opens GetPicDialogFragment with slide
            // animations.
            if (entity instanceof TimelineItem1) {
                GetPicDialogFragment dialogMarkFragment = new GetPicDialogFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // 创建一个Fragment Transaction
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                dialogMarkFragment.show(ft, "dialog");
            }
        }
    };
}
