/*
 * Writes debug messages to logcat under one fixed tag.
 */
package com.lorsatec.textgram.utils;

import android.util.Log;

public class Trace {
	public static void log(String log){
		Log.d("digufunnycamera debug", log);
	}
}
