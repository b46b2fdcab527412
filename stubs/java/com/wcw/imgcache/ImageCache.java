/*
 * Stand-in for the maker's own utility library (com.wcw), which can't be had: written from its
 * callers in this tree. ImageCache keeps decoded pictures in a memory LruCache (memCacheSize
 * bytes) and compressed on disk in a directory of the app's cache directory named by the
 * params (diskCacheSize bytes, oldest files dropped first). findOrCreateCache gives each activity
 * one cache per name; clearDiskCacheOnStart empties the directory when the cache is made.
 */
package com.wcw.imgcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.util.LruCache;

import com.wcw.utlis.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageCache {

	/** All disk caches share one lock, as caches of the same name share a directory. */
	private static final Object sDiskLock = new Object();
	private static final Map<FragmentActivity, Map<String, ImageCache>> sCaches = new WeakHashMap<FragmentActivity, Map<String, ImageCache>>();

	private final LruCache<String, Bitmap> mMemoryCache;
	private final File mDiskDir;
	private final long mDiskCacheSize;
	private final int mCompressQuality;

	public static class ImageCacheParams {
		final String uniqueName;
		public int memCacheSize = 5 * 1024 * 1024;
		public int diskCacheSize = 10 * 1024 * 1024;
		public int compressQuality = 70;
		public boolean clearDiskCacheOnStart = false;

		public ImageCacheParams(String uniqueName) {
			this.uniqueName = uniqueName;
		}
	}

	private ImageCache(Context context, ImageCacheParams params) {
		if (params.memCacheSize > 0) {
			mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getByteCount();
				}
			};
		} else {
			mMemoryCache = null;
		}
		mDiskDir = new File(context.getCacheDir(), params.uniqueName);
		mDiskCacheSize = params.diskCacheSize;
		mCompressQuality = params.compressQuality;
		synchronized (sDiskLock) {
			mDiskDir.mkdirs();
			if (params.clearDiskCacheOnStart) {
				File[] files = mDiskDir.listFiles();
				if (files != null) {
					for (File f : files) {
						f.delete();
					}
				}
			}
		}
	}

	/** The activity's cache of that name, made on the first call. */
	public static ImageCache findOrCreateCache(FragmentActivity activity, ImageCacheParams params) {
		synchronized (sCaches) {
			Map<String, ImageCache> caches = sCaches.get(activity);
			if (caches == null) {
				caches = new HashMap<String, ImageCache>();
				sCaches.put(activity, caches);
			}
			ImageCache cache = caches.get(params.uniqueName);
			if (cache == null) {
				cache = new ImageCache(activity.getApplicationContext(), params);
				caches.put(params.uniqueName, cache);
			}
			return cache;
		}
	}

	Bitmap getBitmapFromMemCache(String key) {
		if (mMemoryCache == null) {
			return null;
		}
		Bitmap bitmap = mMemoryCache.get(key);
		// Callers recycle bitmaps they showed (data/BitmapRecycle); such an entry is useless.
		if (bitmap != null && bitmap.isRecycled()) {
			mMemoryCache.remove(key);
			return null;
		}
		return bitmap;
	}

	Bitmap getBitmapFromDiskCache(String key) {
		synchronized (sDiskLock) {
			File file = diskFile(key);
			if (!file.isFile()) {
				return null;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap == null) {
				file.delete();
			} else {
				file.setLastModified(System.currentTimeMillis());
			}
			return bitmap;
		}
	}

	/** Keeps the bitmap in memory, and on disk unless it is there already. */
	void addBitmapToCache(String key, Bitmap bitmap) {
		if (mMemoryCache != null) {
			mMemoryCache.put(key, bitmap);
		}
		synchronized (sDiskLock) {
			File file = diskFile(key);
			if (file.isFile()) {
				return;
			}
			mDiskDir.mkdirs();
			File temp = new File(mDiskDir, file.getName() + ".tmp");
			OutputStream out = null;
			boolean written = false;
			try {
				out = new FileOutputStream(temp);
				Bitmap.CompressFormat format = bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
				written = bitmap.compress(format, mCompressQuality, out);
			} catch (IOException e) {
				written = false;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						written = false;
					}
				}
			}
			if (!written || !temp.renameTo(file)) {
				temp.delete();
				return;
			}
			trimDiskCache();
		}
	}

	private File diskFile(String key) {
		return new File(mDiskDir, Tools.MD5.toMd5(key.getBytes(StandardCharsets.UTF_8)));
	}

	/** Drops the least recently used files until the directory fits in diskCacheSize. */
	private void trimDiskCache() {
		File[] files = mDiskDir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		if (total <= mDiskCacheSize) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (File f : files) {
			if (total <= mDiskCacheSize) {
				break;
			}
			long length = f.length();
			if (f.delete()) {
				total -= length;
			}
		}
	}
}
