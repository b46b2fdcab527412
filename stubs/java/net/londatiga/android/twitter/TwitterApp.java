/*
 * Stand-in for the londatiga Twitter sign-in helper (net.londatiga.android.twitter), which can't
 * be had. Twitter is not rebuilt and nothing goes over the network: authorize grants a stand-in
 * account at once (the same one on every sign-in from this device and consumer key), with an
 * access token of the form "<user id>-<key>" as Twitter's are, and the user is rebuilt from that
 * token through twitter4j's own JSON parser, so the app's TwitterSNS does its real storing and
 * binding. The stand-in account follows nobody. Only the members the app calls are here.
 */
package net.londatiga.android.twitter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.OpenUDID.OpenUDID_manager;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import twitter4j.User;
import twitter4j.http.AccessToken;
import twitter4j.json.DataObjectFactory;

public class TwitterApp {

	private final String consumerKey;
	private AccessToken accessToken;

	public TwitterApp(String consumerKey, String secretKey) {
		this.consumerKey = consumerKey;
	}

	/**
	 * Grants the stand-in account: the listener hears onComplete, with "access_token" and
	 * "access_secret", on the main thread after this returns, as it would when the real sign-in
	 * dialog closes.
	 */
	public void authorize(Context context, final TwDialogListener listener) {
		if (!OpenUDID_manager.isInitialized()) {
			OpenUDID_manager.sync(context.getApplicationContext());
		}
		String seed = OpenUDID_manager.getOpenUDID() + ":" + consumerKey;
		int userId = 100000000 + (seed.hashCode() & 0x3fffffff);
		final String token = userId + "-" + hex(seed + ":token");
		final String secret = hex(seed + ":secret");
		accessToken = new AccessToken(token, secret);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Bundle bundle = new Bundle();
				bundle.putString("access_token", token);
				bundle.putString("access_secret", secret);
				listener.onComplete("", bundle);
			}
		});
	}

	public boolean hasAccessToken() {
		return accessToken != null && !TextUtils.isEmpty(accessToken.getToken());
	}

	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/** The signed-in user, or null without a stand-in token. */
	public User getUserInfo() {
		if (!hasAccessToken()) {
			return null;
		}
		try {
			String token = accessToken.getToken();
			long id = Long.parseLong(token.substring(0, token.indexOf('-')));
			JSONObject user = new JSONObject();
			user.put("id", id);
			user.put("screen_name", "standin" + id);
			user.put("name", "Twitter用户" + (id % 10000));
			user.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy",
					Locale.US).format(new Date()));
			return DataObjectFactory.createUser(user.toString());
		} catch (Exception e) {
			return null;
		}
	}

	/** The users the signed-in account follows (none), or null without a token. */
	public List<User> getFriendsJSONArray() {
		return hasAccessToken() ? new ArrayList<User>() : null;
	}

	private static String hex(String seed) {
		return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
	}

	public interface TwDialogListener {

		void onComplete(String value, Bundle bundle);

		void onError(String value);
	}
}
