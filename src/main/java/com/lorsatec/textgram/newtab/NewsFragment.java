/*
 * Shows a paged news list in an XListView. The list is fed from the userNews endpoint and from a
 * local backup of the last first-page reply. getData sends each request with its own
 * NewsFragmentInfoListener. afterDataLoad parses the reply into a result map and posts it to
 * handler, where updateData replaces the list on a refresh or appends to it on a load-more.
 * pageId, hasNextPage and lastId carry paging state between requests, and isBackup marks a list
 * restored from the backup. The success, failure and no-network paths all end in onLoad, which
 * stops the list's spinners.
 */
package com.lorsatec.textgram.newtab;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import com.lorsatec.textgram.userinfo.NewUserInfoPageActivity;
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

public class NewsFragment extends Fragment implements XListView.IXListViewListener {
	/**
	 * Message codes that handler uses to tell a parsed reply apart from a failed or unparsable
	 * one.
	 */
	private static final int MESSAGE_DATA_OK = 1;
	private static final int MESSAGE_DATA_ERROR = 2;
	protected static final String KEY_HAS_NEXT_PAGE = "hasNextPage";
	protected static final String KEY_PAGEID = "pageid";
	protected static final String KEY_DATA = "data";
	protected static final String KEY_IS_REFRESH = "isRefresh";
	protected static final String KEY_LASTID = "lastId";
	/**
	 * The result-map key for the raw JSON reply, which is kept so a refresh can back it up
	 * unchanged.
	 */
	protected static final String SOURCE = "source";
	
	protected NewsListAdapter mNewsListAdapter;
	protected ProgressBar mProgressBar;
	protected XListView mXListView;
	protected DataLoader2 dataLoader = new DataLoader2();

	/**
	 * The page id last reported by the server; a load-more asks for pageId + 1.
	 */
	protected int pageId = 1;
	protected boolean hasNextPage = false;
	/**
	 * Sent as picWidth; the 160 default is used only until onCreateView replaces it with the
	 * device value.
	 */
	protected int pictureWallPicWidth = 160;
	
	private static final String NEWS_LIST_URL = Constant.SERVER_HOST + "huotusns/sns/userNews";
	
	/**
	 * A fragment field, so it outlives view recreation and is shown again by onCreateView.
	 */
	private String mLastRefreshTime = "";
	
	private TextView noDataText;
	
	protected int lineHeight;
	
	/**
	 * The server's lastId; it is sent only with load-more requests, never with a refresh.
	 */
	protected int lastId;
	
	/**
	 * True while the shown list came from the local backup. The first refresh result processed
	 * afterwards then skips clearing the unread count and resets the flag.
	 */
	protected boolean isBackup=false;

	/**
	 * Created with no Looper argument, so it binds to the thread that builds the fragment. Every
	 * list and view change in updateData and onLoad runs there.
	 */
	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_DATA_OK:
				@SuppressWarnings("unchecked")
				HashMap<String, Object> resultMap = (HashMap<String, Object>) msg.obj;
				updateData(resultMap);
				if (hasNextPage) {
					mXListView.setPullLoadEnable(true);
				} else {
					mXListView.setPullLoadEnable(false);
				}
				break;
			case MESSAGE_DATA_ERROR:
				// A failure leaves the list as it is and only stops the spinners and stamps the
				// time.
				onLoad();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter starts with a single TimelineItem1 before any news arrives. Tapping that
		// item opens the picture dialog in mOnItemClickListener.
		mNewsListAdapter = new NewsListAdapter(getActivity());
		mNewsListAdapter.setOnListViewClickListener(onListViewClickListener);
		List<UiModel> list = new ArrayList<UiModel>();
		list.add(new TimelineItem1());
		mNewsListAdapter.refreshData(list);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.news_list, container, false);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		mXListView = (XListView) view.findViewById(R.id.listView);
		noDataText = (TextView) view.findViewById(R.id.no_data_text);
		mXListView.setAdapter(mNewsListAdapter);
		
		mXListView.setPullRefreshEnable(true);
		if (hasNextPage) {
			mXListView.setPullLoadEnable(true);
		} else {
			mXListView.setPullLoadEnable(false);
		}
		
		mXListView.setXListViewListener(this);
		mXListView.setOnItemClickListener(mOnItemClickListener);

		pictureWallPicWidth = Lorsatec.UI.getPictureWallPicWidth(getActivity().getApplicationContext());
		
		initListView();
		// initListView must run first, because it is what sets lineHeight.
		mNewsListAdapter.setLineHeight(lineHeight);
		
		if(!TextUtils.isEmpty(mLastRefreshTime)) {
			mXListView.setRefreshTime(mLastRefreshTime);
		}
		// The host is cast to MainTabActivity. When its flag is set, the backup is skipped and the
		// server is asked straight away.
		if(((MainTabActivity)getActivity()).isGotoMessageCenterEffective){
			refreshData();
		}
		else{
			// Otherwise the last backed-up reply is shown at once, and the server is called only
			// if no backup exists.
			String data = NewsModel.recoverPendantDB(getActivity());
			if(!TextUtils.isEmpty(data)){
				onLoad();
				afterDataLoad(data, true);
				// This runs before handler processes the posted message, so updateData sees
				// isBackup true and leaves the unread count alone.
				isBackup=true;
			}
			else{
				refreshData();
			}
		}
		
		return view;
	}

	protected void initListView() {
		/**
		 * 计算后台返回图片要显示的尺寸
		 */
		DisplayMetrics metric = getResources().getDisplayMetrics();
		int screenWidth = metric.widthPixels; // 屏幕宽度（像素）
		float pictureWidthMargin = getResources().getDimension(R.dimen.pictures_margin_left_right);
		// Worked example: a 1080 px screen with a 10 px margin gives 1080 - 60 = 1020, and 1020 /
		// 3 = 340 px per picture, which becomes lineHeight.
		float picturesWidth = screenWidth - 6.0f * pictureWidthMargin;
		int perfectWidth = (int) (picturesWidth / 3.0f); // 图片的宽度
		int perfectHeight = perfectWidth; // 图片的高度
		lineHeight = perfectHeight;
	}

	/**
	 * aPageId is 1 for a refresh and pageId + 1 for a load-more. isRefresh decides whether lastId
	 * is sent and travels with the listener, so the reply is later replaced or appended
	 * accordingly.
	 */
	protected void getData(int aPageId, boolean isRefresh) {
		if(Tools.os.networkDetect(getActivity().getApplication())) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("pageId", String.valueOf(aPageId));
			params.put("pageSize", String.valueOf(30));
			params.put("picWidth", String.valueOf(pictureWallPicWidth));
			if (!isRefresh) {
				params.put("lastId", String.valueOf(lastId));
			}
			dataLoader.getData(NEWS_LIST_URL, params, getActivity().getApplicationContext(), new NewsFragmentInfoListener(isRefresh));
		}
		else {
			onLoad();
			// Without a network no request is made, and the spinners stop at once.
			Toast.makeText(getActivity().getApplicationContext(), getActivity().getString(R.string.wangluoyichang), Toast.LENGTH_LONG).show();
			return;
		}
	}

	protected void updateData(HashMap<String, Object> resultMap) {
		noDataText.setVisibility(View.GONE);
		if (resultMap != null) {
			@SuppressWarnings("unchecked")
			List<NewsModel> newsModels = (List<NewsModel>) resultMap.get(KEY_DATA);
			Boolean isRefresh = (Boolean) resultMap.get(KEY_IS_REFRESH);
			Boolean hasNextPage = (Boolean) resultMap.get(KEY_HAS_NEXT_PAGE);
			// Made final so the backup thread below can save the exact reply text.
			final String s = resultMap.get(SOURCE).toString();
			int pageId = (Integer) resultMap.get(KEY_PAGEID);
			int lastId = (Integer) resultMap.get(KEY_LASTID);
			
			// A non-empty result replaces the list on a refresh and is appended on a load-more. An
			// empty load-more changes no rows.
			if (newsModels != null && newsModels.size() > 0) {
				//更新数据，清除小红点
				if (isRefresh) {
					//刷新的是从本地备份的则不执行清除小红点
					if(isBackup){
						isBackup = false;
					}
					else{
						//后台也需要，从消息列表得到的数据，清除小红点
						Config.getEditor(getActivity(), null).putInt("new_ownNewsNum", 0).commit();
						//移除消息列表右边的有小红点的图片
						dismissUiNotice();
					}
					//备份离线数据
					Thread thread = new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								// The old backup is deleted before the new one is saved, so only
								// the latest refresh reply is kept. This runs off the UI thread,
								// and its errors are only logged.
								NewsModel.deleteBackUp(getActivity());
								NewsModel.backPendant(getActivity(), s);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					thread.start();

					mNewsListAdapter.refreshData(newsModels);
					//如果是更新，更新完后所需定位到第一个item
					mXListView.setSelection(0);
				} else {
					mNewsListAdapter.addData(newsModels);
				}
			} else {//没数据的情况判断是否更新
				// An empty refresh is still backed up, so the empty state is restored next time,
				// and the no-data text is shown.
				if (isRefresh) {
					//刷新的是从本地备份的则不执行清除小红点
					if(isBackup){
						isBackup = false;
					}
					else{
						//清除小红点
						Config.getEditor(getActivity(), null).putInt("new_ownNewsNum", 0).commit();
						//移除消息列表右边的有小红点的图片
						dismissUiNotice();
					}
					//备份离线数据
					Thread thread = new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								NewsModel.deleteBackUp(getActivity());
								NewsModel.backPendant(getActivity(), s);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					thread.start();
					mNewsListAdapter.noDataRefresh();
					noDataText.setVisibility(View.VISIBLE);
					noDataText.setText(getString(R.string.xiaoxi_no_data_text));
				}
			}
			// Paging state is committed even when no rows came back, so hasNextPage can turn
			// load-more off.
			this.pageId = pageId;
			this.hasNextPage = hasNextPage;
			this.lastId = lastId;
			onLoad();
		}
	}
	
	/**
	 * Hides the news notice on the host. If the tab at index 1 holds a NewsHomeFragment, it also
	 * calls its dismisRight.
	 */
	private void dismissUiNotice(){
		FragmentActivity activity = getActivity();
		if(activity instanceof MainTabActivity) {
			MainTabActivity mainTab = ((MainTabActivity)activity);
			((MainTabActivity)activity).dissmissNewsNotify();
			Fragment fragment = mainTab.getTabFragmentByTag(mainTab.getTagByIndex(1));
			if(fragment instanceof NewsHomeFragment) {
				((NewsHomeFragment)fragment).dismisRight();
			}
		}
	}

	/**
	 * Each request gets its own listener, so a late reply keeps the refresh or load-more kind it
	 * was sent with.
	 */
	class NewsFragmentInfoListener implements DataLoader.DataListener {
		boolean isRefresh;
		public NewsFragmentInfoListener(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}
		@Override
		public void onFinish(String s) {
			afterDataLoad(s, this.isRefresh);
		}

		@Override
		public void onFail(String errorInfo) {
			FragmentActivity activity = getActivity();
			if (activity != null) {
				Toast.makeText(activity,
						activity.getResources().getString(R.string.timeline_network_fail),
						Toast.LENGTH_LONG).show();
			}
			// The error goes through handler, so onLoad runs on the handler's thread, not the
			// loader's.
			handler.sendMessage(handler.obtainMessage(MESSAGE_DATA_ERROR, ""));
		}
	}

	/**
	 * Pull-to-refresh, unlike refreshData, does not show the progress bar, since the list header
	 * already shows progress.
	 */
	@Override
	public void onRefresh() {
		getData(1, true);
		//从后台获取的数据，改变状态
		isBackup=false;
	}

	@Override
	public void onLoadMore() {
		// For example, with pageId 2 and a next page the request asks for page 3. Without a next
		// page the footer spinner just stops.
		if (hasNextPage) {
			mProgressBar.setVisibility(View.VISIBLE);
			int nextPageId = pageId + 1;
			getData(nextPageId, false);
		} else {
			onLoad();
		}
	}

	private void onLoad() {
		mXListView.stopLoadMore();
		mXListView.stopRefresh();
		// The stamp uses the pattern month/day/two-digit year followed by the hour, minutes and
		// AM/PM.
		mLastRefreshTime = DateFormat.format("MM/dd/yy h:mmaa", System.currentTimeMillis()).toString();
		mXListView.setRefreshTime(mLastRefreshTime);
		mProgressBar.setVisibility(View.GONE);
	}
	
	/**
	 * 刷新数据，包括显示进度条和获取数据
	 */
	public void refreshData() {
		mProgressBar.setVisibility(View.VISIBLE);//刷新需要显示进度条
		getData(1, true);
		//从后台获取的数据，改变状态
		isBackup=false;
	}
	/**
	 * This is shared by network replies and the local backup. Missing fields default to
	 * hasNextPage false, pageid 1 and lastId 0. A parse failure posts the error message instead.
	 */
	private void afterDataLoad(String s, boolean isRefresh) {
		try {
			JSONObject jsonObject = new JSONObject(s);
			// 获取新闻的hasNextPage
			boolean hasNextPage = jsonObject.optBoolean("hasNextPage", false);
			// 获取新闻的pageid
			int pageId = jsonObject.optInt("pageid", 1);
			// 获取新闻的lastId
			int lastId = jsonObject.optInt("lastId");
			// 将得到的数据解析成数据模型
			List<NewsModel> newsModels = NewsModel.parseToListFromJSONArray(jsonObject.optJSONArray("data"));

			HashMap<String, Object> resultMap = new HashMap<String, Object>();
			resultMap.put(KEY_HAS_NEXT_PAGE, hasNextPage);
			resultMap.put(KEY_IS_REFRESH, isRefresh);
			resultMap.put(KEY_PAGEID, pageId);
			resultMap.put(KEY_LASTID, lastId);
			resultMap.put(KEY_DATA, newsModels);
			resultMap.put(SOURCE, s);
				
			handler.sendMessage(handler.obtainMessage(MESSAGE_DATA_OK, resultMap));

		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendMessage(handler.obtainMessage(MESSAGE_DATA_ERROR, ""));
		}
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			UiModel uiModel = (UiModel) arg0.getItemAtPosition(arg2);
			// Only the seeded TimelineItem1 row reacts to a tap, by opening GetPicDialogFragment
			// with slide animations.
			if (uiModel instanceof TimelineItem1) {
				GetPicDialogFragment dialogMarkFragment = new GetPicDialogFragment();
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				dialogMarkFragment.show(ft,"dialog");
			}

		}
	};

	View.OnClickListener onListViewClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			NewsModel info = (NewsModel)view.getTag();
			// Only entries of type "4" open the user page, with their userId passed as the
			// "userId" extra.
			if(info!=null&&info.getType().equals("4")){
				Intent intent = new Intent(getActivity(), NewUserInfoPageActivity.class);
				Bundle result = new Bundle();
				result.putString("userId", info.getUserId());
				intent.putExtras(result);
				getActivity().startActivity(intent);
			}
		}
	};
}
