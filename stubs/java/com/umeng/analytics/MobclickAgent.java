/*
 * Stand-in for the umeng analytics SDK (com.umeng.analytics), which can't be had. The umeng
 * service is not rebuilt: nothing is counted or sent anywhere. Events are only written to the log,
 * and no online configuration is ever fetched, so every config parameter reads as unset ("").
 * Only the members the app calls are here.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void setDebugMode(boolean debug) {
	}

	public static void onError(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "event " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.d(TAG, "event " + eventId + " " + label);
	}

	/** No online configuration exists, so every key answers "" (not set). */
	public static String getConfigParams(Context context, String key) {
		return "";
	}
}
