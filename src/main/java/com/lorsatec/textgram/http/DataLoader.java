/*
 * Fetches a URL off the main thread and reports the text body to a DataListener on the main
 * thread. getData builds a new DataLoaderTask for each call and executes it. The task adds the
 * device language to the URL and calls HttpUtility.get. onPostExecute then sends a non-empty body
 * to onFinish and an empty one to onFail.
 */
package com.lorsatec.textgram.http;

import android.content.Context;
import android.os.AsyncTask;

import com.lorsatec.textgram.utils.DiguException;

import java.util.Locale;

public class DataLoader {
	
	public void getData(String url,Context mContext,DataListener dlistener){
		DataLoaderTask mTask=new DataLoaderTask(mContext,dlistener);
		mTask.execute(url);
	}
	
	class DataLoaderTask extends AsyncTask<String, Integer, String>
	{
		DataListener listener;
		Context context;
		private String url;

		@Override
		protected String doInBackground(String... value) {
			url=value[0];
			String source="";
			try {
				// The parameter is joined with &, so the incoming URL must already carry a query
				// string.
				url+= "&locale="+Locale.getDefault().getLanguage();
				source = HttpUtility.get(context, url);
			} catch (DiguException e) {
				e.printStackTrace();
			}

		
		return source;


		}
		
		public DataLoaderTask(Context context,DataListener dlistener)
		{
			this.listener=dlistener;
			this.context=context;
			
		}
		
		
		 protected void onProgressUpdate(Integer... progress) {
		 if(listener!=null){
			 }
		 }
		 
	     protected void onCancelled() {

	     }

		protected void onPostExecute(String source) {

			if (listener != null) {
				if(!source.equals("")){
					listener.onFinish(source);
				}else{
					listener.onFail("");
				}
			}
		}   
	}
	
	 public interface DataListener{
		 
		 public void onFinish(String jsonData);
		 public void onFail(String tips);
	 } 
}
