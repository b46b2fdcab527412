/*
 * Shows a paged list of the users following, or followed by, one user, chosen by the "userId" and
 * "listType" extras ("fans" or "focus"). onCreate builds the views and requests page 1, and
 * getData checks the network before sending the request through DataLoader2. The listener parses
 * the reply into a map and posts it to handler, whose handleMessage calls updateData to replace or
 * append adapter rows and store the paging state, then turns load-more on or off. Pull-to-refresh
 * and the right header button reload page 1, load-more asks for mPageId + 1, and onLoad ends every
 * path by stopping the indicators.
 */
package com.lorsatec.textgram.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatec.textgram.BaseActivity;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.utils.Constant;
import com.lorsatec.textgram.view.XListView;
import com.wcw.utlis.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoFocusFansListActivity extends BaseActivity implements
		XListView.IXListViewListener, View.OnClickListener {

	/**
	 * Request endpoint, built by appending a path to Constant.SERVER_HOST.
	 */
	protected static final String USER_INFO_FOCUS_FANS_LIST_URL = Constant.SERVER_HOST
			+ "huotusns/sns/snsPeopel";
	protected XListView mXListView;
	protected FocusFansUserInfoListAdapter mAdapter;
	protected DataLoader2 mDataLoader = new DataLoader2();
	/**
	 * Last page number reported by the server, starting at 1; onLoadMore asks for the page after
	 * it.
	 */
	protected int mPageId = 1;
	/**
	 * lastId from the most recent reply, stored by updateData.
	 */
	protected int mLastId;
	/**
	 * Whether the last reply reported another page; set by updateData and read by handleMessage
	 * and onLoadMore.
	 */
	protected boolean hasNextPage;
	
	/**
	 * Must be non-null before setUpViews runs, because setUpViews and getData call equals on it.
	 */
	protected String  mListType;
	protected String mUserId;
	protected ImageButton mHeaderLeft;
	protected TextView mHeaderMiddle;
	protected ImageButton mHeaderRight;
	protected ProgressBar mProgressBar;
	
	/**
	 * Keys of the map that userInfoFansListListener builds and updateData unpacks; both sides must
	 * use the same keys.
	 */
	protected static final String KEY_DATA = "data";
	protected static final String KEY_IS_REFRESH = "isRefresh";
	protected static final String KEY_PAGEID = "pageid";
	protected static final String KEY_HAS_NEXT_PAGE = "hasNextPage";
	protected static final String KEY_LASTID = "lastId";
	/**
	 * Message codes posted to handler for a parsed reply and for any failure.
	 */
	private static final int MESSAGE_DATA_OK = 1;
	private static final int MESSAGE_DATA_ERROR = 2;
	/**
	 * Text of the last onLoad timestamp; empty until the first onLoad.
	 */
	private String mLastRefreshTime = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_info_focus_fans_list);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			mUserId = bundle.getString("userId");
			mListType = bundle.getString("listType");
		}
		setUpViews();
		// The first load counts as a refresh, so its rows replace rather than append.
		getData(mPageId, true);
	}

	private final void setUpViews() {
		mAdapter = new FocusFansUserInfoListAdapter(this);
		mXListView = (XListView) findViewById(R.id.user_info_fans_list_lv);
		mHeaderLeft = (ImageButton) findViewById(R.id.header_left);
		mHeaderMiddle = (TextView) findViewById(R.id.header_middle_txt);
		mHeaderRight = (ImageButton) findViewById(R.id.header_right);
		// Any other listType leaves the header text at its layout default.
		if(mListType.equals("fans")) {
			mHeaderMiddle.setText(R.string.userinfo_page_fans);
			
		}else if(mListType.equals("focus")) {
			mHeaderMiddle.setText(R.string.userinfo_page_following);
		}
		mHeaderLeft.setOnClickListener(this);
		mHeaderRight.setOnClickListener(this);
		mProgressBar = (ProgressBar)findViewById(R.id.userinfo_focus_fans_progressBar1); 
		mXListView.setAdapter(mAdapter);
		mXListView.setPullRefreshEnable(true);
		// Load-more stays off until a reply says hasNextPage.
		mXListView.setPullLoadEnable(false);
		mXListView.setXListViewListener(this);
		mAdapter.setOnListViewClickListener(onListViewClickListener);
		if (!TextUtils.isEmpty(mLastRefreshTime)) {
			mXListView.setRefreshTime(mLastRefreshTime);
		}
	}

	/**
	 * 
	 * @param pageId
	 * @param isRefresh
	 * 设置取数据方法
	 */
	protected void getData(int pageId, boolean isRefresh) {
		
		// When offline, a toast is shown, no request is made and the indicators are stopped.
		if(!Tools.os.networkDetect(getApplication())) {
			Toast.makeText(getApplicationContext(),getString(R.string.wangluoyichang), 
					Toast.LENGTH_LONG).show();
			onLoad();
		}else {
		
			Map<String, String> params = new HashMap<String, String> ();
			// A listType other than "fans" or "focus" sends no method parameter at all.
			if(mListType.equals("fans")) {
				
				params.put("method", "fans");
			}else if(mListType.equals("focus")){
				params.put("method", "focus");
			}
			params.put("userId", mUserId);
			params.put(KEY_PAGEID, String.valueOf(pageId));
			// Page size fixed at 20 rows per request.
			params.put("pageSize", String.valueOf(20));
			// A new listener per request remembers isRefresh, so the reply is handled as replace
			// or append no matter what other requests are in flight.
			mDataLoader.getData(USER_INFO_FOCUS_FANS_LIST_URL, params, getApplicationContext(),
					new userInfoFansListListener(isRefresh));
		}

	}

	/**
	 * Parses each reply and posts the outcome to handler, which then does the UI work; it touches
	 * no views itself.
	 */
	class userInfoFansListListener implements DataLoader.DataListener {
		
		boolean isRefresh;
		
		public userInfoFansListListener(boolean isRefresh) {
			
			this.isRefresh = isRefresh;
					
		}

		@Override
		public void onFinish(String source) {
			try {
				JSONObject object = new JSONObject(source);
				// Missing fields fall back to hasNextPage false, pageid 1 and lastId 0, so a bare
				// reply ends paging.
				boolean hasNextPage = object.optBoolean("hasNextPage",false);
				int pageId = object.optInt("pageid",1);
				int lastId = object.optInt("lastId");
				// list is null when "data" is missing or empty.
				List<FocusFansUserInfoModel> list = FocusFansUserInfoModel.parseToListFromJSONArray(object.optJSONArray("data"));
				HashMap<String, Object> result = new HashMap<String, Object>();
				result.put(KEY_HAS_NEXT_PAGE, hasNextPage);
				result.put(KEY_IS_REFRESH, isRefresh);
				result.put(KEY_PAGEID, pageId);
				result.put(KEY_LASTID, lastId);
				result.put(KEY_DATA, list);
				handler.sendMessage(handler.obtainMessage(MESSAGE_DATA_OK,result));
				
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that is not valid JSON is handled exactly like a network failure.
				handler.sendMessage(handler.obtainMessage(MESSAGE_DATA_ERROR,""));
			}
			
		}

		@Override
		public void onFail(String msg) {
			handler.sendMessage(handler.obtainMessage(MESSAGE_DATA_ERROR,""));
		}
	}
	
	/**
	 * When the list is null or empty the adapter is left alone, but paging state is still stored
	 * and the indicators stopped. The unchecked casts rely on the listener always putting all five
	 * keys with these types. Example: a reply with pageid 3 and hasNextPage true sets mPageId to
	 * 3, so the next onLoadMore requests page 4.
	 */
	protected void updateData(HashMap<String, Object> result) {
		if (null != result) {
		
			List<FocusFansUserInfoModel> list = (List<FocusFansUserInfoModel>)result.get(KEY_DATA);
			Boolean isRefresh =  (Boolean)result.get(KEY_IS_REFRESH);
			Boolean hasNextPage = (Boolean) result.get(KEY_HAS_NEXT_PAGE);
			int pageId = (Integer) result.get(KEY_PAGEID);
			int lastId = (Integer) result.get(KEY_LASTID);
			if (list != null && list.size() > 0) {
				if (isRefresh) {
					mAdapter.refreshData(list);
				} else {
					mAdapter.addData(list);
				}
			}
			// Takes the page number the server reports, not the one requested, so a reply without
			// pageid resets paging to 1.
			mPageId = pageId ;
			this.hasNextPage = hasNextPage;
			mLastId = lastId;
			// 更新数据
			onLoad();

		}

	}
	
	/**
	 * Created with the no-argument constructor while the activity is built, so messages are
	 * handled on the main thread's looper, where view updates are allowed.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_DATA_OK:// 取数据成功
				updateData((HashMap<String, Object>) msg.obj);
				// Runs after updateData, so it sees the hasNextPage value from this reply.
				if (hasNextPage) {
					mXListView.setPullLoadEnable(true);
				} else {
					mXListView.setPullLoadEnable(false);
				}
				break;
			case MESSAGE_DATA_ERROR://加载数据出现异常
				// On error the list and paging state stay as they were; only the indicators are
				// stopped.
				onLoad();
				break;
			}

		};
	};
	

	@Override
	public void onRefresh() {
		//刷新数据，将显示第一页数据
		mProgressBar.setVisibility(View.VISIBLE);
		// Always reloads from page 1 and replaces the rows.
		getData(1,true);
	}

	@Override
	public void onLoadMore() {
		//加载更多时按页面加载，是否有下一页由接口返回数据确定
		if(hasNextPage) {
			mProgressBar.setVisibility(View.VISIBLE);
			// Next page is one past the page the server last reported.
			int newPageId = mPageId + 1;
			getData(newPageId, false);
		} else {
			//当前页没有数据时也要做出一系列的停止动作，不然体验不好
			onLoad();
		}
		
	}
	
	/**
	 * Called after success, failure, no network and when there is no next page, so the refresh and
	 * load-more spinners and the progress bar never stay on.
	 */
	private void onLoad() {
		mXListView.stopLoadMore();
		mXListView.stopRefresh();
		// Timestamp shown as the last refresh time, formatted month/day/year with 12-hour time and
		// AM/PM.
		mLastRefreshTime = DateFormat.format("MM/dd/yy h:mmaa", System.currentTimeMillis()).toString();
		mXListView.setRefreshTime(mLastRefreshTime);
		mProgressBar.setVisibility(View.GONE);
	}

	/**
	 * Row click handler given to the adapter; it expects the clicked view's tag to hold that row's
	 * model and ignores views with no tag.
	 */
	View.OnClickListener onListViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FocusFansUserInfoModel info = (FocusFansUserInfoModel) v.getTag();
			if (info != null) {
				// Opens the clicked user's page, passing only their userId.
				Intent intent = new Intent(UserInfoFocusFansListActivity.this, NewUserInfoPageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userId", info.getUserId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};

	/**
	 * Left header button closes the screen; right header button shows the progress bar and reloads
	 * page 1.
	 */
	@Override
	public void onClick(View v) {
		if(v == mHeaderLeft) {
			finish();
		}else if(v == mHeaderRight) {
			mProgressBar.setVisibility(View.VISIBLE);
			getData(1, true);
		}
		
	}

}
