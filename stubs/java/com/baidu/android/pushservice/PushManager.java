/*
 * Stand-in for the Baidu push SDK (com.baidu.android.pushservice), which can't be had. The push
 * service is not rebuilt: starting work binds to nothing, so no bind result (user id, channel id)
 * and no pushed message is ever delivered to the app's receiver. Only the members the app calls
 * are here.
 */
package com.baidu.android.pushservice;

import android.app.Activity;
import android.content.Context;

import java.util.List;

public class PushManager {

	public static void activityStarted(Activity activity) {
	}

	public static void setTags(Context context, List<String> tags) {
	}

	public static void startWork(Context context, int loginType, String apiKey) {
	}
}
