/*
 * Shows a user's profile page: a header with nickname, head picture, four counts and follow
 * controls, above a two-column picture wall inside an XScrollView. onCreate resolves userId from
 * the extras or the launch URI, builds the views, then requests the profile; the profile answer
 * decides whether the wall is loaded page by page through getData. Network callbacks either change
 * views directly or post results to the shared handler, which applies picture pages and shows
 * failure toasts. The loading bar's visibility serves as the busy flag for reload and load-more,
 * and bitmaps are released or re-shown around the visible rows on resume, stop and scroll stop.
 * The head picture can be replaced from the camera or album through onActivityResult, or removed
 * through the dialog fragment.
 */
package com.lorsatec.textgram.userinfo;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatec.textgram.BaseActivity;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.BitmapRecycle;
import com.lorsatec.textgram.data.Data;
import com.lorsatec.textgram.fragment.DialogUpdateHeadPicFragment;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.http.DataLoader3;
import com.lorsatec.textgram.http.PostParameter;
import com.lorsatec.textgram.newsettings.CurrentUserInfo;
import com.lorsatec.textgram.newsettings.NewSettingsActivity;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.utils.Constant;
import com.lorsatec.textgram.utils.Lorsatec;
import com.lorsatec.textgram.utils.ImageManager;
import com.lorsatec.textgram.view.XImageView;
import com.lorsatec.textgram.view.XScrollView;
import com.umeng.analytics.MobclickAgent;
import com.wcw.imgcache.ImageCache;
import com.wcw.imgcache.ImageCallback;
import com.wcw.imgcache.ImageFetcher;
import com.wcw.imgcache.ImageResizer;
import com.wcw.utlis.EncryUtil;
import com.wcw.utlis.Tools;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewUserInfoPageActivity extends BaseActivity implements XScrollView.IXScrollViewListener {
	
	/**
	 * Follow states as the profile response reports them and as userInfoFocusStatus stores them:
	 * "1" following, "2" a request sent (reached by following a user whose privateState is "1"),
	 * "3" not following.
	 */
	protected static final String FOCUS_STATUS_FOCUS = "1";
	protected static final String FOCUS_STATUS_SEND = "2";
	protected static final String FOCUS_STATUS_NO_FOCUS = "3";
	
	/**
	 * Private-state values: with "1" a non-follower sees the private notice instead of the wall
	 * and a follow becomes a request; with "0" the wall loads for anyone and a follow takes effect
	 * at once.
	 */
	protected static final String PRIVATE_STATE_OPEN = "1";
	protected static final String PRIVATE_STATE_CLOSED = "0";
	
	protected static final String KEY_IS_REFRESH = "isRefresh";
	/**
	 * Field names read from the picture-list response; KEY_USER is the profile object read from
	 * the user-info response.
	 */
	protected static final String KEY_HAS_NEXT_PAGE = "hasNextPage";
	protected static final String KEY_PAGEID = "pageId";
	protected static final String KEY_LASTID = "lastId";
	protected static final String KEY_USER = "user";
	protected static final String KEY_PIC = "pic";
	protected static final String KEY_PIC_DETAIL = "picDetail";
	
	/**
	 * Each endpoint takes a "method" parameter that picks the server operation, e.g. "me",
	 * "otherUser", "orgPicList", "focus", "delfocus", "pass", "ignore" or "headPic".
	 */
	private static final String USER_INFO_URL = Constant.SERVER_HOST + "huotusns/sns/userInfo";
	
	private static final String USER_INFO_PIC_LIST_URL = Constant.SERVER_HOST + "huotusns/sns/picList";
	
	private static final String USER_INFO_FOCUS_URL = Constant.SERVER_HOST + "huotusns/sns/focus";
	
	private static final String UPDATE_HEADPIC_URL = Constant.SERVER_HOST + "huotusns/sns/updateUser";
	
	/**
	 * What codes the listener callbacks post to handler; DATA_OK carries the page map built by
	 * UserInfoPicDataListener, FOCUS_FAIL carries a map whose "method" entry picks the toast.
	 */
	private static final int MESSAGE_DATA_OK = 1;
	private static final int MESSAGE_DATA_ERROR = 2;
	private static final int MESSAGE_FOCUS_SUCCESS = 3;
	private static final int MESSAGE_FOCUS_FAIL = 4;
	
	protected ProgressBar mLoadingProgressBar;
	protected ProgressBar mPicProgressBar;
	
	protected View userInfoView;
	protected View userInfoWantFollowView;
	protected TextView userInfoWantFollowTV;
	protected TextView userInfoNickNameView;
	public ImageView userInfoHeadPicView;
	protected ProgressBar mHeaderPicProgressBar;
	
	protected TextView userInfoFocusSum;
	protected TextView userInfoFansSum;
	protected TextView userInfoTagSum;
	protected TextView userInfoZanSum;

	protected Button userInfoFocusBtn;
	protected ProgressBar userInfoFocusBtnProbar;
	protected Button userInfoPassBtn;
	protected Button userInfoIgnoreBtn;
	protected TextView contentPrivateStateTV;
	
	protected LinearLayout userInfoFocusSumLL;
	protected LinearLayout userInfoFansSumLL;
	protected LinearLayout userInfoTagSumLL;
	protected LinearLayout userInfoZanSumLL;

	/**
	 * Holds one of the FOCUS_STATUS_* codes once the profile of another user has arrived; the
	 * follow button reads it to choose between "focus" and "delfocus".
	 */
	protected String userInfoFocusStatus;
	/**
	 * Stored from the profile so a later follow click can tell whether the result should become
	 * "sent" or "following".
	 */
	protected String userInfoPrivateState;
	
	private ImageResizer mImageWorker;
	private ImageCallback mCallBack;

	/**
	 * Kept as text and compared to the logged-in user's id by isSelf; an Integer extra is
	 * converted to its decimal form first.
	 */
	protected String userId;
	protected DataLoader2 dataLoader = new DataLoader2();
	protected ProgressDialog progressDialog = null;
	
	/**
	 * Only a default; initView replaces it with the value from Lorsatec.UI, and getData sends it
	 * as picWidth.
	 */
	protected int pictureWallPicWidth = 160;
	
	/**
	 * Last page number taken from a picture-list response; onLoadMore asks for pageId + 1, and a
	 * reload resets it to 1.
	 */
	protected int pageId = 1;
	
	/**
	 * Number of wall columns; it sizes fetched images, the column width in initListView and the
	 * child layouts of mYfLinearLayout.
	 */
	protected int mLieCount = 2;
	/**
	 * Square cell height computed in initListView and handed to the adapter.
	 */
	protected int lineHeight;
	/**
	 * Both come from the latest picture-list response; hasNextPage gates onLoadMore.
	 */
	protected boolean hasNextPage;
	protected int lastId;
	
	protected View headerView;
	public XScrollView scrollView;
	public UserInfoLinearLayout mYfLinearLayout;
	private NewUserInfoPicAdapter mYfCartItemAdapter;
	
	protected ImageButton mHeaderLeft, mHeaderRight;
	protected TextView mHeaderMiddle;
	
	
	public String getUserId_2() {
		return userId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public String getUserInfoFocusStatus() {
		return userInfoFocusStatus;
	}
	
	public void setUserInfoFocusStatus(String userInfoFocusStatus) {
		this.userInfoFocusStatus = userInfoFocusStatus;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_page_activity);
		initImageWork();
		// Extras are checked first; an Integer "userId" such as 42 becomes "42", so later string
		// comparisons in isSelf work the same for both forms.
		Bundle comeInData = getIntent().getExtras();
		if(comeInData != null){
			Object extraObj = comeInData.get("userId");
			if(extraObj instanceof Integer){
				userId = String.valueOf(extraObj);
			} else {
				userId = (String) extraObj;
			}
			
			// Arrivals from a notification, marked by origin "tongzhilan", log an analytics event
			// carrying the "id" extra, or 0 when it is absent.
			String origin = getIntent().getStringExtra("origin");
			if(!TextUtils.isEmpty(origin) && origin.equals("tongzhilan")){
				long id = getIntent().getLongExtra("id", 0);
				MobclickAgent.onEvent(this, Lorsatec.click.notify_to_where, String.valueOf(id));
			}
		}
		// Without a usable id from the extras, the text after the last '/' of the launch URI is
		// passed through EncryUtil.decode; a URI with no '/' leaves userId unset.
		if(userId == null || TextUtils.isEmpty(userId)){
			String wapRequestUrl = getIntent().getDataString();
			if(!TextUtils.isEmpty(wapRequestUrl)){
				int index = wapRequestUrl.lastIndexOf("/");
				if(index != -1){
					userId = EncryUtil.decode(wapRequestUrl.substring(index + 1));
				}
			}
		}
		
		// Order matters: userId must be resolved before initView calls isSelf, initListView must
		// set lineHeight before initAdapter reads it, and initView must bind mLoadingProgressBar
		// before getUserInfo uses it.
		initListView();
		initView();
		initAdapter();
		getUserInfo();
		initScrollView();
		
	}
	
	/**
	 * Images are fetched as squares one column wide, e.g. a 720-pixel-wide screen with 2 columns
	 * gives 360 × 360; the callback is what showAndFreeBitmap hands to each visible image.
	 */
	private void initImageWork() {
		ImageCache cache = Utils.getCache(this);
		int imageWidth = getResources().getDisplayMetrics().widthPixels / mLieCount;
		int imageHeight = imageWidth;
		this.mImageWorker = new ImageFetcher(getApplicationContext(), imageWidth, imageHeight);
		this.mImageWorker.setImageCache(cache);
		this.mCallBack = new ImageCallback(this, mImageWorker);
	}
	
	/**
	 * Each column loses the side padding on both its edges; with width 720 and padding 10 the
	 * column is (720 − 2·2·10) / 2 = 340, truncated by the int cast, and the cell is square.
	 */
	protected void initListView() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		
		float padding = getResources().getDimension(R.dimen.pictures_margin_left_right);
		
		int columnWidth = (int) ((width - 2 * mLieCount * padding) / mLieCount);
		int columnHeight = columnWidth;
		
		lineHeight = columnHeight;
		
	}
	
	private void initView() {
		mYfLinearLayout = (UserInfoLinearLayout) findViewById(R.id.newsLeftLayout);
		mYfLinearLayout.setChildLinearLayoutCount(mLieCount);
		scrollView = (XScrollView) findViewById(R.id.newsScrollview);
		mPicProgressBar = (ProgressBar) findViewById(R.id.loadingProgressBar);
		mLoadingProgressBar = (ProgressBar) findViewById(R.id.userinfo_page_progressBar1);
		contentPrivateStateTV = (TextView) findViewById(R.id.user_info_page_content_privateState);
		
		mHeaderLeft = (ImageButton)findViewById(R.id.header_left);
		mHeaderRight = (ImageButton)findViewById(R.id.header_right);
		// The right header button differs by owner: settings for one's own page, reload for anyone
		// else's; onClick makes the same split.
		if(isSelf(userId)){
			mHeaderRight.setImageResource(R.drawable.action_bar_setting);
		}else{
			mHeaderRight.setImageResource(R.drawable.action_bar_refresh);
		}
		mHeaderRight.setOnClickListener(mOnClickListener);
		mHeaderMiddle = (TextView)findViewById(R.id.header_middle_txt);
		
		
		mHeaderLeft.setOnClickListener(mOnClickListener);
		
		// The profile header is inflated separately and inserted as the first child of the scroll
		// view's content below, so it scrolls together with the picture wall.
		headerView = LayoutInflater.from(this).inflate(R.layout.userinfo_listview_header, null);
		userInfoView = headerView.findViewById(R.id.userinfo_page_info_ll);
		userInfoWantFollowView = headerView.findViewById(R.id.userinfo_page_want_follow_ll);
		userInfoNickNameView =	 (TextView) headerView.findViewById(R.id.userinfo_page_nick_name);
		userInfoHeadPicView = (ImageView) headerView.findViewById(R.id.userinfo_page_header_pic);
		mHeaderPicProgressBar = (ProgressBar) headerView.findViewById(R.id.userinfo_page_header_progressbar);
		
		userInfoView.setOnClickListener(mOnClickListener);
		userInfoHeadPicView.setOnClickListener(mOnClickListener);
		
		userInfoFocusSum = (TextView) headerView.findViewById(R.id.userinfo_page_focusSum);
		userInfoFansSum = (TextView) headerView.findViewById(R.id.userinfo_page_fansSum);
		
		userInfoTagSum = (TextView) headerView.findViewById(R.id.userinfo_page_tagSum);
		userInfoZanSum = (TextView) headerView.findViewById(R.id.userinfo_page_zanSum);
		
		userInfoFocusBtn = (Button) headerView.findViewById(R.id.userinfo_page_follow_btn);
		userInfoFocusBtnProbar = (ProgressBar) headerView.findViewById(R.id.progressbar_small);
		userInfoPassBtn = (Button) headerView.findViewById(R.id.userinfo_page_pass_btn);
		userInfoIgnoreBtn = (Button) headerView.findViewById(R.id.userinfo_page_ignore_btn);
		
		userInfoWantFollowTV = (TextView) headerView.findViewById(R.id.userinfo_page_want_follow_txt);
		
		
		userInfoFocusBtn.setOnClickListener(mOnClickListener);
		userInfoPassBtn.setOnClickListener(mOnClickListener);
		userInfoIgnoreBtn.setOnClickListener(mOnClickListener);

		userInfoFocusSumLL = (LinearLayout) headerView.findViewById(R.id.userinfo_page_focusSum_ll);
		userInfoFansSumLL = (LinearLayout) headerView.findViewById(R.id.userinfo_page_fansSum_ll);
		userInfoTagSumLL = (LinearLayout) headerView.findViewById(R.id.userinfo_page_tagSum_ll);
		userInfoZanSumLL = (LinearLayout) headerView.findViewById(R.id.userinfo_page_zanSum_ll);
		
		userInfoFansSumLL.setOnClickListener(mOnClickListener);
		userInfoFocusSumLL.setOnClickListener(mOnClickListener);
		userInfoZanSumLL.setOnClickListener(mOnClickListener);
		userInfoTagSumLL.setOnClickListener(mOnClickListener);
		
		
		Tools.ui.fitViewByWidth(this, userInfoHeadPicView, 100, 100, 640);
		Tools.ui.fitViewByWidth(this, userInfoWantFollowView, 640, 160, 640);
		Tools.ui.fitViewByWidth(this, userInfoView, 640, 261, 640);
		Tools.ui.fitViewByWidth(this, userInfoFocusSumLL, 143, 92, 640);
		Tools.ui.fitViewByWidth(this, userInfoFansSumLL, 149, 92, 640);
		Tools.ui.fitViewByWidth(this, userInfoTagSumLL,	 149, 92, 640);
		Tools.ui.fitViewByWidth(this, userInfoZanSumLL , 143, 92, 640);
		Tools.ui.fitViewByWidth(this, userInfoFocusBtn, 166, 55, 640);
		Tools.ui.fitViewByWidth(this, userInfoPassBtn, 116, 54, 640);
		Tools.ui.fitViewByWidth(this, userInfoIgnoreBtn, 116, 54, 640);

		((LinearLayout)scrollView.getChildAt(0)).addView(headerView, 0);
		
		pictureWallPicWidth = Lorsatec.UI.getPictureWallPicWidth(this);
		// The wall always starts from page 1 after the views are built.
		pageId = 1;
		
	}
	
	private void initAdapter() {
		mYfCartItemAdapter = new NewUserInfoPicAdapter(this);
		mYfCartItemAdapter.setLineHeight(lineHeight);
	}
	
	/**
	 * Only scroll-stop and load-more callbacks are used; pull refresh is turned off, which is why
	 * onPullRefresh is empty.
	 */
	private void initScrollView() {
		scrollView.setIXScrollViewListener(this);
		scrollView.setEnablePullRefresh(false);
	}
	
	/**
	 * Compares the decimal text of the logged-in id with userId; an unset (null) userId compares
	 * as not self.
	 */
	protected boolean isSelf(String userId){
		int selfUserId = Utils.getUserId(this);
		return  String.valueOf(selfUserId).equals(userId);
	}
	
	

	@Override
	protected void onResume() {
		// Bitmaps released in onStop are loaded again here for the rows now in view.
		super.onResume();
		
		showAndFreeBitmap();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Every wall bitmap is released while the page is not visible.
		freeAllBitmap();
		
	}



	/**
	 * Created as a field, so it is bound to the thread that builds the activity; the switch
	 * applies results and shows failure toasts there.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case MESSAGE_DATA_OK:
				updateData((HashMap<String, Object>)msg.obj);
				mLoadingProgressBar.setVisibility(View.GONE);
				break;

			case MESSAGE_DATA_ERROR:
				Toast.makeText(getApplicationContext(), getString(R.string.huoqushujushibai), Toast.LENGTH_LONG).show();
				mLoadingProgressBar.setVisibility(View.GONE);
				break;
			// Nothing to do: the focus and pass/ignore listeners already updated the button and
			// counts before posting this.
			case MESSAGE_FOCUS_SUCCESS:
				break;
			case MESSAGE_FOCUS_FAIL:
				// The "method" entry set by the listener picks the failure text; "pass" and
				// "focus" share one, "ignore" and "delfocus" share another, and "send" shows
				// nothing.
				String method = (String)((HashMap<String, Object>)msg.obj).get("method");
				if (method.equals("pass") || method.equals("focus")) {
					Toast.makeText(getApplicationContext(), getString(R.string.userinfo_page_focus_fail), Toast.LENGTH_SHORT).show();
				}else if (method.equals("ignore")) {
					Toast.makeText(getApplicationContext(), getString(R.string.userinfo_page_delfocus_fail), Toast.LENGTH_SHORT).show();
				}else if (method.equals("delfocus")) {
					Toast.makeText(getApplicationContext(), getString(R.string.userinfo_page_delfocus_fail), Toast.LENGTH_SHORT).show();
				}else if (method.equals("send")) {

				}
				break;
			}
		}

	};

	/**
	 * Without a network the request is skipped and the bar hidden at once; otherwise one's own
	 * page asks for "me" and another user's for "otherUser" with that id.
	 */
	protected void getUserInfo() {
		if(!Tools.os.networkDetect(this)){
			Toast.makeText(this, getString(R.string.wangluoyichang), Toast.LENGTH_LONG).show();
			mLoadingProgressBar.setVisibility(View.GONE);
		} else{
			Map<String, String> params = new HashMap<String, String>();
			if(isSelf(userId)){
				params.put("method", "me");
			} else {
				params.put("userId", userId);
				params.put("method", "otherUser");
			}
			
			mLoadingProgressBar.setVisibility(View.VISIBLE);
			dataLoader.postData(USER_INFO_URL, params, this, new UserInfoDataListener());
		}
	}
	
	/**
	 * Asks for one page of 12 pictures at the wall width; one's own wall sends no userId. The
	 * isRefresh flag is carried through the listener into updateData.
	 */
	protected void getData(int pageId, boolean isRefresh) {
		Map<String, String> params = new HashMap<String, String>();
		mLoadingProgressBar.setVisibility(View.VISIBLE);
		params.put("method", "orgPicList");
		params.put("pageId", String.valueOf(pageId));
		params.put("pageSize", String.valueOf(12));
		params.put("picWidth", String.valueOf(pictureWallPicWidth));
		if (!isSelf(userId)) {
			params.put("userId", userId);
		}
		dataLoader.getData(USER_INFO_PIC_LIST_URL, params, this, new UserInfoPicDataListener(isRefresh));
		
	}
	
	/**
	 * Unboxing of pageId and lastId relies on UserInfoPicDataListener always filling both keys.
	 * Pictures reach the layout only for a non-empty list, while paging state is stored even for
	 * an empty page, so an empty last page still clears hasNextPage when the server says so.
	 */
	protected void updateData(HashMap<String, Object> result) {
		if(result != null){
			List<?> list = (List<?>) result.get("pic");
			Boolean isRefresh = (Boolean) result.get("isRefresh");
			Boolean hasNextPage = (Boolean) result.get("hasNextPage");
			int pageId = (Integer) result.get("pageId");
			int lastId = (Integer) result.get("lastId");
			if(list != null && list.size() > 0){
				mYfCartItemAdapter.refreshData(list);
				
				// A refresh sets the layout's add-once flag before the adapter is attached again.
				if(isRefresh){
					mYfLinearLayout.setAddViewOnce(true);
				}
				
				
				mYfLinearLayout.setAdapter(mYfCartItemAdapter);
				
				showAndFreeBitmap();
			}
			
			this.pageId = pageId;
			this.hasNextPage = hasNextPage;
			this.lastId = lastId;
			
			mLoadingProgressBar.setVisibility(View.GONE);
		}
	}
	
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the owner can open the head-picture dialog; whether a picture exists decides
			// what it offers, and its remove action is wired to onRemoveHeadPicClickListener.
			if(v == userInfoHeadPicView){
				if(isSelf(userId)){
					dialogUpdateHeadPicFragment = new DialogUpdateHeadPicFragment();
					dialogUpdateHeadPicFragment.setHasHeadPic(hasHeadPic);
					dialogUpdateHeadPicFragment.setOnRemoveHeadPicClickListener(onRemoveHeadPicClickListener);
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
					dialogUpdateHeadPicFragment.show(ft, "dialog");
				}
			}else if(v == userInfoFansSumLL){
				// Each count opens its list only when the shown text is neither empty nor "0";
				// before the profile arrives or with 0 fans, a tap does nothing.
				String fansCount = userInfoFansSum.getText().toString().trim();
				if(!fansCount.equals("")){
					if(!fansCount.equals("0")){
						Intent intent1 = new Intent();
						Bundle bundle1 = new Bundle();
						bundle1.putString("userId", userId);
						bundle1.putString("listType", "fans");
						intent1.putExtras(bundle1);
						intent1.setClass(NewUserInfoPageActivity.this, UserInfoFocusFansListActivity.class);
						startActivity(intent1);
					}

				}				
			}else if(v == userInfoFocusSumLL){
				String foucsCount = userInfoFocusSum.getText().toString().trim();
				if(!foucsCount.equals("")){
					if(!foucsCount.equals("0")){
						Intent intent2 = new Intent();
						Bundle bundle2 = new Bundle();
						bundle2.putString("userId", userId);
						bundle2.putString("listType", "focus");
						intent2.putExtras(bundle2);
						intent2.setClass(NewUserInfoPageActivity.this, UserInfoFocusFansListActivity.class);
						startActivity(intent2);
					}
				}
				
			}else if(v == userInfoZanSumLL){
				String zanCount = userInfoZanSum.getText().toString().trim();
				if(!zanCount.equals("")){
					if(!zanCount.equals("0")){
						Intent intent3 = new Intent();
						Bundle bundle3 = new Bundle();
						bundle3.putString("userId", userId);
						intent3.putExtras(bundle3);
						intent3.setClass(NewUserInfoPageActivity.this, UserInfoZanPLActivity.class);
						startActivity(intent3);
					}
				}

			}else if(v == userInfoTagSumLL){
				String tagCount = userInfoTagSum.getText().toString().trim();
				if(!tagCount.equals("")){
					if(!tagCount.equals("0")){
						Intent intent4 = new Intent();
						Bundle bundle4 = new Bundle();
						bundle4.putString("userId", userId);
						intent4.putExtras(bundle4);
						intent4.setClass(NewUserInfoPageActivity.this, UserInfoTagListActivity.class);
						startActivity(intent4);
					}
				}
			}else if (v == mHeaderLeft) {
				finish();
			}else if(v == mHeaderRight){
				if(isSelf(userId)){
					Intent intent = new Intent();
					
					intent.setClass(getApplicationContext(), NewSettingsActivity.class);
					
					startActivity(intent);
				}else{
					// Refreshing another user's page first drops every bitmap and clears the wall,
					// then restarts at page 1.
					// The visibility of the loading bar is the only busy flag. A reload is skipped
					// while a request is still in flight, and the wall is kept for its answer.
					if(mLoadingProgressBar.getVisibility() == View.GONE){
						freeAllBitmap();
						mYfLinearLayout.clearData();
						pageId = 1;
						getUserInfo();
					}
				}
			}else if (v == userInfoFocusBtn) {
				// Following or a sent request both undo with "delfocus", not following sends
				// "focus". The status and private state at click time are copied into the listener
				// so the answer is read against the state the request started from.
				userInfoFocusBtnProbar.setVisibility(View.VISIBLE);
				Map<String, String> params = new HashMap<String, String>();
				if(userInfoFocusStatus.equals(FOCUS_STATUS_FOCUS)){
					params.put("method", "delfocus");
				} else if(userInfoFocusStatus.equals(FOCUS_STATUS_SEND)) {
					params.put("method", "delfocus");
				} else if(userInfoFocusStatus.equals(FOCUS_STATUS_NO_FOCUS)) {
					params.put("method", "focus");
				}
				params.put("userId", userId);
				dataLoader.postData(USER_INFO_FOCUS_URL, params, NewUserInfoPageActivity.this, new userInfoFocusBtnListener(userInfoFocusStatus, userInfoPrivateState));
			}else if(v == userInfoPassBtn) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("method", "pass");
				params.put("userId", userId);
				dataLoader.postData(USER_INFO_FOCUS_URL, params, NewUserInfoPageActivity.this, new UserInfoPassIgnoreListener("pass"));
			}else if(v == userInfoIgnoreBtn) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("method", "ignore");
				params.put("userId", userId);
				dataLoader.postData(USER_INFO_FOCUS_URL, params, NewUserInfoPageActivity.this, new UserInfoPassIgnoreListener("ignore"));
			}
			
		}
	};
	
	/**
	 * Turns one picture-list response into the map updateData reads; missing fields default to no
	 * next page, page 1 and last id 0.
	 */
	class UserInfoPicDataListener implements DataLoader.DataListener {
		boolean isRefresh;
		
		public UserInfoPicDataListener(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}

		@Override
		public void onFinish(String source) {
			try {
				JSONObject object = new JSONObject(source);
				// A response whose text is not JSON is handled like a network failure, with
				// MESSAGE_DATA_ERROR and the bar hidden.
				boolean hasNextPage = object.optBoolean(KEY_HAS_NEXT_PAGE, false);
				int pageId = object.optInt(KEY_PAGEID, 1);
				int lastId = object.optInt(KEY_LASTID);
				JSONArray jsonArray = object.optJSONArray(KEY_PIC);
				List<UserInfoPicInfoModel> list = UserInfoPicInfoModel.parseToListFromJSONArray(jsonArray);
				
				HashMap<String, Object> result = new HashMap<String, Object>();
				result.put("pic", list);
				result.put("hasNextPage", hasNextPage);
				result.put("isRefresh", isRefresh);
				result.put("pageId", pageId);
				result.put("lastId", lastId);
				handler.sendMessage(handler.obtainMessage(MESSAGE_DATA_OK, result));
			} catch (JSONException e) {
				e.printStackTrace();
				mLoadingProgressBar.setVisibility(View.GONE);
				handler.sendMessage(handler.obtainMessage(MESSAGE_DATA_ERROR, ""));
			}
		}

		@Override
		public void onFail(String msg) {
			mLoadingProgressBar.setVisibility(View.GONE);
			handler.sendMessage(handler.obtainMessage(MESSAGE_DATA_ERROR, ""));
		}
		
	}

	/**
	 * Fills the header from the profile response directly and then decides whether the picture
	 * wall should be requested.
	 */
	class UserInfoDataListener implements DataLoader.DataListener {
		
		public UserInfoDataListener() {
			
		}

		@Override
		public void onFinish(String source) {
			try {
				JSONObject object = new JSONObject(source);
				JSONObject user = object.optJSONObject(KEY_USER);
				
				SelfUserInfoModel selfUserInfoModel = SelfUserInfoModel.parseToModelFromJSONObject(user);
				
				userInfoHeadPicView.setBackgroundResource(R.drawable.long_header);
				
				if(selfUserInfoModel != null){
					userInfoNickNameView.setText(selfUserInfoModel.getNickName());
					mHeaderMiddle.setText(selfUserInfoModel.getNickName());
					// hasHeadPic is false when the URL contains this fixed file name after its
					// first character; the value is later passed to the head-picture dialog.
					if(selfUserInfoModel.getHeadPic().indexOf("a102c741cc394e8abff5babb7ca88e920008.png")>0){
						hasHeadPic = false;
					}else{
						hasHeadPic = true;
					}
					mImageWorker.loadImage(selfUserInfoModel.getHeadPic(), userInfoHeadPicView);
					
					
					userInfoFocusSum.setText(selfUserInfoModel.getFocusSum());
					userInfoFansSum.setText(selfUserInfoModel.getFansSum());
					userInfoTagSum.setText(selfUserInfoModel.getTagSum());
					userInfoZanSum.setText(selfUserInfoModel.getZanSum());
					
					
					// For another user the button and status follow the reported follow state, and
					// the wall loads only when already following or when privateState is "0"; with
					// "1" the private notice is shown and the bar hidden. One's own wall always
					// loads.
					if(!isSelf(getUserId_2())){
						
						userInfoFocusBtn.setVisibility(View.VISIBLE);
						if(selfUserInfoModel.getFocusStatus().equals(FOCUS_STATUS_FOCUS)){
							userInfoFocusBtn.setBackgroundResource(R.drawable.user_info_page_follow_nromal);
							userInfoFocusBtn.setText(getString(R.string.userinfo_page_following));
							userInfoFocusBtn.setTextColor(0xFFFFFFFF);
							userInfoFocusStatus = FOCUS_STATUS_FOCUS;
						}else if(selfUserInfoModel.getFocusStatus().equals(FOCUS_STATUS_SEND)) {
							userInfoFocusBtn.setBackgroundResource(R.drawable.user_info_page_send_normal);
							userInfoFocusBtn.setText(getString(R.string.userinfo_page_follow_message_send));
							userInfoFocusBtn.setTextColor(getResources().getColor(R.color.userinfo_focusbtn_following));
							userInfoFocusStatus = FOCUS_STATUS_SEND;
						}else if(selfUserInfoModel.getFocusStatus().equals(FOCUS_STATUS_NO_FOCUS)) {
							userInfoFocusBtn.setBackgroundResource(R.drawable.user_info_page_following_normal);
							userInfoFocusBtn.setText(getString(R.string.userinfo_page_follow));
							userInfoFocusBtn.setTextColor(getResources().getColor(R.color.userinfo_focusbtn_following));
							userInfoFocusStatus = FOCUS_STATUS_NO_FOCUS;
						}
						// A pending request from this user to the owner shows the banner with
						// their nickname and the pass and ignore buttons.
						if(selfUserInfoModel.isApplyFocusToMe()){
							userInfoWantFollowTV.setText(selfUserInfoModel.getNickName() + getString(R.string.userinfo_page_want_to_follow_you));
							userInfoWantFollowView.setVisibility(View.VISIBLE);
						}
						
						if (selfUserInfoModel.getFocusStatus().equals(FOCUS_STATUS_FOCUS)) {
							pageId = 1;
							getData(pageId, true);
							contentPrivateStateTV.setVisibility(View.GONE);
						} else {

							if(selfUserInfoModel.getPrivateState().equals(PRIVATE_STATE_OPEN)){
								contentPrivateStateTV.setVisibility(View.VISIBLE);
								mLoadingProgressBar.setVisibility(View.GONE);
							}else if (selfUserInfoModel.getPrivateState().equals(PRIVATE_STATE_CLOSED)) {
								pageId = 1;
								getData(pageId, true);
								contentPrivateStateTV.setVisibility(View.GONE);
							}
						}
						
						userInfoPrivateState = selfUserInfoModel.getPrivateState();
						
					}else{
						pageId = 1;
						getData(pageId, true);
						contentPrivateStateTV.setVisibility(View.GONE);
					}
					
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(MESSAGE_DATA_ERROR, ""));
			}
		}

		@Override
		public void onFail(String msg) {
			handler.sendMessage(handler.obtainMessage(MESSAGE_DATA_ERROR, ""));
		}
		
	}
	
	/**
	 * Its two fields shadow the activity's ones on purpose: they hold the state captured at click
	 * time, while setUserInfoFocusStatus changes the activity's copy.
	 */
	class userInfoFocusBtnListener implements DataLoader.DataListener {
		String userInfoFocusStatus;
		String userInfoPrivateState;
		HashMap<String, Object> result = new HashMap<String, Object>();
		
		public userInfoFocusBtnListener(String userInfoFocusStatus, String userInfoPrivateState) {
			this.userInfoFocusStatus = userInfoFocusStatus;
			this.userInfoPrivateState = userInfoPrivateState;
		}

		@Override
		public void onFinish(String source) {
			try {
				
				// Success moves the state: 1 → 3 with fans minus one, 2 → 3 with fans unchanged
				// because a request was never counted, 3 → 2 when privateState is "1", and 3 → 1
				// with fans plus one when it is "0"; e.g. unfollowing at "10" fans shows "9".
				if (new JSONObject(source).optString("result", "").equals("success")) {
					if (userInfoFocusStatus.equals(FOCUS_STATUS_FOCUS)) {
						userInfoFocusBtn.setBackgroundResource(R.drawable.user_info_page_following_normal);
						userInfoFocusBtn.setText(getString(R.string.userinfo_page_follow));
						userInfoFocusBtn.setTextColor(getResources().getColor(R.color.userinfo_focusbtn_following));
						setUserInfoFocusStatus(FOCUS_STATUS_NO_FOCUS);
						int userInfoFansSumTemp = Integer.parseInt(userInfoFansSum.getText().toString());
						userInfoFansSumTemp--;
						userInfoFansSum.setText(String.valueOf(userInfoFansSumTemp));
						result.put("method", "delfocus");
					}else if (userInfoFocusStatus.equals(FOCUS_STATUS_SEND)) {
						userInfoFocusBtn.setBackgroundResource(R.drawable.user_info_page_following_normal);
						userInfoFocusBtn.setText(getString(R.string.userinfo_page_follow));
						userInfoFocusBtn.setTextColor(getResources().getColor(R.color.userinfo_focusbtn_following));
						setUserInfoFocusStatus(FOCUS_STATUS_NO_FOCUS);
						int userInfoFansSumTemp = Integer.parseInt(userInfoFansSum.getText().toString());
						userInfoFansSum.setText(String.valueOf(userInfoFansSumTemp));
						result.put("method", "delfocus");
					}else if (userInfoFocusStatus.equals(FOCUS_STATUS_NO_FOCUS)) {
						if(userInfoPrivateState.equals(PRIVATE_STATE_OPEN)){
							userInfoFocusBtn.setBackgroundResource(R.drawable.user_info_page_send_normal);
							userInfoFocusBtn.setText(getString(R.string.userinfo_page_follow_message_send));
							userInfoFocusBtn.setTextColor(getResources().getColor(R.color.userinfo_focusbtn_following));
							setUserInfoFocusStatus(FOCUS_STATUS_SEND);
							result.put("method", "send");
						}else if(userInfoPrivateState.equals(PRIVATE_STATE_CLOSED)){
							userInfoFocusBtn.setBackgroundResource(R.drawable.user_info_page_follow_nromal);
							userInfoFocusBtn.setText(getString(R.string.userinfo_page_following));
							userInfoFocusBtn.setTextColor(0xFFFFFFFF);
							setUserInfoFocusStatus(FOCUS_STATUS_FOCUS);
							int userInfoFansSumTemp = Integer.parseInt(userInfoFansSum.getText().toString());
							userInfoFansSumTemp++;
							userInfoFansSum.setText(String.valueOf(userInfoFansSumTemp));
							result.put("method", "focus");
						}
					}
					handler.sendMessage(handler.obtainMessage(MESSAGE_FOCUS_SUCCESS, result));
				} else {
					// Failure leaves status and button as they were and only names the attempted
					// method for the toast; JSON and network failures below build the same name.
					if (userInfoFocusStatus.equals(FOCUS_STATUS_FOCUS)) {
						result.put("method", "delfocus");
					}else if (userInfoFocusStatus.equals(FOCUS_STATUS_SEND)) {
						result.put("method", "delfocus");
					}else if (userInfoFocusStatus.equals(FOCUS_STATUS_NO_FOCUS)) {
						if(userInfoPrivateState.equals(PRIVATE_STATE_OPEN)){
							result.put("method", "send");
						}else if(userInfoPrivateState.equals(PRIVATE_STATE_CLOSED)){
							result.put("method", "focus");
						}
					}
					handler.sendMessage(handler.obtainMessage(MESSAGE_FOCUS_FAIL, result));
				}

				
				// The small progress bar is hidden on every path, success or not.
				userInfoFocusBtnProbar.setVisibility(View.GONE);
			} catch (JSONException e) {
				e.printStackTrace();
				if (userInfoFocusStatus.equals(FOCUS_STATUS_FOCUS)) {
					result.put("method", "delfocus");
				}else if (userInfoFocusStatus.equals(FOCUS_STATUS_SEND)) {
					result.put("method", "delfocus");
				}else if (userInfoFocusStatus.equals(FOCUS_STATUS_NO_FOCUS)) {
					if(userInfoPrivateState.equals(PRIVATE_STATE_OPEN)){
						result.put("method", "send");
					}else if(userInfoPrivateState.equals(PRIVATE_STATE_CLOSED)){
						result.put("method", "focus");
					}
				}
				handler.sendMessage(handler.obtainMessage(MESSAGE_FOCUS_FAIL, result));
				userInfoFocusBtnProbar.setVisibility(View.GONE);
			}
		}

		@Override
		public void onFail(String msg) {
			if (userInfoFocusStatus.equals(FOCUS_STATUS_FOCUS)) {
				result.put("method", "delfocus");
			}else if (userInfoFocusStatus.equals(FOCUS_STATUS_SEND)) {
				result.put("method", "delfocus");
			}else if (userInfoFocusStatus.equals(FOCUS_STATUS_NO_FOCUS)) {
				if(userInfoPrivateState.equals(PRIVATE_STATE_OPEN)){
					result.put("method", "send");
				}else if(userInfoPrivateState.equals(PRIVATE_STATE_CLOSED)){
					result.put("method", "focus");
				}
			}
			handler.sendMessage(handler.obtainMessage(MESSAGE_FOCUS_FAIL, result));
			userInfoFocusBtnProbar.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Handles the answer to pass or ignore; a successful pass makes the owner follow-linked with
	 * this user, so status becomes "1" and both the fans and focus counts go up by one, e.g. 4 and
	 * 7 become 5 and 8.
	 */
	class UserInfoPassIgnoreListener implements DataLoader.DataListener {
		String method;
		HashMap<String, Object> result = new HashMap<String, Object>();
		
		public UserInfoPassIgnoreListener(String method) {
			this.method = method;
		}

		@Override
		public void onFinish(String source) {
			try {
				if (new JSONObject(source).optString("result", "").equals("success")) {
					if (method == "pass") {
						userInfoFocusBtn.setBackgroundResource(R.drawable.user_info_page_follow_nromal);
						userInfoFocusBtn.setText(getString(R.string.userinfo_page_following));
						userInfoFocusBtn.setTextColor(0xFFFFFFFF);
						setUserInfoFocusStatus(FOCUS_STATUS_FOCUS);
						int userInfoFansSumTemp = Integer.parseInt(userInfoFansSum.getText().toString());
						userInfoFansSumTemp++;
						userInfoFansSum.setText(String.valueOf(userInfoFansSumTemp));
						int userInfoFocusSumTemp = Integer.parseInt(userInfoFocusSum.getText().toString());
						userInfoFocusSumTemp++;
						userInfoFocusSum.setText(String.valueOf(userInfoFocusSumTemp));
						result.put("method", "pass");
					}else if(method == "ignore"){
						result.put("method", "ignore");
					}
					handler.sendMessage(handler.obtainMessage(MESSAGE_FOCUS_SUCCESS, result));
					// Either successful answer hides the request banner; a failed one leaves it so
					// the user can try again.
					userInfoWantFollowView.setVisibility(View.GONE);
				} else {
					if (method == "pass") {
						result.put("method", "pass");
					}else if(method == "ignore"){
						result.put("method", "ignore");
					}
					handler.sendMessage(handler.obtainMessage(MESSAGE_FOCUS_FAIL, result));
				}

			} catch (JSONException e) {
				e.printStackTrace();
				if (method == "pass") {
					result.put("method", "pass");
				}else if(method == "ignore"){
					result.put("method", "ignore");
				}
				handler.sendMessage(handler.obtainMessage(MESSAGE_FOCUS_FAIL, result));
			}
		}

		@Override
		public void onFail(String msg) {
			if (method == "pass") {
				result.put("method", "pass");
			}else if(method == "ignore"){
				result.put("method", "ignore");
			}
			handler.sendMessage(handler.obtainMessage(MESSAGE_FOCUS_FAIL, result));
			
		}
		
	}
	
	/**
	 * Request 6 comes back from the photo album and 0 from the camera, and both are handled only
	 * on RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case 6:
				handlePhotoAlbum(data);
				break;
			case 0:
				
				handleCamera();
				break;
			}
		}

		// dismissDialog throws when no dialog with id 5 was created, so the exception is ignored
		// and the result handling above is unaffected.
		try {
			dismissDialog(5);
		} catch (Exception e) {
		}

	}
	
	

	
	/**
	 * Passes the head-image path and its temp path to ImageManager.WriteHeaderFileEx, then uploads
	 * the temp file as "headImage"; the value is "headImage:" followed by that path.
	 */
	private void handleCamera() {
		ImageManager.WriteHeaderFileEx(Data.getHeadImgPathFromData(), Data.getHeadImgTempPathFromData());
		PostParameter p1 = new PostParameter("method", "headPic");
		PostParameter p2 = new PostParameter("headImage", "headImage:" + Data.getHeadImgTempPathFromData());
		PostParameter[] params = {p1,p2};
		mHeaderPicProgressBar.setVisibility(View.VISIBLE);
		new DataLoader3().post(UPDATE_HEADPIC_URL, params, this, new DataLoader3.DataLoaderListener() {
			
			@Override
			public void onFinish(String source) {
				
				try {
					JSONObject json = new JSONObject(source);
					// On success the new URL is shown, saved in CurrentUserInfo for other screens
					// and marks a picture as present; a well-formed answer without "success" only
					// hides the bar, with no toast.
					if(json.optString("result", "").equals("success")){
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.userinfo_page_update_headpic_success), Toast.LENGTH_SHORT).show();
						ImageView iv = (ImageView) findViewById(R.id.userinfo_page_header_pic);
						mImageWorker.loadImage(json.optString("headPic"), iv);
						CurrentUserInfo.PublicInfo publicInfo = CurrentUserInfo.getPublicInfo(NewUserInfoPageActivity.this);
						publicInfo.setHeadPicUrl(json.optString("headPic"));
						CurrentUserInfo.saveUserInfo(publicInfo, NewUserInfoPageActivity.this);
						hasHeadPic = true;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.userinfo_page_update_headpic_fail), Toast.LENGTH_SHORT).show();
				}
				mHeaderPicProgressBar.setVisibility(View.GONE);
			}
			
			@Override
			public void onFail(String msg) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.userinfo_page_update_headpic_fail), Toast.LENGTH_SHORT).show();
				mHeaderPicProgressBar.setVisibility(View.GONE);
			}
		});

	}
	
	/**
	 * Accepts a MIME type containing "image"; when the resolver reports no type, the lowercased
	 * URI's extension decides. The chosen file is copied into the head-image path so the camera
	 * path can then upload it unchanged.
	 */
	private void handlePhotoAlbum(Intent data) {
		try {
			Uri uri = data.getData();
			ContentResolver cr = getContentResolver();

			String type = cr.getType(uri);
			if (type != null) {
				if (!type.contains("image")) {
					Toast.makeText(this, R.string.unsupportfiletype, Toast.LENGTH_SHORT).show();

					return;
				}
			} else {
				if (!isImageFile(uri.toString().toLowerCase()))
				{
					Toast.makeText(this, R.string.unsupportfiletype, Toast.LENGTH_SHORT).show();

					return;
				}
			}

			FileOutputStream outStream;
			outStream = new FileOutputStream(Data.getHeadImgPathFromData());
			// Copies in 1024-byte chunks until read returns -1; any exception on the way ends in
			// the failure toast and no upload.
			byte[] byteArr = new byte[1024];
			InputStream input = cr.openInputStream(uri);

			int readCount = input.read(byteArr);
			while (readCount != -1)
			{

				outStream.write(byteArr, 0, readCount);
				readCount = input.read(byteArr);
			}

			outStream.close();

			input.close();
			handleCamera();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	private boolean isImageFile(String uri) {
		return (uri.endsWith(".jpg") || uri.endsWith(".jpeg") || uri.endsWith(".ico")|| uri.endsWith(".gif") || uri.endsWith(".bmp") || uri.endsWith(".png"));
	}


	/**
	 * Expects each column to be a LinearLayout of RelativeLayout items holding a cart_item_image
	 * XImageView; every image is marked not shown and released.
	 */
	private void freeAllBitmap() {
		int lieCount = mYfLinearLayout.getChildCount();
		if (lieCount > 0) {
			
			for (int j = 0; j < lieCount; j++) {
				View lie = mYfLinearLayout.getChildAt(j);
				XImageView imageView = null;
					for (int i = 0; i < ((LinearLayout)lie).getChildCount(); i++) {
						imageView = (XImageView)((RelativeLayout)((LinearLayout)lie).getChildAt(i)).findViewById(R.id.cart_item_image);
						imageView.setShown(false);
						BitmapRecycle.release(imageView);
				}
			}
		}
	
	}
	
	private void showAndFreeBitmap() {
		int lieCount = mYfLinearLayout.getChildCount();
		if (lieCount > 0) {
			int n = -1;
			// 在左列中找到第一个与可见区域相交的项n，各列中第n-2到n+4项的图片显示，其余的回收
			
			// 通过判断左列的高度来计算
			View leftLinearLayout = mYfLinearLayout.getChildAt(0);
			int pageCount = ((LinearLayout)leftLinearLayout).getChildCount();
			
			
			// The visible area is the scroll window from the current scroll offset down one view
			// height.
			Rect mrect = new Rect(0, scrollView.getScrollY(), scrollView.getWidth(), scrollView.getScrollY() + scrollView.getHeight());
			for (int i = 0; i < pageCount; i++) {
				View itemView = ((LinearLayout)leftLinearLayout).getChildAt(i);
				Rect temp = new Rect(0, itemView.getTop(), itemView.getWidth(), itemView.getTop() + itemView.getHeight());
				// When no item of the left column meets the window, n stays -1 and the kept range
				// below becomes items 0 to 3.
				if (temp.intersect(mrect) || temp.contains(mrect)) {
					n = i;
					break;
				}
			}
			

			
			for (int j = 0; j < lieCount; j++) {
				View lie = mYfLinearLayout.getChildAt(j);
				XImageView imageView = null;
				for (int i = 0; i < ((LinearLayout)lie).getChildCount(); i++) {
					View itemView = ((LinearLayout)lie).getChildAt(i);
					// The same index range is used in every column; e.g. with n = 5, items 3 to 9
					// of each column keep or reload their picture through mCallBack, and all
					// others are released.
					if ((n - 2)!= i && (n - 1)!= i && n!= i && (n + 1)!= i && (n + 2)!= i && (n + 3)!= i && (n + 4)!= i) {
						imageView = (XImageView)((RelativeLayout)itemView).findViewById(R.id.cart_item_image);
						imageView.setShown(false);
						BitmapRecycle.release(imageView);
					} else {
						imageView = (XImageView)((RelativeLayout)itemView).findViewById(R.id.cart_item_image);
						imageView.setShown(true);
						imageView.ifNeedSetImage(mCallBack);
					}
				}
			}
		}
	}

	@Override
	public void onScrollStop() {
		
		// Scrolling stops are the point where the set of kept bitmaps is recomputed.
		showAndFreeBitmap();
	}
	
	public void onPullRefresh() {
		
	}

	/**
	 * Loads the next page only when the last response allowed it and the bar is hidden; since
	 * getData shows the bar at once, repeated calls before the answer are ignored. E.g. at pageId
	 * 2 it asks for page 3, and pageId advances only in updateData.
	 */
	public void onLoadMore() {

		if (mYfLinearLayout != null && hasNextPage && mLoadingProgressBar.getVisibility() == View.GONE) {
			int newPageId = pageId + 1;
			getData(newPageId, false);
		}
	}
	

	//-----------------------------头像更换相关-------------------------//
	
	protected DialogUpdateHeadPicFragment dialogUpdateHeadPicFragment;
	/**
	 * Set from the profile and set true after a successful upload; it tells the dialog whether
	 * removal is offered.
	 */
	private boolean hasHeadPic;

	
	/**
	 * Closes the dialog and sends "headPic" with no image, which is the removal request; the
	 * result goes to userInfoUpdateHeadPicListener.
	 */
	View.OnClickListener onRemoveHeadPicClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			dialogUpdateHeadPicFragment.dismiss();
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("method", "headPic");
			dataLoader.postData(UPDATE_HEADPIC_URL, params, getApplicationContext(), new userInfoUpdateHeadPicListener());
			
		}
	};
	
	class userInfoUpdateHeadPicListener implements DataLoader.DataListener{
		HashMap<String, Object> result = new HashMap<String, Object>();

		@Override
		public void onFinish(String source) {
			try {
				JSONObject json = new JSONObject(source);
				// On success the returned URL replaces the header image and is saved in
				// CurrentUserInfo; any other answer or failure leaves the page unchanged and shows
				// nothing.
				if(json.optString("result", "").equals("success")){
					String optString = json.optString("headPic");
					mImageWorker.loadImage(optString, userInfoHeadPicView);
					CurrentUserInfo.PublicInfo publicInfo = CurrentUserInfo.getPublicInfo(NewUserInfoPageActivity.this);
					publicInfo.setHeadPicUrl(optString);
					CurrentUserInfo.saveUserInfo(publicInfo,NewUserInfoPageActivity.this);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				
			}
			
		}

		@Override
		public void onFail(String msg) {

		}
		
	}
	
}
