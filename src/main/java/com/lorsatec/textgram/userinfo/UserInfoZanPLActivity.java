/*
 * Shows the pictures a user has liked as a two-column picture wall, loading them page by page from
 * the server and letting the user reload the list or tap through to a picture. onCreate sets up
 * the image fetcher and the views, then getData sends a request. The request's listener parses the
 * JSON and hands a result map to the handler, where updateData feeds the adapter and stores the
 * paging state. The loading progress bar doubles as the in-flight flag, since refresh and
 * load-more start a request only while it is GONE. Bitmaps are kept only for rows near the
 * viewport, and onStop releases them all.
 */
package com.lorsatec.textgram.userinfo;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorsatec.textgram.BaseActivity;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.BitmapRecycle;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.utils.Constant;
import com.lorsatec.textgram.utils.Lorsatec;
import com.lorsatec.textgram.view.XImageView;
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
 * 用户信息_我赞的祭品
 * 
 */
public class UserInfoZanPLActivity extends BaseActivity implements View.OnClickListener, XScrollView.IXScrollViewListener {

	/** 我赞的祭品列表URL */
	protected static final String USER_INFO_ZAN_PIC_LIST_URL = Constant.SERVER_HOST + "huotusns/sns/zanList";

	/** 图片列表 */
	protected static final String KEY_ZAN_LIST = "zanList";
	/**
	 * Keys used both to read the server's JSON and to build the result map passed to updateData;
	 * KEY_IS_REFRESH exists only in the map.
	 */
	protected static final String KEY_HAS_NEXT_PAGE = "hasNextPage";
	protected static final String KEY_PAGEID = "pageId";
	protected static final String KEY_IS_REFRESH = "isRefresh";
	protected static final String KEY_LASTID = "lastId";

	/**
	 * Message codes posted by the listener; an error only hides the loading bar, so the wall keeps
	 * whatever it showed before.
	 */
	private static final int MESSAGE_DATA_OK = 1;
	private static final int MESSAGE_DATA_ERROR = 2;

	protected DataLoader2 dataLoader = new DataLoader2();

	/** 分页ID */
	protected int pageId = 1;

	/** 上一页最大ID */
	protected int lastId;

	/** 是否有下一页 */
	protected boolean hasNextPage;

	/** 用户ID */
	protected String userId;

	/** 返回按钮 */
	protected ImageButton mHeaderLeft;

	/** 刷新按钮 */
	protected ImageButton mHeaderRight;

	/** 图片加载对象 */
	private ImageResizer mImageWorker;
	private ImageCallback mCallBack;

	protected ProgressBar mLoadingProgressBar;

	protected ProgressBar mProgressBar;

	/** 横向间隔 */
	protected int horizontalSpacing;

	/** 纵向间隔 */
	protected int lineSpacing;

	/**
	 * Side length in pixels of each square picture cell, computed by initListView and passed to
	 * the adapter in initViews.
	 */
	protected int lineHeight;

	// 图片墙图片的宽度
	protected int pictureWallPicWidth = 160;

	public XScrollView scrollView;
	private UserInfoZanPLAdapter mYfCartItemAdapter;
	public UserInfoLinearLayout mYfLinearLayout;

	/**
	 * Number of columns; it also divides the screen width for the image fetcher's target size and
	 * for lineHeight.
	 */
	protected int mLieCount = 2;// 显示的列数

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper; the
	 * listener posts through it so that updateData and progress-bar changes run on that thread.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MESSAGE_DATA_OK: {
				// The cast matches the map built in onFinish, which holds the page's models and
				// paging fields.
				updateData((HashMap<String, Object>) msg.obj);
				break;
			}
			case MESSAGE_DATA_ERROR:// 数据加载错误
				mLoadingProgressBar.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_zan_pic_activity);

		ImageCache cache = Utils.getCache(this);
		// Target decode size for fetched images is one column's share of the screen width, square;
		// e.g. 1080 px over 2 columns gives 540 x 540.
		int imageWidth = getResources().getDisplayMetrics().widthPixels / mLieCount;
		int imageHeight = imageWidth;
		mImageWorker = new ImageFetcher(UserInfoZanPLActivity.this, imageWidth, imageHeight);
		mImageWorker.setImageCache(cache);
		mCallBack = new ImageCallback(UserInfoZanPLActivity.this, mImageWorker);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			userId = bundle.getString("userId");
		}

		pictureWallPicWidth = Lorsatec.UI.getPictureWallPicWidth(this);

		// initListView must run before initViews, because initViews passes lineHeight to the
		// adapter; both must precede getData, which uses mLoadingProgressBar and
		// pictureWallPicWidth.
		initListView();
		initViews();

		// get zan pic list data
		getData(1, true);

		scrollView.setIXScrollViewListener(this);
		// Pull-to-refresh is turned off; reloading goes through the header's right button, and
		// further pages come through onLoadMore.
		scrollView.setEnablePullRefresh(false);
	}

	/**
	 * 初始化View
	 */
	private void initViews() {

		mYfLinearLayout = (UserInfoLinearLayout) findViewById(R.id.newsLeftLayout);
		mYfLinearLayout.setChildLinearLayoutCount(mLieCount);
		scrollView = (XScrollView) findViewById(R.id.newsScrollview);
		mLoadingProgressBar = (ProgressBar) findViewById(R.id.loadingProgressBar);
		mYfCartItemAdapter = new UserInfoZanPLAdapter(UserInfoZanPLActivity.this);
		mYfCartItemAdapter.setLineHeight(lineHeight);
		mHeaderLeft = (ImageButton) findViewById(R.id.header_left);
		mHeaderRight = (ImageButton) findViewById(R.id.header_right);
		mHeaderLeft.setOnClickListener(this);
		mHeaderRight.setOnClickListener(this);
	}

	/**
	 * 获取数据
	 * 
	 * @param pageId
	 * @param isRefresh
	 */
	protected void getData(int pageId, boolean isRefresh) {
		// Without a network only a toast is shown and the loading bar stays hidden, so refresh and
		// load-more remain possible.
		if (!Tools.os.networkDetect(getApplication())) {
			Toast.makeText(getApplicationContext(), getString(R.string.wangluoyichang), Toast.LENGTH_LONG).show();
		} else {
			mLoadingProgressBar.setVisibility(View.VISIBLE);
			Map<String, String> params = new HashMap<String, String>();
			params.put("method", "pic"); // item == picture
			params.put("pageId", String.valueOf(pageId));
			// The page size is fixed at 12, and pageId selects the page, starting at 1.
			params.put("pageSize", String.valueOf(12));
			params.put("picWidth", String.valueOf(pictureWallPicWidth));
			params.put("userId", userId);
			// The listener keeps isRefresh so updateData can tell a reload from a following page.
			dataLoader.getData(USER_INFO_ZAN_PIC_LIST_URL, params, UserInfoZanPLActivity.this,
					new userInfoZanPicListListener(isRefresh));
		}
	}

	/**
	 * 我赞的祭品列表接口监听器
	 * 
	 */
	class userInfoZanPicListListener implements DataLoader.DataListener {

		boolean isRefresh;

		public userInfoZanPicListListener(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}

		@Override
		public void onFinish(String source) {
			try {
				JSONObject jsonObject = new JSONObject(source);
				// Missing fields fall back to defaults: hasNextPage to false, pageId to 1 and
				// lastId to 0.
				boolean hasNextPage = jsonObject.optBoolean(KEY_HAS_NEXT_PAGE, false);
				int pageId = jsonObject.optInt(KEY_PAGEID,1);
				int lastId = jsonObject.optInt(KEY_LASTID);
				JSONArray zanListArray = jsonObject.optJSONArray(KEY_ZAN_LIST);
				// This is null when zanList is missing or empty; updateData then skips the
				// adapter.
				List<UserInfoZanPicInfoModel> zanPicList = UserInfoZanPicInfoModel.parseToListFromJSONArray(zanListArray);
				HashMap<String, Object> result = new HashMap<String, Object>();
				result.put(KEY_ZAN_LIST, zanPicList);
				result.put(KEY_HAS_NEXT_PAGE, hasNextPage);
				result.put(KEY_IS_REFRESH, isRefresh);
				result.put(KEY_PAGEID, pageId);
				result.put(KEY_LASTID, lastId);
				handler.sendMessage(handler.obtainMessage(MESSAGE_DATA_OK, result));
			} catch (JSONException e) {
				e.printStackTrace();
				// Malformed JSON is handled the same as a failed request.
				handler.sendMessage(handler.obtainMessage(MESSAGE_DATA_ERROR, ""));
			}
		}

		@Override
		public void onFail(String msg) {
			handler.sendMessage(handler.obtainMessage(MESSAGE_DATA_ERROR, ""));
		}

	}

	/**
	 * 更新界面列表
	 */
	protected void updateData(HashMap<String, Object> result) {
		if (result != null) {
			List<UserInfoZanPicInfoModel> models = (List<UserInfoZanPicInfoModel>) result.get(KEY_ZAN_LIST);
			Boolean isRefresh = (Boolean) result.get(KEY_IS_REFRESH);
			Boolean hasNextPage = (Boolean) result.get(KEY_HAS_NEXT_PAGE);
			int pageId = (Integer) result.get(KEY_PAGEID);
			int lastId = (Integer) result.get(KEY_LASTID);
			// An empty or missing page leaves the shown pictures untouched but still updates the
			// paging fields below, so an empty page with hasNextPage false stops further load-more
			// requests.
			if (models != null && models.size() > 0) {
				// refreshData replaces the adapter's items with this page only, and the layout is
				// then given the adapter again.
				mYfCartItemAdapter.refreshData(models);
				if(isRefresh){
					mYfLinearLayout.setAddViewOnce(true);
				}
				mYfLinearLayout.setAdapter(mYfCartItemAdapter);
				// Loads bitmaps for the rows near the viewport and releases the rest.
				showAndFreeBitmap();
			}
			// Stores the server's page id, which onLoadMore increments for the next request.
			this.pageId = pageId;
			this.hasNextPage = hasNextPage;
			this.lastId = lastId;
			// Hiding the bar allows refresh and load-more again.
			mLoadingProgressBar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the images near the viewport, because onStop released every bitmap.
		showAndFreeBitmap();
	}

	@Override
	protected void onStop() {
		super.onStop();
		freeAllBitmap();
	}

	@Override
	public void onClick(View v) {
		if (v == mHeaderLeft) {
			finish();
		} else if (v == mHeaderRight) {
			// Ignored while a request is in flight; otherwise it releases all bitmaps, empties the
			// layout and fetches page 1 again as a reload.
			if (mLoadingProgressBar.getVisibility() == View.GONE) {
				freeAllBitmap();
				mYfLinearLayout.clearData();
				getData(1, true);
			}
		}
	}

	private void freeAllBitmap() {
		// Walks every column and every item, expecting each column to be a LinearLayout of
		// RelativeLayout items that each hold a cart_item_image view.
		int lieCount = mYfLinearLayout.getChildCount();
		if (lieCount > 0) {
			View lie;
			for (int j = 0; j < lieCount; j++) {
				lie = mYfLinearLayout.getChildAt(j);
				for (int i = 0; i < ((LinearLayout) lie).getChildCount(); i++) {
					XImageView imageView;
					RelativeLayout itemView = (RelativeLayout) ((LinearLayout) lie).getChildAt(i);
					imageView = (XImageView) itemView.findViewById(R.id.cart_item_image);
					BitmapRecycle.release(imageView);
				}
			}
		}
	}

	private void showAndFreeBitmap() {
		int lieCount = mYfLinearLayout.getChildCount();
		if (lieCount > 0) {
			// Only the first column is scanned, to find the first row whose cell overlaps the
			// viewport rectangle built from the scroll offset and the view size.
			View leftLinearLayout = mYfLinearLayout.getChildAt(0);
			int pageCount = ((LinearLayout) leftLinearLayout).getChildCount();
			// n stays -1 when no row overlaps, which gives a window of rows 0 to 3 below.
			int n = -1;
			Rect rect;
			Rect mrect = new Rect(0, scrollView.getScrollY(), scrollView.getWidth(), scrollView.getScrollY()
					+ scrollView.getHeight());
			for (int i = 0; i < pageCount; i++) {
				View itemView = ((LinearLayout) leftLinearLayout).getChildAt(i);
				rect = new Rect(0, itemView.getTop(), itemView.getWidth(), itemView.getTop() + itemView.getHeight());
				if (rect.intersect(mrect) || rect.contains(mrect)) {
					n = i;
					break;
				}
			}
			View lie;
			for (int j = 0; j < lieCount; j++) {
				lie = mYfLinearLayout.getChildAt(j);
				for (int i = 0; i < ((LinearLayout) lie).getChildCount(); i++) {
					View itemView = ((LinearLayout) lie).getChildAt(i);
					// Rows n-2 through n+4 in every column keep or load their image and all other
					// rows are released; e.g. n = 5 keeps rows 3 to 9, seven per column.
					if (n - 2 == i || n - 1 == i || n == i || n + 1 == i || n + 2 == i || n + 3 == i || n + 4 == i) {
						XImageView imageView;
						imageView = (XImageView) ((RelativeLayout) itemView).findViewById(R.id.cart_item_image);
						imageView.setShown(true);
						imageView.ifNeedSetImage(mCallBack);
					} else {
						XImageView imageView;
						imageView = (XImageView) ((RelativeLayout) itemView).findViewById(R.id.cart_item_image);
						imageView.setShown(false);
						BitmapRecycle.release(imageView);
					}

				}
			}
		}
	}

	@Override
	public void onLoadMore() {
		if (mYfLinearLayout != null) {
			// Requests pageId + 1 only when the server reported another page and no request is in
			// flight; e.g. after page 3 it asks for page 4.
			if (hasNextPage && mLoadingProgressBar.getVisibility() == View.GONE) {
				int newPageId = pageId + 1;
				getData(newPageId, false);
			}

		}

	}

	@Override
	public void onScrollStop() {
		showAndFreeBitmap();
	}

	@Override
	public void onPullRefresh() {
	}

	/**
	 * 初始化ListView
	 */
	protected void initListView() {
		DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
		int width = mDisplayMetrics.widthPixels;
		/* 图片左右边距 */
		float marginLeftRight = getResources().getDimension(R.dimen.pictures_margin_left_right);
		// The cell side is the screen width minus a left and a right margin per column, divided
		// among the columns; e.g. 1080 px, a 10 px margin and 2 columns give (1080 - 40) / 2 =
		// 520.
		int w = (int) ((width - mLieCount * 2 * marginLeftRight) / mLieCount);
		int h = w;
		lineHeight = h;
	}
}
