/*
 * Links a Facebook account to the app through one of two login paths, and lists that account's
 * friends. doAuthorize stores the Activity, creates an empty snsModel and registers receiver. If
 * the Facebook client is installed it then starts FacebookLoginActivity, whose result comes back
 * to receiver; otherwise it opens the fb20 authorize dialog, which leads through
 * AuthorizeListener, getCurrentUserInfo, SampleRequestListener and bindToServer. Both paths fill
 * snsModel, save the expiry and pass it to Utils.bindToServer, and mBindCallback relays the
 * outcome to the caller's bindCallback. getAllFriendsIds and getFriends instead read a token
 * already stored under "facebook" and query the Graph API friends list.
 */
package com.lorsatec.textgram.oauth20;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.fb20.AsyncFacebookRunner;
import com.fb20.AutherizePageDialogListener;
import com.fb20.DialogError;
import com.fb20.Facebook;
import com.fb20.FacebookError;
import com.fb20.Util;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.db.SnsDbHelper;
import com.lorsatec.textgram.http.HttpUtility2;
import com.lorsatec.textgram.share.beans.FriendsInfo;
import com.lorsatec.textgram.utils.CnToSpell;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceBookSNS extends SNSTemplete {

	/**
	 * Set by doAuthorize and used by checkFBClientExist, saveExpires and the callbacks, so
	 * doAuthorize must run first; the casts to Activity rely on it being one.
	 */
	private Context mContext;
	private BindCallback bindCallback;
	private static final String APP_KEY = "YOUR_FACEBOOK_APP_ID";
	/**
	 * Requested only on the fb20 dialog path.
	 */
	private static final String[] REQUEST_SCOPE_ARRAY = new String[] {
			"publish_stream", "publish_actions", "read_stream",
			"offline_access", "email" };
	private Facebook facebook = new Facebook(APP_KEY);
	private SnsDbHelper dbHelper;
	/**
	 * Created only in authorizeApp, so it stays null on the FacebookLoginActivity path.
	 */
	private ProgressDialog progress;
	/**
	 * A fresh model for each doAuthorize call, filled in by whichever login path completes.
	 */
	private SnsDbHelper.Model snsModel;
	JSONArray friendsArray = null;

	private void authorizeApp(Context context) {
		facebook.authorize((Activity) context, REQUEST_SCOPE_ARRAY,
				new AuthorizeListener(context), checkFBClientExist());
		// progress exists only from here on, so getCurrentUserInfo works only on this dialog path.
		progress = new ProgressDialog(context);
	}

	/**
	 * Returns whether the package com.facebook.katana is installed; the lookup throws
	 * NameNotFoundException when it is not, which leaves packageInfo null.
	 */
	private boolean checkFBClientExist() {
		PackageInfo packageInfo = null;
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(
					"com.facebook.katana", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo != null;
	}

	/**
	 * Shows progress and asks the Graph API for "me" asynchronously; SampleRequestListener
	 * receives the reply.
	 */
	public void getCurrentUserInfo() {
		progress.setMessage("Finializing...");
		progress.show();
		AsyncFacebookRunner runner = new AsyncFacebookRunner(facebook);
		runner.request("me", new SampleRequestListener());
	}

	// Receives the login result broadcast by FacebookLoginActivity, within the app only
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Expects data shaped the way FacebookLoginActivity builds it: loginJson holding token
			// and expirationTime, and userJson holding user.
			if (intent.getAction().equals("fb.completed")) {
				Bundle bundle = intent.getExtras();

				if (bundle != null && snsModel != null) {
					try {

						JSONObject json = new JSONObject(
								bundle.getString("data"));
						JSONObject loginJson = json
								.optJSONObject("loginJson");
						long expires = loginJson.getLong("expirationTime");
						// expirationTime comes from Date.getTime() in milliseconds since epoch, so
						// this turns it into seconds, e.g. 1500000000000 becomes 1500000000.
						expires /= 1000;
						snsModel.blogName = "facebook";
						snsModel.accessToken = loginJson.getString("token");
						snsModel.expireIn = expires;
						// This path carries no code, so accessSecret is left blank.
						snsModel.accessSecret = "";
						snsModel.iconId = R.drawable.share_facebook;
						saveExpires(expires);
						JSONObject resultJson = json
								.optJSONObject("userJson").optJSONObject("user");
						// Runs directly on the main thread, where local broadcasts arrive, not on
						// a worker thread.
						Utils.bindToServer(mContext, snsModel, mBindCallback,
								resultJson.toString());
						// Reached only after the steps above succeed; on any exception the
						// receiver stays registered and bindCallback hears nothing.
						LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	/**
	 * Shared by both paths: closes progress when one exists and forwards the result to the
	 * caller's bindCallback.
	 */
	BindCallback mBindCallback=new BindCallback() {
		
		@Override
		public void bindSuccess(SnsDbHelper.Model model) {
			super.bindSuccess(model);
			if (progress!=null&&progress.isShowing()) {
				progress.dismiss();
			}
			bindCallback.bindSuccess(model);
		}
		@Override
		public void bindFail() {
			bindCallback.bindFail();
		}
		
	};

	public void bindToServer(final String result) {
		// Binding runs on a worker thread with its own Looper
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// Any exception here is dropped, so it never reaches bindCallback.
				try {
					// prepare gives this worker thread its own message queue, and loop then blocks
					// the thread dispatching that queue's messages.
					Looper.prepare();
					Utils.bindToServer(mContext, snsModel, mBindCallback,
							result);
					Looper.loop();
				} catch (Exception e) {
				}
				
				
			}
		}).start();
		
		
		
	}

	/**
	 * Callbacks of the fb20 authorize dialog; errors only show a toast without calling
	 * bindCallback, while cancel reports bindFail.
	 */
	class AuthorizeListener implements AutherizePageDialogListener {
		Context mconContext;

		public AuthorizeListener(Context context) {
			mconContext = context;
		}

		@Override
		public void onFacebookError(FacebookError e) {
			Toast toast = Toast.makeText(mconContext.getApplicationContext(),
					R.string.wangluoyichang, 1000);
			toast.show();
		}

		@Override
		public void onError(DialogError e) {
			Toast toast = Toast.makeText(mconContext.getApplicationContext(),
					R.string.bangdingshibai, 1000);
			toast.show();
		}

		@Override
		public void onComplete(String result, Bundle values) {
			long expires = facebook.getAccessExpires();
			// The expiry read from the facebook object is divided by 1000, as on the broadcast
			// path.
			expires /= 1000;
			snsModel.blogName = "facebook";
			snsModel.accessToken = facebook.getAccessToken();
			snsModel.expireIn = expires;
			// On this path the returned code is stored as accessSecret.
			snsModel.accessSecret = values.getString("code");
			snsModel.iconId = R.drawable.share_facebook;
			saveExpires(expires);
			getCurrentUserInfo();
		}

		@Override
		public void onCancel() {
			bindCallback.bindFail();
		}

	}

	/**
	 * Handles the "me" response. The parsed JSON goes to bindToServer on a worker thread; only IO
	 * failures are reported, and the other error callbacks do nothing.
	 */
	public class SampleRequestListener implements AsyncFacebookRunner.RequestListener {

		@Override
		public void onComplete(final String response, final Object state) {

			try {
				JSONObject jsonObject = Util.parseJson(response);
				bindToServer(jsonObject.toString());

			} catch (Exception e) {
				// A parse failure is only logged, so no bind result is reported.
				e.printStackTrace();
			}

		}

		@Override
		public void onIOException(IOException e, Object state) {
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
					mBindCallback.bindFail();
				}
			});
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {

		}
	}

	public void logout(Context context) {
		try {
			facebook.logout(context);

		} catch (Exception e) {
			// Failures from the fb20 logout are logged and otherwise ignored.
			e.printStackTrace();
		}
	}

	private void saveExpires(long expires) {
		SharedPreferences s = mContext.getSharedPreferences(
				"digufunny", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = s.edit();
		// Stored under facebook_expires in the digufunny preferences, computed as the current time
		// in milliseconds plus the given value, then divided by 1000.
		editor.putLong("facebook_expires",
				(System.currentTimeMillis() + expires) / 1000);
		// commit writes synchronously before returning.
		editor.commit();
	}

	@Override
	public void doAuthorize(Activity context, BindCallback bindCallback) {
		super.doAuthorize(context, bindCallback);
		// Sets the shared state that every later step reads: context, db helper and a new empty
		// snsModel.
		mContext = context;
		dbHelper = SnsDbHelper.getInstance(mContext);
		this.bindCallback = bindCallback;
		snsModel = dbHelper.new Model();
		
		try {
			// Registered before either path starts so the broadcast cannot arrive first; a
			// registration failure is ignored.
			LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("fb.completed"));
		} catch (Exception e) {
			
		}
		
		// When the client is installed, the result returns by local broadcast to receiver rather
		// than through this call.
		if (checkFBClientExist()) {
			try {
				Intent intent = new Intent(context,
						FacebookLoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivityForResult(intent, 4);
			} catch (Exception e) {

			}

		} else {
			authorizeApp(mContext);
		}

	}

	@Override
	public JSONArray getAllFriendsIds(Context context) {
		JSONArray jsonArray=new JSONArray();
		SnsDbHelper.Model model=Utils.getSnsById_NAME(context, "facebook");
		if (model!=null&&!TextUtils.isEmpty(model.accessToken)) {
			String url="https://graph.facebook.com/me/friends?access_token="+model.accessToken;
			String result=HttpUtility2.getNetResource(url);
			try {
				JSONObject object=new JSONObject(result);
				JSONArray datas = object.getJSONArray("data");
				int len = datas.length();
				for (int i = 0; i < len; i++) {
					JSONObject temp = new JSONObject ();
					JSONObject user = datas.getJSONObject(i);
					temp.put("id", user.getString("id"));
					temp.put("name", user.getString("name"));
					jsonArray.put(temp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return jsonArray;
	}

	@Override
	public List<FriendsInfo> getFriends(Context context) {
		List<FriendsInfo> friendsInfoList = new ArrayList<FriendsInfo>();
		SnsDbHelper.Model model = Utils.getSnsById_NAME(context, "facebook");
		if (null == model) {
			return friendsInfoList;
		}
		if (TextUtils.isEmpty(model.accessToken)) { // 没有accessToken
			return friendsInfoList;
		}

		ArrayList<UserInfo> infos = new ArrayList<UserInfo>();
		String url = "https://graph.facebook.com/me/friends?access_token="
				+ model.accessToken;
		String result = HttpUtility2.getNetResource(url);

		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray datas = jsonObject.getJSONArray("data");
			int len = datas.length();

			for (int i = 0; i < len; i++) {
				JSONObject user = datas.getJSONObject(i);
				UserInfo u = new UserInfo(user.getString("name"),
						user.getString("id"));
				infos.add(u);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Not reset per friend, so a name whose spelling is empty takes the previous friend's
		// first char, or the zero char for the first friend.
		char firstChar = 0;
		for (int j = 0, len = infos.size(); j < len; j++) {
			FriendsInfo friendsInfo = new FriendsInfo();
			UserInfo info = infos.get(j);
			String nick = info.userName;
			String nickPinYin = "";
			String nickFirstPin = "";
			String atName = info.userId;
			String beizhuName = "";
			String beizhuPinYin = "";
			String beizhuFirstPin = "";
			// Friends with an empty name are skipped.
			if (nick.equals(""))
				continue;
			// Each spelling tries TextUtils first and falls back to CnToSpell; if both throw, the
			// friend is dropped.
			try {
				nickPinYin = com.lorsatec.textgram.utils.TextUtils
						.getPingYin(nick);
			} catch (Exception e) {
				try {
					nickPinYin = CnToSpell.getFullSpell(nick);
				} catch (Exception e1) {
					continue;
				}
			}
			nickPinYin = nickPinYin.toLowerCase();
			try {
				nickFirstPin = com.lorsatec.textgram.utils.TextUtils
						.getPinYinHeadChar(nick);
			} catch (Exception e) {
				try {
					nickFirstPin = CnToSpell.getFirstSpell(nick);
				} catch (Exception e1) {
					continue;
				}
			}
			if (nickPinYin.length() > 0)
				firstChar = nickPinYin.charAt(0);

			// beizhuName is the same userName, so the first branch reuses nick's spellings.
			beizhuName = info.userName;
			if (nick.equals(beizhuName)) {
				beizhuPinYin = nickPinYin;
				beizhuFirstPin = nickFirstPin;
			} else {
				try {
					beizhuPinYin = com.lorsatec.textgram.utils.TextUtils
							.getPingYin(beizhuName);
				} catch (Exception e) {
					try {
						beizhuPinYin = CnToSpell.getFullSpell(beizhuName);
					} catch (Exception e1) {
						continue;
					}
				}
				beizhuPinYin = beizhuPinYin.toLowerCase();
				try {
					beizhuFirstPin = com.lorsatec.textgram.utils.TextUtils
							.getPinYinHeadChar(beizhuName);
				} catch (Exception e) {
					try {
						beizhuFirstPin = CnToSpell.getFirstSpell(beizhuName);
					} catch (Exception e1) {
						continue;
					}
				}
			}

			// If nickPinYin is "anna", firstChar is "a".
			friendsInfo.setFirstChar(String.valueOf(firstChar));
			friendsInfo.setNick(nick);
			friendsInfo.setNickPinYin(nickPinYin);
			friendsInfo.setNickFirstPin(nickFirstPin);
			friendsInfo.setBeizhuName(beizhuName);
			friendsInfo.setBeizhuPinYin(beizhuPinYin);
			friendsInfo.setBeizhuFirstPin(beizhuFirstPin);
			// atName holds the Graph user id.
			friendsInfo.setAtName(atName);
			friendsInfo.setWeiboName("facebook");
			friendsInfoList.add(friendsInfo);

		}

		return friendsInfoList;

	}

	/**
	 * Name and id pairs read from the friends response, before spelling.
	 */
	class UserInfo {
		String userName;

		String userId;

		public UserInfo(String userName, String userId) {
			this.userName = userName;
			this.userId = userId;
		}

		@Override
		public String toString() {
			return "UserInfo [userName=" + userName + ", userId=" + userId
					+ "]";
		}
	}

}
