/*
 * Stand-in for the Facebook Android SDK 3 (com.facebook), which can't be had. Facebook is not
 * rebuilt and nothing goes over the network: opening a session grants a stand-in account at once
 * (the same one on every sign-in from this device), and the Graph request "me" answers
 * with that account, so the app's FacebookLoginActivity and FaceBookSNS do their real storing
 * and binding. Only the members the app calls are here.
 * The activity base that holds the session.
 */
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;

public class FacebookActivity extends Activity {

	private Session session;

	protected Session getSession() {
		return session;
	}

	protected SessionState getSessionState() {
		return session == null ? null : session.getState();
	}

	protected String getAccessToken() {
		return session == null ? null : session.getAccessToken();
	}

	protected Date getExpirationDate() {
		return session == null ? null : session.getExpirationDate();
	}

	/**
	 * Opens the stand-in session; onSessionStateChange hears OPENED on the main thread after this
	 * returns, as it would when the real login finishes.
	 */
	protected void openSession() {
		session = Session.openStandIn(this);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onSessionStateChange(session.getState(), null);
			}
		});
	}

	protected void onSessionStateChange(SessionState state, Exception exception) {
	}
}
