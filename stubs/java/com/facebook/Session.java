/*
 * Stand-in for the Facebook Android SDK 3 (com.facebook), which can't be had. Facebook is not
 * rebuilt and nothing goes over the network: opening a session grants a stand-in account at once
 * (the same one on every sign-in from this device), and the Graph request "me" answers
 * with that account, so the app's FacebookLoginActivity and FaceBookSNS do their real storing
 * and binding. Only the members the app calls are here.
 * A signed-in session of the stand-in account.
 */
package com.facebook;

import android.content.Context;

import org.OpenUDID.OpenUDID_manager;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.UUID;

public class Session {

	/** How long a stand-in token lasts, like a long-lived Facebook token: 60 days. */
	private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;

	private final String accessToken;
	private final Date expirationDate;
	private final String userId;
	private final String userName;
	private SessionState state;

	private Session(String accessToken, Date expirationDate, String userId, String userName) {
		this.accessToken = accessToken;
		this.expirationDate = expirationDate;
		this.userId = userId;
		this.userName = userName;
		this.state = SessionState.OPENED;
	}

	/** The stand-in account of this device and app. */
	static Session openStandIn(Context context) {
		if (!OpenUDID_manager.isInitialized()) {
			OpenUDID_manager.sync(context.getApplicationContext());
		}
		String seed = OpenUDID_manager.getOpenUDID() + ":facebook";
		long id = 100000000000000L + (seed.hashCode() & 0x7fffffffL);
		String token = "SI" + UUID.nameUUIDFromBytes((seed + ":token").getBytes()).toString().replace("-", "");
		return new Session(token, new Date(System.currentTimeMillis() + TOKEN_LIFETIME),
				String.valueOf(id), "Facebook用户" + (id % 10000));
	}

	SessionState getState() {
		if (state == SessionState.OPENED && new Date().after(expirationDate)) {
			state = SessionState.CLOSED;
		}
		return state;
	}

	String getAccessToken() {
		return accessToken;
	}

	Date getExpirationDate() {
		return expirationDate;
	}

	/** The Graph user "me" of this session. */
	JSONObject me() throws JSONException {
		JSONObject me = new JSONObject();
		me.put("id", userId);
		me.put("name", userName);
		return me;
	}
}
