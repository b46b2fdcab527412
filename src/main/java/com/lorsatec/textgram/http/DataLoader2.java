/*
 * Runs a GET or POST through HttpUtility2 on a background AsyncTask, sending a map of parameters,
 * and hands the response to the shared DataLoader.DataListener. getData and postData differ only
 * in the method string they pass as the second execute argument. doInBackground reads that string
 * back to choose the call. Any exception becomes an empty string, and onPostExecute routes an
 * empty result to onFail and anything else to onFinish.
 */
package com.lorsatec.textgram.http;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.Map;

public class DataLoader2 {
	
	public void getData(String url,Map<String, String> map,Context mContext,DataLoader.DataListener dlistener){
		DataLoaderTask mTask=new DataLoaderTask(mContext,dlistener,map);
		mTask.execute(url,"GET");
	}

	public void postData(String url,Map<String, String> map,Context mContext,DataLoader.DataListener dlistener){
		DataLoaderTask mTask=new DataLoaderTask(mContext,dlistener,map);
		mTask.execute(url,"POST");
	}
	
	
	class DataLoaderTask extends AsyncTask<String, Integer, String>
	{
		DataLoader.DataListener listener;
		private Map<String, String> map;
		Context context;
		private String url;
		
		

		@Override
		protected String doInBackground(String... value) {
			url=value[0];
			String method=value[1];
			// Only the exact string POST selects post; an empty value defaults to GET, and any
			// other value also falls through to get.
			if(TextUtils.isEmpty(method)){
				method="GET";
			}
			String source="";
			try {
				if(method.equals("POST")){
				source = HttpUtility2.post(context, url,map);
				}else{
					source = HttpUtility2.get(context, url,map);
				}
				System.out.println("method:"+method+";source:"+source);
				return source;
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
			
			
		}
		
		public DataLoaderTask(Context context,DataLoader.DataListener dlistener,Map<String, String> map)
		{
			this.listener=dlistener;
			this.context=context;
			this.map=map;
		}
		
		protected void onProgressUpdate(Integer... progress) {
			if(listener!=null){
			}
		}

		protected void onCancelled() {

		}

		protected void onPostExecute(String source) {


			if(listener!=null){
				if(!source.equals("")){
					listener.onFinish(source);
				}else{
					listener.onFail("");
				}
			}

		}   
	}
	
}
