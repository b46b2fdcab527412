/*
 * Shows the user's Instagram photos in a three-column grid and opens a tapped photo in EActivity.
 * Photo URLs are cached in SnsImagesDbHelper under the key instagram. getData only reads that
 * cache, while a first authorization or the header's right button fetches fresh URLs through
 * Instagram.getUserInfo and rewrites the cache. Tapping a cell loads the full image and saves it
 * to a cache file. breakToHandler then passes that path, together with the activityId and
 * activityName extras received at start, to EActivity. Every UI change happens on the main thread,
 * in AsyncTask callbacks and Handler messages.
 */
package com.lorsatec.textgram.sns;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatec.textgram.BaseActivity;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.Data;
import com.lorsatec.textgram.db.SnsDbHelper;
import com.lorsatec.textgram.db.SnsImagesDbHelper;
import com.lorsatec.textgram.emotion.EActivity;
import com.lorsatec.textgram.newuser.beans.FunnyPhotoListViewAdapter;
import com.lorsatec.textgram.oauth20.BindCallback;
import com.lorsatec.textgram.oauth20.Instagram;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.square.bean.PicDetailModel;
import com.wcw.imgcache.ICallback;
import com.wcw.imgcache.ImageCallback;
import com.wcw.imgcache.ImageResizer;
import com.wcw.utlis.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InstagramImageActivity extends BaseActivity {

	private ListView listView; // 照片列表
	private int horizontalSpacing;// 列的间隔
	private int lineSpacing;// 行的间隔
	private int lineHeight; // 每行的高度
	private FunnyPhotoListViewAdapter adapter;// 列表的adapter
	private ImageResizer loader;
	private TextView instagramTips; // instagram提示
	private ProgressBar progressBar; // loading

	private SnsImagesDbHelper helper;

	ImageCallback calledImageLoader;
	private ImageView tmpImage;
	private String aId;
	private String aName;

	/**
	 * Main-thread handler. What 0 carries a saved image path in obj and starts EActivity, and what
	 * 2 reloads the list from the cache. Other codes are ignored.
	 */
	final Handler breakToHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg == null)
				return;
			switch (msg.what) {
			case 0:
				Intent intent = new Intent();
				intent.putExtra("photoUrl", (String) msg.obj);
				intent.putExtra("activityId", aId);
				intent.putExtra("activityName", aName);
				intent.setClass(InstagramImageActivity.this, EActivity.class);
				startActivity(intent);
				break;
			case 2:
				getData();
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_instagram_imgs);
		helper = SnsImagesDbHelper.getInstance(this);
		initViews();
		loader = Utils.getImageResizer(this);
		calledImageLoader = new ImageCallback(this, loader);
		aId = getIntent().getStringExtra("activityId");
		aName = getIntent().getStringExtra("activityName");
		// false means that, when a token is saved, the cached URLs are shown without a network
		// fetch.
		checkInstagram(false);
		initHeader();
	}

	/**
	 * There are three outcomes. Without a token, it authorizes first, and on success fetches and
	 * caches fresh URLs, then reloads. With a token and isRefersh true, it fetches from the
	 * network through getRefershData. Otherwise it shows the cache through getData.
	 */
	private void checkInstagram(boolean isRefersh) {
		final Instagram sns = (Instagram) Utils.getSnsEntry("instagram");
		// 授权成功后重新拉取图片并缓存
		final Handler refershHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// This task always returns null and only rewrites the cache off the main thread.
				// If getUserInfo yields null or nothing, the old cache is kept, and onPostExecute
				// still triggers getData to show whatever the cache holds.
				new AsyncTask<String, Integer, List<String>>() {

					@Override
					protected List<String> doInBackground(String... params) {
						List<String> images = sns
								.getUserInfo(InstagramImageActivity.this);
						if (images == null || images.isEmpty())
							return null;
						SnsImagesDbHelper helper = SnsImagesDbHelper
								.getInstance(InstagramImageActivity.this);
						// 将之前缓存的数据删除
						helper.delete("instagram");

						for (String imgPath : images) {
							helper.insert("instagram", imgPath);
						}

						return null;
					}

					protected void onPreExecute() {
						super.onPreExecute();
						progressBar.setVisibility(View.VISIBLE);
					};

					protected void onPostExecute(List<String> result) {
						super.onPostExecute(result);
						// Message 2 makes breakToHandler call getData, which rereads the cache
						// just written.
						breakToHandler.sendEmptyMessage(2);
						progressBar.setVisibility(View.GONE);
					};
				}.execute("");
			}
		};
		// 未授权时先授权
		if (!sns.hasAccessToken(this)) {
			// bindSuccess posts to refershHandler, which was created on the main thread here, so
			// the refresh AsyncTask is started from that thread.
			sns.doAuthorize(this, new BindCallback() {

				@Override
				public void bindSuccess(SnsDbHelper.Model model) {
					super.bindSuccess(model);
					instagramTips.setVisibility(View.GONE);
					// 更新数据
					refershHandler.sendEmptyMessage(0);
				}

				@Override
				public void bindFail() {
					super.bindFail();
					progressBar.setVisibility(View.GONE);
					instagramTips.setVisibility(View.VISIBLE);
					instagramTips.setText(R.string.bangdingshibai);
				}
			});
		} else if (isRefersh) {
			getRefershData();
		} else {
			getData();
		}
	}

	public void initHeader() {
		final View headerLeft = findViewById(R.id.header_left);
		final View headerRight = findViewById(R.id.header_right);
		// A single listener serves both header buttons by comparing the clicked view. The right
		// button triggers a refresh through right().
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == headerLeft) {
					finish();
				} else if (v == headerRight) {
					right();
				}
			}
		};

		headerLeft.setOnClickListener(listener);
		headerRight.setOnClickListener(listener);
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.square_public_listview);
		instagramTips = (TextView) findViewById(R.id.empty_tips);
		progressBar = (ProgressBar) findViewById(R.id.comment_load);
		tmpImage = (ImageView) findViewById(R.id.temp_img);
		// initListView must come first, because initAdapter copies lineHeight and the spacings
		// into the adapter, which would otherwise receive zeros.
		initListView();
		initAdapter();
	}

	/** 初始化listView的adapter */
	private void initAdapter() {
		adapter = new FunnyPhotoListViewAdapter(this, 3);
		adapter.setLineHeight(lineHeight);
		adapter.setHorizontalSpacing(horizontalSpacing);
		adapter.setLineSpacing(lineSpacing);
		adapter.setOnImageClickListener(onImageClickListener);

		listView.setAdapter(adapter);
	}

	/**
	 * 初始化listview,获取相关的参数
	 */
	private void initListView() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		float dimension = this.getResources().getDimension(
				R.dimen.pictures_margin_left_right);
		// 6为每行的空隙个数，这里固定为3列
		int width = (int) ((screenWidth - dimension * 6) / 3);
		// 高度和宽度一致
		lineHeight = width;

		horizontalSpacing = (int) dimension;
		lineSpacing = (int) dimension;
	}

	private void getData() {
		// The network check gates even this local cache read. When offline, only a toast appears
		// and the list is left as it is.
		if (!Tools.os.networkDetect(this)) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.wangluoyichang), Toast.LENGTH_LONG)
					.show();
		} else {
			new AsyncTask<String, Integer, List<String>>() {

				@Override
				protected List<String> doInBackground(String... params) {
					List<String> tags = null;
					if (!isCancelled()) {
						tags = helper.selectAllUrl("instagram");
					}

					return tags;
				}

				@Override
				protected void onPostExecute(List<String> result) {
					// 先隐藏加载提示，无结果时再显示提示
					progressBar.setVisibility(View.GONE);
					instagramTips.setVisibility(View.GONE);
					if (!isCancelled()) {
						// Each cached URL becomes a PicDetailModel whose other fields are zero,
						// empty or null, and refreshData swaps in the whole list.
						if (!result.isEmpty()) {

							int size = result.size();
							List<PicDetailModel> detailModels = new ArrayList<PicDetailModel>();
							for (int index = 0; index < size; index++) {
								PicDetailModel model = new PicDetailModel(0, 0,
										result.get(index), "", 0, 0, "", 0, "",
										0, "", null);
								detailModels.add(model);
							}
							adapter.refreshData(detailModels);
						} else {
							instagramTips.setVisibility(View.VISIBLE);
							instagramTips.setText(R.string.meiyoujieguo);
						}
					}
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					progressBar.setVisibility(View.VISIBLE);
					instagramTips.setVisibility(View.VISIBLE);
					instagramTips.setText(R.string.loading);
				}
			}.execute("LoadInstagram...");
		}
	}

	private void getRefershData() {
		if (!Tools.os.networkDetect(this)) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.wangluoyichang), Toast.LENGTH_LONG)
					.show();
		} else {
			final SnsImagesDbHelper helper = SnsImagesDbHelper
					.getInstance(this);

			new AsyncTask<String, Integer, List<String>>() {

				@Override
				protected List<String> doInBackground(String... params) {
					List<String> tags = null;
					if (!isCancelled()) {
						Instagram sns = (Instagram) Utils
								.getSnsEntry("instagram");
						tags = sns.getUserInfo(InstagramImageActivity.this);
					}

					return tags;
				}

				@Override
				protected void onPostExecute(List<String> result) {
					// 先隐藏加载提示，无结果时再显示提示
					progressBar.setVisibility(View.GONE);
					instagramTips.setVisibility(View.GONE);
					if (!isCancelled()) {
						// A null fetch result returns with both the progress bar and the tip
						// hidden, which keeps the current list.
						if (result == null)
							return;
						if (!result.isEmpty()) {
							// 更新数据
							helper.delete("instagram");
							for (String string : result) {
								helper.insert("instagram", string);
							}
							result = helper.selectAllUrl("instagram");

							int size = result.size();
							List<PicDetailModel> detailModels = new ArrayList<PicDetailModel>();
							for (int index = 0; index < size; index++) {
								PicDetailModel model = new PicDetailModel(0, 0,
										result.get(index), "", 0, 0, "", 0, "",
										0, "", null);
								detailModels.add(model);
							}
							adapter.refreshData(detailModels);
						} else {
							// An empty fetch shows the no-result tip only when nothing is listed
							// yet, so earlier photos stay visible.
							if (adapter != null && adapter.getCount() == 0) {
								instagramTips.setVisibility(View.VISIBLE);
								instagramTips.setText(R.string.meiyoujieguo);
							}
						}
					}
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					progressBar.setVisibility(View.VISIBLE);
					instagramTips.setVisibility(View.VISIBLE);
					instagramTips.setText(R.string.loading);
				}
			}.execute("LoadInstagram...");
		}

	}

	@Override
	public void right() {
		// true makes a user who has a token fetch from Instagram again. Without a token, it
		// authorizes first, as on start.
		checkInstagram(true);
	}

	// 点击item事件
	View.OnClickListener onImageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			PicDetailModel info = (PicDetailModel) v.getTag();
			// Cells without a tag or a source URL do nothing. Otherwise the full image is loaded
			// through calledImageLoader into tmpImage, and MyImageLoadCallback receives the bitmap
			// along with the URL it was requested for.
			if (info != null && !TextUtils.isEmpty(info.getSrcPicUrl())) {
				calledImageLoader.loadImage(info.getSrcPicUrl(), tmpImage,
						new MyImageLoadCallback(info.getSrcPicUrl()));
			}
		}
	};

	/**
	 * Each instance remembers the URL its load was started for, so overlapping taps each save and
	 * open their own image.
	 */
	private class MyImageLoadCallback implements ICallback {

		private String picUrl;

		public MyImageLoadCallback(String picUrl) {
			this.picUrl = picUrl;
		}

		@Override
		public void onPreExecute() {

		}

		@Override
		public void onProgressUpdate(Integer... values) {

		}

		@Override
		public void onCancelled() {

		}

		@Override
		public void onPostExecute(Bitmap result) {
			// The file name is the last path segment: .../a/photo.jpg gives photo.jpg. A URL with
			// no slash is used whole, since lastIndexOf returns -1 and the substring starts at 0.
			String photoName = picUrl.substring(picUrl.lastIndexOf("/") + 1);
			String path = Data.imgPathForFunnyCache(
					getApplicationContext(), result, photoName);

			// Only a non-empty path triggers the media scanner broadcast. The handler message
			// below is sent either way, so EActivity can receive a null or empty photoUrl.
			if (!TextUtils.isEmpty(path)) {
				// 通知图库更新
				Uri uri = Uri.fromFile(new File(path));
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
				sendBroadcast(intent);
			}
			// 跳转到编辑界面
			breakToHandler.sendMessage(Message.obtain(breakToHandler, 0,
					path));

		}
	}

}
