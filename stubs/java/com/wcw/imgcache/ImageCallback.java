/*
 * Stand-in for the maker's own utility library (com.wcw), which can't be had: written from its
 * callers in this tree. ImageCallback runs loads of its ImageResizer (URL or file path, through
 * its caches) for callers that want the bitmap itself: the ICallback is told on the main thread
 * before the load, of the download's progress, and of the bitmap (null when the load failed).
 * Given a view, the load is bound to it (a newer load for the view cancels this one); with no
 * callback the bitmap is then set on the view.
 */
package com.wcw.imgcache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.File;

public class ImageCallback {

	private final ImageResizer mImageResizer;

	public ImageCallback(Context context, ImageResizer imageResizer) {
		mImageResizer = imageResizer;
	}

	public void loadImage(String url, ICallback callback) {
		mImageResizer.startTask(url, null, callback);
	}

	public AsyncTask<String, Integer, Bitmap> loadImage(String url, ImageView imageView, ICallback callback) {
		return mImageResizer.startTask(url, imageView, callback);
	}

	/** Downloads url into a file of the app's cache (on the caller's thread); null when it fails. */
	public static File downloadBitmap(Context context, String url, ICallback callback) {
		return ImageFetcher.download(context, url, null);
	}

	/** Decodes a picture file to about the screen's size. */
	public static Bitmap decodeSampledBitmapFromFile(String filename) {
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		return ImageResizer.decodeSampledBitmapFromFile(filename, metrics.widthPixels, metrics.heightPixels);
	}
}
