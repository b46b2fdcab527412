/*
 * Shows a paged list of the users the current user follows, with pull-to-refresh and load-more
 * through XListView. getData requests a page of 30 items, and userInfoFansListListener parses the
 * JSON into a result map posted to the handler. The handler runs updateData, which replaces or
 * appends adapter rows, or shows empty tips and a find-friends button when the first page is
 * empty. It then sets load-more from hasNextPage. onLoad ends every request path by stopping the
 * indicators and recording the refresh time.
 */
package com.lorsatec.textgram.friends.focused;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.newtab.MainTabActivity;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.userinfo.FansListAdapter;
import com.lorsatec.textgram.userinfo.FocusFansUserInfoModel;
import com.lorsatec.textgram.userinfo.NewUserInfoPageActivity;
import com.lorsatec.textgram.utils.Constant;
import com.lorsatec.textgram.view.XListView;
import com.wcw.utlis.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注的好友列表
 */
public class FocusedFriendsFragment extends Fragment implements XListView.IXListViewListener {

	/**
	 * Keys of the result map that carries a parsed reply from the listener to updateData through a
	 * handler message.
	 */
	protected static final String KEY_DATA = "data";

	protected static final String KEY_IS_REFRESH = "isRefresh";

	protected static final String KEY_HAS_NEXT_PAGE = "hasNextPage";

	protected static final String KEY_PAGEID = "pageid";
	protected static final String KEY_LASTID = "lastId";

	private static final int MESSAGE_DATA_OK = 1;

	private static final int MESSAGE_DATA_ERROR = 2;

	/**
	 * List endpoint, requested with method=focus plus the user id and the page fields.
	 */
	protected static final String USER_INFO_FOCUS_FANS_LIST_URL = Constant.SERVER_HOST
			+ "huotusns/sns/snsPeopel";

	/**
	 * Built in "focus" mode; its rows are expected to carry a FocusFansUserInfoModel as their view
	 * tag.
	 */
	protected FansListAdapter mAdapter;

	protected DataLoader2 mDataLoader = new DataLoader2();

	protected ProgressBar mProgressBar;

	/**
	 * Page number last reported by the server; onLoadMore asks for the next one.
	 */
	protected int mPageId = 1;

	protected String mListType;

	protected String mUserId;

	protected boolean hasNextPage = false;

	protected int mLastId;

	protected int lastId;
	
	private Button CheckItNowBtn;
	private TextView emptyTips;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new FansListAdapter(getActivity(), "focus");
		// The current user's id, turned into a string for the request parameters.
		mUserId = String.valueOf(Utils.getUserId(getActivity()));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fans_list, container, false);
		mProgressBar = (ProgressBar) view
				.findViewById(R.id.friends_activity_progressBar1);

		emptyTips = (TextView) view
				.findViewById(R.id.no_data_text);
		// This button appears only with the empty tips and leads to the find-friends page, but
		// only when the host is MainTabActivity.
		CheckItNowBtn = (Button) view.findViewById(R.id.chakankeneng);
		CheckItNowBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Activity activity = getActivity();
				if (activity instanceof MainTabActivity) {
					((MainTabActivity) activity).gotoFriendsHomeZhaohaoyou();
				}
			}
		});

		mXListView = (XListView) view.findViewById(R.id.user_info_fans_list_lv);
		mXListView.setAdapter(mAdapter);
		mXListView.setPullRefreshEnable(true);
		// hasNextPage outlives the view, so a recreated view restores its load-more state from it.
		if(hasNextPage){
			mXListView.setPullLoadEnable(true);
		}else{
			mXListView.setPullLoadEnable(false);
		}
		mXListView.setXListViewListener(this);

		mAdapter.setOnListViewClickListener(onListViewClickListener);

		if (!TextUtils.isEmpty(mLastRefreshTime)) {
			mXListView.setRefreshTime(mLastRefreshTime);
		}
		// Page 1 is fetched only when the adapter is empty; when rows survive a view recreation,
		// onLoad just resets the indicators.
		if (mAdapter.getCount() == 0) {
			getData(1, true);
		} else {
			onLoad();
		}
		return view;
	}

	protected XListView mXListView;

	View.OnClickListener onListViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Rows without a tag are ignored; tagged rows open that user's info page.
			FocusFansUserInfoModel item = (FocusFansUserInfoModel) v.getTag();
			if (item != null) {
				Intent intent = new Intent(getActivity(),
						NewUserInfoPageActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("userId", item.getUserId());
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}
		}
	};

	/**
	 * 加载数据
	 */
	protected void getData(int pageId, boolean isRefresh) {
		// Without network, a toast is shown, the indicators are stopped and no request is sent.
		if (!Tools.os.networkDetect(getActivity())) {
			Toast.makeText(getActivity(),
					getString(R.string.wangluoyichang), Toast.LENGTH_LONG)
					.show();
			onLoad();
		} else {
			// Page size is fixed at 30; pageId is 1 for a refresh and mPageId + 1 for load-more.
			Map<String, String> params = new HashMap<String, String>();
			params.put("method", "focus");
			params.put("userId", mUserId);
			params.put("pageid", String.valueOf(pageId));
			params.put("pageSize", String.valueOf(30));
			mDataLoader
					.getData(USER_INFO_FOCUS_FANS_LIST_URL, params, getActivity(),
							new userInfoFansListListener(isRefresh));
		}
	}

	/**
	 * Runs on the handler; hiding the empty UI first lets a non-empty reply clear an earlier empty
	 * state.
	 */
	protected void updateData(HashMap<String, Object> result) {
		emptyTips.setVisibility(View.GONE);
		CheckItNowBtn.setVisibility(View.GONE);
		if (result != null) {
			List<FocusFansUserInfoModel> list = (List<FocusFansUserInfoModel>) result
					.get(KEY_DATA);
			Boolean isRefresh = (Boolean) result.get(KEY_IS_REFRESH);
			Boolean hasNextPage = (Boolean) result.get(KEY_HAS_NEXT_PAGE);
			// These unboxings rely on the listener always putting all five keys into the map.
			int pageId = (Integer) result.get(KEY_PAGEID);
			int lastId = (Integer) result.get(KEY_LASTID);
			if (list != null && list.size() > 0) {
				if (isRefresh) {
					mAdapter.refreshData(list);
				} else {
					mAdapter.addData(list);
				}
			} else {
				// An empty first page shows the tips and clears the adapter, while an empty
				// load-more page leaves the rows as they are.
				if (isRefresh) {
					// Resetting to "" before the appends stops repeated empty refreshes from
					// piling up text.
					emptyTips.setText("");
					emptyTips.setVisibility(View.VISIBLE);
					CheckItNowBtn.setVisibility(View.VISIBLE);
					emptyTips.append(emptyTips.getContext().getString(
							R.string.focus_friends_fragment_empty_tips1)
							+ "\n");
					String tips = emptyTips.getContext().getString(
							R.string.focus_friends_fragment_empty_tips2);
					emptyTips.append(tips);
					emptyTips.append(emptyTips.getContext().getString(
							R.string.focus_friends_fragment_empty_tips3));
					mAdapter.clean();
				}

			}
			// The page number comes from the server's reply, which defaults to 1 when missing, not
			// from the page that was asked for.
			mPageId = pageId;

			this.hasNextPage = hasNextPage;
			mLastId = lastId;

			onLoad();
		}
	}

	/**
	 * Each request gets its own listener carrying isRefresh, so its reply knows whether to replace
	 * or append.
	 */
	class userInfoFansListListener implements DataLoader.DataListener {
		boolean isRefresh;

		public userInfoFansListListener(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}

		@Override
		public void onFinish(String source) {
			try {

				JSONObject json = new JSONObject(source);

				// Missing fields fall back to no next page, page 1 and lastId 0.
				boolean hasNextPagee = json.optBoolean("hasNextPage", false);
				int pageId = json.optInt("pageid", 1);
				int lastId = json.optInt("lastId");
				List<FocusFansUserInfoModel> list = FocusFansUserInfoModel
						.parseToListFromJSONArray(json.optJSONArray("data"));
				HashMap<String, Object> result = new HashMap<String, Object>();
				result.put(KEY_HAS_NEXT_PAGE, hasNextPagee);
				result.put(KEY_IS_REFRESH, isRefresh);
				result.put(KEY_PAGEID, pageId);
				result.put(KEY_LASTID, lastId);
				result.put(KEY_DATA, list);
				handler.sendMessage(handler.obtainMessage(MESSAGE_DATA_OK,
						result));
			} catch (JSONException e) {
				// A reply that is not valid JSON becomes an error message, which only stops the
				// indicators.
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(MESSAGE_DATA_ERROR,
						""));
			}
		}

		@Override
		public void onFail(String msg) {
			handler.sendMessage(handler.obtainMessage(MESSAGE_DATA_ERROR, ""));
		}

	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment; network
	 * callbacks post here so list updates run on that thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_DATA_OK:
				updateData((HashMap<String, Object>) msg.obj);
				// Reads the field that updateData just set; if the result was null, the previous
				// value stays.
				if (hasNextPage){
					mXListView.setPullLoadEnable(true);
				}else{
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

	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onLoadMore() {
		// Loads more only while the server reported another page, so after page 2 it asks for page
		// 3; otherwise it just stops the indicators.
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
		// Stamps the current time as month/day/two-digit year and 12-hour time with an AM/PM
		// marker, on failures as well as successes.
		mLastRefreshTime = DateFormat.format(
				"MM/dd/yy h:mmaa", System.currentTimeMillis()).toString();
		mXListView.setRefreshTime(mLastRefreshTime);
		mProgressBar.setVisibility(View.GONE);
	}

	/**
	 * 上次下拉刷新时间
	 */
	private String mLastRefreshTime = "";

	/**
	 * Shows the progress bar and reloads page 1, replacing all rows.
	 */
	public void refresh() {
		mProgressBar.setVisibility(View.VISIBLE);
		getData(1, true);
	}

}
