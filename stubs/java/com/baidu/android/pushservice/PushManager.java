/*
 * Stand-in for the Baidu push SDK (com.baidu.android.pushservice), which can't be had. The push
 * service is not rebuilt: starting work binds at once, as a stand-in account, and hands the bind
 * result to the app's receiver as the SDK's RECEIVE broadcast; nothing is ever pushed by it (a
 * pushed message is the SDK's MESSAGE broadcast, which only a test sends). Only the members the
 * app calls are here.
 */
package com.baidu.android.pushservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

public class PushManager {

	public static void activityStarted(Activity activity) {
	}

	public static void setTags(Context context, List<String> tags) {
	}

	/** Binds: user and channel ids made from the package, the api key and the device's id. */
	public static void startWork(Context context, int loginType, String apiKey) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		UUID id = UUID.nameUUIDFromBytes((context.getPackageName() + "|" + apiKey + "|" + device)
				.getBytes(StandardCharsets.UTF_8));
		JSONObject content = new JSONObject();
		try {
			content.put("response_params", new JSONObject().put("appid", String.valueOf(apiKey))
					.put("user_id", Long.toUnsignedString(id.getMostSignificantBits()))
					.put("channel_id", Long.toUnsignedString(id.getLeastSignificantBits())));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Intent bound = new Intent("com.baidu.android.pushservice.action.RECEIVE");
		bound.setPackage(context.getPackageName());
		bound.putExtra("method", "method_bind");
		bound.putExtra("error_msg", 0);
		bound.putExtra("content", content.toString().getBytes(StandardCharsets.UTF_8));
		context.sendBroadcast(bound);
	}
}
