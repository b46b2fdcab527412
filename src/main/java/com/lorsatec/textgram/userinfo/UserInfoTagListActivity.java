/*
 * Shows a paged list of tagged pictures for one user, whose id comes from the "userId" extra. The
 * list reloads on pull-to-refresh or the header's right button, and loads the next page on
 * load-more. getData sends the request, and a userInfoTagPicListListener holding that request's
 * refresh flag parses the JSON reply into a map and posts it to handler. handleMessage then calls
 * updateData to replace or append adapter rows and turns load-more on or off. mPageId and
 * hasNextPage are written only from a successful reply, and onLoadMore reads them to choose the
 * next page, while onLoad stops the indicators after each finished attempt.
 */
package com.lorsatec.textgram.userinfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lorsatec.textgram.BaseActivity;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.utils.Constant;
import com.lorsatec.textgram.utils.Lorsatec;
import com.lorsatec.textgram.view.XListView;
import com.wcw.utlis.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新雷人馆
 */
public class UserInfoTagListActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {

    protected DataLoader2 mDataLoader = new DataLoader2();

    protected ImageButton mHeaderLeft;

    protected ImageButton mHeaderRight;

    /**
     * Last page number taken from a reply; starts at 1, and onLoadMore asks for this plus one.
     */
    protected int mPageId = 1;

    protected ProgressBar mProgressBar;

    protected XListView mXListView;

    protected static final String USER_INFO_TAG_LIST_URL = Constant.SERVER_HOST + "huotusns/sns/tagList";

    protected String userId;

    /**
     * Set from the reply's "hasNextPage"; it gates onLoadMore and whether pull-to-load is enabled
     * after each successful reply.
     */
    protected boolean hasNextPage;

    protected UserInfoTagPicInfoListAdapter mAdapter;

    /**
     * Keys of the map that the listener builds and updateData reads; both sides must use the same
     * constants.
     */
    protected static final String KEY_DATA = "data";

    protected static final String KEY_IS_REFRESH = "isRefresh";

    protected static final String KEY_HAS_NEXT_PAGE = "hasNextPage";

    protected static final String KEY_PAGEID = "pageid";

    private static final int MESSAGE_DATA_OK = 1;

    private static final int MESSAGE_DATA_ERROR = 2;

    /**
     * Picture width sent to the server as "picWidth"; setUpViews replaces the 160 default before
     * the first request.
     */
    protected int pictureWallPicWidth = 160;

    protected int lineHeight;

    private String mLastRefreshTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_info_tag_pic_list);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userId = bundle.getString("userId");
        }
        setUpViews();
        // First load asks for page 1 as a refresh, so the adapter's rows are replaced rather than
        // appended.
        getData(mPageId, true);
    }

    private final void setUpViews() {
        mAdapter = new UserInfoTagPicInfoListAdapter(this);
        mXListView = (XListView) findViewById(R.id.user_info_tag_pic_list_lv);
        mHeaderLeft = (ImageButton) findViewById(R.id.header_left);
        mHeaderRight = (ImageButton) findViewById(R.id.header_right);
        mHeaderLeft.setOnClickListener(this);
        mHeaderRight.setOnClickListener(this);
        mProgressBar = (ProgressBar) findViewById(R.id.userinfo_tag_pic_progressBar1);

        mXListView.setAdapter(mAdapter);
        mXListView.setPullRefreshEnable(true);
        mXListView.setPullLoadEnable(false);
        mXListView.setXListViewListener(this);
        pictureWallPicWidth = Lorsatec.UI.getPictureWallPicWidth(getApplicationContext());
        // initListView must run before setLineHeight, otherwise the adapter would receive 0 as the
        // row picture size.
        initListView();
        mAdapter.setLineHeight(lineHeight);
        if (!TextUtils.isEmpty(mLastRefreshTime)) {
            mXListView.setRefreshTime(mLastRefreshTime);
        }
    }

    protected void getData(int pageId, boolean isRefresh) {
        // With no network a toast is shown. No request is sent, so the indicators are stopped here.
        if (!Tools.os.networkDetect(getApplication())) {
            Toast.makeText(getApplicationContext(), getString(R.string.wangluoyichang), Toast.LENGTH_LONG).show();
            onLoad();
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", userId);
            params.put("pageId", String.valueOf(pageId));
            params.put("pageSize", String.valueOf(15));
            params.put("picWidth", String.valueOf(pictureWallPicWidth));
            // Each request gets its own listener carrying its isRefresh, so a reply is applied in
            // the mode of the call that made it even if another request started meanwhile.
            mDataLoader.getData(USER_INFO_TAG_LIST_URL, params, getApplicationContext(),
                    new userInfoTagPicListListener(isRefresh));
        }
    }

    /**
     * @param result 响应数据
     */
    protected void updateData(HashMap<String, Object> result) {
        // Rows are replaced on a refresh and appended on a load-more. An empty or missing "data"
        // array changes no rows, even on a refresh, but page state and indicators are still
        // updated.
        if (result != null) {
            @SuppressWarnings("unchecked")
            List<UserInfoTagPicInfoModel> list = (List<UserInfoTagPicInfoModel>) result.get(KEY_DATA);
            Boolean isRefresh = (Boolean) result.get(KEY_IS_REFRESH);
            Boolean hasNextPage = (Boolean) result.get(KEY_HAS_NEXT_PAGE);
            // The listener always puts an Integer here (1 when the reply has no "pageid"), so the
            // unboxing gets a value.
            int pageId = (Integer) result.get(KEY_PAGEID);
            if (list != null && list.size() > 0) {
                if (isRefresh) {
                    mAdapter.refreshData(list);
                } else {
                    mAdapter.addData(list);
                }
            }
            // mPageId follows the server's page number rather than a local count; for example, a
            // reply with pageid 3 makes the next load-more ask for page 4.
            this.mPageId = pageId;
            this.hasNextPage = hasNextPage;
            onLoad();
        }
    }

    @Override
    public void onRefresh() {
        mProgressBar.setVisibility(View.VISIBLE);
        getData(1, true);
    }

    @Override
    public void onLoadMore() {
        // With no further page no request is sent, but the footer's loading state still has to be
        // stopped.
        if (hasNextPage) {
            mProgressBar.setVisibility(View.VISIBLE);
            int newPageId = mPageId + 1;
            getData(newPageId, false);
        } else {
            onLoad();
        }
    }

    private void onLoad() {
        mXListView.stopLoadMore();
        mXListView.stopRefresh();
        // The stamp is taken on every finish, including failures and the no-network path, so the
        // header shows when loading last stopped, not when data last arrived.
        mLastRefreshTime = "" + DateFormat.format("MM/dd/yy h:mmaa", System.currentTimeMillis());
        mXListView.setRefreshTime(mLastRefreshTime);
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Per-request callback given to DataLoader2; it only parses and posts to handler, so the list
     * views are changed in handleMessage and not in the callback.
     */
    class userInfoTagPicListListener implements DataLoader.DataListener {

        boolean isRefresh;

        public userInfoTagPicListListener(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        public void onFinish(String source) {
            try {
                JSONObject object = new JSONObject(source);
                boolean hasNextPage = object.optBoolean("hasNextPage", false);
                // A missing "hasNextPage" means there are no more pages; a missing "pageid" means
                // page 1.
                int pageId = object.optInt("pageid", 1);
                // parseToListFromJSONArray returns null for a missing or empty array, and
                // updateData treats that as no rows.
                List<UserInfoTagPicInfoModel> list = UserInfoTagPicInfoModel.parseToListFromJSONArray(object
                        .optJSONArray("data"));
                HashMap<String, Object> result = new HashMap<String, Object>();
                result.put(KEY_HAS_NEXT_PAGE, hasNextPage);
                result.put(KEY_IS_REFRESH, isRefresh);
                result.put(KEY_PAGEID, pageId);
                result.put(KEY_DATA, list);
                handler.sendMessage(handler.obtainMessage(MESSAGE_DATA_OK, result));
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed reply is handled like a failed request: only the indicators stop and
                // mPageId is unchanged, so a later load-more asks for the same page again.
                handler.sendMessage(handler.obtainMessage(MESSAGE_DATA_ERROR, ""));
            }
        }

        @Override
        public void onFail(String msg) {
            handler.sendMessage(handler.obtainMessage(MESSAGE_DATA_ERROR, ""));
        }

    }

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper and
     * handleMessage runs there.
     */
    public Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_DATA_OK:
                    updateData((HashMap<String, Object>) msg.obj);
                    // Runs after updateData has stored this reply's hasNextPage, so the footer
                    // matches the page just received.
                    if (hasNextPage) {
                        mXListView.setPullLoadEnable(true);
                    } else {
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

    protected void initListView() {
        DisplayMetrics m = getResources().getDisplayMetrics();
        int screenWidth = m.widthPixels;
        float pixels = getResources().getDimension(R.dimen.pictures_margin_left_right);
        // Three square columns share the screen width after six margins. For example, a 720 px
        // screen with 10 px margins gives (720 - 60) / 3 = 220, which becomes lineHeight.
        float columnWidth = (screenWidth - 6 * pixels) / 3;
        int columnHeight = (int) columnWidth;
        lineHeight = columnHeight;
    }

    @Override
    public void onClick(View v) {
        if (v == mHeaderLeft) {
            finish();
        } else if (v == mHeaderRight) {
            // The right header button reloads from page 1 exactly as onRefresh does.
            mProgressBar.setVisibility(View.VISIBLE);
            getData(1, true);
        }
    }
}
