/*
 * Sends a request through HttpUtility.openUrl with an array of PostParameter values on a
 * background AsyncTask, and reports the text result to a DataLoaderListener on the main thread.
 * post and get both call Utils.checkNetwordState on the caller's thread before starting a fresh
 * task. They pass the URL and the method as execute arguments in that order, and doInBackground
 * reads them by position.
 */
package com.lorsatec.textgram.http;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lorsatec.textgram.oauth20.Utils;

public class DataLoader3 {

	public void post(String url, PostParameter[] map, Context mContext,
			DataLoaderListener dlistener) {
		Utils.checkNetwordState(mContext);
		DataLoaderTask mTask = new DataLoaderTask(map, mContext, dlistener);
		mTask.execute(url, "POST");
	}
	
	public void get(String url, PostParameter[] map, Context mContext,
			DataLoaderListener dlistener) {
		Utils.checkNetwordState(mContext);
		DataLoaderTask mTask = new DataLoaderTask(map, mContext, dlistener);
		mTask.execute(url, "GET");
	}

	class DataLoaderTask extends AsyncTask<String, Integer, String> {
		DataLoaderListener mDataLoaderListener;
		private PostParameter[] params;
		Context context;
		private String url;
		private String method;

		public DataLoaderTask(PostParameter[] params, Context mContext,
				DataLoaderListener dlistener) {
			this.mDataLoaderListener = dlistener;
			this.context = mContext;
			this.params = params;
		}

		@Override
		protected String doInBackground(String... value) {
			url = value[0];
			method = value[1];
			
			String source = "";
			try {
				source = HttpUtility.openUrl(context, url, method, params);
			} catch (Exception e) {
				e.printStackTrace();
				source = "";
			}

			return source;
		}

		@Override
		protected void onPostExecute(String result) {
			if (mDataLoaderListener != null) {
				// TextUtils.isEmpty counts both null and an empty body as failure, so an exception
				// in doInBackground, which resets source to empty, always ends in onFail with an
				// empty tip.
				if (!TextUtils.isEmpty(result)) {
					mDataLoaderListener.onFinish(result);
				} else {
					mDataLoaderListener.onFail("");
				}
			}
		}

	}

	public interface DataLoaderListener {

		/**
		 * when task is success call this method
		 * 
		 * @param result
		 *            returned
		 */
		public void onFinish(String result);

		/**
		 * when task is fail call this method
		 * 
		 * @param tip
		 *            error message
		 */
		public void onFail(String tip);
	}
}
