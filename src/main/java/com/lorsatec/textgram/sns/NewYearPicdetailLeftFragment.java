/*
 * Builds the side panel of the picture-detail screen, which holds the author's head icon and
 * buttons that share the picture to Sina, Qzone, Facebook and WeChat, plus a "more" action. The
 * host pushes data in through the setters. setImageCallback must come first, setPicUrl must come
 * after onCreateView has inflated the layout, and setHeadIconUrl must come after that, since
 * headIcon is only found inside initSharePanel. Each share listener is an inner class that reads
 * the fragment's shared fields (mContext, picId, callback, mWXFragment). onDetach clears those
 * fields, which is why the async listeners check mContext for null.
 */
package com.lorsatec.textgram.sns;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.data.Data;
import com.lorsatec.textgram.db.SnsDbHelper;
import com.lorsatec.textgram.db.SnsDbHelper.Model;
import com.lorsatec.textgram.draft.CLinearLayout;
import com.lorsatec.textgram.fragment.DialogMoreFragment;
import com.lorsatec.textgram.fragment.DialogSendToWXFragment;
import com.lorsatec.textgram.fragment.WXFragment;
import com.lorsatec.textgram.http.DataLoader.DataListener;
import com.lorsatec.textgram.oauth20.BindCallback;
import com.lorsatec.textgram.oauth20.SNSTemplete;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.share.utils.DataUploader.UploadListener;
import com.lorsatec.textgram.userinfo.NewUserInfoPageActivity;
import com.wcw.imgcache.ICallback;
import com.wcw.imgcache.ImageCallback;
import com.wcw.utlis.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class NewYearPicdetailLeftFragment extends Fragment implements
		OnClickListener {

	private CLinearLayout rootLayout;
	private Activity mContext;
	private String picUrl;
	private String picId;
	private WXFragment mWXFragment;
	private ImageView headIcon;
	private ImageCallback callback;

	/**
	 * Only wires the "more" button. It does nothing if called before onCreateView, because
	 * rootLayout is still null.
	 */
	public void setJsonResource(JSONObject jsonResource) {
		initShareMoreButton(jsonResource);
	}

	/**
	 * Stores the URL and then binds all share buttons. The WeChat dialog reads picUrl each time it
	 * opens, so a later call also changes which image is sent.
	 */
	public void setPicUrl(String url) {
		this.picUrl = url;
		initSharePanel(rootLayout);
	}

	/**
	 * headIcon is null until setPicUrl has run initSharePanel, so this call belongs after it.
	 */
	public void setHeadIconUrl(String url) {
		if (callback != null)
			callback.loadImage(url, headIcon, null);
	}

	/**
	 * This id is the one sent by the Sina, Qzone and Facebook shares through Utils.share.
	 */
	public void setRelativePicId(String id) {
		picId = id;
	}

	public void setImageCallback(ImageCallback call) {
		this.callback = call;
	}

	/**
	 * Adds a WXFragment that has no view, under the tag "weixin". sendToWXListener later uses it
	 * to hand images to WeChat. The cast assumes the host is a FragmentActivity.
	 */
	public void regToWX() {
		mWXFragment = new WXFragment();
		FragmentManager manager = ((FragmentActivity) mContext)
				.getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.add(mWXFragment, "weixin");
		transaction.commit();
	}

	/**
	 * Releases the custom layout and drops the references to the activity and helpers. Async
	 * callbacks that arrive later see a null mContext.
	 */
	@Override
	public void onDetach() {
		try {
			rootLayout.release(true);
			rootLayout = null;
			mContext = null;
			mWXFragment = null;
			callback = null;
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDetach();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent, and regToWX runs on every view creation, so a
		// recreated view registers another WXFragment.
		rootLayout = (CLinearLayout) inflater.inflate(
				R.layout.picdetail_leftfragment, null);
		regToWX();
		return rootLayout;
	}

	private void initSharePanel(View rootView) {
		// The panel is only wired while the host activity is attached and not finishing.
		if (mContext != null && !mContext.isFinishing()) {
			headIcon = (ImageView) rootView
					.findViewById(R.id.newyear_detail_headicon);
			headIcon.setOnClickListener(this);
			ImageView shareToWX = (ImageView) rootView
					.findViewById(R.id.newyear_share_wx);
			ImageView shareToSina = (ImageView) rootView
					.findViewById(R.id.newyear_share_sina);
			ImageView shareToQzone = (ImageView) rootView
					.findViewById(R.id.newyear_share_qzone);
			ImageView shareToFb = (ImageView) rootView
					.findViewById(R.id.newyear_share_fb);

			ProgressBar bar = (ProgressBar) rootView
					.findViewById(R.id.weixinprogressBar1);
			ProgressBar sinaProgress = (ProgressBar) rootView
					.findViewById(R.id.sinaprogressBar1);
			ProgressBar qzoneProgress = (ProgressBar) rootView
					.findViewById(R.id.qzoneprogressBar1);
			ProgressBar fbProgress = (ProgressBar) rootView
					.findViewById(R.id.facebookprogressBar1);
			// Each network button gets its own listener that carries the network's name and its
			// own progress bar, so their progress states stay separate.
			shareToSina
					.setOnClickListener(new ShareImgClickListener(sinaProgress,
							"sina"));
			shareToQzone
					.setOnClickListener(new ShareImgClickListener(qzoneProgress,
							"qzone"));
			shareToFb.setOnClickListener(new ShareImgClickListener(fbProgress,
					"facebook"));
			shareToWX.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Both choices in the dialog capture the current picUrl. The type string tells
					// WXFragment to send to a chat or to the timeline.
					DialogSendToWXFragment dialogSendToWXFragment = new DialogSendToWXFragment();
					dialogSendToWXFragment
							.setOnSendtoWxFriendClickListener(new sendToWXListener(
									picUrl, "weixin_session",
									dialogSendToWXFragment));
					dialogSendToWXFragment
							.setOnSendtoWxTimelineClickListener(new sendToWXListener(
									picUrl, "weixin_timeline",
									dialogSendToWXFragment));

					FragmentTransaction ft = ((FragmentActivity) mContext)
							.getSupportFragmentManager().beginTransaction();
					ft.setCustomAnimations(R.anim.push_left_in,
							R.anim.push_right_out);

					dialogSendToWXFragment.show(ft, "dialog");

				}

			});

		}
	}

	private void initShareMoreButton(final JSONObject json) {
		if (rootLayout != null) {
			ImageView shareToMore = (ImageView) rootLayout
					.findViewById(R.id.newyear_share_more);
			shareToMore.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without a network connection, only a toast is shown and no dialog opens.
					if (!Tools.os.networkDetect(mContext)) {
						Toast.makeText(mContext,
								mContext.getString(R.string.wangluoyichang),
								Toast.LENGTH_LONG).show();
					} else {
						try {
							// getJSONObject throws if "user" is missing. The catch below then
							// means no dialog is shown.
							JSONObject userJson = json.getJSONObject("user");
							DialogMoreFragment dialogMarkFragment = new DialogMoreFragment();
							FragmentTransaction ft = ((FragmentActivity) mContext)
									.getSupportFragmentManager()
									.beginTransaction();

							// The delete listener gets srcPicId, with 0 when it is absent. The
							// dialog gets funnyPicId as a string, which becomes "null" when
							// absent.
							dialogMarkFragment.setmDataLoaderListener(new MyMoreListener(
									json.optInt("srcPicId")));
							dialogMarkFragment.setSelf(isSelf(String
									.valueOf(userJson.opt("userId"))));
							dialogMarkFragment.setPicId(String.valueOf(json
									.opt("funnyPicId")));
							String funnyPicUrl = json.optString("funnyPicUrl");
							String srcPicUrl = json.optString("srcPicUrl");
							dialogMarkFragment.setFunnyPicUrl(funnyPicUrl);
							dialogMarkFragment.setSrcPicUrl(srcPicUrl);
							dialogMarkFragment.setCopyUrl(json.optString("copyurl"));
							dialogMarkFragment.show(ft, "dialog");
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
			});
		}
	}

	/**
	 * Compares the logged-in user's id with the owner id as strings. A missing userId becomes
	 * "null", so it never matches a numeric id.
	 */
	protected boolean isSelf(String userId) {
		return String.valueOf(Utils.getUserId(mContext)).equals(userId);
	}


	@Override
	public void onClick(View v) {
		// Opens the author's profile. The cast requires the host to be NewYearPicdetail, since the
		// user id is read from it.
		Intent intent = new Intent(mContext, NewUserInfoPageActivity.class);
		intent.putExtra("userId", ((NewYearPicdetail) mContext).userId);
		mContext.startActivity(intent);
	}

	/**
	 * Handles the server reply to a delete started from the "more" dialog. picId is the source
	 * picture id that goes back to the caller.
	 */
	class MyMoreListener implements DataListener {
		int picId;

		public MyMoreListener(int picId) {
			super();
			this.picId = picId;
		}

		@Override
		public void onFinish(String source) {
			if (mContext == null) {
				return;
			}
			try {
				JSONObject obj = new JSONObject(source);
				// Only a JSON reply whose "result" is exactly "success" counts. Any other result,
				// or text that is not JSON, shows the failure toast.
				if (obj.optString("result", "").equals("success")) {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.pic_detail_delete_success),
							Toast.LENGTH_SHORT).show();
					// The host closes only when it is the detail screen, since the picture it
					// shows is deleted; its caller is told to drop the picture's row.
					if (mContext instanceof NewYearPicdetail) {
						Intent intent = new Intent();
						intent.putExtra("picId", picId);
						intent.putExtra("operate", Config.delete);
						((NewYearPicdetail) mContext).setResult(Activity.RESULT_OK, intent);
						((NewYearPicdetail) mContext).finish();
					}
				} else {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.pic_detail_delete_fail),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {

				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.pic_detail_delete_fail),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFail(String msg) {
			if (mContext == null) {
				return;
			}
			Toast.makeText(
					mContext,
					mContext.getResources().getString(
							R.string.pic_detail_delete_fail),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Shares picId to one named network. If no access token is stored, it first runs authorization
	 * and then retries through the handler.
	 */
	class ShareImgClickListener implements OnClickListener {
		private String snsName;
		private ProgressBar mProgress;
		// 0: authorization failed, hide progress; 4: authorized, share again
		Handler handler = new Handler() {

			// The Handler is created when the listener is built on the UI thread. Auth callbacks
			// post here, so the progress bar and the retry run on that thread.
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					onload();
					break;
				case 4:

					// After a successful bind, the model has just been stored, so this second
					// share() finds the token and takes the upload path. Falling through to
					// default has no effect.
					share();

				default:
					break;
				}

			}
		};

		public ShareImgClickListener(ProgressBar progress, String snsName) {
			super();
			this.mProgress = progress;
			this.snsName = snsName;
		}

		@Override
		public void onClick(View v) {

			// The progress bar is shown before share() and hidden in onload, on both success and
			// failure.
			if (!Tools.os.networkDetect(mContext)) {
				Toast.makeText(mContext,
						mContext.getString(R.string.wangluoyichang),
						Toast.LENGTH_LONG).show();
			} else {
				onstart();
				share();
			}
		}

		private void onstart() {
			mProgress.setVisibility(View.VISIBLE);
		}

		private void onload() {
			mProgress.setVisibility(View.GONE);

		}

		private void share() {
			// The stored account is looked up by network name. A missing row, or an empty token,
			// sends the flow to authorization.
			Model snsModel = Utils.getSnsById_NAME(mContext, snsName);

			if (snsModel == null || TextUtils.isEmpty(snsModel.accessToken)) {
				final SnsDbHelper helper = SnsDbHelper.getInstance(mContext);
				SNSTemplete templete = Utils.getSnsEntry(snsName);
				templete.doAuthorize(mContext, new BindCallback() {

					@Override
					public void bindSuccess(Model model) {
						super.bindSuccess(model);
						// The account is saved before message 4 is posted, so the retried share()
						// can read it.
						helper.insert(model);
						handler.sendMessage(Message.obtain(handler, 4,
								model.blogName));
					}

					@Override
					public void bindFail() {
						super.bindFail();
						handler.sendEmptyMessage(0);
					}
				});
			} else {
				final ProgressDialog dialog = ProgressDialog
						.show(mContext, "",
								mContext.getString(R.string.fasongzhong));
				// The empty string is passed as the share text. The modal dialog stays up until
				// either callback dismisses it.
				Utils.share(mContext, picId, snsName,
						"", new UploadListener() {

							@Override
							public void onFinish(String source) {
								dialog.dismiss();
								// Success is detected by the substring "success" anywhere in the
								// reply, not by parsing it.
								if (source.contains("success")) {
									Toast.makeText(
											mContext,
											R.string.fenxiangchenggong,
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(mContext,
											R.string.fenxiangchucuo,
											Toast.LENGTH_SHORT).show();
								}
								onload();
							}

							@Override
							public void onFail(String msg) {
								dialog.dismiss();
								Toast.makeText(mContext,
										R.string.fenxiangchucuo,
										Toast.LENGTH_SHORT).show();
								onload();
							}
						});
			}
		}
	}

	/**
	 * Sends the picture to WeChat. It loads the bitmap through the shared image callback, saves it
	 * as a local file and passes the file path to WXFragment.
	 */
	class sendToWXListener implements OnClickListener {

		private String imgUrl;
		private String type;
		private DialogSendToWXFragment dialogSendToWXFragment;

		public sendToWXListener(String imgUrl, String type,
				DialogSendToWXFragment dialogSendToWXFragment) {
			this.imgUrl = imgUrl;
			this.type = type;
			this.dialogSendToWXFragment = dialogSendToWXFragment;
		}

		@Override
		public void onClick(View v) {
			// The chooser dialog closes before the image loads, so the load continues without it.
			dialogSendToWXFragment.dismiss();
			callback.loadImage(imgUrl, new ICallback() {

				@Override
				public void onProgressUpdate(Integer... values) {

				}

				@Override
				public void onPreExecute() {

				}

				@Override
				public void onPostExecute(Bitmap bitmap) {
					// Every share writes to the same file name, "weixin.jpg", so each share
					// replaces the previous file.
					String saveUrl = Data.imgPathShareToWX(bitmap, "weixin.jpg");

					// A false return from setImage is shown as the "no WeChat" error toast.
					if (!mWXFragment
							.setImage(mContext, saveUrl, type)) {
						Toast.makeText(mContext,
								R.string.fenxiangchucuo_no_weixin,
								Toast.LENGTH_SHORT).show();
					}

				}

				@Override
				public void onCancelled() {

				}
			});

		}

	}
}
