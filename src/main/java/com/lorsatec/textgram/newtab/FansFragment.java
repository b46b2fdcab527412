/*
 * Shows the current user's fans as a paged list with pull-to-refresh and load-more. getData sends
 * the page number to the fans endpoint. userInfoFansListListener parses the JSON reply into a map
 * and posts it to handler, which hands it to updateData. A refresh asks for page 1 and replaces
 * the adapter's rows, while load-more asks for mPageId + 1 and appends. mPageId and hasNextPage
 * carry the paging state between requests, and a reply, a failure or a refused load ends in
 * onLoad, which stops the list's indicators.
 */
package com.lorsatec.textgram.newtab;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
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
 * The list calls onRefresh and onLoadMore through XListView.IXListViewListener once
 * setXListViewListener(this) has run in onCreateView.
 */
public class FansFragment extends Fragment implements XListView.IXListViewListener {

	protected DataLoader2 mDataLoader = new DataLoader2();

	/**
	 * Page of the last applied reply, starting at 1; updateData overwrites it with the reply's
	 * pageid, which defaults to 1 when the field is missing.
	 */
	protected int mPageId = 1;

	/**
	 * Keys of the map built in onFinish and read in updateData; both sides must use the same
	 * constants or the casts there fail.
	 */
	protected static final String KEY_IS_REFRESH = "isRefresh";
	protected static final String KEY_HAS_NEXT_PAGE = "hasNextPage";
	protected static final String KEY_PAGEID = "pageid";
	protected static final String KEY_LASTID = "lastId";
	protected static final String KEY_DATA = "data";

	/**
	 * Stays false until a reply says otherwise; it gates both the pull-load footer and onLoadMore.
	 */
	protected boolean hasNextPage = false;

	protected static final String USER_INFO_FOCUS_FANS_LIST_URL = Constant.SERVER_HOST
			+ "huotusns/sns/snsPeopel";
	protected XListView mXListView;
	protected ProgressBar mProgressBar;

	private TextView emptyTips;

	protected int mLastId;

	protected FansListAdapter mAdapter;

	protected String mListType;

	protected String mUserId;

	protected int lastId;

	/**
	 * Kept on the fragment rather than the view, so a recreated view can show the time of the last
	 * load again.
	 */
	private String mLastRefreshTime = "";

	private static final int MESSAGE_DATA_OK = 1;
	private static final int MESSAGE_DATA_ERROR = 2;

	/**
	 * Pull-load is switched only after updateData has stored the reply's hasNextPage. An error
	 * message only stops the indicators and leaves the rows as they were.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MESSAGE_DATA_OK:
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				updateData(map);

				if (hasNextPage) {
					mXListView.setPullLoadEnable(true);
				} else {
					mXListView.setPullLoadEnable(false);
				}

				break;
			case MESSAGE_DATA_ERROR:
				onLoad();
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter is built in onCreate, not onCreateView, so its rows outlive a destroyed
		// view; the getCount check below depends on that.
		mAdapter = new FansListAdapter(getActivity(), "fans");

		mUserId = String.valueOf(Utils.getUserId(getActivity()));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fans_list, container, false);
		mProgressBar = (ProgressBar) view
				.findViewById(R.id.friends_activity_progressBar1);
		emptyTips = (TextView) view.findViewById(R.id.no_data_text);
		mXListView = (XListView) view.findViewById(R.id.user_info_fans_list_lv);
		mXListView.setAdapter(mAdapter);
		mXListView.setPullRefreshEnable(true);
		// Restores the load-more state from an earlier reply when the view is rebuilt.
		if (hasNextPage) {
			mXListView.setPullLoadEnable(true);
		} else {
			mXListView.setPullLoadEnable(false);
		}

		mXListView.setXListViewListener(this);
		mAdapter.setOnListViewClickListener(onListViewClickListener);

		if (!TextUtils.isEmpty(mLastRefreshTime)) {
			mXListView.setRefreshTime(mLastRefreshTime);
		}
		// The cast requires the host to be MainTabActivity.
		int flag = ((MainTabActivity)getActivity()).toWhere;

		// Existing rows are reused only when there are some and toWhere is -1; otherwise page 1 is
		// fetched as a refresh and toWhere is reset to -1, so the next view rebuild can reuse the
		// rows.
		if(mAdapter.getCount() != 0 && flag == -1 ){
			onLoad();
		}else{
			getData(1, true);
			((MainTabActivity)getActivity()).toWhere = -1;
		}
		
		return view;
	}

	protected void getData(int pageId, boolean isRefresh) {

		// With no network a toast is shown and onLoad ends any pull gesture; no request is sent.
		if (!Tools.os.networkDetect(getActivity())) {
			Toast.makeText(getActivity(), getString(R.string.wangluoyichang),
					Toast.LENGTH_LONG).show();
			onLoad();
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("method", "fans");
			params.put("userId", mUserId);
			params.put("pageid", String.valueOf(pageId));
			// Page size is fixed at 30; only the page number varies between calls.
			params.put("pageSize", String.valueOf(30));
			mDataLoader.getData(USER_INFO_FOCUS_FANS_LIST_URL, params,
					getActivity(), new userInfoFansListListener(isRefresh));
		}

	}

	/**
	 * A null map changes nothing, and onLoad is not called for it.
	 */
	protected void updateData(HashMap<String, Object> result) {

		// The empty tip is hidden first and shown again only when a refresh brings no rows.
		emptyTips.setVisibility(View.GONE);
		if (result != null) {
			List<FocusFansUserInfoModel> list = (List<FocusFansUserInfoModel>) result
					.get(KEY_DATA);
			Boolean isRefresh = (Boolean) result.get(KEY_IS_REFRESH);
			Boolean hasNextPage = (Boolean) result.get(KEY_HAS_NEXT_PAGE);
			// Unboxing needs every key to be present; onFinish always puts all five.
			int pageId = (Integer) result.get(KEY_PAGEID);
			int lastId = (Integer) result.get(KEY_LASTID);

			if (list != null && list.size() > 0) {
				if (isRefresh) {

					// The first row's fansId is saved as "last_lastfansid". A missing or
					// non-numeric id saves 0 because the parse error is swallowed; for example
					// "123" saves 123 and "abc" saves 0.
					int lastfansid = 0;
					FocusFansUserInfoModel focusFansUserInfoModel = list.get(0);
					if (focusFansUserInfoModel != null) {
						String fansId = focusFansUserInfoModel.getFansId();
						try {
							lastfansid = Integer.parseInt(fansId);
						} catch (Exception e) {
						}
					}
					Config.getEditor(getActivity(), null)
							.putInt("last_lastfansid", lastfansid).commit();

					FragmentActivity activity = getActivity();
					if (activity != null && activity instanceof MainTabActivity) {
						((MainTabActivity) activity)
								.dismisNotifyByTag(getString(R.string.user));
					}

					mAdapter.refreshData(list);
				} else {
					mAdapter.addData(list);
				}
			} else {
				// An empty page clears the list only on a refresh; an empty load-more page keeps
				// the rows already shown.
				if (isRefresh) {
					this.emptyTips.setVisibility(View.VISIBLE);
					emptyTips.setText(R.string.fans_fragment_empty_tips);
					mAdapter.clean();
				}
			}
			// Paging state is stored even for an empty page, so an empty last page with
			// hasNextPage false turns load-more off.
			mPageId = pageId;
			this.hasNextPage = hasNextPage;
			mLastId = lastId;

			onLoad();

		}
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onLoadMore() {

		if (hasNextPage) {
			mProgressBar.setVisibility(View.VISIBLE);
			// For example, with mPageId 2 this asks for page 3, and because isRefresh is false the
			// rows are appended.
			int newPageId = mPageId + 1;
			getData(newPageId, false);
		} else {
			onLoad();
		}

	}

	/**
	 * Stops both indicators, whichever one is running, and stamps the current time as the list's
	 * refresh label.
	 */
	private void onLoad() {
		mXListView.stopLoadMore();
		mXListView.stopRefresh();
		mLastRefreshTime = DateFormat.format("MM/dd/yy h:mmaa",
				System.currentTimeMillis()).toString();
		mXListView.setRefreshTime(mLastRefreshTime);

		mProgressBar.setVisibility(View.GONE);
	}

	/**
	 * isRefresh is captured for each request, so every reply is applied as a refresh or an append
	 * according to the call that sent it.
	 */
	class userInfoFansListListener implements DataLoader.DataListener {

		boolean isRefresh;

		public userInfoFansListListener(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}

		@Override
		public void onFinish(String source) {

			try {
				JSONObject obj = new JSONObject(source);

				// Missing fields fall back to false for hasNextPage, 1 for pageid and 0 for
				// lastId.
				boolean HasNextPage = obj.optBoolean("hasNextPage", false);
				int pageid = obj.optInt("pageid", 1);
				int lastId = obj.optInt("lastId");
				List<FocusFansUserInfoModel> list = FocusFansUserInfoModel
						.parseToListFromJSONArray(obj.optJSONArray("data"));

				HashMap<String, Object> result = new HashMap<String, Object>();
				result.put(KEY_HAS_NEXT_PAGE, HasNextPage);
				result.put(KEY_IS_REFRESH, isRefresh);
				result.put(KEY_PAGEID, pageid);
				result.put(KEY_LASTID, lastId);
				result.put(KEY_DATA, list);

				handler.sendMessage(handler
						.obtainMessage(MESSAGE_DATA_OK, result));
			} catch (JSONException e) {
				// Malformed JSON is handled the same way as a failed request.
				e.printStackTrace();
				handler.sendMessage(handler
						.obtainMessage(MESSAGE_DATA_ERROR, ""));
			}

		}

		@Override
		public void onFail(String msg) {
			handler.sendMessage(handler.obtainMessage(MESSAGE_DATA_ERROR, ""));
		}

	}

	/**
	 * Shows the progress bar and reloads page 1; called from onRefresh and from
	 * FriendsHomeFragment.refresh.
	 */
	public void refresh() {
		mProgressBar.setVisibility(View.VISIBLE);
		getData(1, true);
	}

	View.OnClickListener onListViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Rows carry their model as the view tag. A row with no tag is ignored; otherwise the
			// user's profile opens with its userId.
			FocusFansUserInfoModel info = (FocusFansUserInfoModel) v.getTag();
			if (info != null) {
				Intent intent = new Intent(getActivity(),
						NewUserInfoPageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userId", info.getUserId());
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
				
			}

		}
	};
}
