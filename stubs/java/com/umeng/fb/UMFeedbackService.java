/*
 * Stand-in for the umeng feedback SDK (com.umeng.fb), which can't be had. The feedback service is
 * not rebuilt: there are never any developer replies, so asking to be told of new replies does
 * nothing. Only the members the app calls are here.
 */
package com.umeng.fb;

import android.content.Context;

public class UMFeedbackService {

	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}
}
