/*
 * Stand-in for the maker's own utility library (com.wcw), which can't be had: written from its
 * callers in this tree, which size the image cache from the device's memory class.
 */
package com.wcw.imgcache;

import android.app.ActivityManager;
import android.content.Context;

public class Utils {

	/** The memory an app may use on this device, in megabytes. */
	public static int getMemoryClass(Context context) {
		return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	}
}
