/*
 * A screen listing unsent drafts. onCreate builds the views and SendListAdapter, and loadData
 * reads every ".draft" file from the external cache "draft" folder on a background task. Each file
 * is deserialized, its image paths are rebuilt from draft_key, and the list is sorted newest first
 * and handed to the adapter. Each onStart also starts a thread that deletes ".jpg" files in that
 * folder which no draft refers to. onDestroy asks the adapter to release the item bitmaps.
 */
package com.lorsatec.textgram.draft;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsatec.textgram.BaseActivity;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.share.SendFunnyPicApi;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SendListActivity extends BaseActivity {
	private ViewGroup  viewGroup;
    private SendListAdapter mAdapter;
    private TextView noData;
    private ProgressBar proBar;
    public List<SendFunnyPicApi> getApisDrafts(){
		    	List<SendFunnyPicApi> apis = new ArrayList<SendFunnyPicApi>();
		    	File saveFileDir =  new File(getExternalCacheDir().getAbsolutePath()+File.separator+"draft");
		    	// Without the folder the result is an empty list. listDraftFile may instead return
		    	// null after any exception; onPostExecute treats both cases as "no data".
		    	if(saveFileDir.exists()){
		    		apis = listDraftFile();
		    	}
		        return apis;
		    }
    public List<SendFunnyPicApi> listDraftFile(){
    	List<SendFunnyPicApi> list;
    	try{
    		 String parentPath = getExternalCacheDir().getAbsolutePath();
    		list = new ArrayList<SendFunnyPicApi>();
    		 
    		File saveFileDir =  new File(getExternalCacheDir().getAbsolutePath()+File.separator+"draft");
 		   
    		// If listFiles returns null, the loop throws; the catch below turns this into a null
    		// result.
    		File[] drafts=saveFileDir.listFiles(new MyFilter(".draft"));				//所有草稿文件
    		for(File item :drafts) {
    			Object obj = readObject(item);
    			SendFunnyPicApi api = obj instanceof SendFunnyPicApi ? (SendFunnyPicApi) obj : null;
    			// Drafts with an empty photourl are skipped. The stored paths are replaced by
    			// paths built from draft_key, for example key "k1" gives
    			// <cache>/draft/k1_ogiginal.jpg and k1_result.jpg. These are the same names
    			// delRelDraft deletes.
    			if(api!=null&&!TextUtils.isEmpty(api.photourl)){
    				String draft_key = api.draft_key;
    				String temp = parentPath+File.separator+"draft"+File.separator+draft_key;
    				api.originalphoto = temp+"_ogiginal.jpg";
    				api.photourl = temp + "_result.jpg";
    				list.add(api);
    			}
    		}
    		Collections.sort(list, new  Comparator<SendFunnyPicApi>(){ 
    			@Override 
    			public   int  compare (SendFunnyPicApi lhs, SendFunnyPicApi rhs) { 
    				// An empty timeLong counts as 0. The sign test is inverted, so larger times
    				// come first: 200 vs 100 gives result 100 and returns -1. Comparing signs
    				// avoids overflowing an int cast of the difference. A non-numeric value
    				// throws, which the outer catch turns into a null list.
    				long  time1 =  Long . parseLong ((TextUtils.isEmpty(lhs.timeLong)? "0" :lhs.timeLong)); 
    				long  time2 =  Long . parseLong ((TextUtils.isEmpty(rhs.timeLong)? "0" :rhs.timeLong)); 
    				long  result = time1 - time2; 
    				return  result > 0 ? -1: result < 0 ?1:0; 
    			} 
    		});
    	}catch(Exception e){
    		e.printStackTrace();
    		list = null;
    	}
    	return list;
    	}
    private Object readObject(File file){
        Object obj = null;
        try{
            // resolveClass accepts only class names starting with "java.lang.", "java.util." or
            // "com.lorsatec.textgram.", plus array descriptors starting with "[". Any other name
            // throws InvalidClassException, which the catch turns into a null result.
            ObjectInputStream oin = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file))) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    if (!name.startsWith("java.lang.") && !name.startsWith("java.util.")
                            && !name.startsWith("com.lorsatec.textgram.") && !name.startsWith("[")) {
                        throw new InvalidClassException(name, "class not allowed in draft");
                    }
                    return super.resolveClass(desc);
                }
            };
            obj = oin.readObject();
            oin.close();
        }catch(Exception ex){
           ex.printStackTrace();
        }
        // Any failure gives null, and listDraftFile's instanceof check then skips that file.
        return obj;
    }
    protected void onDestroy() {
    	// This relies on onCreate having created mAdapter.
    	mAdapter.release();
    	viewGroup = null;
    	System.gc();
    	super.onDestroy();
    };
    protected void onStart() {
    	super.onStart();
    	// Runs off the main thread because it lists and deletes files.
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				File saveFileDir =  new File(getExternalCacheDir().getAbsolutePath()+File.separator+"draft");
				 File[] draftImg=saveFileDir.listFiles(new MyFilter(".jpg"));
				 File[] draftData=saveFileDir.listFiles(new MyFilter(".draft"));
				 if(draftImg == null || draftImg.length == 0)
					 return;
				 // With images but no draft data, every ".jpg" counts as orphaned and is deleted.
				 if(draftData == null || draftData.length == 0){
					 int tmpDraftCount = draftImg.length;
					 for(int i = 0; i < tmpDraftCount; i++){
						 draftImg[i].delete();
					 }
					 return;
				 }
				 List<String> usedFile = new ArrayList<String>();
				 int draftDataSize = draftData.length;
				 for(int i = 0; i < draftDataSize; i++){
					 String name = draftData[i].getName();		//以.draft结尾的文件
					 // Stores base names without the extension, for example "abc.draft" becomes
					 // "abc".
					 usedFile.add(name.substring(0,name.lastIndexOf(".")));
				 }
				 int draftCounts = draftImg.length;
				 String userId = String.valueOf(Utils.getUserId(getApplicationContext()));
				 for(int index=0;index<draftCounts;index++){
					 String name = draftImg[index].getName();	//以.jpg结尾的文件
					 //得到用户id到_之前的字符串
					int start = name.indexOf(userId);
					int end = name.lastIndexOf("_");
					try{
						String result = name.substring(start, end);
						if(!usedFile.contains(result)){
							draftImg[index].delete();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				 }
			}
		}).start();
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendlist);
 		viewGroup = (LinearLayout) findViewById(R.id.listView1);
 		noData = (TextView) findViewById(R.id.no_data_text);
 		proBar = (ProgressBar) findViewById(R.id.progressBar1);
 		proBar.setVisibility(View.VISIBLE);
 		// onPostExecute runs later on the main thread, after onCreate has finished, so mAdapter is
 		// already set when the results arrive.
 		loadData();
		notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
 		mAdapter = new SendListAdapter(this,viewGroup);
 		mAdapter.setNotifyManager(notifyManager);
 		
 		findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.backToHomePage(SendListActivity.this);
			}
		});
	}
	private NotificationManager notifyManager;
	
	public void loadData(){
		new AsyncTask<String, Integer, List<SendFunnyPicApi>>(){
			@Override
			protected List<SendFunnyPicApi> doInBackground(
					String... params) {
		    	return getApisDrafts();
			}

			@Override
			protected void onPostExecute(List<SendFunnyPicApi> result) {
				super.onPostExecute(result);
				try{
					proBar.setVisibility(View.GONE);
					// A null result (read error) and an empty list both show the no-data text.
					if(result == null || result.isEmpty()){
						noData.setVisibility(View.VISIBLE);						
					}else{
						mAdapter.addData(result);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		}.execute("");
	}
	/**
	 * Called by SendListAdapter when the last draft view has been removed.
	 */
	public void emptyData(){
		proBar.setVisibility(View.GONE);
		noData.setVisibility(View.VISIBLE);
	}
	public class MyFilter implements FileFilter {
	    private String endWithStr;
	     
	    public MyFilter(String endWithStr){
	        this.endWithStr = endWithStr;
	    }
	    @Override
	    public boolean accept(File pathname) {
	        // A case-sensitive suffix match on the absolute path.
	        if(pathname.getAbsolutePath().endsWith(endWithStr)){
	                return true;
	        }
	        return false;
	    }
	}
}
