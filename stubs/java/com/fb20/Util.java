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

public final class Util {

	/**
	 * Parses a Graph answer. A "false" body or one holding an "error" object throws FacebookError
	 * with the Graph's message.
	 */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		if ("false".equals(response)) {
			throw new FacebookError("request failed");
		}
		JSONObject json = new JSONObject(response);
		JSONObject error = json.optJSONObject("error");
		if (error != null) {
			throw new FacebookError(error.optString("message"));
		}
		return json;
	}
}
