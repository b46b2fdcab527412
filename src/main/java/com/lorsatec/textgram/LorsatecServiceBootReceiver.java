/*
 * Logs each broadcast action it receives and tells boot-completed apart from connectivity changes,
 * checking the network state through Tools.os.networkDetect for the connectivity case.
 */
package com.lorsatec.textgram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.wcw.utlis.Tools;

public class LorsatecServiceBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Returns before any equals call, so an intent without an action is ignored.
		if (action == null) {
			return;
		}
		System.out.println("lorsatec receive broadcast : " + action);
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
		} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			if (Tools.os.networkDetect(context)) {
			}
		}
		
	}
}
