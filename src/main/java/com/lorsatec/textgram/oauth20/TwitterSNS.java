/*
 * Links a Twitter account to the app and reads that account's friends. doAuthorize stores the
 * context, the callback and a fresh SnsDbHelper.Model, then starts the TwitterApp login. The
 * shared listener fills that model with the returned token pair and sends it, with the user's
 * JSON, to Utils.bindToServer. Both friend methods load the saved "twitter" record and copy its
 * token into the static client when the client holds none. They then turn the friend list into
 * either id/name JSON objects or FriendsInfo entries with pinyin sort keys.
 */
package com.lorsatec.textgram.oauth20;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.db.SnsDbHelper;
import com.lorsatec.textgram.share.beans.FriendsInfo;
import com.lorsatec.textgram.share.oauth.TwitterUserInfo;
import com.lorsatec.textgram.utils.CnToSpell;

import java.util.ArrayList;
import java.util.List;

import net.londatiga.android.twitter.TwitterApp;

import org.json.JSONArray;
import org.json.JSONObject;

import twitter4j.User;
import twitter4j.http.AccessToken;

public class TwitterSNS extends SNSTemplete {
	private static final String APP_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String APP_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	/**
	 * Static, so every TwitterSNS instance shares one client, and each new instance replaces it
	 * with a freshly built one.
	 */
	private static TwitterApp twitter;
	private BindCallback bindCallback;
	private Context mContext;
	private SnsDbHelper.Model model;
	private SnsDbHelper dbHelper;

	public TwitterSNS() {
		twitter = new TwitterApp(APP_KEY, APP_SECRET);
	}

	/**
	 * Receives the login result and reads mContext, model and bindCallback, so it must only fire
	 * after doAuthorize has set them.
	 */
	private final TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {

		@Override
		public void onError(String value) {
			// An error value of "400" is reported only through bindFail, with no toast. Any other
			// non-empty value shows the failure toast without calling bindFail. An empty or null
			// value is ignored.
			if (!TextUtils.isEmpty(value)) {
				if (!value.equals(String.valueOf(400))) {
					Toast.makeText(mContext, R.string.bangdingshibai, Toast.LENGTH_LONG).show();
				}
				if (value.equals(String.valueOf(400)) && bindCallback != null) {
					bindCallback.bindFail();
				}
			}
		}

		@Override
		public void onComplete(String value, Bundle bundle) {
			// A null bundle leaves the model unfilled, yet the user lookup and the server bind
			// below still run.
			if (bundle != null) {
				model.blogName = "twitter";
				model.accessSecret = bundle.getString("access_secret");
				model.accessToken = bundle.getString("access_token");
				// A fixed -1 is stored because no expiry is read from the bundle.
				model.expireIn = -1L;
				model.bindTime = System.currentTimeMillis();
				model.iconId = R.drawable.share_twitter;
			}
			User user = twitter.getUserInfo();
			JSONObject userjson = null;
			if (user != null) {
				userjson = TwitterUserInfo.getTwitterUserJson(user);
			}
			// The bind happens only when a user and non-empty JSON were obtained; otherwise
			// neither bindToServer nor bindFail runs, so the caller gets no callback.
			if (null != userjson && !TextUtils.isEmpty(userjson.toString())) {
				Utils.bindToServer(mContext, model, bindCallback, userjson.toString());
			}
		}

	};

	@Override
	public void doAuthorize(Activity context, BindCallback bindCallback) {
		// The base doAuthorize runs first, and a new empty Model is built on every call, so a
		// repeated authorization starts from blank token fields.
		super.doAuthorize(context, bindCallback);
		mContext = context;
		dbHelper = SnsDbHelper.getInstance(mContext);
		this.bindCallback = bindCallback;
		model = dbHelper.new Model();
		twitter.authorize(mContext, mTwLoginDialogListener);
	}

	/**
	 * Does the same setup as the two-argument form but skips super.doAuthorize.
	 */
	public void doAuthorize(Activity context,BindCallback bindCallback,Handler handler) {
		mContext = context;
		dbHelper = SnsDbHelper.getInstance(mContext);
		this.bindCallback = bindCallback;
		model = dbHelper.new Model();
		twitter.authorize(mContext, mTwLoginDialogListener);
	}


	/**
	 * Returns one {"id","name"} object per friend, so two friends give a two-element array. A
	 * missing saved record or a null friend list gives an empty array.
	 */
	@Override
	public JSONArray getAllFriendsIds(Context context) {
		JSONArray ids = new JSONArray();
		try {
			SnsDbHelper.Model model = Utils.getSnsById_NAME(context, "twitter");
			if (model == null) {
				return ids;
			}
			// The stored token is installed only when the client has none, so a token already held
			// from login is kept.
			if(!twitter.hasAccessToken()){
				twitter.setAccessToken(new AccessToken(model.accessToken,model.accessSecret));
			}
			if (twitter.hasAccessToken()) {
				List<twitter4j.User>  users = twitter.getFriendsJSONArray();
				if(users == null){
					return ids;
				}
				int l = users.size();
				for (int i = 0; i < l; i++) {
					JSONObject jo = new JSONObject();
					jo.put("id", users.get(i).getId());
					jo.put("name", users.get(i).getScreenName());
					ids.put(jo);
				}
			}
		} catch (Exception e) {
			// Errors are printed and swallowed; the array keeps the entries added before the
			// failure.
			e.printStackTrace();
		}
		return ids;
	}

	/**
	 * Unlike getAllFriendsIds this has no outer catch, so errors outside the guarded converter
	 * calls reach the caller.
	 */
	@Override
	public List<FriendsInfo> getFriends(Context context) {
		// kept across friends: an empty pinyin reuses the previous first letter
		char nickFirstChar = '\0';
		List<FriendsInfo> ret = new ArrayList<FriendsInfo>();
		SnsDbHelper.Model model = Utils.getSnsById_NAME(context, "twitter");
		if (model == null) {
			return ret;
		}
		if(!twitter.hasAccessToken()){
			twitter.setAccessToken(new AccessToken(model.accessToken,model.accessSecret));
		}
		if (twitter.hasAccessToken()) {
			List<twitter4j.User>  users = twitter.getFriendsJSONArray();
			ret = new ArrayList<FriendsInfo>();
			if(users == null){
				return ret;
			}
			int l = users.size();
			for (int i = 0; i < l; i++) {
				FriendsInfo friends = new FriendsInfo();
				User user = users.get(i);
				String nick = user.getScreenName();
				// Friends with an empty screen name are left out.
				if (nick.equals("")) {
					continue;
				}
				String nickPinYin = "";
				String nickFirstPin = "";
				// Each conversion tries the app's TextUtils first and falls back to CnToSpell; if
				// both throw, continue drops this friend entirely.
				try {
					nickPinYin = com.lorsatec.textgram.utils.TextUtils.getPingYin(nick);
				} catch (Exception e) {
					try {
						nickPinYin = CnToSpell.getFullSpell(nick);
					} catch (Exception e1) {
						continue;
					}
				}
				nickPinYin = nickPinYin.toLowerCase();
				try {
					nickFirstPin = com.lorsatec.textgram.utils.TextUtils.getPinYinHeadChar(nick);
				} catch (Exception e) {
					try {
						nickFirstPin = CnToSpell.getFirstSpell(nick);
					} catch (Exception e1) {
						continue;
					}
				}

				// For example, a pinyin of "bob" gives 'b'. Until some friend has a non-empty
				// pinyin, the letter stays '\0'.
				if (nickPinYin.length() > 0) {
					nickFirstChar = nickPinYin.charAt(0);
				}

				String remark = user.getName();
				String remarkPinYin = "";
				String remarkFirstPin = "";
				// When the display name equals the screen name, the screen-name results are reused
				// instead of converting twice.
				if (nick.equals(remark)) {
					remarkPinYin = nickPinYin;
					remarkFirstPin = nickFirstPin;
				} else {
					try {
						remarkPinYin = com.lorsatec.textgram.utils.TextUtils.getPingYin(remark);
					} catch (Exception e) {
						try {
							remarkPinYin = CnToSpell.getFullSpell(remark);
						} catch (Exception e1) {
							continue;
						}
					}
					remarkPinYin = remarkPinYin.toLowerCase();
					try {
						remarkFirstPin = com.lorsatec.textgram.utils.TextUtils.getPinYinHeadChar(remark);
					} catch (Exception e) {
						try {
							remarkFirstPin = CnToSpell.getFirstSpell(remark);
						} catch (Exception e1) {
							continue;
						}
					}
				}

				// The section letter comes from the screen name only, and the screen name also
				// serves as the @ name.
				friends.setFirstChar(String.valueOf(nickFirstChar));
				friends.setNick(nick);
				friends.setNickPinYin(nickPinYin);
				friends.setNickFirstPin(nickFirstPin);
				friends.setBeizhuName(remark);
				friends.setBeizhuPinYin(remarkPinYin);
				friends.setBeizhuFirstPin(remarkFirstPin);
				friends.setAtName(nick);
				friends.setWeiboName("twitter");
				ret.add(friends);
			}
		}
		return ret;
	}
}
