package com.lorsatec.textgram.huotuactivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lorsatec.textgram.BaseActivity;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.SocialTimeInputActivity;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.data.Data;
import com.lorsatec.textgram.emotion.EActivity;
import com.lorsatec.textgram.newtab.GetPicDialogFragment;
import com.lorsatec.textgram.oauth20.Digu;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.prophouse.PropHouseActivity;
import com.lorsatec.textgram.share.SendFunnyPicApi;
import com.lorsatec.textgram.sns.NewYearPicdetail;
import com.lorsatec.textgram.userinfo.NewUserInfoPageActivity;
import com.lorsatec.textgram.utils.Constant;
import com.lorsatec.textgram.utils.Lorsatec;
import com.lorsatec.textgram.utils.ImageManager;
import com.lorsatec.textgram.utils.Tongji;
import com.wcw.imgcache.ICallback;
import com.wcw.imgcache.ImageCallback;
import com.wcw.imgcache.ImageResizer;
import com.wcw.utlis.Tools;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ActivitiingPage extends BaseActivity {
	private WebView webView;
	private ProgressBar progressBar;
	private String loadUrl;
	private String aId;
	private String tName;
	private ImageButton headerRight;
	private ImageButton headerLeft;
	private HistoryManager historyManager;
	/**
	 * The ints are values of the type query parameter on a join link. The strings are prefixes
	 * that breakTo tests with startsWith, so a constant that begins another must be tested after
	 * it.
	 */
	public static interface ReturnType {
		int USER_CHOOSE = 1;
		int SINGLE_PIC = 2;
		int MORE_PIC = 3;
		String REMOTE_REQUEST = "http://";
		String JOIN_ACTIVITY = "local://fgactivity";
		String ACTIVITY_PAGE = "local://fgactivitylist";
		String HOME_PAGE = "local://fgpersonindex";
		String DETAIL_PAGE = "local://fgdetail";
		String PROP_RECOMMEND = "local://fgprop?tab=recommend";
		String PROP_CATEGORY = "local://fgprop?tab=category";
		String PROP_CATEGORY_DETAIL = "local://fgprop?tab=category&classId";
		String PROP_DOWNLOAD = "local://fgprop?tab=downloaded";
		String PROP_SEARCH = "local://fgprop?tab=search";
		String SHARE_PIC = "local://fgshare?picid";
	}

	private static String url = Constant.SERVER_HOST
			+ "huotusns/square/activityDetail";

	private void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.progressbar_larger);
		webView = (WebView) findViewById(R.id.web_view);
		headerRight = (ImageButton) findViewById(R.id.header_right);
		headerLeft = (ImageButton) findViewById(R.id.header_left);
		headerLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ActivitiingPage.this.onBackPressed();
			}
		});
		// Acts as a reload. loadUrl already holds the full request URL, and a null aid sends it
		// through the temp branch of webViewLoad, where the existing ? means no new ? is added but
		// the basic parameters are appended again.
		headerRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView != null) {
					webView.stopLoading();
					webView.removeAllViews();
					progressBar.setVisibility(View.VISIBLE);
					webViewLoad(loadUrl, null);
				}
			}
		});

	}

	private void initWebView() {
		WebSettings settings = webView.getSettings();
		webView.setInitialScale(1);// set webview initilal scale according width
		settings.setUseWideViewPort(true);// Makes the web page fit in screen
		settings.setJavaScriptEnabled(true);
		// LOAD_CACHE_ELSE_NETWORK serves a cached copy even when it has expired and goes to the
		// network only when nothing is cached.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setUserAgentString("Android "
				+ Tools.os.GetAppVersion(getApplicationContext()));
		webView.setWebViewClient(new LorsatecActivityWebviewClient());
		String[] paras = getExtras();
		String defaultUrl = paras[0];
		historyManager = new HistoryManager();
		// Only a non-empty starting URL is recorded, so for a page opened by aid alone the first
		// back press finds no history and closes the activity.
		if (!TextUtils.isEmpty(defaultUrl)) {
			historyManager.addHistory(defaultUrl);
		}
		webViewLoad(defaultUrl, paras[1]);
	}

	/**
	 * Returns the url extra at index 0 and the aid extra at index 1; the intent must carry extras,
	 * since the Bundle is used without a null check.
	 */
	private String[] getExtras() {
		Bundle extras = getIntent().getExtras();
		String paramString = extras.getString("aid");
		String uri = extras.getString("url");
		return new String[] { uri, paramString };
	}

	/**
	 * An aid takes precedence: with one, the detail page is requested and temp is ignored.
	 * Otherwise temp gets the basic parameters, with a leading ? only when it has no query yet,
	 * and credentials only when its host is the server's. With neither, the empty string is
	 * loaded. The result is kept in loadUrl for the reload button.
	 */
	private final void webViewLoad(String temp, String aId) {

		int picWidth = Lorsatec.UI.getPictureWallPicWidth(this);
		String reqUrl = "";
		if (!TextUtils.isEmpty(aId)) {
			reqUrl = url
					+ "?method="
					+ ""
					+ "&picwidth="
					+ picWidth
					+ "&aid="
					+ aId
					+ appendBasicParams(this, false);
		} else if (!TextUtils.isEmpty(temp)) {
			reqUrl = temp
					+ appendBasicParams(this, temp.contains("?") ? false : true,
							isServerUrl(temp));
		}
		loadUrl = reqUrl;
		webView.loadUrl(reqUrl);

	}

	/**
	 * Compares only the host parts, ignoring case, so scheme, port and path do not matter; a null
	 * server host always gives false.
	 */
	private static boolean isServerUrl(String target) {
		String serverHost = Uri.parse(Constant.SERVER_HOST).getHost();
		String host = Uri.parse(target).getHost();
		return serverHost != null && serverHost.equalsIgnoreCase(host);
	}

	public static String appendBasicParams(Context context, boolean needAdd) {
		return appendBasicParams(context, needAdd, true);
	}

	/**
	 * Builds the query tail from a fresh HashMap, so the order of the pairs is whatever the map
	 * iterates in. Each pair is written as &key=value with the value as returned, and needAdd only
	 * adds a leading ?. With withCredentials false, access_token, client_id and client_secret are
	 * left out. time changes on every call, so two builds of the same page never match.
	 */
	private static String appendBasicParams(Context context, boolean needAdd,
			boolean withCredentials) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("platform", "android");
		// The map is new, so this lookup is always empty and the locale always comes from
		// Tools.os.getLanguage(); a value of ja is then sent as jp.
		String lang = params.get("locale");
		if (TextUtils.isEmpty(lang)) {
			lang = Tools.os.getLanguage();
			params.put("locale", lang);
		}
		if (params.get("locale").equals("ja")) {
			params.put("locale", "jp");
		}

		params.put("countrycode", Tools.os.getCountryCode());
		params.put("app_name", "fancy");
		params.put("device", Build.MODEL);
		params.put("channel", Tongji.getChannelId(context));
		params.put("softversion", Tools.os.GetAppVersion(context));
		params.put("phonecode", Tools.os.getUUID());
		if (withCredentials) {
			params.put("access_token", Utils.getIdAccessToken(context));
			params.put("client_id", Digu.getClientID());
			params.put("client_secret", Digu.getClientSecret());
		}
		params.put("time", String.valueOf(System.currentTimeMillis()));
		params.put("ustatus", String.valueOf(Config.getSharedPreferences(
				context, null).getInt("user_status", 0)));
		StringBuffer sb = new StringBuffer();
		if (needAdd) {
			sb.append("?");
		}
		Set<Entry<String, String>> set = params.entrySet();
		for (Iterator<Map.Entry<String, String>> it = set.iterator(); it
				.hasNext();) {
			Entry<String, String> entry = it.next();
			sb.append("&");
			sb.append(entry.getKey());
			sb.append("=");
			sb.append(entry.getValue());
		}
		return sb.toString();
	}

	class LorsatecActivityWebviewClient extends WebViewClient {
		/**
		 * Returns true for every link, so the WebView never loads one itself. breakTo decides what
		 * happens, and a URL matching none of its prefixes, such as one starting with https, does
		 * nothing. A NumberFormatException from a bad type or classId value is caught here, which
		 * also skips stopLoading.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				breakTo(url);
				view.stopLoading();// 终止本次请求
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(android.view.View.GONE);
		}

	}

	/**
	 * Maps the child query parameter for the prop house: top stays top, new becomes time, and a
	 * missing or other value gives hot.
	 */
	private String obtinChild(Uri uri) {
		String child = "hot";
		if (uri != null) { // if has child, pass child to prophouse
			String childString = uri
					.getQueryParameter("child");
			if ("top".equals(childString)) {
				child = "top";
			} else if ("new".equals(childString)) {
				child = "time";
			}
		}
		return child;
	}

	public void breakTo(final String uriString) {
		FragmentManager supportFragmentManager = getSupportFragmentManager();
		Uri uri = Uri.parse(uriString);
		if (uriString.startsWith(ReturnType.ACTIVITY_PAGE)) {
			onBackPressed();
		} else if (uriString.startsWith(ReturnType.JOIN_ACTIVITY)) {
			String paramString = uri.getQueryParameter("type");
			// aId and tName are kept in fields because the image callback below, and handleCamera
			// through onActivityResult, read them after this method returns.
			aId = uri.getQueryParameter("aid");
			tName = uri.getQueryParameter("tn");
			// A missing type becomes 0, which matches none of the three flags, so such a link only
			// updates aId and tName.
			if (TextUtils.isEmpty(paramString)) {
				paramString = "0";
			}
			int flag = Integer.parseInt(paramString);
			String singleUrl = uri.getQueryParameter("pu");
			if (flag == ReturnType.USER_CHOOSE) {
				// 让用户选择要发送照片的方式
				GetPicDialogFragment dialogMarkFragment = new GetPicDialogFragment();
				FragmentTransaction beginTransaction = supportFragmentManager
						.beginTransaction();
				beginTransaction.setCustomAnimations(
						android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
				dialogMarkFragment.show(beginTransaction, "dialog");

			} else if (flag == ReturnType.SINGLE_PIC) {

				// Downloads the pu image, writes it to the temp image path and opens EActivity
				// with that path and the activity id and name. A null bitmap shows a failure toast
				// instead, and the progress dialog shown in onPreExecute is dismissed in both
				// outcomes.
				final ProgressDialog loadProgress = new ProgressDialog(this);
				loadProgress.setMessage(getResources().getString(
						R.string.activity_load_pic));
				ImageResizer resizer = Utils.getImageResizer(this);
				ImageCallback mCallBack = new ImageCallback(this, resizer);
				final ActivitiingPage page = this;
				mCallBack.loadImage(singleUrl, new ICallback() {

					@Override
					public void onProgressUpdate(Integer... values) {

					}

					@Override
					public void onPreExecute() {
						loadProgress.show();
					}

					@Override
					public void onPostExecute(Bitmap bitmap) {
						if (bitmap != null) {
							ImageManager.writeFileEx(bitmap,
									Data.getImgTempPathFromData());
							Intent intent = new Intent();
							intent.putExtra("photoUrl",
									Data.getImgTempPathFromData());
							intent.putExtra("activityId", aId);
							intent.putExtra("activityName", tName);
							intent.setClass(page, EActivity.class);
							startActivity(intent);
						} else {
							Toast.makeText(
									page,
									getResources().getString(
											R.string.activity_load_pic_fail),
									1000).show();
						}
						loadProgress.dismiss();
					}

					@Override
					public void onCancelled() {
						loadProgress.onBackPressed();
					}

				});
			} else if (flag == ReturnType.MORE_PIC) {
				// Hides the WebView and the reload button, then swaps in ActivityMorePicFragment
				// on the back stack; onBackPressed makes both visible again.
				webView.setVisibility(android.view.View.GONE);
				headerRight.setVisibility(android.view.View.GONE);
				FragmentTransaction beginTransaction = supportFragmentManager
						.beginTransaction();
				ActivityMorePicFragment activityMorePicFragment = new ActivityMorePicFragment(
						aId, tName);
				beginTransaction.replace(R.id.activity_page_root,
						activityMorePicFragment);
				beginTransaction.addToBackStack("morePicFragment");
				beginTransaction.commit();
			}
		} else if (uriString.startsWith(ReturnType.DETAIL_PAGE)) { // 前往照片详情页面
			// Takes everything after the last =, so a URI ending in =42 opens the detail screen
			// with url /42.
			String photoId = uriString.substring(uriString.lastIndexOf("=") + 1);
			Intent intent = new Intent(this, NewYearPicdetail.class);
			intent.putExtra("url", "/" + photoId);
			intent.putExtra("showActivityTag", true);
			startActivity(intent);
		} else if (uriString.startsWith(ReturnType.HOME_PAGE)) { // 前往主页
			String userId = uriString
					.substring(uriString.lastIndexOf("=") + 1);
			Intent intent = new Intent(this, NewUserInfoPageActivity.class);
			intent.putExtra("userId", userId);
			startActivity(intent);
		} else if (uriString.startsWith(ReturnType.PROP_RECOMMEND)) {
			Intent intent = new Intent();
			intent.setClass(this, PropHouseActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("origin", "wap页");
			bundle.putInt("classId", -1);
			intent.putExtra("featured", bundle);
			intent.putExtra("prophouse_tab",
					"featured");
			intent.putExtra("url", obtinChild(uri));
			startActivity(intent);
		} else if (uriString.startsWith(ReturnType.PROP_CATEGORY_DETAIL)) {
			// Tested before PROP_CATEGORY because that prefix also matches these links. The screen
			// opens only when classId is present, and a non-numeric classId throws and is caught
			// in shouldOverrideUrlLoading.
			Intent intent = new Intent();
			intent.setClass(this, PropHouseActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("origin", "wap页");
			String classStrring = uri
					.getQueryParameter("classId");
			if (!TextUtils.isEmpty(classStrring)) {
				intent.putExtra("classId",
						Integer.parseInt(classStrring));
				intent.putExtra("prophouse_tab",
						"category");
				intent.putExtra("topSeclectTab",
						obtinChild(uri));
				startActivity(intent);
			}

		} else if (uriString.startsWith(ReturnType.PROP_CATEGORY)) {
			Intent intent = new Intent();
			intent.setClass(this, PropHouseActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("origin", "wap页");
			bundle.putInt("classId", -1);
			intent.putExtra("prophouse_tab",
					"category");
			intent.putExtra("url", "");
			startActivity(intent);
		} else if (uriString.startsWith(ReturnType.PROP_SEARCH)) {
			Intent intent = new Intent();
			intent.setClass(this, PropHouseActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("origin", "wap页");
			bundle.putInt("classId", -1);
			intent.putExtra("featured", bundle);
			intent.putExtra("prophouse_tab", "search");
			intent.putExtra("keyword",
					uri.getQueryParameter("keyWord"));
			startActivity(intent);

		} else if (uriString.startsWith(ReturnType.PROP_DOWNLOAD)) {
			Intent intent = new Intent();
			intent.setClass(this, PropHouseActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("origin", "wap页");
			bundle.putInt("classId", -1);
			intent.putExtra("featured", bundle);
			intent.putExtra("prophouse_tab",
					"downloads");
			intent.putExtra("url", "");
			startActivity(intent);
		} else if (uriString.startsWith("http://")) {
			// 远程请求
			webViewLoad(uriString, null);
			// The link loads now. 200 ms later the reload button reloads loadUrl and the bare
			// link, without parameters, is pushed on the history stack.
			headerRight.postDelayed(new Runnable() {
				@Override
				public void run() {
					headerRight.performClick();
					historyManager.addHistory(uriString);
				}
			}, 200);
		} else if (uriString.startsWith(ReturnType.SHARE_PIC)) {
			// Resets SendFunnyPicApi to no photo and not from the detail screen, gives it the
			// picid parameter, then starts SocialTimeInputActivity.
			SendFunnyPicApi api = SendFunnyPicApi.getInstance(this);
			Intent intent = new Intent();
			intent.setClass(this, SocialTimeInputActivity.class);
			api.setOriginalphoto("");
			api.setPhotoUrl("");
			api.setIsFromPicdetail(false);
			api.setPicid(uri.getQueryParameter("picid"));
			this.startActivity(intent);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activiing_page);
		initViews();
		initWebView();
	}
	
	@Override
	public void onBackPressed() {
		// A hidden WebView means the more-pictures fragment is up, so the views are restored
		// first. The history is still popped, and only when nothing earlier remains does the
		// default back run.
		if (webView.getVisibility() == android.view.View.GONE) {
			webView.setVisibility(android.view.View.VISIBLE);
			headerRight.setVisibility(android.view.View.VISIBLE);
		}
		// Example: with history [A, B], back drops B and loads A without pushing it; a second back
		// drops A, finds nothing and falls through to the default.
		String url = historyManager.getHistoryUrl();
		if (TextUtils.isEmpty(url)) {
			super.onBackPressed();
		} else {
			webViewLoad(url, null);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is handled as a camera result and 6 as an album pick, and both end in
		// handleCamera. Other codes and results that are not OK do nothing here.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				handleCamera();
				break;
			case 6:
				handlePhotoAlbum(data);
				break;
			default:
				break;

			}
		}
		// dismissDialog throws when dialog 5 was never shown, so the exception is ignored.
		try {
			dismissDialog(5);
		} catch (Exception e) {
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Accepts a content type containing image or, when the resolver gives no type, a URI ending in
	 * a known image extension; anything else shows a toast and stops. The stream is copied in
	 * 1024-byte chunks to the image path and then passed on through handleCamera. Any exception,
	 * including a null data intent, shows a read failure toast.
	 */
	private void handlePhotoAlbum(Intent data) {
		try {
			Uri uri = data.getData();

			ContentResolver cr = getContentResolver();
			String type = cr.getType(uri);
			InputStream is = null;
			if (type != null) {
				if (type.contains("image")) {
					is = cr.openInputStream(uri);

				} else {
					Toast.makeText(this, R.string.unsupportfiletype, Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				if (isImageFile(uri.toString().toLowerCase())) {
					is = cr.openInputStream(uri);
				} else {
					Toast.makeText(this, R.string.unsupportfiletype, Toast.LENGTH_SHORT).show();
					return;
				}
			}
			FileOutputStream fos = new FileOutputStream(
					Data.getImgPathFromData());
			byte[] bt = new byte[1024];
			int len = is.read(bt);

			while (len != -1) {
				fos.write(bt, 0, len);
				len = is.read(bt);
			}
			fos.close();
			is.close();
			handleCamera();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Passes the image path and the temp path to ImageManager.WriteFileEx. It then opens EActivity
	 * with the temp path, the id and name from the last join link, and all of this activity's own
	 * extras.
	 */
	private void handleCamera() {
		ImageManager.WriteFileEx(Data.getImgPathFromData(),
				Data.getImgTempPathFromData());
		Intent intent = new Intent();
		intent.putExtra("activityId", aId);
		intent.putExtra("activityName", tName);
		intent.putExtra("photoUrl", Data.getImgTempPathFromData());
		intent.putExtras(getIntent());
		intent.setClass(this, EActivity.class);
		startActivity(intent);
	}

	private boolean isImageFile(String imgPath) {
		return imgPath.endsWith(".jpg") || imgPath.endsWith(".jpeg")
				|| imgPath.endsWith(".ico") || imgPath.endsWith(".gif")
				|| imgPath.endsWith(".bmp") || imgPath.endsWith(".png");

	}

	/**
	 * A stack of visited URLs, newest last. getHistoryUrl drops the current page and returns the
	 * one before it, or null when none is left. The returned entry stays on the stack, so it is
	 * not pushed again.
	 */
	class HistoryManager {
		LinkedList<String> historys = new LinkedList<String>();

		public void addHistory(String url) {
			if (historys != null) {
				historys.addLast(url);
			}
		}

		public String getHistoryUrl() {
			boolean isEmpty = historys == null || historys.isEmpty();
			if (!isEmpty) {
				historys.removeLast();
				if (!historys.isEmpty()) {
					return historys.getLast();
				} else {
					return null;
				}
			}
			return null;
		}
	}
}
