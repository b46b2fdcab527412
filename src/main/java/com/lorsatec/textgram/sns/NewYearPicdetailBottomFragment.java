/*
 * Shows the bar under a picture detail screen where the user posts a comment on the picture or
 * toggles a like on it. It borrows the host NewYearPicdetail's DataLoader2 and reads that
 * activity's picture id, source page and last item time, so onClick works only under that host.
 * Each click needs a network and isPicOK set by setPicState; a request disables its button and
 * shows a spinner until its listener restores them. On success it updates the activity's
 * rightMainFragment, appending the new comment (after a time separator when needed) or pushing the
 * new like count. setZanInfo must run after onCreateView, because setZanbtnState changes likeBtn.
 */
package com.lorsatec.textgram.sns;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.friends.Comment;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.newsettings.CurrentUserInfo;
import com.lorsatec.textgram.newtab.User;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.utils.Constant;
import com.wcw.utlis.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewYearPicdetailBottomFragment extends Fragment implements android.view.View.OnClickListener {

	private EditText inputTxt;
	private Button sendBtn, likeBtn;
	private View progress;
	private Context mContext;
	private DataLoader2 dataLoader;
	private static final String COMMENT_URL = Constant.SERVER_HOST + "huotusns/sns/comment";
	private static final String CANCEL_URL = Constant.SERVER_HOST + "huotusns/sns/cancelZan";

	private static final String ZAN_URL = Constant.SERVER_HOST + "huotusns/sns/zan";
	/**
	 * Stays false until setPicState(true) is called; while false, every click only shows the
	 * picture-missing toast.
	 */
	private boolean isPicOK;
	/**
	 * Chooses the request on the next like click: true sends CANCEL_URL, false sends ZAN_URL;
	 * setZanbtnState keeps it matching the button background.
	 */
	boolean hasZan;
	/**
	 * Moves by exactly one on each successful like or cancel and is pushed to rightMainFragment,
	 * so it is only as accurate as the value given to setZanInfo.
	 */
	int zanCount;
	private View likeProgress;

	@Override
	public void onDetach() {
		// Drops the references to the host activity and its loader once the fragment leaves it.
		try {
			dataLoader = null;
			mContext = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDetach();
	}

	public void setPicState(boolean picstate) {
		isPicOK = picstate;
	}

	public void editTextRequestFocus() {
		if (inputTxt != null) {
			inputTxt.requestFocus();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.picdetail_bottom_search, null);
		mContext = getActivity();
		// dataLoader stays null under any other host; onClick also casts mContext to
		// NewYearPicdetail.
		if (mContext instanceof NewYearPicdetail) {
			dataLoader = ((NewYearPicdetail) mContext).getDataLoader2();
		}
		inputTxt = (EditText) view.findViewById(R.id.pinglun_content_edittext);
		sendBtn = (Button) view.findViewById(R.id.send_pinglun_content);
		likeBtn = (Button) view.findViewById(R.id.detail_like_btn);
		sendBtn.setOnClickListener(this);
		likeBtn.setOnClickListener(this);

		progress = view.findViewById(R.id.send_pinglun_progress);
		likeProgress = view.findViewById(R.id.detail_like_btn_progress);
		Tools.ui.fitViewByWidth(mContext, sendBtn, 115, 60, 640);
		Tools.ui.fitViewByWidth(mContext, likeBtn, 120, 60, 640);
		return view;
	}

	@Override
	public void onClick(View v) {
		final NewYearPicdetail activity = (NewYearPicdetail) mContext;
		// Both conditions must hold; the else branch reports which one failed, testing the network
		// first.
		if (Tools.os.networkDetect(activity) && isPicOK) {
			if (v == sendBtn) {
				activity.handleKeyboard(null, true);
				// Trimmed, so whitespace-only input counts as empty and shows the empty-comment
				// toast instead of posting.
				final String content = inputTxt.getText().toString().trim();
				// Read now so the listener can restore the label after the button text is blanked
				// below.
				final String sendTxt = getString(R.string.socialtime_send);
				if (!TextUtils.isEmpty(content)) {
					// The spinner replaces the label and the button is disabled so a second tap
					// cannot post the same comment while the request is in flight.
					progress.setVisibility(View.VISIBLE);
					sendBtn.setText("");
					sendBtn.setEnabled(false);

					Map<String, String> params = new HashMap<String, String>();
					params.put("method", "save");
					params.put("picId", activity.mPicId);
					params.put("userId", String.valueOf(Utils.getUserId(activity)));
					params.put("content", content); // 内容
					params.put("blognames", Utils.getSyncCommentsSns(activity));
					int fromWhere = activity.fromHotpic;
					// fromPage is sent only when the activity records a nonzero source page.
					if (fromWhere != 0) {
						params.put("fromPage", String.valueOf(fromWhere));
					}

					dataLoader.postData(COMMENT_URL, params, activity, new DataLoader.DataListener() {

						@Override
						public void onFinish(String source) {
							progress.setVisibility(View.GONE);
							sendBtn.setEnabled(true);
							sendBtn.setText(sendTxt);
							try {
								List<Comment> tmpComment = new ArrayList<Comment>();
								Comment com1 = new Comment();
								// The response must carry an integer id and a long createTime; if
								// either is missing, the catch skips the rest, so no comment is
								// shown and the typed text is kept.
								JSONObject jobj = new JSONObject(source);
								int returnLastId = jobj.getInt("id");
								activity.rightMainFragment.setLastCommentId(returnLastId);
								com1.id = returnLastId;

								CurrentUserInfo.PublicInfo currentUser = CurrentUserInfo.getPublicInfo(activity);
								User comUser = new User();
								// With no cached public profile the comment still appears,
								// carrying a User whose fields keep their defaults.
								if (currentUser != null) {
									comUser.userId = Utils.getUserId(activity);
									comUser.nickName = currentUser.getNickName();
									comUser.headPic = currentUser.getHeadPicUrl();
								}
								com1.user = comUser;
								// parseInt throws when mPicId is not numeric, which also sends
								// control to the catch before anything is shown.
								com1.picId = Integer.parseInt(activity.mPicId);
								com1.content = content;
								long long1 = jobj.getLong("createTime");
								com1.createTime = String.valueOf(long1);
								// Example: lastItemtime 1000000 and createTime 1179999 differ by
								// 179999 ms, under 180000, so no separator; createTime 1180000
								// differs by exactly 180000 and adds one.
								if (!inTheSameRange(activity.lastItemtime, long1)) {
									// a time separator entry precedes the new comment
									Comment timeComm = new Comment();
									timeComm.createTime = String.valueOf(long1);
									timeComm.id = -1;
									tmpComment.add(timeComm);
								}
								tmpComment.add(com1);
								activity.rightMainFragment.createCommentsView(tmpComment);
								inputTxt.setText("");
								 // Updated only after the views are built, so the next comment is
								 // compared with this one's time.
								 activity.lastItemtime = long1;

								if (activity.commentAlarm) {
									activity.commentAlarm = false;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFail(String msg) {
							// Views are restored and the toast shown only while the activity is
							// not finishing.
							if (activity != null && !activity.isFinishing()) {
								progress.setVisibility(View.GONE);
								sendBtn.setEnabled(true);
								sendBtn.setText(sendTxt);
								Toast.makeText(activity, R.string.fasongshibai, 1000).show();
							}
						}
					});
				} else {
					Toast.makeText(activity, R.string.pinglun_tips_empty, 1000).show();
				}
			} else if (v == likeBtn) {
				// The like button stays disabled until the reply, so hasZan cannot be toggled
				// twice by quick taps.
				likeProgress.setVisibility(View.VISIBLE);
				likeBtn.setEnabled(false);
				Map<String, String> params = new HashMap<String, String>();
				params.put("blognames", Utils.getSyncZanSns(activity));
				params.put("picId", String.valueOf(activity.mPicId));
				if (hasZan) {
					dataLoader.postData(CANCEL_URL, params, activity, new DataLoader.DataListener() {

						@Override
						public void onFinish(String source) {
							likeProgress.setVisibility(View.GONE);
							likeBtn.setEnabled(true);
							try {
								JSONObject jobj = new JSONObject(source);
								String returnResult = jobj.optString("result", "");
								// State changes only when result is exactly "success"; any other
								// result, including a missing one that optString turns into "",
								// shows the failure toast. A body that is not JSON changes nothing
								// and shows no toast, but the button is already re-enabled.
								if (returnResult.equals("success")) {
									zanCount--;
									setZanbtnState(false);
									activity.rightMainFragment.setZanConetnt(zanCount);
								} else {
									Toast.makeText(activity, getText(R.string.userinfo_page_delfocus_fail), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
							}

						}

						@Override
						public void onFail(String msg) {
							if (activity != null && !activity.isFinishing()) {
								likeProgress.setVisibility(View.GONE);
								likeBtn.setEnabled(true);
								Toast.makeText(activity, getText(R.string.userinfo_page_delfocus_fail), Toast.LENGTH_SHORT).show();
							}

						}
					});
				} else {
					// Only adding a like sends fromPage; the cancel request omits it.
					if (activity.fromHotpic != 0) {
						params.put("fromPage", String.valueOf(activity.fromHotpic));
					}
					dataLoader.postData(ZAN_URL, params, activity, new DataLoader.DataListener() {

						@Override
						public void onFinish(String source) {
							likeProgress.setVisibility(View.GONE);
							likeBtn.setEnabled(true);
							try {
								JSONObject jobj = new JSONObject(source);
								String returnResult = jobj.optString("result", "");
								if (returnResult.equals("success")) {
									zanCount++;
									setZanbtnState(true);
									activity.rightMainFragment.setZanConetnt(zanCount);
								} else {
									Toast.makeText(activity, getText(R.string.zan_failed), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
							}
						}

						@Override
						public void onFail(String msg) {
							if (activity != null && !activity.isFinishing()) {
								likeProgress.setVisibility(View.GONE);
								likeBtn.setEnabled(true);
								Toast.makeText(activity, getText(R.string.zan_failed), Toast.LENGTH_SHORT).show();
							}
						}
					});
				}

			}
		} else {
			if (!Tools.os.networkDetect(activity)) {
				Toast.makeText(activity, activity.getString(R.string.wangluoyichang), Toast.LENGTH_LONG).show();
			} else if (!isPicOK) {
				Toast.makeText(activity, activity.getString(R.string.picdetail_notexists), Toast.LENGTH_LONG).show();
			}

		}
	}

	// true when tagTime is less than three minutes after prevTime
	private static final boolean inTheSameRange(long prevTime, long tagTime) {
		// 1000 * 60 * 3 is 180000 ms; a tagTime earlier than prevTime gives a negative difference
		// and so also counts as the same range.
		return tagTime - prevTime < 1000 * 60 * 3;
	}

	/**
	 * Takes the server's like state and count; since setZanbtnState changes likeBtn, this must run
	 * after onCreateView.
	 */
	public void setZanInfo(boolean hasZan, int zanCount) {
		this.hasZan = hasZan;
		this.zanCount = zanCount;
		setZanbtnState(hasZan);
	}

	/**
	 * Sets hasZan as well as the background, so the next click follows the state the button shows.
	 */
	public void setZanbtnState(boolean zanState) {
		hasZan = zanState;
		if (hasZan) {
			likeBtn.setBackgroundResource(R.drawable.detail_like_already);

		} else {
			likeBtn.setBackgroundResource(R.drawable.detail_like_notalready);
		}

	}
	
	/**
	 * Content over 10 characters becomes its first 9 plus "...", so a 12-character name shows 9
	 * characters and the dots, while one of exactly 10 is kept whole; the result fills the
	 * placeholder of pic_chat_inputtips.
	 */
	public final void setInputeraeHint(String content){
		int len =content.length();
		String tmpStr =content;
		if (len>10) {
			tmpStr =content.substring(0, 9)+"...";
		}
		inputTxt.setHint(String.format(getString(R.string.pic_chat_inputtips),tmpStr));
	}
}
