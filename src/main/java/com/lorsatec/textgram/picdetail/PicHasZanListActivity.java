/*
 * Shows the users who liked one picture, whose id comes from the picId intent extra, as a paged
 * pull-to-refresh list. getData requests a page of 30, and PicHasZanListListener parses the JSON
 * reply into a map and posts it to handler. handler calls updateData to fill or extend the
 * adapter, then turns pull-to-load on or off from hasNextPage. Pull-to-refresh reloads page 1 and
 * replaces the rows, while load-more asks for mPageId + 1 and appends. onLoad stops both spinners
 * and stamps the refresh time after success, failure, or when there is no next page.
 */
package com.lorsatec.textgram.picdetail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsatec.textgram.BaseActivity;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.userinfo.NewUserInfoPageActivity;
import com.lorsatec.textgram.utils.Constant;
import com.lorsatec.textgram.view.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicHasZanListActivity extends BaseActivity implements XListView.IXListViewListener{
	
	protected static final String KEY_LASTID = "lastId";
	

	protected DataLoader2 dataLoader = new DataLoader2();

	protected static final int MESSAGE_DATA_OK = 1;
	protected static final int MESSAGE_DATA_ERROR = 2;

	protected static final String KEY_ZAN = "zanList";
	protected static final String KEY_PAGEID = "pageId";
	protected static final String KEY_HAS_NEXT_PAGE = "hasNextPage";
	protected static final String KEY_IS_REFRESH = "isRefresh";


	protected static final String USER_ZAN_LIST_URL = Constant.SERVER_HOST + "huotusns/sns/zanList";

	protected XListView mXListView;
	protected PeopleListAdapter mAdapter;
	protected TextView mTextView;
	protected ProgressBar mProgressBar;
	/**
	 * Holds the last page number the server reported; load-more requests the one after it.
	 */
	protected int mPageId = 1;
	protected String picId;
	protected boolean hasNextPage;
	protected int lastId;
	private String mLastRefreshTime = "";

	protected View moreBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pic_has_zan_list);
		Bundle buData = this.getIntent().getExtras();
		// Without extras picId stays null and is still put into the request parameters.
		if (buData != null) {
			picId = buData.getString("picId");
		}

		setUpViews();
		// The first load counts as a refresh, so it replaces whatever the adapter holds.
		getData(mPageId, true);
	}

	/**
	 * 初始化界面
	 */
	private final void setUpViews() {
		mAdapter = new PeopleListAdapter(this);
		mXListView = (XListView) findViewById(R.id.pic_friends_list_lv);
		mProgressBar = (ProgressBar) findViewById(R.id.pic_friends_progressBar1);
		mXListView.setAdapter(mAdapter);
		mXListView.setPullRefreshEnable(true);
		mXListView.setPullLoadEnable(false);
		mXListView.setXListViewListener(this);

		// onListViewClickListener is a field initializer, so it is already set when this runs, and
		// the adapter needs it before it inflates any row.
		mAdapter.setOnListViewClickListener(onListViewClickListener);

		if (!TextUtils.isEmpty(mLastRefreshTime)) {
			mXListView.setRefreshTime(mLastRefreshTime);
		}

		initHeader();
	}

	public void initHeader() {
		final View headerLeft = this.findViewById(R.id.header_left);

		View.OnClickListener headerListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == headerLeft) {
					PicHasZanListActivity.this.finish();
				}
			}
		};
		headerLeft.setOnClickListener(headerListener);

	}

	protected void getData(int pageId, boolean isRefresh) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("picId", picId);
		params.put("method", "user");
		params.put("pageId", String.valueOf(pageId));
		params.put("pageSize", "30");
		// The listener carries isRefresh through the request so that updateData can tell whether
		// to replace the rows or append to them.
		dataLoader.getData(USER_ZAN_LIST_URL, params, this, new PicHasZanListListener(isRefresh));
	}

	protected void updateData(HashMap<String, Object> result) {
		if (result != null) {
			List<UserInfoModel> list = (List<UserInfoModel>) result.get(KEY_ZAN);
			Boolean isRefresh = (Boolean) result.get(KEY_IS_REFRESH);
			Boolean hasNextPage = (Boolean) result.get(KEY_HAS_NEXT_PAGE);
			// These casts rely on PicHasZanListListener putting every key, each with a non-null
			// value.
			int pageId = (Integer) result.get(KEY_PAGEID);
			int lastId = (Integer) result.get(KEY_LASTID);
			// A missing or empty list leaves the rows as they are, even on a refresh; the paging
			// fields below are still updated.
			if (list != null && list.size() > 0) {
				if (isRefresh) {
					mAdapter.refreshData(list);
				} else {
					mAdapter.addData(list);
				}
			}
			this.mPageId = pageId;
			this.hasNextPage = hasNextPage;
			this.lastId = lastId;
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
		// When there is no next page, no request is made and onLoad only stops the load-more
		// spinner.
		if (hasNextPage) {
			mProgressBar.setVisibility(View.VISIBLE);
			getData(mPageId + 1, false);
		} else {
			onLoad();
		}
	}

	private void onLoad() {
		mXListView.stopLoadMore();
		mXListView.stopRefresh();
		// This is the time shown under the pull-to-refresh header, written as month/day/year and
		// 12-hour time.
		mLastRefreshTime = DateFormat.format("MM/dd/yy h:mmaa",
				System.currentTimeMillis()).toString();
		mXListView.setRefreshTime(mLastRefreshTime);
		mProgressBar.setVisibility(View.GONE);
	}


	class PicHasZanListListener implements DataLoader.DataListener{

		boolean isRefresh = false;

		public PicHasZanListListener(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}


		@Override
		public void onFinish(String source) {
			try {
				JSONObject jobject = new JSONObject(source);
				// Missing fields fall back to no next page, page 1 and a lastId of 0.
				boolean hasNextPage = jobject.optBoolean(KEY_HAS_NEXT_PAGE, false);
				int pageId = jobject.optInt(KEY_PAGEID, 1);
				int lastId = jobject.optInt(KEY_LASTID);
				JSONArray zanJArray = jobject.optJSONArray(KEY_ZAN);
				List<UserInfoModel> list = UserInfoModel.parseToListFromJSONArray(zanJArray);
				HashMap<String, Object> result = new HashMap<String, Object>();
				result.put(KEY_ZAN, list);
				result.put(KEY_HAS_NEXT_PAGE, hasNextPage);
				result.put(KEY_IS_REFRESH, isRefresh);
				result.put(KEY_PAGEID, pageId);
				result.put(KEY_LASTID, lastId);
				// Posting to handler makes updateData and the list changes run on the thread that
				// created the activity, which is the main thread.
				handler.sendMessage(handler.obtainMessage(MESSAGE_DATA_OK, result));
			} catch (JSONException e) {
				e.printStackTrace();
				// Malformed JSON is handled like a network failure: the spinners stop and the list
				// stays as it was.
				handler.sendMessage(handler.obtainMessage(MESSAGE_DATA_ERROR, ""));
			}
		}

		@Override
		public void onFail(String msg) {
			handler.sendMessage(handler.obtainMessage(MESSAGE_DATA_ERROR, ""));
		}
	}

	public Handler handler = new Handler() {

		public void handleMessage(Message message) {
			switch (message.what) {
			case MESSAGE_DATA_OK: // 获取数据成功
				HashMap<String, Object> result = (HashMap<String, Object>) message.obj;
				updateData(result);
				// Pull-to-load is enabled only while the server reports more pages.
				if (hasNextPage) {
					mXListView.setPullLoadEnable(true);
				} else {
					mXListView.setPullLoadEnable(false);
				}
				break;
			case MESSAGE_DATA_ERROR: // 获取数据失败
				onLoad();
				break;
			default:
				break;
			}
		}
	};

	View.OnClickListener onListViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// PeopleListAdapter.getView sets this tag on the row's clickable area.
			UserInfoModel model = (UserInfoModel) view.getTag();
			if (model != null) {
				Intent intent = new Intent(PicHasZanListActivity.this,
						NewUserInfoPageActivity.class);
				Bundle b = new Bundle();
				b.putString("userId", model.getUserId());
				intent.putExtras(b);
				PicHasZanListActivity.this.startActivity(intent);
			}
		}
	};

}
