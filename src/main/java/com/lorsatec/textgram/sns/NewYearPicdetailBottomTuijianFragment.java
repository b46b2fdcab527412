/*
 * Shows one recommended user under the picture detail view: avatar, nickname, reason text, a
 * follow toggle and a row of that user's pictures. getRecoData requests the recommendation through
 * the host activity's DataLoader2. parseRecoResult fills the views, adds a CImageView per picture
 * through createRecoImg and then notifies the MainImgCallback. The follow button posts focus or
 * delfocus to one endpoint depending on tuijianUserFocusState, and tapping the avatar opens that
 * user's profile page. onCreateView must run before getRecoData, and setImgLoader before a reply
 * arrives, because both paths use fields set there.
 */
package com.lorsatec.textgram.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.draft.CImageView;
import com.lorsatec.textgram.draft.CLinearLayout;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.userinfo.NewUserInfoPageActivity;
import com.lorsatec.textgram.utils.Constant;
import com.wcw.imgcache.ImageResizer;
import com.wcw.utlis.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewYearPicdetailBottomTuijianFragment extends Fragment {

	private CLinearLayout contentImgLayout;
	private DataLoader2 dataLoader;
	private ImageResizer imgLoader;
	private ImageView headIconImg;
	private TextView nickNameTxt, reasonTxt;
	private Button focusBtn;
	private static final String RECOMMEND_URL = Constant.SERVER_HOST + "huotusns/sns/recommendUser";
	private static final String BASE_FOCUS_URL = Constant.SERVER_HOST + "huotusns/sns/focus";
	private NewYearPicdetail.MainImgCallback callback;
	private Activity mContext;
	/**
	 * Read once in onCreateView and used to size the thumbnails, three to a row.
	 */
	private int screenWidth;
	/**
	 * Id of the recommended user from the last parsed reply; null until then, which makes avatar
	 * taps do nothing.
	 */
	private String tuijianUid;
	private ProgressBar progress;
	/**
	 * Mirrors the server's isFocus for the recommended user; it picks focus or delfocus on the
	 * next tap and changes only on a success result.
	 */
	boolean tuijianUserFocusState;

	@Override
	public void onDetach() {
		try {
			// If contentImgLayout is already null this throws, and the catch skips the remaining
			// assignments, leaving those fields set.
			contentImgLayout.release(true);
			contentImgLayout = null;
			dataLoader = null;
			imgLoader = null;
			callback = null;
			mContext = null;
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDetach();
	}

	public void setImgLoader(ImageResizer imgLoader) {
		this.imgLoader = imgLoader;
	}

	public void setLoadcallback(NewYearPicdetail.MainImgCallback call) {
		this.callback = call;
	}

	/**
	 * Returns the picture container, or null after onDetach.
	 */
	public View getBottomView() {
		return contentImgLayout;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		if (mContext instanceof NewYearPicdetail) {
			dataLoader = ((NewYearPicdetail) mContext).getDataLoader2();
		}
		View view = inflater.inflate(R.layout.picdetail_bootomfragment, null);
		contentImgLayout = (CLinearLayout) view.findViewById(R.id.image_content);
		headIconImg = (ImageView) view.findViewById(R.id.maybe_interested_headicon);
		nickNameTxt = (TextView) view.findViewById(R.id.maybe_interested_nickname);
		reasonTxt = (TextView) view.findViewById(R.id.maybe_interested_tag);
		focusBtn = (Button) view.findViewById(R.id.maybe_interested_addfocus);
		Tools.ui.fitViewByWidth(mContext, focusBtn, 145, 55, 640);
		progress = (ProgressBar) view.findViewById(R.id.detail_like_btn_progress);
		focusBtn.setOnClickListener(focusListener);
		headIconImg.setOnClickListener(focusListener);
		Display display = mContext.getWindowManager().getDefaultDisplay();// 获取屏幕
		screenWidth = display.getWidth();
		return view;
	}

	private final void createRecoImg(String picId, String picUrl) {
		// Three squares per row after subtracting 40 px: a 720-px screen gives (720 - 40) / 3 =
		// 226 px per side, with 3 px margins left and right.
		int picWidth = (screenWidth - 40) / 3;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(picWidth, picWidth);
		params.setMargins(3, 6, 3, 6);
		CImageView cimg = new CImageView(mContext);
		cimg.setPicId(picId);
		cimg.setImageResource(R.drawable.long_header);
		cimg.setLayoutParams(params);
		cimg.setGotoDetail(true);
		contentImgLayout.addView(cimg);
		imgLoader.loadImage(picUrl, cimg);
	}

	/**
	 * Asks for page 1 with one user; parseRecoResult reads only the first entry either way.
	 */
	public final void getRecoData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageId", String.valueOf(1));
		params.put("pageSize", String.valueOf(1));
		params.put("picPageId", String.valueOf(1));
		params.put("origin", "详情推荐");
		dataLoader.getData(RECOMMEND_URL, params, mContext, dataListener);
	}

	DataLoader.DataListener dataListener = new DataLoader.DataListener() {

		@Override
		public void onFinish(String source) {
			parseRecoResult(source);
		}

		@Override
		public void onFail(String msg) {
			// A failure is only logged; the views keep their previous content and the callback is
			// not called.
			Log.i("devtag", "msg:" + msg);
		}
	};
	private final void parseRecoResult(String result) {
		try {
			JSONObject rootObj = new JSONObject(result);
			JSONArray infoArray = rootObj.getJSONArray("data");
			// An empty data array throws here, before any view is touched, and the catch leaves
			// everything as it was.
			JSONObject userObj = infoArray.getJSONObject(0);
			// 暂时只支持一个
			String headUrl = userObj.getString("headPic");
			String nickName = userObj.getString("nickName");
			String recommendTag = userObj.getString("reason");
			boolean isRefersh = false ;
			if (mContext instanceof NewYearPicdetail) {
				isRefersh = ((NewYearPicdetail) mContext).refersh ;
			}
			// Old thumbnails are removed only when the host's refersh flag is set; otherwise new
			// ones are appended after those already present.
			if (isRefersh) {
				contentImgLayout.removeAllViews();
			}
			tuijianUid = userObj.getString("userId");
			tuijianUserFocusState = userObj.getBoolean("isFocus");
			if (tuijianUserFocusState) {
				focusBtn.setBackgroundResource(R.drawable.friends_focused);
				focusBtn.setText(mContext.getResources().getString(R.string.talent_has_focus));
			} else {
				focusBtn.setBackgroundResource(R.drawable.friends_normal);
				focusBtn.setText(mContext.getResources().getString(R.string.talent_focus));
			}

			// imgLoader must have been set through setImgLoader; otherwise this throws after the
			// focus button is updated, and the catch skips the pictures and the callback.
			imgLoader.loadImage(headUrl, headIconImg);
			nickNameTxt.setText(nickName);
			reasonTxt.setText(recommendTag);

			JSONArray picArray = userObj.getJSONArray("pic");
			int picCount = picArray.length();
			for (int index = 0; index < picCount; index++) {
				JSONObject imgObj = picArray.getJSONObject(index);
				createRecoImg(String.valueOf(imgObj.getInt("id")), imgObj.getString("funnyPicUrl"));
			}
			// Reached only when every picture view was added without an exception.
			if (callback != null) {
				callback.recommendLoadCompleted();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	View.OnClickListener focusListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == focusBtn) {
				progress.setVisibility(View.VISIBLE);
				// The button stays disabled until the reply, so only one focus change is in flight
				// at a time.
				focusBtn.setEnabled(false);
				if (tuijianUserFocusState) {

					Map<String, String> params = new HashMap<String, String>();
					params.put("method", "delfocus"); // 取消关注
					params.put("userId", tuijianUid); // 被关注用户
					dataLoader.postData(BASE_FOCUS_URL, params, mContext, new DataLoader.DataListener() {
						@Override
						public void onFinish(String source) {
							// The reply can arrive after onDetach cleared mContext; it then
							// returns without touching views, leaving the button disabled.
							if (mContext == null) {
								return;
							}
							try {
								JSONObject jobj = new JSONObject(source);
								String result = jobj.getString("result");
								// Only an exact success flips the state; any other result
								// re-enables the button with no message, while an unparsable body
								// shows the failure toast.
								if ("success".equals(result)) {
									tuijianUserFocusState = false;
									focusBtn.setBackgroundResource(R.drawable.friends_normal);
									focusBtn.setText(mContext.getResources().getString(R.string.talent_focus));
								}
							} catch (Exception e) {
								Toast.makeText(mContext, mContext.getString(R.string.userinfo_page_delfocus_fail), Toast.LENGTH_LONG).show();
							}
							progress.setVisibility(View.GONE);
							focusBtn.setEnabled(true);
						}

						@Override
						public void onFail(String msg) {
							if (mContext == null) {
								return;
							}
							progress.setVisibility(View.GONE);
							focusBtn.setEnabled(true);
							Toast.makeText(mContext, mContext.getString(R.string.userinfo_page_delfocus_fail), Toast.LENGTH_LONG).show();
						}
					});
				} else {
					Map<String, String> params = new HashMap<String, String>();
					params.put("method", "focus"); // 关注
					params.put("userId", tuijianUid); // 被关注用户
					params.put("origin", "推荐关注");
					dataLoader.postData(BASE_FOCUS_URL, params, mContext, new DataLoader.DataListener() {
						@Override
						public void onFinish(String source) {
							if (mContext == null) {
								return;
							}
							try {
								JSONObject jobj = new JSONObject(source);
								String result = jobj.getString("result");
								if ("success".equals(result)) {
									tuijianUserFocusState = true;
									focusBtn.setBackgroundResource(R.drawable.friends_focused);
									focusBtn.setText(mContext.getResources().getString(R.string.talent_has_focus));
								}
							} catch (Exception e) {
								Toast.makeText(mContext, mContext.getString(R.string.userinfo_page_focus_fail), Toast.LENGTH_LONG).show();
							}
							progress.setVisibility(View.GONE);
							focusBtn.setEnabled(true);
						}

						@Override
						public void onFail(String msg) {
							if (mContext == null) {
								return;
							}
							progress.setVisibility(View.GONE);
							focusBtn.setEnabled(true);
							Toast.makeText(mContext, mContext.getString(R.string.userinfo_page_focus_fail), Toast.LENGTH_LONG).show();
						}
					});
				}

			} else if (v == headIconImg) {
				// Before any recommendation has been parsed, tuijianUid is null and the tap does
				// nothing.
				if (!TextUtils.isEmpty(tuijianUid)) {
					Intent intent = new Intent(mContext, NewUserInfoPageActivity.class);
					intent.putExtra("userId", tuijianUid);
					mContext.startActivity(intent);
				}
			}

		}
	};
}
