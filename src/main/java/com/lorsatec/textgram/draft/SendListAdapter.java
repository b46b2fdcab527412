/*
 * Fills a given ViewGroup directly with one inflated draft_item view per draft; it is not an
 * Android Adapter. Tapping an item's resend button posts notification id 1 and uploads the draft
 * through DataUploader. On success, or when the server replies "is exist", it may copy the images
 * to the public pictures folder. It then deletes the draft's three files and removes the item from
 * both apiItems and the layout. Every reply or failure cancels notification 1.
 */
package com.lorsatec.textgram.draft;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.BitmapRecycle;
import com.lorsatec.textgram.data.Data;
import com.lorsatec.textgram.http.PostParameter;
import com.lorsatec.textgram.newsettings.SettingsParameters;
import com.lorsatec.textgram.oauth20.Digu;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.share.SendFunnyPicApi;
import com.lorsatec.textgram.share.utils.DataUploader;
import com.lorsatec.textgram.utils.ImageManager;
import com.wcw.imgcache.ImageResizer;
import com.wcw.imgcache.ImageWorker;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class SendListAdapter {
	
    LayoutInflater mInflater;
    Context mContext;
    ImageWorker work ;
    /**
     * Kept in the same order as rootGroup's children. refersh removes the same index from both,
     * which is why an index found in this list can be used as a view index.
     */
    List<SendFunnyPicApi> apiItems;
    DataUploader uploader;
    NotificationManager notifyManager;
	private ViewGroup rootGroup;
	ImageResizer imgLoader;
    
	public SendListAdapter(Context con,ViewGroup rootView){
		mContext = con;
		uploader = new DataUploader();
		this.rootGroup = rootView;
		imgLoader = Utils.getImageResizer(con);
		mInflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		apiItems = new ArrayList<SendFunnyPicApi>();
	}
	public void setNotifyManager(NotificationManager manger){
		this.notifyManager = manger;
	}
	/**
	 * Items are appended, and views are created in the same order, so the two stay aligned.
	 */
	public void addData(List<SendFunnyPicApi> apis){
		apiItems.addAll(apis);
		for(SendFunnyPicApi api:apis){
			createItemView(api);
		}
	}
	/**
	 * 
	 * @param index View中的索引
	 */
	public void refersh(int index){
		// An out-of-range index is caught and only logged. When the last child goes, the activity
		// switches to its no-data text.
		try{
		//删除List的对象
		apiItems.remove(index);
		//删除rootGroup中的子view
			rootGroup.removeViewAt(index);
		if(mContext!=null&&mContext instanceof SendListActivity&&rootGroup.getChildCount()==0){
			((SendListActivity)mContext).emptyData();
		}
			rootGroup.postInvalidate();
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private final void sendPhoto(final NotificationManager mansager,final SendFunnyPicApi api,final int indexOfParent){
		final String picid = api.picid;
		final String conTxt = api.content;
		PostParameter client_id = new PostParameter("client_id",Digu.getClientID());
		PostParameter client_secret = new PostParameter("client_secret",Digu.getClientSecret());
		PostParameter blog_name= new PostParameter("blognames",api.blog_name);
		PostParameter tagname = new PostParameter("tagname",api.tagNames);
		PostParameter tagIds = new PostParameter("tagIds",api.labels);
		PostParameter x = new PostParameter("x","0");
		PostParameter y = new PostParameter("y","0");
		// Both local paths are packed into one value, "images:<original>|funyimages:<result>".
		PostParameter pic = new PostParameter("pic","images:"+api.originalphoto+"|"+"funyimages:"+api.photourl);
		PostParameter content= new PostParameter("content",conTxt);
		PostParameter issquare = new PostParameter("issquare",api.issquare);
		PostParameter picIdP = new PostParameter("picKey",picid);
		PostParameter pLocalID = new PostParameter("localId",api.plocalid);
		PostParameter useItemId = new PostParameter("useItemId",api.useitemid);
		PostParameter nameTel = new PostParameter("nameTel",api.nametel);
		PostParameter userText = new PostParameter("userText",api.usertext);
		PostParameter useEmotionsId = new PostParameter("useEmotionsId",api.useemotionsid);
		PostParameter useTextId = new PostParameter("useTextId",api.usetextid);
		PostParameter[] pArray;
		// When picid is non-empty, the pic and tagIds parameters are left out, so no image paths
		// are sent.
		if(TextUtils.isEmpty(picid)){
			 pArray = new PostParameter[]{useItemId,pLocalID,tagname,client_id,client_secret,blog_name,pic,x,y,content,issquare,picIdP,nameTel,userText,useEmotionsId,useTextId,tagIds};
		}else{
			 pArray= new PostParameter[]{useItemId,pLocalID,tagname, client_id,client_secret,blog_name,x,y,content,issquare,picIdP,nameTel,userText,useEmotionsId,useTextId};
		}
		uploader.upload(pArray, mContext, new DataUploader.UploadListener() {
			
			@Override
			public void onFinish(String source) {
				try{
					JSONObject jsonObj = new JSONObject(source);
					String result = jsonObj.getString("result");
					if("success".equals(result)){
						// save_funnyed_pic defaults to true and save_original_pic to false, so by
						// default only the result image is copied.
						boolean isSaveFunnyed = SettingsParameters.getInstance(mContext).getParameters("save_funnyed_pic", true);
						boolean isSaveOriginal = SettingsParameters.getInstance(mContext).getParameters("save_original_pic", false);
						if(isSaveFunnyed){
						Date date=new Date();
					    String time=date.toString();  
					    // The name has minute precision ("kk" is hour 1–24), so two sends in the
					    // same minute produce the same file name.
					    String newsRelease = DateFormat.format("yyyy_MM_dd_kk_mm",System.currentTimeMillis()).toString()+".jpg";
					    String filepath = api.photourl;
					    Data.imgPathToPublicPicturesDir(filepath,newsRelease);											//保存照片到公共目录
						} 
						if(isSaveOriginal){
							Date date=new Date();
						    String time=date.toString();  
						    String newsRelease = DateFormat.format("yyyy_MM_dd_kk_mm",System.currentTimeMillis()).toString()+"_original.jpg";
						    String filepath = api.originalphoto;
						    Data.imgPathToPublicPicturesDir(filepath,newsRelease);											//保存照片到公共目录
							} 
						Toast.makeText(mContext, mContext.getString(R.string.fasongchenggong), Toast.LENGTH_SHORT).show();
							// The index is looked up when the reply arrives rather than taken from
							// MyListener, because earlier removals shift positions.
							delRelDraft(api.draft_key,apiItems.indexOf(api));
					}else{
						String reason = jsonObj.getString("msg");
						if(!TextUtils.isEmpty(reason)){
							// A reply of "is exist" is treated like success and the draft is
							// deleted. Any other failure keeps the draft.
							if("is exist".equals(reason)){
								Toast.makeText(mContext, "已经存在,无须重复发送!", Toast.LENGTH_SHORT).show();
								delRelDraft(api.draft_key,apiItems.indexOf(api));
							}else{
								Toast.makeText(mContext, mContext.getString(R.string.fasongshibai), Toast.LENGTH_SHORT).show();
							}
						}
					}
						// Runs after every reply that parsed. The parse-failure path cancels
						// notification 1 only when the context and manager are non-null.
						mansager.cancel(1);
				}catch(Exception e){
					if(mContext!=null&&mansager!=null){
						Toast.makeText(mContext, mContext.getString(R.string.fasongshibai), Toast.LENGTH_SHORT).show();
				    	Log.i("draftlog", "mansager:"+mansager);
						mansager.cancel(1);
					}
				}
			}

			@Override
			public void onFail(String msg) {
				if(mContext!=null&&mansager!=null){
				Toast.makeText(mContext, mContext.getString(R.string.fasongshibai), Toast.LENGTH_SHORT).show();
				mansager.cancel(1);
				}
			}
		});
	}
	 /**
	  * Uses notifyManager, so setNotifyManager must be called first. The notification cancels
	  * itself when tapped and carries an empty Intent. The manager is returned so the upload
	  * callbacks can cancel the same id.
	  */
	 private final NotificationManager notify(int flag,String message){
	    	Notification n = new Notification(R.drawable.pic_sendorshare_ing, message, System.currentTimeMillis());
	    	n.flags|=Notification.FLAG_AUTO_CANCEL;
	    	PendingIntent pit = PendingIntent.getActivity(mContext, 0, new Intent(), 0);
	    	n.contentIntent = pit;
	    	n.setLatestEventInfo(mContext, message, message, pit);
	    	n.tickerText = message;
	    	notifyManager.notify(flag, n);
	    	return notifyManager;
	    }
	    class ViewHolder{
	    	TextView timeTxt;
	    	TextView contentTxt;
	    	ImageView mainImg;
	    	Button resend;
	    }
	public void delRelDraft(String draftKey,final int index){
		if(mContext!=null){
		// Builds the same names listDraftFile derives: <key>_ogiginal.jpg, <key>_result.jpg and
		// <key>.draft, then removes the item from the list and the layout.
		String parentPath =mContext.getExternalCacheDir()+File.separator+"draft/";
		ImageManager.delFile(parentPath+draftKey + "_ogiginal.jpg");
		ImageManager.delFile(parentPath+draftKey + "_result.jpg");
		ImageManager.delFile(parentPath+draftKey + ".draft");
		refersh(index);
		}
	}
	class MyListener implements View.OnClickListener{
		private SendFunnyPicApi api;
		private int index;
		public MyListener(SendFunnyPicApi api,int index){
			this.api = api;
			this.index = index;
		}
		@Override
		public void onClick(View v) {
			// Every item uses notification id 1, so sends running at the same time share one
			// notification.
			NotificationManager m =  SendListAdapter.this.notify(1,mContext.getString(R.string.socialtime_uploading));
		     sendPhoto(m, api,index) ;

		}
	}
    private void createItemView(SendFunnyPicApi api)
    {
    		View itemView = mInflater.inflate(R.layout.draft_item, null);
    		TextView time = (TextView)itemView.findViewById(R.id.fail_time);
    		TextView content = (TextView) itemView.findViewById(R.id.main_content);
    		ImageView mainImg = (ImageView) itemView.findViewById(R.id.main_img);
    		Button resend = (Button) itemView.findViewById(R.id.resend_btn);
    		// Decodes the full result image and sizes the view to its pixel size. If decoding
    		// fails, the layout's own size and no image are kept.
    		Bitmap bmp = BitmapFactory.decodeFile(api.photourl,null);
    		if(bmp!=null){
    			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainImg.getLayoutParams();
    			params.width = bmp.getWidth();
    			params.height = bmp.getHeight();
    			mainImg.setLayoutParams(params);
    			mainImg.setImageBitmap(bmp);
    		}
    		
    		time.setText(api.timeStr);
    		String contentStr = api.content;
    		if(TextUtils.isEmpty(contentStr)){
    			content.setVisibility(View.GONE);
    		}else{
    			content.setText(contentStr);
    		}
    		rootGroup.addView(itemView);
    		// Records the child position at creation; sendPhoto looks the position up again when
    		// the reply comes back.
    		int currentIndex = rootGroup.indexOfChild(itemView);
    		resend.setOnClickListener(new MyListener(api,currentIndex));
    }
    public void release()
    {
		// Called from the activity's onDestroy. The casts expect an item's first child to be a
		// ViewGroup whose first child is an ImageView; any other layout shape throws
		// ClassCastException.
		if(rootGroup!=null){
			int  childCount = rootGroup.getChildCount();
			for(int index=0;index<childCount;index++){
				ViewGroup firstGroup = (ViewGroup) rootGroup.getChildAt(0);
				if(firstGroup!=null&&firstGroup.getChildCount()>0){
					ViewGroup secondGroup = (ViewGroup) firstGroup.getChildAt(0);
					if(secondGroup!=null&&secondGroup.getChildCount()>0){
						ImageView img = (ImageView) secondGroup.getChildAt(0);
						BitmapRecycle.release(img);																				
					}
				}
			}
		}
    }
}
