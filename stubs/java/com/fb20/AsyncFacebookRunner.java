/*
 * Stand-in for the old Facebook Android SDK (com.fb20), which can't be had. Facebook is not
 * rebuilt and nothing goes over the network: authorize grants a stand-in account at once (the
 * same one on every sign-in from this device) and the Graph request "me" answers with
 * that account, so the app's own FaceBookSNS does its real storing and binding. Only the members
 * the app calls are here.
 */
package com.fb20;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	private final Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	/**
	 * Answers a Graph request on a worker thread, as the real runner does. Only "me" exists: the
	 * signed-in stand-in account. Any other path, or no valid sign-in, answers a Graph error body,
	 * which Util.parseJson turns into a FacebookError.
	 */
	public void request(final String graphPath, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				listener.onComplete(answer(graphPath), null);
			}
		}.start();
	}

	private String answer(String graphPath) {
		try {
			if (!fb.isSessionValid()) {
				return error("An active access token must be used to query information about the current user.");
			}
			if (!"me".equals(graphPath)) {
				return error("Unknown path components: /" + graphPath);
			}
			JSONObject me = new JSONObject();
			me.put("id", fb.userId);
			me.put("name", fb.userName);
			return me.toString();
		} catch (JSONException e) {
			return "false";
		}
	}

	private static String error(String message) throws JSONException {
		JSONObject error = new JSONObject();
		error.put("type", "OAuthException");
		error.put("message", message);
		return new JSONObject().put("error", error).toString();
	}

	public interface RequestListener {

		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}
}
