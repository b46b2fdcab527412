/*
 * Stand-in for the maker's own utility library (com.wcw), which can't be had: written from its
 * callers in this tree. ImageResizer is the ImageWorker for picture files: it decodes the file
 * with the largest power-of-two inSampleSize that still keeps the picture at least as big as the
 * requested width and height, so large pictures don't use more memory than the view needs.
 */
package com.wcw.imgcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageResizer extends ImageWorker {

	final int mImageWidth;
	final int mImageHeight;

	ImageResizer(Context context, int imageWidth, int imageHeight) {
		super(context);
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
	}

	@Override
	String cacheKey(String data) {
		return data + "@" + mImageWidth + "x" + mImageHeight;
	}

	@Override
	Bitmap processBitmap(String data, BitmapTask task) {
		return decodeSampledBitmapFromFile(data, mImageWidth, mImageHeight);
	}

	static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}

	private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
