/*
 * Shows the pictures of one activity in a grid of mLieCount columns and opens a tapped picture in
 * EActivity. onCreateView reads the activity id, works out the row height and requests the "pic"
 * list from the server. onActivityCreated then builds the image loader and the adapter; the
 * adapter needs the row height, so it must run after onCreateView. ActivityGetPicListener parses
 * the reply with parseData and fills the grid. showAndFreeBitmap then keeps bitmaps only for rows
 * near the visible area, and it runs again on every scroll stop; onDetach releases them all.
 */
package com.lorsatec.textgram.huotuactivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.BitmapRecycle;
import com.lorsatec.textgram.data.Data;
import com.lorsatec.textgram.emotion.EActivity;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.userinfo.NewUserInfoPicAdapter;
import com.lorsatec.textgram.userinfo.UserInfoLinearLayout;
import com.lorsatec.textgram.userinfo.UserInfoPicInfoModel;
import com.lorsatec.textgram.utils.Constant;
import com.lorsatec.textgram.utils.Lorsatec;
import com.lorsatec.textgram.utils.ImageManager;
import com.lorsatec.textgram.view.XImageView;
import com.lorsatec.textgram.view.XScrollView;
import com.wcw.imgcache.ICallback;
import com.wcw.imgcache.ImageCache;
import com.wcw.imgcache.ImageCallback;
import com.wcw.imgcache.ImageFetcher;
import com.wcw.imgcache.ImageResizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class Name: ActivityMorePicFragment
 * 
 * @Description: 活动 查看更多 多图片显示
 * 
 */
public class ActivityMorePicFragment extends Fragment implements XScrollView.IXScrollViewListener{
	/**
	 * Loads images through mImageWorker, both the grid thumbnails (via ifNeedSetImage) and the
	 * full-size picture fetched when a cell is tapped.
	 */
	private ImageCallback mCallBack;
	private ImageResizer mImageWorker;
	private NewUserInfoPicAdapter mYfCartItemAdapter;
	public UserInfoLinearLayout mYfLinearLayout;
	protected DataLoader2 dataLoader = new DataLoader2();
	public XScrollView scrollView;
	protected ImageButton mHeaderLeft;
	protected ProgressDialog progressDialog = null;
	/**
	 * The default of 160 is replaced in initView by the Lorsatec.UI value and sent to the server
	 * as picWidth.
	 */
	protected int pictureWallPicWidth = 160;
	protected TextView nodataTxt;
	protected ProgressBar mPicProgressBar;
	/**
	 * Each cell is square, so this equals the column width computed in initListView; it is handed
	 * to the adapter so every row has the same height.
	 */
	protected int lineHeight;// 每行高度一样
	/**
	 * Number of columns; drives thumbnail size, column width and how many child columns the layout
	 * creates.
	 */
	protected int mLieCount = 2;

	private static final String Url = Constant.SERVER_HOST + "huotusns/square/activity";

	View rootView;
	private String activityId;
	/**
	 * tName is sent to EActivity as activityName; aName is instead filled from the reply's "title"
	 * by parseData.
	 */
	private String tName;
	private String aName;
	private TextView txtView;

	public ActivityMorePicFragment() {
	}

	/**
	 * The id and name are stored in fields for immediate use and also saved as arguments.
	 */
	public ActivityMorePicFragment(String aid, String name) {
		activityId = aid;
		tName = name;
		// Kept as arguments too, so the instance the FragmentManager re-creates knows its activity.
		Bundle args = new Bundle();
		args.putString("aid", aid);
		args.putString("tName", name);
		setArguments(args);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initImageWork();
		initAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fields are null only when the no-argument constructor was used, as on system
		// re-creation, so only then are the arguments read.
		if (activityId == null && getArguments() != null) {
			activityId = getArguments().getString("aid");
			tName = getArguments().getString("tName");
		}
		rootView = inflater.inflate(R.layout.activity_morepic_fragment, null);
		initListView();
		initView();
		// The request is asynchronous; its reply is handled by ActivityGetPicListener, normally
		// after onActivityCreated has built the adapter.
		getData();
		return rootView;
	}

	private void initImageWork() {
		ImageCache cache = Utils.getCache(getActivity());
		// Thumbnail size is the screen width split by column count, for example 1080 / 2 = 540 px;
		// the spacing argument is given the same value.
		int mImageThumbSize = getResources().getDisplayMetrics().widthPixels / mLieCount;
		int mImageThumbSpacing = mImageThumbSize;
		mImageWorker = new ImageFetcher(getActivity().getApplicationContext(), mImageThumbSpacing, mImageThumbSize);
		mImageWorker.setImageCache(cache);
		mCallBack = new ImageCallback(getActivity(), mImageWorker);
	}

	protected void initListView() {

		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		float dimension = getResources().getDimension(R.dimen.pictures_margin_left_right);
		// Subtracts a left and right margin for each column, then divides. For example, 1080 px
		// wide with a 15 px margin and 2 columns gives (1080 - 60) / 2 = 510.
		int columnWidth = (int) ((width - mLieCount * 2 * dimension) / mLieCount);
		int smallImageBitmapHeight = columnWidth;
		lineHeight = smallImageBitmapHeight;
	}

	private void initView() {
		mYfLinearLayout = (UserInfoLinearLayout) rootView.findViewById(R.id.newsLeftLayout);
		// Creates the column layouts that freeAllBitmap and showAndFreeBitmap iterate over.
		mYfLinearLayout.setChildLinearLayoutCount(mLieCount);

		scrollView = (XScrollView) rootView.findViewById(R.id.newsScrollview);
		txtView = (TextView) rootView.findViewById(R.id.titleTxt);
		scrollView.setIXScrollViewListener(this);
		// Pull-to-refresh is off, which matches the empty onPullRefresh below.
		scrollView.setEnablePullRefresh(false);
		mPicProgressBar = (ProgressBar) rootView.findViewById(R.id.progressbar_larger);
		nodataTxt = (TextView) rootView.findViewById(R.id.user_info_page_content_nodata);
		mHeaderLeft = (ImageButton) rootView.findViewById(R.id.header_left);
		pictureWallPicWidth = Lorsatec.UI.getPictureWallPicWidth(getActivity());
		progressDialog = new ProgressDialog(getActivity());
	}

	private void initAdapter() {
		mYfCartItemAdapter = new NewUserInfoPicAdapter(getActivity());
		// lineHeight was set by initListView during onCreateView, which precedes
		// onActivityCreated, so the value is already computed here.
		mYfCartItemAdapter.setLineHeight(lineHeight);
		mYfCartItemAdapter.setImageClickListener(imageClick);
	}

	View.OnClickListener imageClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This runs before the tag check, so it happens on every click, including on a view
			// without a model.
			ImageManager.WriteFileEx(Data.getImgPathFromData(), Data.getImgTempPathFromData());//底图
			UserInfoPicInfoModel model = (UserInfoPicInfoModel) v.getTag();
			if (model != null) {
				// Fetches the large picture URL; the dialog is shown in onPreExecute and dismissed
				// in onPostExecute.
				mCallBack.loadImage(model.getSrcPicUrl(), new ICallback() {

					@Override
					public void onPreExecute() {
						progressDialog.setMessage(getResources()
								.getString(R.string.activity_load_pic));
						progressDialog.show();
					}

					@Override
					public void onProgressUpdate(Integer... progress) {

					}

					@Override
					public void onPostExecute(Bitmap result) {
						if (result != null) {
							// The downloaded bitmap is saved to the temp path, and EActivity
							// receives that file path as photoUrl rather than the URL.
							ImageManager.writeFileEx(result,
									Data.getImgTempPathFromData());//下载底图
							
							Intent intent = new Intent();
							intent.putExtra("photoUrl", Data.getImgTempPathFromData());
							intent.putExtra("activityId", activityId);
							intent.putExtra("activityName", tName);
							intent.setClass(getActivity(), EActivity.class);
							ActivityMorePicFragment.this.startActivity(intent);
						} else {
							Toast.makeText(
									getActivity(),
									getResources().getString(
											R.string.activity_load_pic_fail),
									1000).show();
						}
						// Dismissed after both the success and the failure branch.
						progressDialog.dismiss();
					}

					@Override
					public void onCancelled() {
						progressDialog.onBackPressed();
					}
				});
			}

		}
	};

	@Override
	public void onDetach() {
		freeAllBitmap();
		super.onDetach();
	}

	protected void getData() {
		Map<String, String> params = new HashMap<String, String>();
		mPicProgressBar.setVisibility(View.VISIBLE);
		params.put("method", "pic");
		params.put("aid", activityId);
		params.put("picWidth", String.valueOf(pictureWallPicWidth));
		dataLoader.getData(Url, params, getActivity(), new ActivityGetPicListener());

	}

	class ActivityGetPicListener implements DataLoader.DataListener {

		@Override
		public void onFinish(String source) {
			// A reply that arrives after the user left the screen is dropped.
			if (getActivity() == null) {
				return;
			}

			// parseData also sets aName, so the title check below sees the value from this reply.
			List<UserInfoPicInfoModel> resultList = parseData(source);
			if (resultList.isEmpty() == false) {
				// An empty title hides the header instead of showing a formatted blank.
				if (TextUtils.isEmpty(aName))
					txtView.setVisibility(View.GONE);
				else
					txtView.setText(String
							.format(getResources().getString(
									R.string.activity_load_morepic_title),
									aName));

				mYfCartItemAdapter.refreshData(resultList);
				// Setting the adapter creates the cell views, which showAndFreeBitmap needs to
				// exist when it runs next.
				mYfLinearLayout.setAdapter(mYfCartItemAdapter);
				showAndFreeBitmap();
			} else {
				// parseData returns an empty list on malformed JSON too, so a bad reply also shows
				// the no-results text.
				nodataTxt.setText(getString(R.string.meiyoujieguo));
				nodataTxt.setVisibility(View.VISIBLE);
			}
			mPicProgressBar.setVisibility(View.GONE);
		}

		@Override
		public void onFail(String error) {
			// On failure only the spinner is hidden; no message is shown.
			mPicProgressBar.setVisibility(View.GONE);
		}

	}

	/**
	 * Expects {"title": ..., "picUrl": [{"smallUrl", "bigUrl"}, ...]}. Any exception stops parsing
	 * and returns the models added so far; a missing "title" therefore yields an empty list.
	 */
	public List<UserInfoPicInfoModel> parseData(String source) {
		List<UserInfoPicInfoModel> list = new ArrayList<UserInfoPicInfoModel>();
		try {
			JSONObject josnObj = new JSONObject(source);
			aName = josnObj.getString("title");
			JSONArray jsonArray = josnObj.getJSONArray("picUrl");
			int arrayLen = jsonArray.length();
			for (int index = 0; index < arrayLen; index++) {
				UserInfoPicInfoModel model = new UserInfoPicInfoModel();
				JSONObject result = jsonArray.getJSONObject(index);
				model.setFunnyPicUrl(result.getString("smallUrl"));
				model.setSrcPicUrl(result.getString("bigUrl"));
				list.add(model);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 释放所有资源
	 */
	private void freeAllBitmap() {
		// Assumes each column is a LinearLayout of RelativeLayout cells, each holding a
		// cart_item_image.
		int lieCount = mYfLinearLayout.getChildCount();
		if (lieCount > 0) {
			for (int j = 0; j < lieCount; j++) {
				View lie = mYfLinearLayout.getChildAt(j);// 列
				for (int i = 0; i < ((LinearLayout) lie).getChildCount(); i++) {
					XImageView imageView = (XImageView) ((RelativeLayout) (((LinearLayout) lie)
							.getChildAt(i))).findViewById(R.id.cart_item_image);
					imageView.setShown(false);
					BitmapRecycle.release(imageView);
				}
			}
		}

	}

	/**
	 * Finds the first row of column 0 that overlaps the scroll window, then keeps rows up-2 to
	 * up+4 loaded in every column and releases the rest. Since all rows share lineHeight, one row
	 * index fits every column. For example, up = 5 loads rows 3 to 9; if no row overlaps, up = -1
	 * and rows 0 to 3 load.
	 */
	private void showAndFreeBitmap() {
		int up = -1;
		int lieCount = mYfLinearLayout.getChildCount();
		if (lieCount > 0) {
			View v = mYfLinearLayout.getChildAt(0);

			int count = ((LinearLayout) v).getChildCount();
			Rect mrect = new Rect(0, scrollView.getScrollY(), scrollView
					.getWidth(), scrollView.getScrollY()
					+ scrollView.getHeight());
			for (int i = 0; i < count; i++) {
				View itemView = ((LinearLayout) v).getChildAt(i);
				Rect temp = new Rect(0, itemView.getTop(), itemView.getWidth(),
						itemView.getTop() + itemView.getHeight());
				if (temp.intersect(mrect) || temp.contains(mrect)) {
					up = i;
					break;
				}
			}
			for (int j = 0; j < lieCount; j++) {
				View lie = mYfLinearLayout.getChildAt(j);
				for (int i = 0; i < ((LinearLayout) lie).getChildCount(); i++) {
					View itemView = ((LinearLayout) lie).getChildAt(i);
					if ((up - 2 == i) || (up - 1 == i) || (up == i)
							|| (up + 1 == i) || (up + 2 == i)
							|| (up + 3 == i) || (up + 4 == i)) {
						XImageView imageView = (XImageView) ((RelativeLayout) itemView)
								.findViewById(R.id.cart_item_image);
						imageView.setShown(true);
						imageView.ifNeedSetImage(mCallBack);
					} else {
						XImageView imageView = (XImageView) ((RelativeLayout) itemView)
								.findViewById(R.id.cart_item_image);
						imageView.setShown(false);
						BitmapRecycle.release(imageView);
					}
				}
			}

		}
	}

	@Override
	public void onScrollStop() {
		// After each scroll stop, the rows kept in memory are recomputed for the new position.
		showAndFreeBitmap();
	}

	@Override
	public void onLoadMore() {
		
	}

	@Override
	public void onPullRefresh() {
		
	}

}
