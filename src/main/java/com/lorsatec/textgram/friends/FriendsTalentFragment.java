/*
 * Shows pages of recommended users inside a pull-to-refresh scroll view, building every row with
 * FriendsTalentAdapter and loading its images through a shared image fetcher. getData sends the
 * page request, and the listener parses the reply and hands it through the handler to updateData.
 * updateData swaps the adapter's data, rebuilds the rows and records the page number and next-page
 * flag. The refreshing spinner's visibility is the busy flag checked by onPullRefresh and refresh.
 * Bitmaps of old rows are released whenever rows are rebuilt and when the view is destroyed.
 */
package com.lorsatec.textgram.friends;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.BitmapRecycle;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.utils.Constant;
import com.lorsatec.textgram.utils.Lorsatec;
import com.lorsatec.textgram.view.XImageView;
import com.lorsatec.textgram.view.XListViewHeader;
import com.lorsatec.textgram.view.XScrollView;
import com.wcw.imgcache.ImageCache;
import com.wcw.imgcache.ImageCallback;
import com.wcw.imgcache.ImageFetcher;
import com.wcw.imgcache.ImageResizer;
import com.wcw.utlis.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 新版 好友界面 取得创意界面 取得创意是推荐用户 的主逻辑类
 */
public class FriendsTalentFragment extends Fragment implements XScrollView.IXScrollViewListener{
	protected static final String TALENT_URL = Constant.SERVER_HOST + "huotusns/sns/recommendUser";

	/**
	 * Created in onCreate and kept when the view is destroyed, so its rows can be rebuilt without
	 * a new request.
	 */
	protected FriendsTalentAdapter mFriendsTalentAdapter;
	protected int horizontalSpacing;
	protected DataLoader2 mDataLoader = new DataLoader2();
	private LinearLayout mLinearLayout;
	private ProgressBar mRefreshProgressBar;
	/**
	 * Page number from the last applied response; a pull asks for the page after it.
	 */
	protected int mPageId = 1;
	protected int lineHeight;
	/**
	 * Cleared when a response reports no next page, which also disables pull-to-refresh.
	 */
	protected boolean hasNextPage = true;
	/**
	 * Requested picture width; starts at 160 and is replaced in onCreateView before the first
	 * request is sent.
	 */
	protected int pictureWallPicWidth = 160;
	protected static final String KEY_DATA = "data";
	protected static final String KEY_HAS_NEXT_PAGE = "hasNextPage";
	protected static final String KEY_PAGEID = "pageid";
	private XListViewHeader mHeaderView;
	private XScrollView mScrollView;

	/**
	 * 数据加载成功
	 */
	private static final int MESSAGE_DATA_OK = 1;
	/**
	 * 数据加载失败
	 */
	private static final int MESSAGE_DATA_ERROR = 2;
	
	
	/**
	 * 图片缓存
	 */
	private ImageCallback mCallBack;
	private ImageResizer mImageWorker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFriendsTalentAdapter = new FriendsTalentAdapter(getActivity());
		initImageWork();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.friends_talent_fragment, container, false);
		// Must run before the adapter setters below, because the adapter applies lineHeight and
		// horizontalSpacing only when it inflates rows.
		initListView();
		mScrollView = (XScrollView) rootView.findViewById(R.id.newsScrollview);
		mHeaderView = (XListViewHeader) rootView.findViewById(R.id.headerView);
		mHeaderView.findViewById(R.id.xlistview_header_time_ll).setVisibility(View.GONE);
		
		mRefreshProgressBar = (ProgressBar) rootView.findViewById(R.id.refreshing_progressbar);
		mLinearLayout = (LinearLayout) rootView.findViewById(R.id.friends_talent_ll);
		if (hasNextPage)
		{
			mScrollView.setEnablePullRefresh(true);
		} 
		else 
		{
			mScrollView.setEnablePullRefresh(false);
		}
		mScrollView.setHeaderView(mHeaderView);
		mScrollView.setIXScrollViewListener(this);
		

		mFriendsTalentAdapter.setLineHeight(lineHeight);
		mFriendsTalentAdapter.setHorizontalSpacing(horizontalSpacing);
		pictureWallPicWidth = Lorsatec.UI.getPictureWallPicWidth(getActivity().getApplicationContext());
		// A fresh adapter triggers a load of page 1; an adapter that survived a destroyed view
		// rebuilds its rows from memory and reloads their images.
		if (mFriendsTalentAdapter.getCount() == 0)
		{
			getData(1, true);
		}
		else
		{
			for (int i=0; i<mFriendsTalentAdapter.getCount(); i++)
			{
				// getView(i, null, null) inflates a new row each time, and rows go straight into
				// the LinearLayout inside the scroll view rather than into a list view.
				mLinearLayout.addView(mFriendsTalentAdapter.getView(i, null, null));
			}
			showAndFreeBitmap();
		}
		return rootView;
	}
	/**
	 * 初始化布局内的一些参数。 
	 */
	protected void initListView() {

		// 计算imageview所应取得的宽
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		float interval = getResources().getDimension(R.dimen.pictures_margin_left_right);
		int lineHeihgt;
		// Three pictures share the width left after six gaps: a 720 px screen with a 10 px
		// interval gives (720 - 60) / 3 = 220 px per side.
		lineHeight = lineHeihgt = (int)((screenWidth - 6 * interval) / 3);
		horizontalSpacing = (int)interval;
	}
	
	/**
	 * 
	 * 初始化图片加载器 和回调类
	 */
	private void initImageWork(){
		ImageCache cache = Utils.getCache(getActivity());
		
		// Images are fetched at half the screen width in both directions, e.g. 360 x 360 on a 720
		// px screen, and kept in the cache from Utils.getCache.
		int imageSize = getResources().getDisplayMetrics().widthPixels/2;
		mImageWorker = new ImageFetcher(getActivity().getApplicationContext(), imageSize, imageSize);
		mImageWorker.setImageCache(cache);
		
		mCallBack = new ImageCallback(getActivity(), mImageWorker);
	}
	
	
	/**
	 * 取得好友信息列表
	*/
	protected void getData(int pageId, boolean firstPage) {
		// 如果没有网络，则提示网络异常
		if (!Tools.os.networkDetect(getActivity().getApplication())) {
			// Without a network a toast is shown and the pull header is stopped. The spinner stays
			// hidden, so later refreshes are not blocked.
			Toast.makeText(getActivity().getApplicationContext(),
					getString(R.string.wangluoyichang), Toast.LENGTH_LONG)
					.show();
			mScrollView.stopRefresh();
		}else {
			// The visible spinner doubles as a busy flag: onPullRefresh and refresh start a
			// request only while it is GONE.
			mRefreshProgressBar.setVisibility(View.VISIBLE);
			Map<String, String> params = new HashMap<String, String>();
			params.put("pageId", String.valueOf(pageId));
			params.put("pageSize", String.valueOf(10));
			// picPageSize 3 matches the three picture slots in each row; pageSize asks for 10
			// users per page.
			params.put("picPageSize", String.valueOf(3));
			params.put("picWidth", String.valueOf(pictureWallPicWidth));
			params.put("picPageId", String.valueOf(1));
			params.put("origin", "\u597d\u53cb\u8fbe\u4eba\u63a8\u8350");
			mDataLoader.getData(TALENT_URL, params, getActivity()
					.getApplicationContext(), new userInfoFansListListener());
		}
	}

	/**
	 * 更新界面数据
	 */
	protected void updateData(HashMap<String, Object> result) {

		if (result != null) {
			// parseToListFromJSONArray returns null for an empty array, hence the null check; an
			// empty or null list keeps the current rows on screen, but the page number and
			// next-page flag are still applied.
			List<FriendsTalentModel> list = (List<FriendsTalentModel>) result
					.get(KEY_DATA);
			Boolean hasNextPage = (Boolean) result.get(KEY_HAS_NEXT_PAGE);
			int pageId = (Integer) result.get(KEY_PAGEID);

			if (list != null && list.size() > 0) {
				// The adapter is updated first, then the old rows have their bitmaps released and
				// are removed, and then every row is rebuilt and asked to load its images.
				mFriendsTalentAdapter.refreshData(list);
				if (mLinearLayout.getChildCount() > 0) 
				{
					freeAllBitmap();
					mLinearLayout.removeAllViews();
				}

				for (int i = 0; i < mFriendsTalentAdapter.getCount(); i++) {
					mLinearLayout.addView(mFriendsTalentAdapter.getView(i,
							null, null));
				}
				showAndFreeBitmap();
			}

			mPageId = pageId;
			this.hasNextPage = hasNextPage;
			if (!this.hasNextPage) {
				mScrollView.setEnablePullRefresh(false);
			} else {
				mScrollView.setEnablePullRefresh(true);
			}
		}
		// Also runs for a null result, so the pull header and spinner are reset whenever a success
		// message arrives.
		mScrollView.stopRefresh();
		mRefreshProgressBar.setVisibility(View.GONE);
	}

	/**
	 * Built with no looper argument, so it runs on the thread that created the fragment; the
	 * response listener posts parsed results here so updateData touches views on that thread.
	 * Error messages carry nothing and are ignored.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_DATA_OK:
				updateData((HashMap<String, Object>) msg.obj);
				break;

			case MESSAGE_DATA_ERROR:
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onScrollStop() 
	{
		
	}

	@Override
	public void onLoadMore() 
	{
		
	}

	@Override
	public void onPullRefresh() 
	{
		// A pull is ignored while a request is in flight or when no next page exists; otherwise it
		// asks for mPageId + 1, e.g. page 2 after page 1, and updateData replaces the rows shown.
		if (mRefreshProgressBar.getVisibility() == View.GONE && hasNextPage)
		{
			int page = mPageId+1;
			getData(page, true);
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		freeAllBitmap();
	}
	
	/**
	 * 显示图片
	 */
	private void showAndFreeBitmap(){
		
		// Each child is treated as a RelativeLayout row from the adapter; marking its four image
		// views shown lets ifNeedSetImage load them through mCallBack.
		for (int i = 0; i<mLinearLayout.getChildCount(); i++) {
			View itemView = mLinearLayout.getChildAt(i);
			RelativeLayout rootView = (RelativeLayout)itemView;
			XImageView headerview = (XImageView) rootView.findViewById(R.id.people_header_image);
			
			XImageView ImageView1 = (XImageView) rootView.findViewById(R.id.talent_item_imageview1);
			XImageView ImageView2 = (XImageView) rootView.findViewById(R.id.talent_item_imageview2);
			XImageView ImageView3 = (XImageView) rootView.findViewById(R.id.talent_item_imageview3);

			headerview.setShown(true);
			ImageView1.setShown(true);
			ImageView2.setShown(true);
			ImageView3.setShown(true);
			headerview.ifNeedSetImage(mCallBack);
			ImageView1.ifNeedSetImage(mCallBack);
			ImageView2.ifNeedSetImage(mCallBack);
			ImageView3.ifNeedSetImage(mCallBack);
		}
	}
	
	/**
	 * 清除所有图片
	 */
	private void freeAllBitmap(){
		// Each row's four image views are marked hidden and their bitmaps released; updateData and
		// onDestroyView call this before rows are discarded.
		for (int i = 0; i<mLinearLayout.getChildCount(); i++) {
			View itemView = mLinearLayout.getChildAt(i);
			RelativeLayout rootView = (RelativeLayout)itemView;
			XImageView headerview = (XImageView) rootView.findViewById(R.id.people_header_image);
			
			XImageView ImageView1 = (XImageView) rootView.findViewById(R.id.talent_item_imageview1);
			XImageView ImageView2 = (XImageView) rootView.findViewById(R.id.talent_item_imageview2);
			XImageView ImageView3 = (XImageView) rootView.findViewById(R.id.talent_item_imageview3);

			headerview.setShown(false);
			ImageView1.setShown(false);
			ImageView2.setShown(false);
			ImageView3.setShown(false);
			
			BitmapRecycle.release(headerview);
			BitmapRecycle.release(ImageView1);
			BitmapRecycle.release(ImageView2);
			BitmapRecycle.release(ImageView3);
		}
	}
	
	public void refresh() {
		// Reloads page 1 unless a request is already running.
		if (mRefreshProgressBar.getVisibility() == View.GONE ) {
			getData(1, true);
		}
		
	}
	
	class userInfoFansListListener implements DataLoader.DataListener {

		@Override
		public void onFinish(String source) {
			try {
				JSONObject object = new JSONObject(source);
				// A missing hasNextPage reads as false and a missing pageid as 1, so a reply
				// without them stops further pulls.
				boolean hasNextPage = object.optBoolean("hasNextPage", false);
				int pageId = object.optInt("pageid", 1);
				JSONArray jsonArray = object.optJSONArray("data");
				List<FriendsTalentModel> list = FriendsTalentModel.parseToListFromJSONArray(jsonArray);

				HashMap<String, Object> result = new HashMap<String, Object>();
				result.put(KEY_HAS_NEXT_PAGE, hasNextPage);
				result.put(KEY_PAGEID, pageId);
				result.put(KEY_DATA, list);
				handler.sendMessage(handler.obtainMessage(MESSAGE_DATA_OK,
						result));
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed reply only hides the spinner; the handler ignores the error message
				// it sends.
				mRefreshProgressBar.setVisibility(View.GONE);
				handler.sendMessage(handler.obtainMessage(MESSAGE_DATA_ERROR,
						""));
			}
		}

		@Override
		public void onFail(String msg) {
			mScrollView.stopRefresh();
			mRefreshProgressBar.setVisibility(View.GONE);
			handler.sendMessage(handler
					.obtainMessage(MESSAGE_DATA_ERROR, ""));

		}
	}
}
