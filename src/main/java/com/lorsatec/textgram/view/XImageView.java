package com.lorsatec.textgram.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorsatec.textgram.pendant.utils.ImageLoader;
import com.wcw.imgcache.ICallback;
import com.wcw.imgcache.ImageCallback;

/**
 * An ImageView for long scrolling lists that loads its picture lazily: it remembers a URL or file
 * path, and loads it through the loader it is given only while it is marked shown and holds no
 * picture yet. Marked not shown, it drops its picture and any load still running.
 */
public class XImageView extends ImageView {
	private String mUrl;
	private boolean mShown;
	private boolean mImageSet;
	private AsyncTask<String, Integer, Bitmap> mTask;

	public XImageView(Context context) {
		super(context);
	}

	public XImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** A new URL or path drops the picture of the old one. */
	public void setUrl(String url) {
		if (url == null ? mUrl == null : url.equals(mUrl)) {
			return;
		}
		mUrl = url;
		cancelTask();
		if (mImageSet) {
			mImageSet = false;
			super.setImageDrawable(null);
		}
	}

	public void setShown(boolean shown) {
		mShown = shown;
		if (!shown) {
			cancelTask();
			mImageSet = false;
			super.setImageDrawable(null);
		}
	}

	/** Loads the URL or path through the callback's loader, off the main thread. */
	public void ifNeedSetImage(ImageCallback callback) {
		if (!needsImage() || mTask != null) {
			return;
		}
		final String url = mUrl;
		mTask = callback.loadImage(url, this, new ICallback() {

			@Override
			public void onProgressUpdate(Integer... values) {
			}

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(Bitmap result) {
				mTask = null;
				if (result != null && mShown && url.equals(mUrl)) {
					setImageBitmap(result);
				}
			}

			@Override
			public void onCancelled() {
				mTask = null;
			}
		});
	}

	/** Loads the file or asset path at once through the pendant image loader. */
	public void ifNeedSetImage(ImageLoader loader) {
		if (needsImage()) {
			cancelTask();
			loader.load(mUrl, this);
		}
	}

	/** A null or recycled bitmap (e.g. from BitmapRecycle.release) lets the next ifNeedSetImage load again. */
	@Override
	public void setImageBitmap(Bitmap bm) {
		if (bm == null || bm.isRecycled()) {
			mImageSet = false;
			cancelTask();
		} else {
			mImageSet = true;
		}
		super.setImageBitmap(bm);
	}

	private boolean needsImage() {
		return mShown && !mImageSet && mUrl != null && mUrl.length() > 0;
	}

	private void cancelTask() {
		if (mTask != null) {
			AsyncTask<String, Integer, Bitmap> task = mTask;
			mTask = null;
			task.cancel(true);
		}
	}
}
