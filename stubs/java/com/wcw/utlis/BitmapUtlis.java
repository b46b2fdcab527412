/*
 * Stand-in for the maker's own utility library (com.wcw), which can't be had: written from its
 * callers in this tree. BitmapUtlis decodes a picture named by an absolute file path, or else by
 * an asset name (e.g. "edit_operate.png"), and can put it straight into an ImageView.
 */
package com.wcw.utlis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class BitmapUtlis {

	/** The decoded picture, or null when the path names nothing that decodes. */
	public static Bitmap load(Context context, String path, BitmapFactory.Options options) {
		if (path == null || path.length() == 0) {
			return null;
		}
		byte[] data = Tools.file.readBinary(context, path);
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/** Decodes the picture and sets it on the view (null when it doesn't decode). */
	public static void load(Context context, String path, ImageView imageView, BitmapFactory.Options options) {
		imageView.setImageBitmap(load(context, path, options));
	}
}
