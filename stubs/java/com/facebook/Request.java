/*
 * Stand-in for the Facebook Android SDK 3 (com.facebook), which can't be had. Facebook is not
 * rebuilt and nothing goes over the network: opening a session grants a stand-in account at once
 * (the same one on every sign-in from this device), and the Graph request "me" answers
 * with that account, so the app's FacebookLoginActivity and FaceBookSNS do their real storing
 * and binding. Only the members the app calls are here.
 * A Graph request. Only "me" exists: the session's stand-in account; any other path, or a session
 * that is not open, answers with no graph object.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {

	private final Session session;
	private final String graphPath;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters,
			HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	/** Answers the requests on a worker thread; each callback runs on the main thread. */
	public static void executeBatchAsync(final Request... requests) {
		new Thread() {
			@Override
			public void run() {
				Handler main = new Handler(Looper.getMainLooper());
				for (final Request request : requests) {
					final Response response = request.execute();
					if (request.callback != null) {
						main.post(new Runnable() {
							@Override
							public void run() {
								request.callback.onCompleted(response);
							}
						});
					}
				}
			}
		}.start();
	}

	private Response execute() {
		if (session == null || !session.getState().isOpened() || !"me".equals(graphPath)) {
			return new Response(null);
		}
		try {
			final JSONObject me = session.me();
			return new Response(new GraphObject() {
				@Override
				public JSONObject getInnerJSONObject() {
					return me;
				}
			});
		} catch (JSONException e) {
			return new Response(null);
		}
	}

	public interface Callback {

		void onCompleted(Response response);
	}
}
