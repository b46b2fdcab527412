/*
 * Shows recommended users once, right after login. onCreate sizes the image fetcher and the
 * thumbnail cells, builds the header, then requests one page from the recommend endpoint. The
 * network listener parses the JSON reply into LoginTalentModel items and posts them to the
 * handler. The handler passes them to LoginTalentAdapter, and each row it builds is added straight
 * into a LinearLayout inside a scroll view. Image loading for those rows is then started, and
 * onDestroy releases the same rows' bitmaps. Tapping the header's right text opens MainTabActivity
 * with this activity's extras and finishes this screen.
 */
package com.lorsatec.textgram;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatec.textgram.data.BitmapRecycle;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.newtab.MainTabActivity;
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

/** 类名称：LoginTalentActivity
 * 类描述：登录后推荐用户的显示界面
 **/
public class LoginTalentActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Message codes that the network listener posts to the handler below.
	 */
	private final static int MESSAGE_DATA_OK = 0x01;

	private final static  int MESSAGE_DATA_ERROR = 0x02;

	/**
	 * Key under which the parsed user list sits in the HashMap sent as the message's obj.
	 */
	protected static final String KEY_DATA = "data";

	protected static final String TALENT_URL = Constant.SERVER_HOST +"huotusns/sns/recommendUser";

	/**
	 * 数据请求加载器
	 */
	protected DataLoader2 mDataLoader = new DataLoader2();

	/**
	 * Sent as both pageId and picPageId, so the user page and the picture page always match.
	 */
	protected int mPageId = 1;

	/**
	 * Default width; initView replaces it with the Lorsatec.UI value before getData sends it as
	 * picWidth.
	 */
	protected int pictureWallPicWidth = 160;

	/**
	 * Side of each square thumbnail, computed in initListView and copied into the adapter by
	 * initView.
	 */
	protected int lineHeight;

	protected int horizontalSpacing;

	protected LoginTalentAdapter mLoginTalentAdapter;

	private TextView mHeaderRightTextView;

	private TextView mMiddleTextView;

	private ImageResizer mImageWorker;

	private ImageCallback mCallBack;

	private XScrollView mScrollView;

	private ProgressBar mRefreshProgressBar;

	private LinearLayout mLinearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Order matters: initListView must run before initView, which hands lineHeight and
		// horizontalSpacing to the adapter, and initView must run before getData, which uses the
		// progress bar and pictureWallPicWidth.
		setContentView(R.layout.layout_tanlent_activity);
		initImageWork();
		initListView();
		initView();
		getData();
	}

	private void initImageWork()
	{
		ImageCache cache = Utils.getCache(this);
		// Square fetch target of half the screen width, for example 720 px wide gives 360 x 360.
		int width = (int) (getResources().getDisplayMetrics().widthPixels / 2);
		int height = width;
		mImageWorker = new ImageFetcher(getApplicationContext(), width, height);
		mImageWorker.setImageCache(cache);
		// Callback passed to each XImageView in showAndFreeBitmap once its rows exist.
		mCallBack = new ImageCallback(this, mImageWorker);
	}

	private void initView()
	{
		mScrollView = (XScrollView) findViewById (R.id.login_talent_scrollview);
		// Only one page is ever requested here, so pull-to-refresh is switched off.
		mScrollView.setEnablePullRefresh(false);
		mRefreshProgressBar = (ProgressBar) findViewById(R.id.refreshing_progressbar);
		mLoginTalentAdapter = new LoginTalentAdapter(this);
		mLoginTalentAdapter.setLineHeight(lineHeight);
		mLoginTalentAdapter.setHorizontalSpacing(horizontalSpacing);
		mMiddleTextView = (TextView) findViewById(R.id.header_middle_txt);
		mHeaderRightTextView = (TextView) findViewById(R.id.header_right_txt);
		mLinearLayout = (LinearLayout) findViewById(R.id.ll);
		mMiddleTextView.setText(getString(R.string.talent_header_middle_txt));
		mHeaderRightTextView.setOnClickListener(this);
		pictureWallPicWidth = Lorsatec.UI.getPictureWallPicWidth(getApplicationContext());
	}

	protected void initListView()
	{
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		float horizontalPadding = getResources().getDimension(com.lorsatec.textgram.R.dimen.pictures_margin_left_right);
		// Padding is counted twice for each of the three columns; for example a 720 px screen with
		// 10 px padding gives (720 - 60) / 3 = 220 px per thumbnail.
		int lineHeight = (int) ((screenWidth - 2 * horizontalPadding * 3) / 3);
		this.lineHeight = lineHeight;
		this.horizontalSpacing = (int) horizontalPadding;
	}
	@Override
	public void onClick(View v)
	{
		if(v == mHeaderRightTextView)
		{
			Intent intent = new Intent();
			// Copies the extras this activity was started with into the intent for
			// MainTabActivity.
			intent.putExtras(getIntent());
			intent.setClass(this, MainTabActivity.class);
			// If MainTabActivity is already in the task, the activities above it are cleared
			// rather than a second copy being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}
	protected void getData()
	{
		// With no network only a toast is shown; the spinner stays hidden and nothing retries
		// later.
		boolean isNetwork = Tools.os.networkDetect(getApplication());
		if(!isNetwork)
		{
			Toast.makeText(getApplicationContext(), getString(R.string.wangluoyichang),Toast.LENGTH_LONG).show();
		}
		else
		{
			mRefreshProgressBar.setVisibility(View.VISIBLE);
			Map<String, String> params = new HashMap<String,String>();
			params.put("pageId", String.valueOf(mPageId));
			// Ten users per page and three pictures each, matching the adapter's three image
			// slots.
			params.put("pageSize", String.valueOf(10));
			params.put("picPageSize", String.valueOf(3));
			params.put("picWidth", String.valueOf(pictureWallPicWidth));
			params.put("picPageId", String.valueOf(mPageId));
			params.put("origin","\u6ce8\u518c\u63a8\u8350");
			mDataLoader.getData(TALENT_URL, params, getApplicationContext(), new userInfoFansListListener());
		}
	}
	/**
	 * Runs on the handler's thread. A null map or an empty list leaves the rows untouched, but the
	 * spinner is hidden in every case.
	 */
	protected void updateData( HashMap<String, Object> extra)
	{
		if (extra != null)
		{
			List<LoginTalentModel> result = ((List<LoginTalentModel>) extra.get(KEY_DATA));
			if(result != null && result.size() > 0)
			{
				mLoginTalentAdapter.refreshData(result);
				// Calls getView with a null convertView, so every row is freshly inflated and
				// appended after any children already in the layout.
				for(int i = 0; i<mLoginTalentAdapter.getCount();i++)
				{
					mLinearLayout.addView(mLoginTalentAdapter.getView(i, null, null));
				}
				// Rows must be attached before this call, since it walks the layout's children.
				showAndFreeBitmap();
			}
		}
		mRefreshProgressBar.setVisibility(View.GONE);
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases bitmaps of the rows still held in mLinearLayout after the base teardown.
		freeAllBitmap();
	}

	private void showAndFreeBitmap()
	{
		for(int i = 0; i<mLinearLayout.getChildCount(); i++)
		{
			View view = mLinearLayout.getChildAt(i);
			// Each child is cast to RelativeLayout, so the talent_activity_item root must be one,
			// or this throws ClassCastException.
			RelativeLayout rl = (RelativeLayout) view;
			XImageView headerview = (XImageView) rl.findViewById(R.id.people_header_image);
			XImageView imageview1 = (XImageView) rl.findViewById(R.id.talent_item_imageview1);
			XImageView imageview2 = (XImageView) rl.findViewById(R.id.talent_item_imageview2);
			XImageView imageview3 = (XImageView) rl.findViewById(R.id.talent_item_imageview3);
			// Every image view is marked shown before ifNeedSetImage is handed the shared
			// callback.
			headerview.setShown(true);
			imageview1.setShown(true);
			imageview2.setShown(true);
			imageview3.setShown(true);
			headerview.ifNeedSetImage(mCallBack);
			imageview1.ifNeedSetImage(mCallBack);
			imageview2.ifNeedSetImage(mCallBack);
			imageview3.ifNeedSetImage(mCallBack);
		}
	}
	private void freeAllBitmap()
	{
		for(int i = 0; i<mLinearLayout.getChildCount(); i++)
		{
			View view = mLinearLayout.getChildAt(i);
			RelativeLayout rl = (RelativeLayout) view;
			XImageView headerview = (XImageView) rl.findViewById(R.id.people_header_image);
			XImageView imageview1 = (XImageView) rl.findViewById(R.id.talent_item_imageview1);
			XImageView imageview2 = (XImageView) rl.findViewById(R.id.talent_item_imageview2);
			XImageView imageview3 = (XImageView) rl.findViewById(R.id.talent_item_imageview3);
			headerview.setShown(false);
			imageview1.setShown(false);
			imageview2.setShown(false);
			imageview3.setShown(false);
			// Each view is marked hidden before its bitmap is released, the reverse of the order
			// in showAndFreeBitmap.
			BitmapRecycle.release(headerview);
			BitmapRecycle.release(imageview1);
			BitmapRecycle.release(imageview2);
			BitmapRecycle.release(imageview3);
		}
	}
	/**
	 * Only MESSAGE_DATA_OK is acted on; any other code falls through the switch and is ignored.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MESSAGE_DATA_OK:
					updateData((HashMap<String, Object>) msg.obj);
					break;

			}
		}
	};
	/**
	 * Parses the recommend reply and hands the result to the handler instead of touching the rows
	 * itself.
	 */
	class userInfoFansListListener implements DataLoader.DataListener
	{
		@Override
		public void onFinish(String info)
		{
			try
			{
				JSONObject object = new JSONObject(info);
				JSONArray jsonArray = object.optJSONArray("data");
				// Gives null for a missing or empty "data" array, which updateData treats as no
				// data.
				List<LoginTalentModel> data = LoginTalentModel.parseToListFromJSONArray(jsonArray);
				HashMap<String,Object> hashMap = new HashMap<String, Object>();
				hashMap.put(KEY_DATA, data);
				handler.sendMessage(handler.obtainMessage(MESSAGE_DATA_OK, hashMap));

			}
			catch (JSONException e)
			{
				e.printStackTrace();
				// A malformed reply hides the spinner and posts the error code, which the handler
				// does not act on.
				mRefreshProgressBar.setVisibility(View.GONE);
				handler.sendMessage(handler.obtainMessage(MESSAGE_DATA_ERROR, ""));
			}

		}
		@Override
		public void onFail(String info)
		{
			// A failed request does the same as a parse failure: it hides the spinner and posts
			// the error code.
			mRefreshProgressBar.setVisibility(View.GONE);
			handler.sendMessage(handler.obtainMessage(MESSAGE_DATA_ERROR, ""));
		}
	}
}
