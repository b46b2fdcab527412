/*
 * Stand-in for the Baidu push SDK (com.baidu.android.pushservice), which can't be had. There is
 * no push service to restart. Only the members the app calls are here.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushConstants {

	public static void restartPushService(Context context) {
	}
}
