/*
 * Stand-in for the maker's own utility library (com.wcw), which can't be had: written from its
 * callers in this tree. DataStorage names the shared storage directories (public directories
 * under Environment's external storage, the app's external cache directory), makes directories
 * and tells the usable space of a file system.
 */
package com.wcw.androidapi;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DataStorage {

	/** The public directory of that type (e.g. "Pictures/") on the external storage. */
	public static File getExternalStoragePublicDirectory(String type) {
		return Environment.getExternalStoragePublicDirectory(type);
	}

	/** Makes the directory and its parents when they are missing. */
	public static void ensureDir(String dir) {
		File file = new File(dir);
		if (!file.isDirectory()) {
			file.mkdirs();
		}
	}

	/** Bytes usable on the file system that holds the file; 0 when there is none. */
	public static long getUsableSpace(File file) {
		return file == null ? 0 : file.getUsableSpace();
	}

	/** The app's cache directory on the external storage (Android/data/<package>/cache), made when missing. */
	public static File getExternalCacheDir(Context context) {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/cache");
			dir.mkdirs();
		}
		return dir;
	}
}
