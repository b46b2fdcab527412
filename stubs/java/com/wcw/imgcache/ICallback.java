/*
 * Stand-in for the maker's own utility library (com.wcw), which can't be had: written from its
 * callers in this tree. ICallback is told, on the main thread, how an ImageCallback load goes:
 * before it starts, its download progress in percent, the bitmap (null when it failed), or that
 * it was cancelled (a newer load for the same view replaced it).
 */
package com.wcw.imgcache;

import android.graphics.Bitmap;

public interface ICallback {

	void onProgressUpdate(Integer... values);

	void onPreExecute();

	void onPostExecute(Bitmap result);

	void onCancelled();
}
