/*
 * Stand-in for the OpenUDID library (org.OpenUDID), which can't be had. It is a small working
 * device id: sync() takes the id kept in the app's preferences, or else the device's ANDROID_ID,
 * or else a random UUID, and keeps it so the id stays the same across runs. The shared, cross-app
 * id of the real library is not rebuilt. Only the members the app calls are here; getOpenUDID
 * gives the sign-in stand-ins (and oauth20's Sina, QQWeibo, Qzone) one stand-in account per device.
 */
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public class OpenUDID_manager {

	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";

	private static String openUDID;

	public static synchronized void sync(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		String id = prefs.getString(PREF_KEY, null);
		if (id == null) {
			id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (id == null || id.length() == 0) {
				id = UUID.randomUUID().toString().replace("-", "");
			}
			prefs.edit().putString(PREF_KEY, id).commit();
		}
		openUDID = id;
	}

	public static synchronized boolean isInitialized() {
		return openUDID != null;
	}

	/** The id, or null before sync. */
	public static synchronized String getOpenUDID() {
		return openUDID;
	}
}
