/*
 * Stand-in for the maker's own utility library (com.wcw), which can't be had: written from its
 * callers in this tree. ImageFetcher is the ImageResizer that also takes http(s) URLs: it
 * downloads the picture with HttpURLConnection into a temporary file in the app's cache
 * directory (telling the download's progress in percent), then decodes it to the requested size.
 * Anything else is read as a local file path.
 */
package com.wcw.imgcache;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class ImageFetcher extends ImageResizer {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		super(context, imageWidth, imageHeight);
	}

	@Override
	Bitmap processBitmap(String data, BitmapTask task) {
		String lower = data.toLowerCase(Locale.US);
		if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
			return super.processBitmap(data, task);
		}
		File file = download(mContext, data, task);
		if (file == null) {
			return null;
		}
		try {
			return decodeSampledBitmapFromFile(file.getPath(), mImageWidth, mImageHeight);
		} finally {
			file.delete();
		}
	}

	/**
	 * The downloaded body in a temporary file, or null when the download fails or is cancelled.
	 * The task, when there is one, is told the progress.
	 */
	static File download(Context context, String url, BitmapTask task) {
		HttpURLConnection connection = null;
		File file = null;
		boolean done = false;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setInstanceFollowRedirects(true);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			long length = connection.getContentLength();
			File dir = new File(context.getCacheDir(), "http");
			dir.mkdirs();
			file = File.createTempFile("img", ".tmp", dir);
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long read = 0;
				int lastPercent = -1;
				int n;
				while ((n = in.read(buffer)) != -1) {
					if (task != null && task.isCancelled()) {
						return null;
					}
					out.write(buffer, 0, n);
					read += n;
					if (length > 0) {
						int percent = (int) (read * 100 / length);
						if (percent != lastPercent && task != null) {
							lastPercent = percent;
							task.progress(percent);
						}
					}
				}
			} finally {
				out.close();
				in.close();
			}
			done = true;
			return file;
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			if (!done && file != null) {
				file.delete();
			}
		}
	}
}
