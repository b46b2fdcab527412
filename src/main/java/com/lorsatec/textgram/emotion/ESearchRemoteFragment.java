/*
 * Searches pendants on the server by keyword and lays the results out in a three-column grid
 * inside a scrolling view, fetching further pages as the user scrolls. searchProps resets paging,
 * clears the grid and its bitmaps, and sends the first request; onLoadMore sends later pages. Both
 * go through request, and the shared listener parses the JSON reply into the adapter and grid.
 * pageNO, hasNextPage and isRefersh carry the paging state between these calls. After each result
 * and each scroll stop, only images in rows near the visible area are loaded; the rest are
 * released.
 */
package com.lorsatec.textgram.emotion;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.BitmapRecycle;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.data.Lang;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.pendant.beans.PendantInfo;
import com.lorsatec.textgram.pendant.beans.PendantManager;
import com.lorsatec.textgram.userinfo.UserInfoLinearLayout;
import com.lorsatec.textgram.utils.Constant;
import com.lorsatec.textgram.view.XImageView;
import com.lorsatec.textgram.view.XScrollView;
import com.wcw.imgcache.ImageCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ESearchRemoteFragment extends Fragment {
	private EPropSearchRemoteAdapter adapter;
	/**
	 * Number of grid columns; also used to compute the square cell size.
	 */
	private static final int mLieCount = 3;
	private DataLoader2 dataloader;
	private String mUrl = Constant.SERVER_HOST + "pendant?method=getPendant";
	private UserInfoLinearLayout mLinearLayout;
	private PendantManager mPendantManager;
	private XScrollView mScrollView;
	private ProgressBar mBottomProgressbar;
	private ProgressBar mProgressBar;
	private ImageCallback mcallBack;
	/**
	 * hasNextPage comes from the last reply and gates onLoadMore. isRefersh is true for a new
	 * search and false for a next-page request; it decides whether onFail rolls pageNO back.
	 */
	private boolean hasNextPage, isRefersh;
	private int pageNO = 1;
	private String keyWords;
	private TextView resultEmptyTips;

	/**
	 * Pixel height of one grid row, computed in initListView and handed to the adapter.
	 */
	private int lineHeight;

	/**
	 * Creates the loader, pendant manager and image callback, which the later view setup and the
	 * reply listener rely on.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentActivity activity = getActivity();

		dataloader = new DataLoader2();
		mPendantManager = PendantManager.getInstance(activity.getApplicationContext());
		mcallBack = new ImageCallback(activity, Utils.getImageResizer(activity));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		view = inflater.inflate(R.layout.fragment_esearch, container, false);

		mScrollView = (XScrollView) view.findViewById(R.id.login_talent_scrollview);
		// Only load-more is used; the pull-refresh callback below is empty.
		mScrollView.setEnablePullRefresh(false);
		mBottomProgressbar = (ProgressBar) view.findViewById(R.id.loadingProgressBar);
		mProgressBar = (ProgressBar) view.findViewById(R.id.comment_load);
		resultEmptyTips = (TextView) view.findViewById(R.id.empty_tips);

		mLinearLayout = (UserInfoLinearLayout) view.findViewById(R.id.ll);
		mLinearLayout.setChildLinearLayoutCount(mLieCount);

		mScrollView.setIXScrollViewListener(mIXScrollViewListener);
		adapter = new EPropSearchRemoteAdapter(getActivity());
		// 计算图片的行高
		// 需要去掉图片间隔
		initListView();
		// initListView must run first, otherwise lineHeight would still be zero here.
		adapter.setLineHeight(lineHeight);
		return view;
	}

	/**
	 * Cells are square: the screen width, minus a left and right margin for each column, is
	 * divided by three. For example, a 1080 px screen with a 10 px margin gives (1080 - 60) / 3 =
	 * 340 px wide and tall.
	 */
	protected void initListView() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int w_screen = dm.widthPixels;
		float dp2pixelRatio = getResources().getDimension(R.dimen.pictures_margin_left_right);
		// 总的图片间隙
		float totalPictureMarginLeftRight = 2 * mLieCount * dp2pixelRatio;
		int columnWidth = (int) ((w_screen - totalPictureMarginLeftRight) / mLieCount);
		int columnHeight = (int) (columnWidth);
		lineHeight = columnHeight;
	}

	/**
	 * Starts a new search for key from page 1; it needs onCreateView to have run, since loadData
	 * touches the views.
	 */
	public void searchProps(String key) {
		// 重置页码
		keyWords = key;
		pageNO = 1;
		hasNextPage = false;
		loadData();
	}

	private void loadData() {
		mProgressBar.setVisibility(View.VISIBLE);
		isRefersh = true;
		release();
		request();
	}

	/**
	 * Any exception from freeing bitmaps or clearing the grid is ignored.
	 */
	public void release() {
		try {
			freeAllBitmap();
			mLinearLayout.clearData();
		} catch (Exception e) {

		}
	}

	/**
	 * Asks for 30 items with picture size 160 on the current pageNO. The locale comes from the
	 * language spinner position stored in preferences, with 0 if it is unset.
	 */
	private void request() {
		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("pageSize", "30");
		mParams.put("picSize", "160");
		mParams.put("keyword", keyWords);
		mParams.put("origin", "origin");
		int position = Config.getSharedPreferences(getActivity().getApplicationContext(), Config.basicConfig).getInt(
				"Fragment.currentLang", 0);
		String code = Lang.getLangCodeBySpinnerPosition(getActivity().getApplicationContext(), position);
		mParams.put("locale", code);
		mParams.put("pageNo", String.valueOf(pageNO));
		dataloader.getData(mUrl, mParams, getActivity().getApplicationContext(), listener);
	}

	/**
	 * Handles replies to both first-page and next-page requests; both progress bars are hidden
	 * first either way.
	 */
	DataLoader.DataListener listener = new DataLoader.DataListener() {

		@Override
		public void onFinish(String source) {
			mProgressBar.setVisibility(View.GONE);
			mBottomProgressbar.setVisibility(View.GONE);
			try {
				JSONObject jsonObj = new JSONObject(source);
				JSONArray jsonArray = jsonObj.getJSONArray("results");
				// Read before the list is checked, so onLoadMore sees the server's flag even when
				// the page is empty.
				hasNextPage = jsonObj.getBoolean("hasNextPage");
				List<PendantInfo> pendant = mPendantManager.getPendantList(jsonArray);
				if (!pendant.isEmpty()) {
					if (isRefersh) {
						// setAddViewOnce(true) is applied only for a new search, before the
						// adapter is set on the grid.
						mLinearLayout.setAddViewOnce(true);
					}
					adapter.refreshData(pendant);
					mLinearLayout.setAdapter(adapter);
					resultEmptyTips.setVisibility(View.GONE);
					// Loads images for the rows near the current scroll position as soon as the
					// grid is filled.
					showAndFreeBitmap();
				} else {
					// An empty list shows the empty tip and leaves the grid unchanged.
					resultEmptyTips.setVisibility(View.VISIBLE);
				}

			} catch (Exception e) {
				// A reply that fails to parse is only logged; the progress bars are already
				// hidden.
				e.printStackTrace();
			}
		}

		@Override
		public void onFail(String msg) {
			mProgressBar.setVisibility(View.GONE);
			mBottomProgressbar.setVisibility(View.GONE);
			// A failed next-page request undoes the increment from onLoadMore, so the next scroll
			// asks for the same page again. A failed new search keeps pageNO at 1.
			if (!isRefersh) {
				pageNO--;
			}

		}
	};

	/**
	 * Walks every column and every item in it, releasing the bitmap of the cart_item_image view
	 * inside each item.
	 */
	private void freeAllBitmap() {
		int lieCount = mLinearLayout.getChildCount();
		if (lieCount > 0) {
			for (int j = 0; j < lieCount; j++) {
				LinearLayout leftLinearLayout = (LinearLayout) mLinearLayout.getChildAt(j);
				for (int i = 0; i < leftLinearLayout.getChildCount(); i++) {
					ViewGroup view = (ViewGroup) leftLinearLayout.getChildAt(i);
					int mChildViewCount = view.getChildCount();
					for (int k = 0; k < mChildViewCount; k++) {
						ViewGroup commodityinfo = (ViewGroup) view.findViewById(R.id.cart_item);
						XImageView commodity = (XImageView) commodityinfo.findViewById(R.id.cart_item_image);
						BitmapRecycle.release(commodity);
					}
				}

			}
		}
	}

	@Override
	public void onDetach() {
		// Frees bitmaps before the fragment leaves its activity.
		release();
		super.onDetach();
	}

	// ================滑动=====================
	private XScrollView.IXScrollViewListener mIXScrollViewListener = new XScrollView.IXScrollViewListener() {

		@Override
		public void onPullRefresh() {

		}

		@Override
		public void onLoadMore() {
			// The bottom progress bar also acts as an in-flight flag: while it is visible, further
			// load-more calls are ignored, so only one next-page request runs at a time.
			if (mLinearLayout != null && hasNextPage && mBottomProgressbar.getVisibility() == View.GONE) {
				pageNO++;
				mBottomProgressbar.setVisibility(View.VISIBLE);
				isRefersh = false;
				request();
			}
		}

		@Override
		public void onScrollStop() {
			showAndFreeBitmap();
		}
	};

	/**
	 * Finds n, the index of the first row in the first column whose bounds overlap the visible
	 * scroll window. In every column it then loads images for rows n-2 to n+4 and releases all the
	 * others. For example, if row 5 is the first visible row, rows 3 to 9 keep their images. If no
	 * row overlaps, n stays -1 and rows 0 to 3 are loaded.
	 */
	private void showAndFreeBitmap() {

		int lieCount = mLinearLayout.getChildCount();
		LinearLayout leftLinearLayout;
		int n=-1;
		if (lieCount > 0) {
			leftLinearLayout = (LinearLayout) mLinearLayout.getChildAt(0);
			int pageCount = leftLinearLayout.getChildCount();
			// Visible window in content coordinates: it runs from the scroll offset down one view
			// height.
			Rect mrect = new Rect(0, mScrollView.getScrollY(), mScrollView.getWidth(), mScrollView.getScrollY()
					+ mScrollView.getHeight());
			for (int i = 0; i < pageCount; i++) {
				View itemView = (View) leftLinearLayout.getChildAt(i);
				Rect temp = new Rect(0, itemView.getTop(), itemView.getWidth(), itemView.getTop()
						+ itemView.getHeight());
				if (temp.intersect(mrect) || temp.contains(mrect)) {
					n = i;
					break;
				}
			}
		} else {
			return;
		}

		for (int j = 0; j < lieCount; j++) {
			leftLinearLayout = (LinearLayout) mLinearLayout.getChildAt(j);
			int childCount = leftLinearLayout.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View itemView = (View) leftLinearLayout.getChildAt(i);
				if (n - 2 == i || n - 1 == i || n == i || n + 1 == i || n + 2 == i || n + 3 == i || n + 4 == i) {
					RelativeLayout rootView = (RelativeLayout) itemView;
					XImageView imageView = (XImageView) rootView.findViewById(R.id.cart_item_image);
					imageView.setShown(true);
					imageView.ifNeedSetImage(mcallBack);
				} else {
					RelativeLayout rootView = (RelativeLayout) itemView;
					XImageView imageView = (XImageView) rootView.findViewById(R.id.cart_item_image);
					imageView.setShown(false);
					BitmapRecycle.release(imageView);
				}
			}
		}
	}
}
