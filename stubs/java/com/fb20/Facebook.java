/*
 * Stand-in for the old Facebook Android SDK (com.fb20), which can't be had. Facebook is not
 * rebuilt and nothing goes over the network: authorize grants a stand-in account at once (the
 * same one on every sign-in from this device) and the Graph request "me" answers with
 * that account, so the app's own FaceBookSNS does its real storing and binding. Only the members
 * the app calls are here.
 */
package com.fb20;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.OpenUDID.OpenUDID_manager;

import java.util.UUID;

public class Facebook {

	/** How long a stand-in token lasts, like a long-lived Facebook token: 60 days. */
	private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;

	private String accessToken;
	private long accessExpires;
	/** The stand-in account's Graph user, while signed in. */
	String userId;
	String userName;

	public Facebook(String appId) {
	}

	/**
	 * Grants the stand-in account: the listener hears onComplete on the main thread after this
	 * returns, as it would when the real login dialog closes.
	 */
	public void authorize(Activity activity, String[] permissions,
			final AutherizePageDialogListener listener, boolean useClient) {
		if (!OpenUDID_manager.isInitialized()) {
			OpenUDID_manager.sync(activity.getApplicationContext());
		}
		String seed = OpenUDID_manager.getOpenUDID() + ":facebook";
		long id = 100000000000000L + (seed.hashCode() & 0x7fffffffL);
		userId = String.valueOf(id);
		userName = "Facebook用户" + (id % 10000);
		accessToken = "SI" + UUID.nameUUIDFromBytes((seed + ":token").getBytes()).toString().replace("-", "");
		accessExpires = System.currentTimeMillis() + TOKEN_LIFETIME;
		final Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(TOKEN_LIFETIME / 1000));
		values.putString("code", UUID.nameUUIDFromBytes((seed + ":code").getBytes()).toString());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(accessToken, values);
			}
		});
	}

	public String getAccessToken() {
		return accessToken;
	}

	/** When the token runs out, in milliseconds since the epoch (0 when signed out). */
	public long getAccessExpires() {
		return accessExpires;
	}

	boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < accessExpires;
	}

	public void logout(Context context) {
		accessToken = null;
		accessExpires = 0;
		userId = null;
		userName = null;
	}
}
