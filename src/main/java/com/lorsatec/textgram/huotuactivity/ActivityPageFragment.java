/*
 * Square's activity list: it fetches activity items, puts one view per item into a LinearLayout
 * inside a pull-to-refresh XScrollView, and keeps bitmaps loaded only near the visible area. The
 * adapter lives from onCreate, so when the view is re-created, onCreateView rebuilds the rows from
 * the stored items instead of reloading. A reply is parsed with Gson and posted to handler, which
 * calls updateData. updateData refills the rows, saves the highest activity id and clears the
 * new-activity counter. A pull refresh calls refresh, which requests the list again.
 */
package com.lorsatec.textgram.huotuactivity;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.BitmapRecycle;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.newtab.MainTabActivity;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.square.ActivityItemModel;
import com.lorsatec.textgram.square.ActivityPageAdapter;
import com.lorsatec.textgram.utils.Constant;
import com.lorsatec.textgram.utils.Lorsatec;
import com.lorsatec.textgram.view.XImageView;
import com.lorsatec.textgram.view.XListViewHeader;
import com.lorsatec.textgram.view.XScrollView;
import com.wcw.imgcache.ImageCache;
import com.wcw.imgcache.ImageCallback;
import com.wcw.imgcache.ImageFetcher;
import com.wcw.imgcache.ImageResizer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class Name: ActivityPageFragment
 * 
 * @Description: 微博广场 活动
 * 
 */
public class ActivityPageFragment extends Fragment implements XScrollView.IXScrollViewListener {
	/**
	 * Shown when a reply has no activities; refresh hides it again.
	 */
	private TextView emptyTips;
	private ImageCallback mCallback;
	private ImageResizer mImageWorker;

	/**
	 * Created in onCreate, so its items outlive onDestroyView and are reused by the next
	 * onCreateView.
	 */
	private ActivityPageAdapter mActivityPageAdapter;

	private LinearLayout mLinearLayout;
	private XListViewHeader mHeaderView;
	public XScrollView scrollView;
	/**
	 * Its visibility also tells refresh whether a load is shown as running.
	 */
	private View mRefreshProgressBar;
	protected int pictureWallPicWidth = 160;
	protected DataLoader2 mDataLoader = new DataLoader2();

	private static final String url = Constant.SERVER_HOST + "huotusns/square/activity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initImageWork();
		mActivityPageAdapter = new ActivityPageAdapter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.actvitity_page_fragment, container, false);
		mRefreshProgressBar = view.findViewById(R.id.comment_load);
		emptyTips = (TextView) view.findViewById(R.id.empty_tips);
		mLinearLayout = (LinearLayout) view.findViewById(R.id.ll);
		mHeaderView = (XListViewHeader) view.findViewById(R.id.headerView);
		mHeaderView.findViewById(R.id.xlistview_header_time_ll).setVisibility(View.GONE);
		scrollView = (XScrollView) view.findViewById(R.id.scrollview_activity);
		scrollView.setHeaderView(mHeaderView);
		scrollView.setEnablePullRefresh(true);
		scrollView.setIXScrollViewListener(this);
		final FragmentActivity activity = getActivity();
		pictureWallPicWidth = Lorsatec.UI.getPictureWallPicWidth(activity
				.getApplicationContext());
		// On first creation the adapter is empty, so data is requested. When the view comes back
		// after onDestroyView, rows are rebuilt from stored items with no request.
		if (mActivityPageAdapter.getCount() == 0) {
			getData();
		} else {
			for (int i = 0; i < mActivityPageAdapter.getCount(); i++) {
				mLinearLayout.addView(mActivityPageAdapter.getView(i, null,
						null));
			}
			showAndFreeBitmap();
		}
		return view;
	}

	private void initImageWork() {
		ImageCache cache = Utils.getCache(getActivity());
		// Thumbnails are half the screen width, for example 540 px on a 1080 px screen.
		int mImageThumbSize = getResources().getDisplayMetrics().widthPixels/2;
		int mImageThumbSpacing = mImageThumbSize;
		mImageWorker = new ImageFetcher(getActivity().getApplicationContext(),
				mImageThumbSpacing, mImageThumbSize);
		mImageWorker.setImageCache(cache);
		mCallback = new ImageCallback(getActivity(), mImageWorker);
	}

	public void getData() {
		mRefreshProgressBar.setVisibility(View.VISIBLE);
		Map<String, String> params = new HashMap<String, String>();
		// The key is lowercase "picwidth" here, and method is sent empty.
		params.put("picwidth", String.valueOf(pictureWallPicWidth));
		params.put("method", "");
		mDataLoader.getData(url, params, getActivity(),
				new DataLoader.DataListener() {

					@Override
					public void onFinish(String source) {
						Gson gson = new Gson();
						TempModel tempModel = null;
						try {
							// On a parse failure tempModel stays null, and a null list is still
							// posted, so updateData runs and stops the refresh.
							tempModel = gson.fromJson(source, TempModel.class);
						} catch (JsonParseException e) {
							tempModel = null;
						}
						HashMap<String, Object> result=new HashMap<String, Object>();
						result.put("list", tempModel != null ? tempModel.data : null);
						handler.sendMessage(handler.obtainMessage(MESSAGE_DATA_OK, result));
					}

					@Override
					public void onFail(String error) {
						mRefreshProgressBar.setVisibility(View.GONE);
						scrollView.stopRefresh();
					}
				});
	}

	/**
	 * Gson fills data by field name from the reply's "data" array.
	 */
	class TempModel {
		List<ActivityItemModel> data = null;
	}

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_DATA_OK:
				HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
				updateData(result);
				break;
			case MESSAGE_DATA_ERROR:
				break;
			default:
				break;
			}
		}
	};

	/**
	 * If the fragment is detached it returns at once, leaving the refresh state and spinner as
	 * they are.
	 */
	protected void updateData(HashMap<String, Object> result) {

		final FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		if (result != null) {
			@SuppressWarnings("unchecked")
			List<ActivityItemModel> list = (List<ActivityItemModel>) result
					.get("list");
			if (list != null && list.size() > 0) {
				mActivityPageAdapter.refreshData(list);

				// Keeps the largest id. For example, ids 12, 15, 9 store 15 as
				// last_newActivityNum.
				int last_newActivityId = list.get(0).id;
				for (int i = 1; i < list.size(); i++) {
					if (last_newActivityId < list.get(i).id) {
						last_newActivityId = list.get(i).id;
					}
				}

				Config.getEditor(activity, Config.basicConfig)
						.putInt("last_newActivityNum", last_newActivityId)
						.commit();

				// Old rows have their bitmaps released before removal so the images are not held
				// after the views are dropped.
				if (mLinearLayout.getChildCount() > 0) {
					freeAllBitmap();
					mLinearLayout.removeAllViews();
				}
				for (int i = 0; i < mActivityPageAdapter.getCount(); i++) {
					mLinearLayout.addView(mActivityPageAdapter.getView(i, null,
							null));
				}

				showAndFreeBitmap();

			} else {
				// The existing rows are left in place when the list is null or empty.
				emptyTips.setText(getString(R.string.activity_meiyou_huodong));
				emptyTips.setVisibility(View.VISIBLE);
			}
		}

		int newActivityNum = Config.getSharedPreferences(activity, null)
				.getInt("new_newActivityNum", 0);
		// Any positive pending count is reset to 0, and the activity notification in
		// MainTabActivity is dismissed.
		if (newActivityNum > 0) {// 有新活动
			Config.getEditor(activity, Config.basicConfig)
					.putInt("new_newActivityNum", 0).commit();
			if (activity instanceof MainTabActivity) {
				((MainTabActivity) activity)
						.dismisNotifyByTag(getString(R.string.activity_huodong));
			}
		}

		// Runs for every non-detached reply, including an empty or null one, so the pull header
		// always closes.
		scrollView.stopRefresh();
		mRefreshProgressBar.setVisibility(View.GONE);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the row bitmaps when the view goes away, while the adapter keeps its items.
		freeAllBitmap();
	}

	/**
	 * Works like the grid version but on a single column. Rows up-2 to up+4 of the first
	 * overlapping row load both images; every other row releases them. For example, up = 0 loads
	 * rows 0 to 4.
	 */
	private void showAndFreeBitmap() {
		int up = -1;
		int count = mLinearLayout.getChildCount();
		Rect mRect = new Rect(0, scrollView.getScrollY(),
				scrollView.getWidth(), scrollView.getScrollY()
						+ scrollView.getHeight());
		for (int i = 0; i < count; i++) {
			View itemView = mLinearLayout.getChildAt(i);
			Rect temp = new Rect(0, itemView.getTop(), itemView.getWidth(),
					itemView.getTop() + itemView.getHeight());
			if (temp.intersect(mRect) || temp.contains(mRect)) {
				up = i;
				break;
			}
		}

		for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
			View itemView = mLinearLayout.getChildAt(i);
			if ((up - 2 == i) || (up - 1 == i) || (up == i) || (up + 1 == i)
					|| (up + 2 == i) || (up + 3 == i) || (up + 4 == i)) {
				LinearLayout rootView = (LinearLayout) itemView;
				XImageView activityIngImage = (XImageView) rootView
						.findViewById(R.id.activity_ing_image);
				XImageView activityDoneImageView = (XImageView) rootView
						.findViewById(R.id.activity_done_image);
				activityIngImage.setShown(true);
				activityDoneImageView.setShown(true);
				activityIngImage.ifNeedSetImage(mCallback);
				activityDoneImageView.ifNeedSetImage(mCallback);
			} else {
				LinearLayout rootView = (LinearLayout) itemView;
				XImageView activityIngImage = (XImageView) rootView
						.findViewById(R.id.activity_ing_image);
				XImageView activityDoneImageView = (XImageView) rootView
						.findViewById(R.id.activity_done_image);
				activityIngImage.setShown(false);
				activityDoneImageView.setShown(false);
				BitmapRecycle.release(activityIngImage);
				BitmapRecycle.release(activityDoneImageView);
			}

		}

	}

	/**
	 * 释放所有资源
	 */
	private void freeAllBitmap() {
		// Every row is expected to be a LinearLayout holding both the ongoing and the finished
		// image views.
		for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
			View itemView = mLinearLayout.getChildAt(i);
			LinearLayout rootView = (LinearLayout) itemView;
			XImageView activityIngImage = (XImageView) rootView
					.findViewById(R.id.activity_ing_image);
			XImageView activityDoneImageView = (XImageView) rootView
					.findViewById(R.id.activity_done_image);
			activityIngImage.setShown(false);
			activityDoneImageView.setShown(false);
			BitmapRecycle.release(activityIngImage);
			BitmapRecycle.release(activityDoneImageView);
		}
	}

	private static final int MESSAGE_DATA_OK = 1;
	private static final int MESSAGE_DATA_ERROR = 2;

	@Override
	public void onScrollStop() {
		showAndFreeBitmap();
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onPullRefresh() {
		// Pull-to-refresh simply reloads the whole list.
		refresh();
	}

	public void refresh() {
		// The empty text is hidden only when no load is showing; getData then shows the spinner.
		if (mRefreshProgressBar != null
				&& mRefreshProgressBar.getVisibility() == View.GONE) {
			if (emptyTips != null) {
				emptyTips.setVisibility(View.GONE);
			}
		}
		getData();
	}

}
