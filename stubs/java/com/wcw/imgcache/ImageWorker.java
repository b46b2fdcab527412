/*
 * Stand-in for the maker's own utility library (com.wcw), which can't be had: written from its
 * callers in this tree. ImageWorker loads pictures into ImageViews off the main thread: a picture
 * already in the memory cache is set at once; otherwise the loading image (if any) is shown, and
 * an AsyncTask looks in the disk cache, else has the subclass make the bitmap (decode, download),
 * caches it, and sets it on the view on the main thread. A newer load for the same view cancels
 * the older one, so a reused list row never gets a stale picture.
 */
package com.wcw.imgcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class ImageWorker {

	final Context mContext;
	private ImageCache mImageCache;
	private int mLoadingResId;
	private Bitmap mLoadingBitmap;
	/** The load running for each view; used on the main thread only. */
	private final Map<ImageView, BitmapTask> mViewTasks = new WeakHashMap<ImageView, BitmapTask>();

	ImageWorker(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setImageCache(ImageCache imageCache) {
		mImageCache = imageCache;
	}

	/** The picture shown while a load runs. */
	public void setLoadingImage(int resId) {
		if (resId != mLoadingResId) {
			mLoadingResId = resId;
			mLoadingBitmap = null;
		}
	}

	/** Loads data (a URL or a file path) into the view. */
	public void loadImage(String data, ImageView imageView) {
		BitmapTask pending = mViewTasks.get(imageView);
		if (pending != null) {
			if (pending.mCallback == null && data != null && data.equals(pending.mData)) {
				return;
			}
			mViewTasks.remove(imageView);
			pending.cancel(true);
		}
		if (data == null) {
			return;
		}
		Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(cacheKey(data));
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		showLoadingImage(imageView);
		startTask(data, imageView, null);
	}

	/**
	 * Starts a load of data. With a callback, the callback gets the bitmap; without one, the view
	 * (if any) does. A view given here is bound to this load, replacing its earlier one.
	 */
	BitmapTask startTask(String data, ImageView imageView, ICallback callback) {
		if (imageView != null) {
			BitmapTask pending = mViewTasks.remove(imageView);
			if (pending != null) {
				pending.cancel(true);
			}
		}
		BitmapTask task = new BitmapTask(data, imageView, callback);
		if (imageView != null) {
			mViewTasks.put(imageView, task);
		}
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
		return task;
	}

	private void showLoadingImage(ImageView imageView) {
		if (mLoadingResId == 0) {
			return;
		}
		// A private copy: callers recycle the bitmaps of views they free, which must not reach the
		// bitmap that the resources share.
		if (mLoadingBitmap == null || mLoadingBitmap.isRecycled()) {
			mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(), mLoadingResId);
		}
		if (mLoadingBitmap != null) {
			imageView.setImageDrawable(new BitmapDrawable(mContext.getResources(), mLoadingBitmap));
		} else {
			imageView.setImageResource(mLoadingResId);
		}
	}

	/** The cache key of data; subclasses add what else shapes the bitmap. */
	String cacheKey(String data) {
		return data;
	}

	/** Makes the bitmap of data, on a worker thread; null when it can't. */
	abstract Bitmap processBitmap(String data, BitmapTask task);

	/** On a worker thread: the bitmap from the caches, or else made and then cached. */
	private Bitmap getBitmap(String data, BitmapTask task) {
		if (data == null) {
			return null;
		}
		String key = cacheKey(data);
		ImageCache cache = mImageCache;
		Bitmap bitmap = null;
		if (cache != null) {
			bitmap = cache.getBitmapFromMemCache(key);
			if (bitmap != null) {
				return bitmap;
			}
			bitmap = cache.getBitmapFromDiskCache(key);
		}
		if (bitmap == null && !task.isCancelled()) {
			bitmap = processBitmap(data, task);
		}
		if (bitmap != null && cache != null) {
			cache.addBitmapToCache(key, bitmap);
		}
		return bitmap;
	}

	class BitmapTask extends AsyncTask<String, Integer, Bitmap> {
		final String mData;
		final ICallback mCallback;
		private final WeakReference<ImageView> mViewRef;

		BitmapTask(String data, ImageView imageView, ICallback callback) {
			mData = data;
			mCallback = callback;
			mViewRef = imageView == null ? null : new WeakReference<ImageView>(imageView);
		}

		/** Called by a download on the worker thread, in percent. */
		void progress(int percent) {
			publishProgress(percent);
		}

		@Override
		protected void onPreExecute() {
			if (mCallback != null) {
				mCallback.onPreExecute();
			}
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return getBitmap(mData, this);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (mCallback != null) {
				mCallback.onProgressUpdate(values);
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			ImageView imageView = unbind();
			if (mCallback != null) {
				mCallback.onPostExecute(bitmap);
			} else if (imageView != null && bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}

		@Override
		protected void onCancelled() {
			unbind();
			if (mCallback != null) {
				mCallback.onCancelled();
			}
		}

		private ImageView unbind() {
			ImageView imageView = mViewRef == null ? null : mViewRef.get();
			if (imageView != null && mViewTasks.get(imageView) == this) {
				mViewTasks.remove(imageView);
			}
			return imageView;
		}
	}
}
