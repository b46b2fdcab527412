/*
 * Shows one picture's detail page inside the host activity: a header with the poster's name, time,
 * text, activity tag, like count and the main image, followed by a chat-style list of comments.
 * setRelativePicid starts the chain: getData checks network and picId, getPicAndUserInfo requests
 * the picture info, ParseInviteDataListener fills the header and then calls getComments, and
 * ParseCommentsListener appends comment rows to rootLayout. Results are also passed to the host
 * through mainImgcallback and the host's bottomFragment. Comment avatars go through a static queue
 * that is shared by every instance and starts at most five loads at once; each finished load
 * starts the next one.
 */
package com.lorsatec.textgram.sns;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.draft.CLinearLayout;
import com.lorsatec.textgram.friends.Comment;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.huotuactivity.ActivitiingPage;
import com.lorsatec.textgram.huotuactivity.LorsatecActivityModel;
import com.lorsatec.textgram.newtab.Tag;
import com.lorsatec.textgram.newtab.User;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.picdetail.PicHasZanListActivity;
import com.lorsatec.textgram.square.FullScreenPicDetailActivity;
import com.lorsatec.textgram.userinfo.NewUserInfoPageActivity;
import com.lorsatec.textgram.utils.Constant;
import com.lorsatec.textgram.utils.Lorsatec;
import com.wcw.imgcache.ICallback;
import com.wcw.imgcache.ImageCallback;
import com.wcw.utlis.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 文件描述：大图 fragment
 */
public class NewYearPicdetailMainFragment extends Fragment {
	/**
	 * Id of the picture shown; picExist() treats null or empty as no picture, and getData then
	 * refuses to load.
	 */
	private String picId;
	private static final String PICDETAIL_URL = Constant.SERVER_HOST + "huotusns/sns/picdetail";
	private static final String COMMENT_URL = Constant.SERVER_HOST + "huotusns/sns/comment";
	/**
	 * Id given to the "no comments" placeholder so that createCommentsView can find it and remove
	 * it.
	 */
	private static final int EMPTY_VIEW_ID = 291;
	private Activity mContext;
	private CLinearLayout rootLayout;
	private TextView nickName;
	private TextView like;
	private TextView time;
	private TextView content;
	private TextView activityContent;
	private ImageView mainImg;
	private ProgressBar mainImgProgress;
	private LayoutInflater inflater;
	private DataLoader2 dataLoader;
	private ImageCallback imgLoader;
	private boolean isPicOK;
	private int mScreenWidthPixels;
	/**
	 * Picture width in pixels, taken in onAttach and sent to the server as picwidth.
	 */
	private int pictureWallPicWidth;// 大图宽高
	private int mWidth;
	/**
	 * Horizontal and vertical padding around the main image, scaled to the screen by getL when a
	 * CallBack is built.
	 */
	private int left;
	private int top;
	private static int uiMarginLeft = 15;
	/**
	 * Integer division makes this 7, so the vertical padding before scaling is about half the
	 * horizontal padding of 15.
	 */
	private static int uiMarginTop = uiMarginLeft / 2;
	/**
	 * Refresh flag kept from the last getData call and passed on to getComments once the picture
	 * info has arrived.
	 */
	private boolean refersh;
	NewYearPicdetail.MainImgCallback mainImgcallback;
	/**
	 * Highest queue length at which addTask starts a load at once; later tasks wait until one in
	 * progress finishes.
	 */
	private static final int stacksize = 5;
	private static final int _onejustremoved = 1;
	
	/*
	 * 我的消息
	 */
	private static final int MYWORDS = 1;
	
	/*
	 * 别人的消息
	 */
	private static final int OTHERWORDS = 2;

	/**
	 * One pending avatar load: the target view and the image URL.
	 */
	static class taskmodel {
		public ImageView img;
		public String url;
	}

	/**
	 * Static, so avatar tasks from every fragment instance share one queue; Vector gives
	 * synchronized add and remove.
	 */
	private static List<taskmodel> taskList = new Vector<taskmodel>();

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Posted after an avatar load ends or is cancelled; it starts the task at the head of
			// the queue, and nothing happens when the queue is empty.
			if (msg.what == _onejustremoved) {
				int size = taskList.size();
				if (size > 0) {
					taskmodel _tm = taskList.get(0);
					logic(_tm);
				}
			}
		}
	};

	/**
	 * Id sent as lastId with the next comment request; replaced by the server's lastId after each
	 * non-empty page.
	 */
	private int lastId = 0;// 最新评论id

	public void setImgLoader(ImageCallback imgLoader) {
		this.imgLoader = imgLoader;
	}

	/**
	 * Entry point for loading: stores the id and starts the request with refresh off.
	 */
	public void setRelativePicid(String picid) {
		this.picId = picid;
		getData(picId, false);
	}

	public void setZanConetnt(int zanCount) {
		setLikeTxt(zanCount);
	}

	public void setLastCommentId(int cid) {
		this.lastId = cid;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		pictureWallPicWidth = Lorsatec.UI.getDetailPicWidth(activity);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// dataLoader is only set when the host is NewYearPicdetail, and getPicAndUserInfo calls it
		// without a null check.
		this.mContext = getActivity();
		if (mContext instanceof NewYearPicdetail) {
			dataLoader = ((NewYearPicdetail) mContext).getDataLoader2();
		}
		this.inflater = inflater;
		rootLayout = (CLinearLayout) inflater.inflate(
				R.layout.picdetail_mainfragment, null);
		mScreenWidthPixels = mContext.getResources().getDisplayMetrics().widthPixels;
		// The header is added first, so it is always child 0; createCommentsView relies on the
		// empty placeholder being child 1.
		mainUserInfoView();// 添加主图
		return rootLayout;
	}

	@Override
	public void onDetach() {
		// Nulls these references so that network callbacks arriving after detach stop at their
		// mContext or rootLayout null checks.
		try {
			rootLayout.release(true);
			rootLayout = null;
			dataLoader = null;
			imgLoader = null;
			mContext = null;
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDetach();
	}

	// 添加主图
	@SuppressLint("InflateParams")
	public void mainUserInfoView() {
		View firstView = inflater.inflate(R.layout.newyear_picdetail_item, null);
		nickName = (TextView) firstView.findViewById(R.id.newyear_nickname);
		time = (TextView) firstView.findViewById(R.id.newyear_time);
		content = (TextView) firstView.findViewById(R.id.newyear_content);
		activityContent = (TextView) firstView
				.findViewById(R.id.newyear_activity_content);
		like = (TextView) firstView.findViewById(R.id.newyear_like);
		mainImg = (ImageView) firstView.findViewById(R.id.newyear_mainpic);
		android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		params.setMargins(3, 3, 3, 3);
		// Loading placeholder and default layout; CallBack.onPostExecute later resizes the view to
		// the real bitmap's aspect ratio.
		mainImg.setScaleType(ScaleType.CENTER_CROP);
		mainImg.setImageResource(R.drawable.bg_loading);
		mainImg.setLayoutParams(params);
		mainImgProgress = (ProgressBar) firstView
				.findViewById(R.id.newyear_picprogressBar);
		OnClickListener click = new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Full screen opens only after the picture info has parsed; every branch casts
				// mContext to NewYearPicdetail to read the URL and ids.
				if (v == mainImg && isPicOK) {
					Intent intent = new Intent();
					intent.putExtra("picUrl",
							((NewYearPicdetail) mContext).picUrl);
					intent.setClass(mContext,
							FullScreenPicDetailActivity.class);
					mContext.startActivity(intent);
				} else if (v == nickName) {
					Intent intent = new Intent(mContext,
							NewUserInfoPageActivity.class);
					intent.putExtra("userId",
							((NewYearPicdetail) mContext).userId);
					mContext.startActivity(intent);
				} else if (v == like) {
					Intent intent = new Intent(mContext,
							PicHasZanListActivity.class);
					intent.putExtra("picId",
							((NewYearPicdetail) mContext).mPicId);
					mContext.startActivity(intent);
				} else if (v == activityContent) {
					Intent intent = new Intent(mContext, ActivitiingPage.class);
					// The tag holds the activity id that ParseInviteDataListener stored when it
					// showed the activity label.
					intent.putExtra("aid", v.getTag().toString());
					mContext.startActivity(intent);
				}
			}
		};
		like.setOnClickListener(click);
		nickName.setOnClickListener(click);
		mainImg.setOnClickListener(click);
		activityContent.setOnClickListener(click);
		rootLayout.addView(firstView);
	}

	// 一条评论都没有
	@SuppressLint("InflateParams")
	private final void createEmptyCommentsView() {
		// Only added for a first, non-refresh load that returns no comments.
		if (rootLayout != null) {
			View emptyView = inflater.inflate(R.layout.piccomment_empty, null);
			emptyView.setId(EMPTY_VIEW_ID);
			rootLayout.addView(emptyView);
		}
	}

	// 评论
	public final void createCommentsView(List<Comment> list) {
		if (rootLayout != null) {
			int len = list.size();
			// Child 1 is the slot right after the header, where createEmptyCommentsView put the
			// placeholder; it is removed before the real rows are added.
			View emptyView = rootLayout.getChildAt(1);
			if (emptyView != null && EMPTY_VIEW_ID == (emptyView.getId())) {
				rootLayout.removeView(emptyView);
			}
			// Rows are appended in list order, so comments show in the order the server returned
			// them.
			for (int i = 0; i < len; i++) {
				Comment comment = list.get(i);
				getItemViewType(comment);
			}
		}
	}

	private void addTask(User user, ImageView headIcon) {
		taskmodel tm = new taskmodel();
		tm.url = user.headPic;
		tm.img = headIcon;
		taskList.add(tm);
		// With 5 or fewer tasks queued the load starts now; the 6th and later start from mHandler
		// as earlier loads finish. For example, with tasks 1 to 5 running, task 6 waits.
		if (taskList.size() <= stacksize) {
			logic(tm);
		}
	}

	private void logic(taskmodel tm) {
		// With no imgLoader the task stays in taskList, because only the callbacks below remove
		// entries.
		if (imgLoader != null && (tm != null)) {
			imgLoader.loadImage(tm.url, tm.img, new ICallback() {

				@Override
				public void onPreExecute() {

				}

				@Override
				public void onProgressUpdate(Integer... progress) {

				}

				@Override
				public void onPostExecute(Bitmap result) {

					// Removal comes before the message so that the handler's taskList.get(0) sees
					// the queue without this task.
					taskList.remove(tm);
					mHandler.sendEmptyMessage(_onejustremoved);
					if (tm != null && tm.img != null) {
						tm.img.setImageBitmap(result);
					}
				}

				@Override
				public void onCancelled() {

					taskList.remove(tm);
					mHandler.sendEmptyMessage(_onejustremoved);
				}
			});
		}
	}

	private final void addCommentsView(final Comment comment, int who_say) {
		final User user = comment.user;
		View addLeftTextView = null;
		// MYWORDS uses the right-side bubble layout and OTHERWORDS the left one; getItemViewType
		// only ever passes one of these two.
		if(who_say == OTHERWORDS){
			addLeftTextView = inflater.inflate(R.layout.chatting_item_msg_text_left, null);
		}else if(who_say == MYWORDS){
			addLeftTextView = inflater.inflate(R.layout.chatting_item_msg_text_right, null);
		}
		ImageView headIcon = (ImageView) addLeftTextView.findViewById(R.id.detail_adapter_headicon);
		TextView content = (TextView) addLeftTextView.findViewById(R.id.detail_adapter_content);
		// Text, avatar and click handler are filled only when the comment has a user and an image
		// loader is set; otherwise the inflated row is added as it is.
		if (user != null && imgLoader != null) {
			addTask(user, headIcon);
			content.setText(comment.content);
			headIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							NewUserInfoPageActivity.class);
					// Passes userId as a String, the same extra type the header's nickname click
					// uses.
					intent.putExtra("userId", String.valueOf(user.userId));
					mContext.startActivity(intent);
				}
			});
		}
		if (rootLayout != null) {
			rootLayout.addView(addLeftTextView);
		}
	}
	
	// 添加时间
		@SuppressLint("SimpleDateFormat")
		private final void addTimeView(String timeString) {
			if (rootLayout != null) {
				View timeView = inflater.inflate(R.layout.timetitle, null);
				TextView timeViewTxt = (TextView) timeView
						.findViewById(R.id.detail_title_time);
				// timeString must be epoch milliseconds, or Long.parseLong throws
				// NumberFormatException; "hh" gives a 12-hour clock with no AM/PM marker.
				CharSequence format = DateFormat.format("yyyy-MM-dd hh:mm",
						Long.parseLong(timeString));
				timeViewTxt.setText(format.toString());
				rootLayout.addView(timeView);
			}
		}

	public final void getItemViewType(Comment comment) {
		// A comment with a user becomes a chat bubble; a comment without a user is a time divider
		// only when its id is -1, and any other comment is skipped.
		if (comment != null) {
			User user = comment.user;
			if(user != null){
				int type = OTHERWORDS;
				type = isMySelf(user.userId) ? MYWORDS : OTHERWORDS;
				addCommentsView(comment, type);
			}else{
				if(comment.id == -1){// 时间条目
					addTimeView(comment.createTime);
				}
			}
		}
	}

	private final boolean isMySelf(int userId) {
		boolean is = false;
		if (mContext != null) {
			// Compares against the logged-in user's id saved for this context; it is false when
			// the fragment is detached.
			int saveId = Utils.getUserId(mContext);
			is = (saveId == userId) ? true : false;
		}
		return is;
	}

	final void getData(String id, boolean refersh) {
		if (mContext != null) {

			// Network is checked before picId; either failure shows a toast and hides the spinner,
			// and no request is sent.
			if (!netWorkEnabled()) {
				Toast.makeText(mContext,
						mContext.getString(R.string.wangluoyichang),
						Toast.LENGTH_LONG).show();
				mainImgProgress.setVisibility(View.GONE);
			} else if (!picExist()) {
				Toast.makeText(mContext,
						mContext.getString(R.string.picdetail_notexists),
						Toast.LENGTH_LONG).show();
				mainImgProgress.setVisibility(View.GONE);
			} else {
				this.refersh = refersh;
				getPicAndUserInfo(id);
			}
		}

	}

	/**
	 * Example: picId "42" with width 600 builds PICDETAIL_URL?picId=42&picwidth=600, and
	 * "&fromPage=N" is added when the host came from a hot-picture list.
	 */
	private final void getPicAndUserInfo(String id) {
		String path = PICDETAIL_URL + "?picId=" + id + "&picwidth="
				+ pictureWallPicWidth;

		if (mContext != null && mContext instanceof NewYearPicdetail) {
			final int hotpic = ((NewYearPicdetail) mContext).fromHotpic;
			if (hotpic != 0) {// 从热点进入
				// 从热点进入的 请求的
				path += "&fromPage=" + hotpic;

			}
		}
		dataLoader.getData(path, null, mContext,
				new ParseInviteDataListener());
	}

	/**
	 * Negative counts are clamped to 0; a zero count greys out the like text and disables it, so
	 * the liker list can't be opened.
	 */
	private final void setLikeTxt(int likeInt) {
		if (mContext != null && !mContext.isFinishing()) {
			if (likeInt < 0) {
				likeInt = 0;
			}
			if (likeInt > 0) {
				like.setEnabled(true);
				like.setTextColor(Color.rgb(19, 177, 216));
			} else {
				like.setEnabled(false);
				like.setTextColor(Color.GRAY);
			}
			// The resource string gets the count as a format argument.
			like.setText(String.format(mContext.getResources().getString(
					R.string.pic_chat_liketxt, likeInt)));
		}
	}

	public void getComments(String id, boolean refersh) {

		// Needs a picture id and a loader; otherwise no request is sent and ParseCommentsListener
		// never runs.
		if (picExist() && dataLoader != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("picId", id);
			// Requests up to 200 comments after lastId in one page.
			params.put("pageSize", String.valueOf(200));
			params.put("method", "list");

			params.put("lastId", String.valueOf(lastId));
			dataLoader.getData(COMMENT_URL, params, mContext,
					new ParseCommentsListener(refersh));
		}
	}

	public void setImageCallback(NewYearPicdetail.MainImgCallback call) {
		this.mainImgcallback = call;
	}

	/**
	 * 获取评论列表
	 * 
	 */
	class ParseCommentsListener implements DataLoader.DataListener {

		/**
		 * Kept per request, because the fragment's own refersh field can change before this
		 * response arrives.
		 */
		boolean refersh;

		public ParseCommentsListener(boolean refersh) {
			this.refersh = refersh;
		}

		@Override
		public void onFinish(String source) {
			try {
				// Defaults to now, so an empty page still reports a time to commentLoadCompleted.
				long lastItemCreateTime = System.currentTimeMillis();
				JSONObject obj = new JSONObject(source);
				List<Comment> parse = Comment.parse(obj
						.getJSONArray("commentList"));
				boolean commentListEmpty = parse.isEmpty();
				if(!commentListEmpty){
					// Both branches do the same work; the flag only matters when the list is
					// empty.
					if (refersh) {
						lastId = obj.getInt("lastId");
						// Uses the last comment's createTime, which must parse as a long, as the
						// time reported to the host.
						lastItemCreateTime = Long.parseLong(parse
								.get(parse.size() - 1).createTime);
						createCommentsView(parse);
					} else {
						lastId = obj.getInt("lastId");
						lastItemCreateTime = Long.parseLong(parse
								.get(parse.size() - 1).createTime);
						createCommentsView(parse);
					}
				}else{
					// A refresh that returns nothing leaves the existing rows as they are instead
					// of adding the empty placeholder.
					if(!refersh){
						createEmptyCommentsView();
					}
				}
				// Called after every successful parse, empty or not; a JSONException skips it.
				if (mainImgcallback != null) {
					mainImgcallback
							.commentLoadCompleted(String
									.valueOf(lastItemCreateTime));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFail(String msg) {
		}
	}

	/**
	 * 获取大图内容
	 * 
	 */
	private class ParseInviteDataListener implements DataLoader.DataListener {

		@Override
		public void onFinish(String source) {
			if (mContext != null) {
				try {
					JSONObject obj = new JSONObject(source);
					// A missing "user", "tagList", "funnyPicBigUrl", "time", "content",
					// "zantimes", "alarm" or "zan" key throws JSONException and sends control to
					// the failure branch.
					JSONObject userJson = obj.getJSONObject("user");
					List<Tag> atAllUserArray = Tag.parse(obj
							.getJSONArray("tagList"));
					// 欢兔用户
					List<Tag> atLorsatecUsers = new ArrayList<Tag>();
					// Only tags of type 0 are kept; parseTag makes these clickable links to the
					// user's page.
					for (Tag tag : atAllUserArray) {
						if(tag.type == 0)
							atLorsatecUsers.add(tag);
					}
					String currentSrcPicUrl = obj.getString("funnyPicBigUrl");
					String nickNameStr = "";
					String headIconStr = "";
					// A null userId leaves the nickname and avatar empty, and the host then gets
					// no leftFragmentNeedparams call.
					boolean userIsEmpty = userJson.isNull("userId");
					if(!userIsEmpty){
						 nickNameStr = userJson.getString("nickName");
						 headIconStr = userJson.getString("headPic");
					}
					String timeStr = obj.getString("time");
					String contentStr = obj.getString("content");
					int likeInt = obj.getInt("zantimes");
					// The host callbacks run before the main image load starts and before the
					// comments are requested.
					if (mainImgcallback != null) {

						if(!userIsEmpty){
							String userId = String.valueOf(userJson.getInt("userId"));
							mainImgcallback.leftFragmentNeedparams(obj,
									userId, headIconStr, currentSrcPicUrl);
							
						}
						mainImgcallback.commentAlarmInfo(
								obj.getBoolean("alarm"),
								obj.getString("alarmContent"));
						mainImgcallback.focusAlarmInfo(
								obj.getBoolean("focusAlarm"),
								obj.getString("focusAlarmContent"));
						mainImgcallback.mainPicInfoLoadCompleted();
					}
					if (imgLoader != null) {
						imgLoader.loadImage(currentSrcPicUrl, mainImg,
								new CallBack(currentSrcPicUrl, mainImg,
										mainImgProgress, null, null));
					}
					// Any non-zero "zan" value means the current user has already liked the
					// picture.
					boolean zanAlready = obj.getInt("zan") == 0 ? false : true;
					if(mContext instanceof NewYearPicdetail){
						((NewYearPicdetail)mContext).bottomFragment.setZanInfo(zanAlready, likeInt);
						((NewYearPicdetail)mContext).bottomFragment.setInputeraeHint(nickNameStr);
						if(((NewYearPicdetail)mContext).isShowActivityTag()){//添加活动标签
							LorsatecActivityModel activityModel = LorsatecActivityModel.parse(obj);
							if(activityModel != null && !TextUtils.isEmpty(activityModel.aid)){
								activityContent.setVisibility(View.VISIBLE);
								activityContent.setTag(activityModel.aid);
								activityContent.setText(activityModel.tname);
								// Removes the activity name from the post text, since
								// activityContent already shows it.
								contentStr = contentStr.trim().replace(activityModel.tname.toString(), "");
							}
						}
					}
					
					// Example: a 20-character name becomes its first 15 characters plus "...".
					if(nickNameStr.length() > 15){
						nickNameStr = nickNameStr.substring(0, 15) + "...";
					}
					nickName.setText(nickNameStr);
					time.setText(timeStr);
					parseTag(content, atLorsatecUsers, contentStr);
					
					setLikeTxt(likeInt);// 赞
					// Comments are only requested after the picture info parses, so the comments
					// always come after the header.
					getComments(picId, refersh);
					Config.getSharedPreferences(mContext, null).getInt(
							"user_status", 0);
					if(mContext instanceof NewYearPicdetail){
						boolean isReco = true;
						if (isReco) {
							((NewYearPicdetail)mContext).showReco();
						} else {
							((NewYearPicdetail)mContext).hideReco();
						}
					}
					// Set only after every step above succeeds; it enables the full-screen click
					// on the main image.
					isPicOK = true;
				} catch (JSONException e) {
					e.printStackTrace();
					isPicOK = false;
					mainImgProgress.setVisibility(View.GONE);
					// Failure layout: a fixed 300x300 broken-image icon, the recommendation area
					// hidden and a "not exists" toast; onFail below does the same.
					android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
							300, 300, Gravity.CENTER);
					params.setMargins(8, 0, 8, 0);
					mainImg.setImageResource(R.drawable.potu);
					mainImg.setLayoutParams(params);
					((NewYearPicdetail)mContext).hideReco();
					Toast.makeText(mContext, R.string.picdetail_notexists, 1000)
							.show();
				}
			}

		}

		@Override
		public void onFail(String msg) {
			// Skipped when the host is detached or finishing, so no views are touched after
			// teardown.
			if (mContext != null && !mContext.isFinishing()) {
				isPicOK = false;
				mainImgProgress.setVisibility(View.GONE);
				android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
						300, 300, Gravity.CENTER);
				params.setMargins(8, 0, 8, 0);
				mainImg.setImageResource(R.drawable.potu);
				mainImg.setLayoutParams(params);
				((NewYearPicdetail)mContext).hideReco();
				Toast.makeText(mContext, R.string.picdetail_notexists, 1000)
						.show();

			}
		}

	}

	/**
	 * Image callback for the main picture: shows a spinner while loading, then sizes the view to
	 * the bitmap's aspect ratio with padding scaled to the screen.
	 */
	public class CallBack implements ICallback {
		private ImageView mImg;
		private ProgressBar mPress;
		private String mFunnyPicBigUrl = "";

		private android.widget.FrameLayout.LayoutParams mPicParams;
		/**
		 * Set in onPreExecute; when false, onPostExecute ignores the result.
		 */
		private boolean picExist;// 图片地址是否有效

		public CallBack(String funnyPicBigUrl, ImageView pic,
				ProgressBar picprogressBar, View trypicpanel, TextView trypic) {
			this.mFunnyPicBigUrl = funnyPicBigUrl;
			this.mImg = pic;
			this.mPress = picprogressBar;
			// Writes the outer fragment's left and top fields, so the most recent CallBack decides
			// the padding.
			left = getL(uiMarginLeft);
			top = getL(uiMarginTop);
		}

		@Override
		public void onPreExecute() {
			// The spinner only appears when the network is reachable.
			if (netWorkEnabled()) {
				mPress.setVisibility(View.VISIBLE);
			}
			// This fixed address means there is no picture, so the broken-image icon is shown and
			// nothing is drawn on completion.
			if ("lorsatec://potu".equals(mFunnyPicBigUrl)) {
				mPress.setVisibility(View.GONE);
				mImg.setImageResource(R.drawable.potu);
				picExist = false;
			} else {
				picExist = true;
				android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) mImg
						.getLayoutParams();
				params.setMargins(3, 3, 3, 3);
				mImg.setLayoutParams(params);
				mImg.setScaleType(ScaleType.CENTER_CROP);
				mImg.setImageResource(R.drawable.bg_loading);
			}
			mImg.setVisibility(View.VISIBLE);
		}

		@Override
		public void onProgressUpdate(Integer... progress) {

		}

		@SuppressWarnings("deprecation")
		@Override
		public void onPostExecute(Bitmap result) {
			if (picExist) {
				if (result != null) {
					View view = getView();
					if (null != view) {
						// Width available inside the fragment's padding; the image fills it and
						// the height follows the bitmap's ratio.
						mWidth = view.getWidth() - view.getPaddingLeft()
								- view.getPaddingRight();
						int rH = result.getHeight();
						int rW = result.getWidth();
						// Padding is included on both axes. Example: mWidth 1000 and a 600x800
						// bitmap give 1000*(14+800)/(30+600) = 1292.
						int height = mWidth * (2 * uiMarginTop + rH)
								/ (2 * uiMarginLeft + rW);
						mPicParams = new android.widget.FrameLayout.LayoutParams(
								mWidth, height, Gravity.CENTER);
						mImg.setLayoutParams(mPicParams);
						mImg.setPadding(left, top, left, top);
						setImageBitmap(mImg, result);
						onEnd();
					}
				} else {
					// With a null bitmap only the spinner is hidden; these params are stored but
					// never applied to the view.
					mPicParams = new android.widget.FrameLayout.LayoutParams(
							mWidth, mWidth);
					onFail();
				}
			}
		}

		private void onFail() {
			mPress.setVisibility(View.GONE);
		}

		private void onEnd() {

			mPress.setVisibility(View.GONE);

		}

		/**
		 * 处理回收的bitmap
		 * 
		 * @param imageView
		 * @param bitmap
		 */
		private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
			// Clearing to null first makes the view drop its old drawable before the new bitmap is
			// set.
			imageView.setImageBitmap(null);
			imageView.setImageBitmap(bitmap);
		}

		@Override
		public void onCancelled() {

		}

	}

	private boolean picExist() {
		return !TextUtils.isEmpty(picId);
	}

	private final boolean netWorkEnabled() {
		return mContext != null ? Tools.os.networkDetect(mContext) : false;
	}

	private int getL(int uiL) {
		// Scales a size meant for a 640-pixel-wide screen; for example, 15 on a 1080-pixel screen
		// gives 15*1080/640 = 25 with integer division.
		return uiL * mScreenWidthPixels / 640;
	}

	// @符号处理
	@SuppressLint("NewApi")
	private void parseTag(TextView content, List<Tag> tagList,
			String modelContent) {
		// With neither text nor tags the content view is hidden; otherwise the post text comes
		// first and the tags follow it.
		if(!TextUtils.isEmpty(modelContent) || (tagList != null && !tagList.isEmpty())){
			String nickName;
			content.setText("");
			content.append(modelContent);
			boolean firstAt = true;
			if(tagList != null && tagList.size() > 0){
				for (Tag tag : tagList) {
					if(firstAt){
						firstAt = false;
					}else{
						// Tags after the first are separated by "、", for example "text@a、@b".
						content.append("、");
					}
					// Tags of other types are appended as plain text; type 0 tags become clickable
					// spans that carry the tag's userId.
					if(!String.valueOf(tag.type).equals("0")){
						content.append("@" + tag.nickName);
					}else{
						nickName = "@" + tag.nickName;
						SpannableString spStr = new SpannableString(
								nickName);
						ClickableSpan clickSpan = new NoLineClickSpan(String.valueOf(tag.userId));
						spStr.setSpan(clickSpan, 0, nickName.length(),
								Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						content.append(spStr);
					}
					
				}
			}
			// Without LinkMovementMethod the TextView would not pass touches to the
			// ClickableSpans.
			content.setMovementMethod(LinkMovementMethod.getInstance());
		}else{
			content.setVisibility(View.GONE);
		}
	}

	/**
	 * Link span drawn in the nickname colour with no underline; tapping it opens that user's
	 * profile page.
	 */
	private class NoLineClickSpan extends ClickableSpan {
		String params;

		public NoLineClickSpan(String tag) {
			super();
			this.params = tag;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			int linkColor = mContext.getResources().getColor(R.color.sns_nickname_txtcolor);
			ds.setColor(linkColor);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(mContext, NewUserInfoPageActivity.class);
			intent.putExtra("userId", params);
			// NEW_TASK and CLEAR_TOP are set on the profile launch; the span's context is the
			// fragment's activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);
		}

	}

}
