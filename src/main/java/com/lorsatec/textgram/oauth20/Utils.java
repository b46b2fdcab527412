/*
 * Static helpers for a social-sharing client. They track which third-party networks the logged-in
 * user has bound or set to sync, call the app's server to bind, unbind and follow accounts, and
 * route the user after login. The user id and id access token live in the "lorsatec_sp"
 * preferences file, and most lookups read the user id from there first, treating 0 as no user and
 * returning empty lists or blank models. bindToServer stores that id and token, writes account
 * rows through SnsDbHelper and sets per-network flags in SettingsParameters; the sync helpers read
 * those flags back to build "|"-separated blog lists. Server calls run on AsyncTask and report on
 * the UI thread through BindCallback, a Handler or a toast, and cleanAllCache undoes the stored
 * login state.
 */
package com.lorsatec.textgram.oauth20;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lorsatec.textgram.LoginNicknameActivity;
import com.lorsatec.textgram.LoginTalentActivity;
import com.lorsatec.textgram.ProductionIntroduceActivity;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.activity.ActivityModel;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.db.SnsDbHelper;
import com.lorsatec.textgram.db.SnsDbHelper.Model;
import com.lorsatec.textgram.fragment.LorsatecDialogFragment;
import com.lorsatec.textgram.http.HttpUtility;
import com.lorsatec.textgram.http.PostParameter;
import com.lorsatec.textgram.newsettings.CurrentUserInfo;
import com.lorsatec.textgram.newsettings.SettingsParameters;
import com.lorsatec.textgram.newtab.MainTabActivity;
import com.lorsatec.textgram.newtab.NewsModel;
import com.lorsatec.textgram.newtab.TimelineItem2;
import com.lorsatec.textgram.push.BaiduPushUtils;
import com.lorsatec.textgram.share.SendFunnyPicApi;
import com.lorsatec.textgram.share.utils.DataUploader;
import com.lorsatec.textgram.utils.DiguException;
import com.lorsatec.textgram.utils.LorsaTecDialog;
import com.lorsatec.textgram.utils.Trace;
import com.umeng.analytics.MobclickAgent;
import com.wcw.imgcache.ImageCache;
import com.wcw.imgcache.ImageFetcher;
import com.wcw.imgcache.ImageResizer;
import com.wcw.utlis.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * this class offers some constants and functional method for decoupling
 * 
 */
public class Utils {

	/**
	 * Keys into the "lorsatec_sp" preferences file. cleanAllCache clears that whole file, so every
	 * value stored under these keys is lost on logout.
	 */
	public final static String USERID = "userid";
	/**
	 * Written from the "access_token" field of the bind reply and read back with "" as the
	 * default.
	 */
	public final static String ID_ACCESS_TOKEN = "id_access_token";
	/**
	 * Set by sendFeeds: true when the stored "digu" row has a non-empty nickname, false otherwise.
	 */
	public final static String IS_OLDUSER = "isolduser";
	/**
	 * Outcome codes: bindToServer's background step returns one of the first two, and
	 * onPostExecute compares against them to pick the callback.
	 */
	public static final int MESSAGE_BIND_SUCCESS = 0;
	public static final int MESSAGE_BIND_FAIL = 1;
	public static final int MESSAGE_UNBIND_SUCCESS = 2;
	public static final int MESSAGE_UNBIND_FAIL = 3;

	private static final String CODEC_TABLE = "absdeft56hBijklmn1opqruvwxyz2347";

	/**
	 * Maps a blog name to its localized display name, or "" for any other name such as "twitter".
	 * name must be non-null because equals is called on it.
	 */
	private static final String getSnsName(Context con, String name) {

		String result = "";
		if (name.equals("sina")) {
			result = con.getResources().getString(R.string.sina);
		} else if (name.equals("qzone")) {
			result = con.getResources().getString(R.string.qqzone);
		} else if (name.equals("qq")) {
			result = con.getResources().getString(R.string.tecent);
		} else if (name.equals("facebook")) {
			result = con.getResources().getString(R.string.facebook);
		}

		return result;
	}

	/**
	 * exception decoupling method for extracting blog nickname
	 * 
	 * @param json
	 *            the result responsed from server
	 * @param blogName
	 *            weibo name
	 * @return
	 */
	private static final String getBindBlogNickname(JSONArray json,
			String blogName) {

		// Stays "" when no element matches or every element fails to parse.
		String nickname = "";
		int arraySize = json.length();

		for (int index = 0; index < arraySize; index++) {
			// The try sits inside the loop, so an element without "blog_name" is skipped and the
			// scan goes on. Matching ignores case, and the first match wins.
			try {

				JSONObject jsonobj = json.getJSONObject(index);
				if (jsonobj.getString("blog_name").equalsIgnoreCase(blogName)) {
					nickname = jsonobj.getString("weiboNickName");
					break;
				}

			} catch (JSONException e) {

				Trace.log("Utils getBindBlogNickname exception!");
			}
		}

		return nickname;
	}

	/**
	 * Passes "issync" to selectSyncOrBindSNS for the stored user id; getBindSnsList does the same
	 * with "isbind".
	 */
	public static ArrayList<Model> getSyncSnsList(Context context) {
		SnsDbHelper snsHelper = SnsDbHelper.getInstance(context);
		return (ArrayList<Model>) snsHelper.selectSyncOrBindSNS(
				Utils.getUserId(context), "issync");
	}

	public static ArrayList<Model> getBindSnsList(Context context) {
		SnsDbHelper snsHelper = SnsDbHelper.getInstance(context);
		return (ArrayList<Model>) snsHelper.selectSyncOrBindSNS(
				Utils.getUserId(context), "isbind");

	}

	/**
	 * Joins the sync list's blog names, e.g. sina and qq give "sina|qq"; an empty list gives "".
	 * The count keeps the separator off the front.
	 */
	public static String getBlogNames(Context context) {
		ArrayList<Model> syncList = getSyncSnsList(context);
		StringBuilder blogs = new StringBuilder("");
		int count = 0;
		if (!syncList.isEmpty()) {
			for (Model m : syncList) {
				if (count != 0) {
					blogs.append("|");
				}
				count++;
				blogs.append(m.blogName);
			}
		}
		return blogs.toString();

	}

	/**
	 * Sends a GET to /delBindStatus in the background and reports to bindCallback on the UI
	 * thread.
	 */
	public static void deleteFromServer(final Context context,
			final String blogName, final BindCallback bindCallback) {

		@SuppressWarnings("unchecked")
		AsyncTask<Integer, Integer, String> task = new AsyncTask<Integer, Integer, String>() {

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The network's sync setting is turned off before unBindSuceess runs, so the
				// callback already sees it off. This reverses the setParameters(blogName, true)
				// done in bindToServer.
				if (!TextUtils.isEmpty(result) && result.equals("success")) {
					/* delete bind success then, set sync false */
					SettingsParameters.getInstance(context).setParameters(
							blogName, false);
					bindCallback.unBindSuceess(blogName);
				} else {
					bindCallback.unBindFail();
				}
			}

			@Override
			protected String doInBackground(Integer... params) {

				PostParameter client_id = new PostParameter("client_id",
						Digu.getClientID());
				PostParameter client_secret = new PostParameter(
						"client_secret", Digu.getClientSecret());
				PostParameter blog_name = new PostParameter("blog_name",
						blogName);
				PostParameter[] pArray = { client_id, client_secret, blog_name };

				String s;

				try {

					String source = HttpUtility.openUrl(context,
							Digu.getDiguserverUrl() + "/delBindStatus", "GET",
							pArray);
					JSONObject obj = new JSONObject(source);
					if (obj.optString("result").startsWith("success")) {
						publishProgress(65);
					} else {
						// A reply saying the bind is "already" gone counts as success, so local
						// state is still cleared.
						if (!obj.optString("resultDesc").contains("already")) {
							publishProgress(64);
							return "fail";
						} else {
							publishProgress(65);
						}
					}
					// A failure reply without "already", or a thrown exception such as a network
					// error or bad JSON, reports failure to the callback.
					s = "success";

				} catch (Exception e) {
					publishProgress(64);
					s = "fail";
				}

				return s;
			};

		};

		task.execute(0);
	}

	/**
	 * Posts the network's tokens to /syncBindOA, then stores the returned user, token, account
	 * rows and notification settings before calling bindSuccess. Any exception while parsing the
	 * reply ends in bindFail.
	 */
	@SuppressWarnings("unchecked")
	public static void bindToServer(final Context context,
			final Model mModel, final BindCallback bindCallback,
			final String user) {

		// Shown in onPreExecute and dismissed in doInBackground once the reply is handled or
		// fails.
		final ProgressDialog progressDialog = new ProgressDialog(context);

		AsyncTask<String, Integer, Integer> task = new AsyncTask<String, Integer, Integer>() {

			// Set in doInBackground and read in onPostExecute; true only when the call failed and
			// the reply text contains "errorCode".
			private boolean errorReply;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				try {

					progressDialog.setMessage(context
							.getString(R.string.loading));
					if (progressDialog != null && !progressDialog.isShowing()) {
						progressDialog.show();
					}

				} catch (Exception e) {

					Trace.log("bindToServer exception progressdialog show error!");
				}
			};

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if (result == MESSAGE_BIND_SUCCESS) {
					bindCallback.bindSuccess(mModel);
				} else if (result == MESSAGE_BIND_FAIL) {
					// The explanatory dialog appears only for a server error reply. It casts
					// context to Activity, so this path needs an Activity context.
					if (errorReply) {
						final LorsatecDialogFragment dialog = LorsatecDialogFragment
								.newInstance(10, null);
						dialog.setMsg(String
								.format(context
										.getString(R.string.snsshare_bindfail_dialog,
										getSnsName(context, mModel.blogName))));
						dialog.showDialog((Activity) context);
					}
					bindCallback.bindFail();
				}
				// Runs whether the bind succeeded or failed.
				BaiduPushUtils.uploadBaiduID(context);
			};

			@Override
			protected Integer doInBackground(String... voids) {

				PostParameter client_id = new PostParameter("client_id",
						Digu.getClientID());
				PostParameter client_secret = new PostParameter(
						"client_secret", Digu.getClientSecret());
				PostParameter blog_name = new PostParameter("blog_name",
						mModel.blogName);
				PostParameter blog_access_token = new PostParameter(
						"blog_access_token", mModel.accessToken);
				PostParameter blog_refresh_token = new PostParameter(
						"blog_refresh_token", mModel.refreshToken);
				PostParameter blog_access_secret = new PostParameter(
						"blog_access_secret", mModel.accessSecret);
				PostParameter expires_in = new PostParameter("expires_in",
						mModel.expireIn);
				PostParameter version;

				// The token prefix picks the API version: "2.00abc" gives "2.0", and any other
				// token gives "1.0". accessToken must be non-null.
				if (mModel.accessToken.startsWith("2.00")) {
					version = new PostParameter("version", "2.0");

				} else {
					version = new PostParameter("version", "1.0");
				}

				PostParameter param[] = null;
				// userInfoJson is added as a ninth parameter only when user is non-empty.
				if (!TextUtils.isEmpty(user)) {
					PostParameter userInfoJson = new PostParameter(
							"userInfoJson", user);
					param = new PostParameter[] { client_id, version,
							client_secret, blog_name, blog_access_token,
							blog_refresh_token, blog_access_secret, expires_in,
							userInfoJson };

				} else {
					param = new PostParameter[] { client_id, version,
							client_secret, blog_name, blog_access_token,
							blog_refresh_token, blog_access_secret, expires_in };
				}
				String source = "";
				int outcome = -1;
				try {
					source = HttpUtility.openUrl(context,
							Digu.getDiguserverUrl() + "/syncBindOA", "POST",
							param);
					Log.i("syncbind", "bind to server msg received");
					// A null reply skips this block, so outcome stays -1, which matches neither
					// branch in onPostExecute.
					if (source != null) {

						JSONObject json = new JSONObject(source);
						// Writes happen in order. If a later step throws, for example because
						// "sex" is missing, the token saved here stays stored while the bind
						// reports failure.
						Utils.saveIdAccessToken(context,
								json.getString("access_token"));

						JSONObject u = json.optJSONObject("user");

						CurrentUserInfo.PublicInfo publicInfo = new CurrentUserInfo.PublicInfo();
						publicInfo.save(u, context);

						CurrentUserInfo.PrivateInfo privateInfo = new CurrentUserInfo.PrivateInfo();
						privateInfo.setTime(u.optString("time"));
						// getInt throws when the key is missing or not a number, which sends
						// control to the catch; the optString calls yield "" instead.
						privateInfo.setGender(u.getInt("sex"));
						privateInfo.setPrivateState(u.getInt("privateState"));
						privateInfo.setPhone(u.optString("mobile"));
						privateInfo.setEmail(u.optString("email"));
						privateInfo.setBirthDay(u.optString("birthDay"));
						privateInfo.setBirthMonth(u.optString("birthMonth"));
						privateInfo.setBirthYear(u.optString("birthYear"));

						CurrentUserInfo.saveUserInfo(privateInfo, context);

						JSONArray array = json.getJSONArray("bloginfo");
						// mModel is updated in place, and bindSuccess receives this same object.
						mModel.userId = u.optInt("userId");
						mModel.nickName = getBindBlogNickname(array,
								mModel.blogName);
						mModel.isBind = true;
						mModel.isLogin = true;
						mModel.isSync = true;
						SnsDbHelper dbHelper = SnsDbHelper.getInstance(context);
						// Two rows are written for the same server account: "digu" without bind or
						// sync flags, and "lorsatec" bound and synced.
						Model diguModel = dbHelper.new Model(u.optInt("userId"), "digu", R.drawable.share_digu);
						diguModel.accessToken = json.getString("access_token");
						diguModel.nickName = u.optString("nickName");
						dbHelper.insert(diguModel);

						Model lorsatecModel = dbHelper.new Model(u.optInt("userId"), "lorsatec", R.drawable.share_lorsatec);
						lorsatecModel.accessToken = json.getString("access_token");
						lorsatecModel.nickName = u.optString("nickName");
						lorsatecModel.isBind = true;
						lorsatecModel.isSync = true;
						dbHelper.insert(lorsatecModel);

						SettingsParameters set = SettingsParameters.getInstance(context);
						// privateState is stored both in privateInfo and, here, under
						// "save_jiami_pic".
						set.setParameters("save_jiami_pic", u.getInt("privateState"));
						set.setParameters("receive_gengxin", u.getInt("friendUpdateMsg"));
						set.setParameters("receive_beizan", u.getInt("beZanMsg"));
						set.setParameters("receive_xinpinglun", u.getInt("commentMsg"));
						set.setParameters("receive_xinfensi", u.getInt("fansMsg"));
						set.setParameters("receive_beibiaoji", u.getInt("beTagMsg"));
						// Turns sync on for the bound network; deleteFromServer turns it off
						// again.
						set.setParameters(mModel.blogName, true);
						// 保存当前登录user id
						Utils.saveUserId(context, mModel.userId);
						outcome = MESSAGE_BIND_SUCCESS;
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				} catch (Exception e) {
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
					// source is still "" when openUrl itself threw, so a network failure leaves
					// errorReply false.
					errorReply = source.contains("errorCode");
					outcome = MESSAGE_BIND_FAIL;
					if (e != null){
						e.printStackTrace();
					}
				}

				return outcome;
			}
		};

		task.execute("test");
	}

	/**
	 * Sends a GET to /follow for the model's blog. On the UI thread it then toasts, optionally
	 * goes on to sendFeeds, and signals handler with what == 1.
	 */
	public static void followToServer(final Context context,
			final Model curModelFinal, final boolean sendfeeds,
			final Handler handler) {
		AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {

			// The instance initializer builds the dialog when the task is constructed, on the
			// caller's thread.
			ProgressDialog dialog;
			{
				dialog = new ProgressDialog(context);
			}

			@Override
			protected void onPreExecute() {
				dialog.setMessage(context.getString(R.string.following));
				// The dialog is shown only when context is an Activity that Tools.activityhelper
				// reports as present.
				if (context instanceof Activity) {

					Activity mactivity = (Activity) context;
					boolean activityValidate = Tools.activityhelper
							.has(mactivity);

					if (activityValidate) {
						dialog.show();
					}
				}
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// If the dialog was never shown or is already closed, the method returns early. In
				// that case there is no toast, no sendFeeds and no handler message, which is what
				// happens for a non-Activity context.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				} else {
					return;
				}
				Toast.makeText(context, R.string.followsuccess,
						Toast.LENGTH_SHORT).show();

				if (sendfeeds) {
					// This cast needs an Activity context whenever sendfeeds is true.
					sendFeeds((Activity) context, curModelFinal.blogName);
				}
				if (handler != null) {
					handler.sendEmptyMessage(1);

				}
			}

			@Override
			protected String doInBackground(String... params) {

				PostParameter client_id = new PostParameter("client_id",
						Digu.getClientID());
				PostParameter client_secret = new PostParameter(
						"client_secret", Digu.getClientSecret());
				PostParameter blog_name = new PostParameter("blog_name",
						curModelFinal.blogName);
				PostParameter parms[] = { client_id, client_secret, blog_name };
				// Only DiguException is caught here, and the method returns null in every case.
				try {
					String source = HttpUtility.openUrl(context,
							Digu.getDiguserverUrl() + "/follow", "GET", parms);
					if (source != null) {
						if (!source.contains("error")) {
							publishProgress(81);
						} else {
							publishProgress(80);
						}
					}
				} catch (DiguException e) {
					publishProgress(80);
				}
				return null;
			}

		};

		task.execute("followToServer");
	}
	
	/**
	 * get model object with weibo name and icon id some weibo may sync blogging
	 * on more than one weibo, this method can carry a list contains multiple
	 * weibo, for the structure they are same, therefore, we can instanse a
	 * model according to appointed weibo name and weibo icon, then add
	 * instansed object to modelList, just call the method once
	 * 
	 * @param context
	 * @param name
	 *            weibo names
	 * @param iconids
	 *            icon ids according to weibo names
	 * @return
	 */
	public final static ArrayList<Model> getModel(Context context,
			String[] name, int[] iconids) {

		// Each name is looked up for the stored user id.
		SnsDbHelper dbHelper = SnsDbHelper.getInstance(context);
		int userid = Utils.getUserId(context);
		ArrayList<Model> modelList = new ArrayList<Model>();

		int nameSize = name.length;
		for (int index = 0; index < nameSize; index++) {
			List<Model> modelListSingle = dbHelper.select(userid, name[index]);

			// A null lookup inserts a new row with the matching icon id. iconids is read only
			// here, so it must be at least as long as name wherever rows are missing. An empty
			// list adds nothing, so the result can be shorter than name.
			if (modelListSingle == null) {

				Model model = dbHelper.new Model(userid, name[index],
						iconids[index]);
				dbHelper.insert(model);
				modelList.add(model);

			} else {

				if (!modelListSingle.isEmpty()) {
					modelList.add(modelListSingle.get(0));
				}
			}
		}

		return modelList;
	}

	/**
	 * product SNSTemplete according to weibo name
	 * 
	 * @param snsName
	 * @return
	 */
	public final static SNSTemplete getSnsEntry(String snsName) {

		// Putting the constant first makes a null name fall through to the plain SNSTemplete. Sina
		// comes from getInstance, while each other type is a new object on every call.
		if ("qq".equals(snsName)) {
			return new QQWeibo();
		} else if ("qzone".equals(snsName)) {
			return new Qzone();
		} else if ("sina".equals(snsName)) {
			return Sina.getInstance();
		} else if ("facebook".equals(snsName)) {
			return new FaceBookSNS();
		} else if ("twitter".equals(snsName)) {
			return new TwitterSNS();
		} else if ("instagram".equals(snsName)) {
			return new Instagram();
		} else if ("lorsatec".equals(snsName)) {
			return new Lorsatec();
		} else {
			return new SNSTemplete();
		}
	}

	/**
	 * For sina or qq, asks the user whether to follow. Both buttons end by sending what == 1 to
	 * handler: directly on cancel, or through h once followToServer finishes.
	 */
	public static void ensureFollow(final Activity context,
			final Model chagntarentModel, final Handler handler) {
		// new Handler() binds to the calling thread's Looper, so this method must run on a thread
		// that has one, such as the UI thread.
		final Handler h = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				switch (what) {
				case 1:
					handler.sendEmptyMessage(1);
					break;

				default:
					break;
				}
			}
		};

		LorsaTecDialog.OnLorsatecDailogClickListener onLorsatecDailogClickListener = new LorsaTecDialog.OnLorsatecDailogClickListener() {
			@Override
			public void onNegativeClick() {
				handler.sendEmptyMessage(1);

			}

			@Override
			public void onPositiveClick() {
				followToServer(context, chagntarentModel, false, h);
			}
		};
		// For any other blog name nothing is shown and handler is never signalled.
		if (chagntarentModel.blogName.equals("sina")
				|| chagntarentModel.blogName.equals("qq")) {

			LorsatecDialogFragment dialog = LorsatecDialogFragment.newInstance(5,
					onLorsatecDailogClickListener);
			dialog.showDialog(context);
			MobclickAgent.onEvent(context,
					com.lorsatec.textgram.utils.Lorsatec.view.follow);
		}

	}

	/**
	 * Same prompt as above. Here sendFeeds runs on cancel, after a follow, or at once for networks
	 * other than sina and qq.
	 */
	public static void ensureFollow(final Activity context,
			final Model chagntarentModel, final boolean sendFeeds) {

		LorsaTecDialog.OnLorsatecDailogClickListener onLorsatecDailogClickListener = new LorsaTecDialog.OnLorsatecDailogClickListener() {
			@Override
			public void onNegativeClick() {
				MobclickAgent.onEvent(context,
						com.lorsatec.textgram.utils.Lorsatec.click.ensuer_follow);
				if (sendFeeds) {
					sendFeeds(context, chagntarentModel.blogName);
				}

			}

			@Override
			public void onPositiveClick() {
				followToServer(context, chagntarentModel, sendFeeds, null);
			}
		};
		if (chagntarentModel.blogName.equals("sina")
				|| chagntarentModel.blogName.equals("qq")) {

			LorsatecDialogFragment dialog = LorsatecDialogFragment.newInstance(5,
					onLorsatecDailogClickListener);
			dialog.showDialog(context);
			MobclickAgent.onEvent(context,
					com.lorsatec.textgram.utils.Lorsatec.view.follow);
		} else {
			if (sendFeeds) {
				sendFeeds(context, chagntarentModel.blogName);

			}
		}

	}

	/**
	 * Chooses the next login screen from the stored "digu" row, carries over the current intent's
	 * extras, and finishes the calling activity.
	 */
	public static void sendFeeds(Activity context, String blogName) {
		Intent loginIntent = new Intent();
		// "blog" is set before putExtras(i), so a "blog" extra in the incoming intent replaces
		// this value.
		loginIntent.putExtra("blog", blogName);

		Model lorsatecModel = Utils.getSnsById_NAME(context, "digu");

		if (lorsatecModel != null) {

			Intent i;

			// An empty nickname goes to nickname entry. Otherwise a first-time returning user sees
			// the introduction, and anyone else gets a welcome toast and LoginTalentActivity.
			if ("".equals(lorsatecModel.nickName)) {
				context.getSharedPreferences("lorsatec_sp",
						Context.MODE_PRIVATE).edit()
						.putBoolean(IS_OLDUSER, false).commit();
				i = context.getIntent();
				loginIntent.putExtras(i);

				loginIntent.setClass(context, LoginNicknameActivity.class);
			} else {
				context.getSharedPreferences("lorsatec_sp",
						Context.MODE_PRIVATE).edit()
						.putBoolean(IS_OLDUSER, true).commit();

				// "isolduserfirstlogin" defaults to true when unset, and it is not written here.
				boolean firstLogin = Config.getSharedPreferences(context, null)
						.getBoolean("isolduserfirstlogin",
								true);

				if (firstLogin) {
					i = context.getIntent();
					loginIntent.putExtras(i);
					loginIntent.setClass(context,
							ProductionIntroduceActivity.class);
				} else {
					Toast.makeText(context.getApplicationContext(),
							lorsatecModel.nickName + ","
									+ context.getString(R.string.huanyinghuilai),
							Toast.LENGTH_SHORT).show();
					i = context.getIntent();
					loginIntent.putExtras(i);
					loginIntent.setClass(context, LoginTalentActivity.class);
				}
			}
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(loginIntent);
			context.finish();
		}
	}

	/**
	 * save current userid to local sharePreferences
	 * 
	 * @param context
	 * @param userid
	 */
	public static void saveUserId(Context context, int userid) {

		SharedPreferences sp = context.getSharedPreferences("lorsatec_sp",
				Context.MODE_PRIVATE);
		sp.edit().putInt(USERID, userid).commit();
	}

	/**
	 * read out the local userid from local sharePreferences
	 * 
	 * @param context
	 * @return
	 */
	public static int getUserId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("lorsatec_sp",
				Context.MODE_PRIVATE);
		// 0 means no user is stored; the lookups below check for it.
		return sp.getInt(USERID, 0);
	}

	public static void saveIdAccessToken(Context context, String id_access_token) {
		SharedPreferences sp = context.getSharedPreferences("lorsatec_sp",
				Context.MODE_PRIVATE);
		sp.edit().putString(ID_ACCESS_TOKEN, id_access_token).commit();
	}

	/**
	 * get access token relation to user group
	 * 
	 * @param context
	 * @return access token
	 */
	public static String getIdAccessToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences("lorsatec_sp",
				Context.MODE_PRIVATE);

		// "" until a bind has saved a token, and again after cleanAllCache.
		return sp.getString(ID_ACCESS_TOKEN, "");
	}

	public static final int FIVE_BIT = 5;
	public static final int BINARY = 2;

	/**
	 * Returns a blank Model instead of null when no user is stored, or when the select throws or
	 * comes back empty, in which case get(0) throws. isBind relies on getting an object back.
	 */
	public static Model getSnsById_NAME(Context context, String blog_name) {
		Model model = null;
		SnsDbHelper dbHelper = SnsDbHelper.getInstance(context);
		try {
			int userid = Utils.getUserId(context);

			if (userid == 0) {
				model = dbHelper.new Model();
			} else {
				model = (Model) dbHelper.select(userid, blog_name).get(0);
			}
		} catch (Exception e) {
			model = dbHelper.new Model();
		}
		return model;
	}

	/**
	 * Returns an empty list rather than null when there is no user or the query throws.
	 */
	public static List<Model> getBindSns(Context context) {
		List<Model> model = null;
		SnsDbHelper dbHelper = SnsDbHelper.getInstance(context);
		try {
			int userid = Utils.getUserId(context);
			if (userid == 0) {
				model = new ArrayList<Model>();
			} else {
				model = dbHelper.selectAllBind(userid, true);
			}
		} catch (Exception e) {
			model = new ArrayList<Model>();
		}
		return model;
	}

	/**
	 * Takes the first row of select(userid, true), and falls back to a blank Model the same way
	 * getSnsById_NAME does.
	 */
	public static Model getLoginSns(Context context) {
		Model model = null;
		SnsDbHelper dbHelper = SnsDbHelper.getInstance(context);
		try {
			int userid = Utils.getUserId(context);
			if (userid == 0) {
				model = dbHelper.new Model();
			} else {
				model = (Model) dbHelper.select(userid, true).get(0);
			}
		} catch (Exception e) {
			model = dbHelper.new Model();
		}
		return model;
	}

	public static boolean isBind(Context con, String blogName) {
		Model model = Utils.getSnsById_NAME(con, blogName);
		return model.isBind;
	}

	/**
	 * A network is listed only when it is both bound and switched on in settings, in a fixed
	 * order; e.g. facebook and qq give "facebook|qq".
	 */
	public static final String getSyncZanSns(Context con) {
		SettingsParameters set = SettingsParameters.getInstance(con);

		StringBuffer buffer = new StringBuffer();
		/* append facebook */
		if (isBind(con, "facebook")
				&& set.getParameters("facebook")) {
			buffer.append("facebook").append("|");
		}
		if (isBind(con, "twitter")
				&& set.getParameters("twitter")) {
			buffer.append("twitter").append("|");
		}
		if (isBind(con, "sina")
				&& set.getParameters("sina")) {
			buffer.append("sina").append("|");
		}
		if (isBind(con, "qzone")
				&& set.getParameters("qzone")) {
			buffer.append("qzone").append("|");
		}
		if (isBind(con, "qq")
				&& set.getParameters("qq")) {
			buffer.append("qq").append("|");
		}

		// Removes the trailing "|"; when nothing matched the result is "".
		if (buffer.length() != 0) {
			buffer.deleteCharAt(buffer.length() - 1);
		}

		return buffer.toString();
	}

	/**
	 * Unlike getSyncZanSns this reads only the settings, with no bind check, and considers only
	 * facebook and qzone.
	 */
	public static final String getSyncCommentsSns(Context con) {
		SettingsParameters set = SettingsParameters.getInstance(con);

		StringBuffer buffer = new StringBuffer();

		if (set.getParameters("facebook")) {
			buffer.append("facebook").append("|");
		}
		if (set.getParameters("qzone")) {
			buffer.append("qzone").append("|");
		}

		if (buffer.length() != 0) {
			buffer.deleteCharAt(buffer.length() - 1);
		}

		return buffer.toString();
	}

	/**
	 * CLEAR_TOP returns to an existing MainTabActivity, and the caller is finished only when it is
	 * an Activity.
	 */
	public static void backToHomePage(Context context) {
		Intent intent;
		intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, MainTabActivity.class);
		context.startActivity(intent);
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	/**
	 * Only shows a toast when a context is given and no network is detected; nothing is returned.
	 */
	public static void checkNetwordState(Context context) {
		if (context != null && !Tools.os.networkDetect(context)) {
			Toast.makeText(context.getApplicationContext(),
					context.getString(R.string.wangluoyichang),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * blogName must be non-null. Names outside these five, such as "qzone", return false.
	 */
	public static boolean hasFiendsList(Model model) {
		String blogName = model.blogName;

		if (blogName.equals("lorsatec")
				|| blogName.equals("facebook")
				|| blogName.equals("twitter")
				|| blogName.equals("sina")
				|| blogName.equals("qq")) {

			return true;
		}
		return false;
	}

	/**
	 * upload a share of the picture with the content kept in SendFunnyPicApi
	 * to the given blogs, then reset the SendFunnyPicApi state
	 * 
	 * @param picId
	 *            picture key
	 * @param blogNames
	 *            blog names separated by "|"
	 * @param nameTelStr
	 *            name and phone data
	 * @param listener
	 *            upload listener
	 */
	public static final void share(Context context, String picId,
			String blogNames, String nameTelStr, DataUploader.UploadListener listener) {

		// The text comes from SendFunnyPicApi's current content with a fixed suffix appended.
		SendFunnyPicApi api = SendFunnyPicApi.getInstance(context);
		String conTxt = api.getContent() + " #@@@@@# ";

		PostParameter client_id = new PostParameter("client_id",
				Digu.getClientID());
		PostParameter client_secret = new PostParameter("client_secret",
				Digu.getClientSecret());
		PostParameter blog_name = new PostParameter("blognames", blogNames);
		PostParameter tagname = new PostParameter("tagname", "");
		PostParameter x = new PostParameter("x", "1");
		PostParameter y = new PostParameter("y", "1");
		PostParameter content = new PostParameter("content", conTxt);
		// Position, square flag and tag are fixed: x and y "1", issquare 0, tagname "".
		PostParameter issquare = new PostParameter("issquare", 0);
		PostParameter picIdP = new PostParameter("picKey", picId);
		PostParameter useItemId = new PostParameter("useItemId",
				api.getUseitemid());
		PostParameter nameTel = new PostParameter("nameTel", nameTelStr);

		PostParameter pArray[] = { useItemId, client_id, client_secret,
				blog_name, x, y, content, issquare, picIdP, nameTel, tagname };

		new DataUploader().share(pArray, context, listener);
		// reset runs right after share returns. The content and item id were already read into the
		// parameters above.
		api.reset();
	}

	public static void saveIntDataToXML(Context context, int clearcount) {
		context.getSharedPreferences("save_data_xml", Context.MODE_PRIVATE)
				.edit().putInt("save_data_int", clearcount).commit();
	}

	/**
	 * Returns 1 when nothing has been saved yet.
	 */
	public static int getIntDataToXML(Context context) {
		return context.getSharedPreferences("save_data_xml",
				Context.MODE_PRIVATE).getInt("save_data_int", 1);
	}

	/**
	 * A non-null context must be a FragmentActivity because of the cast below. The fetcher is
	 * sized to the full screen in pixels.
	 */
	public static ImageResizer getImageResizer(Context context) {
		ImageResizer mImageResizer = null;

		if (context != null) {

			ImageCache mImageCache = getCache((FragmentActivity) context);
			int width = context.getResources().getDisplayMetrics().widthPixels;
			int height = context.getResources().getDisplayMetrics().heightPixels;
			mImageResizer = new ImageFetcher(context, width, height);
			mImageResizer.setImageCache(mImageCache);

		} else {
			mImageResizer = null;
		}
		return mImageResizer;
	}

	public static ImageCache getCache(FragmentActivity activity) {
		ImageCache mImageCache = null;
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams("thumbs");

		// Multiplying before dividing keeps the integer result exact. A memory class value of 48
		// gives 1048576 * 48 / 6 = 8388608 bytes for memory and 48 MB on disk. The disk cache is
		// cleared each time the cache starts.
		cacheParams.memCacheSize = 1024 * 1024 * com.wcw.imgcache.Utils.getMemoryClass(activity) / 6;
		cacheParams.diskCacheSize = 1024 * 1024 * com.wcw.imgcache.Utils.getMemoryClass(activity);
		cacheParams.compressQuality = 50;
		cacheParams.clearDiskCacheOnStart = true;
		// A failure is swallowed, so the method returns null, and getImageResizer then passes that
		// null to setImageCache.
		try {
			mImageCache = ImageCache.findOrCreateCache(activity, cacheParams);

		} catch (Exception e) {

		}

		return mImageCache;

	}

	/**
	 * Reads back the public and private info that bindToServer saved through CurrentUserInfo.
	 */
	public static CurrentUserInfo getMyUserInfo(Context con) {
		CurrentUserInfo user = new CurrentUserInfo();
		user.publicInfo = CurrentUserInfo.getPublicInfo(con);
		user.privateInfo = CurrentUserInfo.getPrivateInfo(con);

		return user;
	}

	/**
	 * Steps run in order. The first one that throws skips the rest, and the method returns false.
	 */
	public static boolean cleanAllCache(Context cont) {
		try {
			SnsDbHelper dbhelper = SnsDbHelper.getInstance(cont);
			dbhelper.logout();
			TimelineItem2.deleteBackUp(cont);
			ActivityModel.deleteBackUp(cont);
			NewsModel.deleteBackUp(cont);
			// Clearing lorsatec_sp drops the user id and the access token, so getUserId returns 0
			// afterwards.
			cont.getSharedPreferences("lorsatec_sp",
					Context.MODE_PRIVATE).edit().clear().commit();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
}
