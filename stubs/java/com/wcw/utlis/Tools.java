/*
 * Stand-in for the maker's own utility library (com.wcw), which can't be had: written from its
 * callers in this tree. Tools holds the helpers they call as Tools.X.m(..): view sizing against a
 * 640-px wide design scaled to the screen width (ui), network state, app version and device facts
 * (os), the stack of open activities (activityhelper), reading files and assets (file) and MD5.
 * The stack and the device id work before init(Context), as BaseActivity uses them first.
 */
package com.wcw.utlis;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class Tools {

	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	private static void keepContext(Context context) {
		if (sContext == null && context != null) {
			sContext = context.getApplicationContext();
		}
	}

	public static class ui {

		/** Sizes the view to width x height of a baseWidth-wide design, scaled to the screen width. */
		public static void fitViewByWidth(Context context, View view, double width, double height, double baseWidth) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(0, 0);
			}
			params.width = fitPixels(context, width, baseWidth);
			params.height = fitPixels(context, height, baseWidth);
			view.setLayoutParams(params);
		}

		/** Pixels on this screen for px pixels of a baseWidth-wide design. */
		public static int fitPixels(Context context, double px, double baseWidth) {
			int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
			return (int) (px * screenWidth / baseWidth + 0.5);
		}

		public static float sp2px(Context context, float sp) {
			return sp * context.getResources().getDisplayMetrics().scaledDensity;
		}
	}

	public static class os {

		private static final String PREFS = "com.wcw.utlis.Tools";
		private static String sUUID;

		public static boolean networkDetect(Context context) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return false;
			}
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		}

		/** The manifest's versionName, e.g. "1.2.3"; "" when it can't be read. */
		public static String GetAppVersion(Context context) {
			try {
				String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				return name == null ? "" : name;
			} catch (PackageManager.NameNotFoundException e) {
				return "";
			}
		}

		/**
		 * A random id made once per installation and kept in the app's preferences. Before any
		 * context is known it lives in memory, and is stored as soon as one is.
		 */
		public static synchronized String getUUID() {
			SharedPreferences sp = sContext == null ? null : sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			if (sp != null) {
				String stored = sp.getString("uuid", null);
				if (stored != null) {
					sUUID = stored;
				} else {
					if (sUUID == null) {
						sUUID = UUID.randomUUID().toString();
					}
					sp.edit().putString("uuid", sUUID).commit();
				}
			} else if (sUUID == null) {
				sUUID = UUID.randomUUID().toString();
			}
			return sUUID;
		}

		/** The device's ANDROID_ID, or the installation id when the device has none. */
		public static String getPhoneCode(Context context) {
			keepContext(context);
			String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			return TextUtils.isEmpty(id) ? getUUID() : id;
		}

		public static String getLanguage() {
			return Locale.getDefault().getLanguage();
		}

		public static String getCountryCode() {
			return Locale.getDefault().getCountry();
		}
	}

	/** The open activities, oldest first. */
	public static class activityhelper {

		private static final List<Activity> sStack = new ArrayList<Activity>();

		public static void add(Activity activity) {
			keepContext(activity);
			synchronized (sStack) {
				sStack.remove(activity);
				sStack.add(activity);
			}
		}

		public static void remove(Activity activity) {
			synchronized (sStack) {
				sStack.remove(activity);
			}
		}

		public static boolean has(Activity activity) {
			synchronized (sStack) {
				return sStack.contains(activity);
			}
		}

		public static int getStackSize() {
			synchronized (sStack) {
				return sStack.size();
			}
		}

		/** Finishes and drops every activity opened after the given one. */
		public static void clearAfter(Activity activity) {
			List<Activity> after = new ArrayList<Activity>();
			synchronized (sStack) {
				int index = sStack.indexOf(activity);
				if (index < 0) {
					return;
				}
				while (sStack.size() > index + 1) {
					after.add(sStack.remove(sStack.size() - 1));
				}
			}
			for (Activity a : after) {
				if (!a.isFinishing()) {
					a.finish();
				}
			}
		}

		/** Finishes every open activity, newest first, and empties the stack. */
		public static void exit() {
			List<Activity> all;
			synchronized (sStack) {
				all = new ArrayList<Activity>(sStack);
				sStack.clear();
			}
			for (int i = all.size() - 1; i >= 0; i--) {
				if (!all.get(i).isFinishing()) {
					all.get(i).finish();
				}
			}
		}
	}

	public static class file {

		/** The text (UTF-8) of an absolute file path, or else of the asset of that name; null if neither reads. */
		public static String getStr(Context context, String name) {
			byte[] data = readBinary(context, name);
			if (data == null) {
				return null;
			}
			return new String(data, StandardCharsets.UTF_8);
		}

		/** The bytes of an absolute file path, or else of the asset of that name; null if neither reads. */
		public static byte[] readBinary(Context context, String name) {
			if (name == null) {
				return null;
			}
			InputStream in = null;
			try {
				File f = new File(name);
				if (f.isAbsolute()) {
					in = new FileInputStream(f);
				} else {
					in = context.getAssets().open(name);
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				return out.toByteArray();
			} catch (IOException e) {
				return null;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	public static class MD5 {

		/** Lower-case hex MD5 of the bytes. */
		public static String toMd5(byte[] data) {
			try {
				byte[] digest = MessageDigest.getInstance("MD5").digest(data);
				StringBuilder sb = new StringBuilder(digest.length * 2);
				for (byte b : digest) {
					sb.append(String.format("%02x", b & 0xff));
				}
				return sb.toString();
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
