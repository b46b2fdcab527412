/*
 * Shows a dialog with three ways to get a picture: the device's image picker, the camera, and an
 * in-app gallery page. The picker and the camera are started through the host activity's
 * startActivityForResult with request codes 6 and 0, so their results go to the host's
 * onActivityResult. Each option sets mOptionPicked before dismissing, and onDismiss reads that
 * flag to decide whether to close the host. setActivityParams supplies aId and aName, which
 * startInstagram passes on as extras.
 */
package com.lorsatec.textgram.newtab;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.Data;
import com.lorsatec.textgram.huotuactivity.ActivitiingPage;
import com.lorsatec.textgram.sns.InstagramImageActivity;
import com.lorsatec.textgram.wxapi.WXEntryActivity;
import com.wcw.utlis.Tools;

import java.io.File;

public class GetPicDialogFragment extends DialogFragment {

	private String aId;
	private String aName;
	
	private View mPanel;

	/**
	 * Reset each time the view is built, so a rebuilt dialog starts with no option picked.
	 */
	private boolean mOptionPicked;

	public void setActivityParams(String aId, String aName) {
		this.aId = aId;
		this.aName = aName;
				
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Removes the dialog's title bar and applies the app's dialog style.
		setStyle(STYLE_NO_TITLE, R.style.dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mPanel = inflater.inflate(R.layout.getpic_dialog, container, false);
		mOptionPicked = false;
		
		mPanel.findViewById(R.id.select_local).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startPhotoAlbum();
				mOptionPicked = true;
				// Each option starts its screen first and then dismisses. Dismissing runs
				// onDismiss, which leaves the host alone once an option is picked.
				dismiss();
			}
		});
		
		mPanel.findViewById(R.id.take_a_photo).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startCamera();
				mOptionPicked = true;
				dismiss();	
			}
		});
		
		mPanel.findViewById(R.id.getfrom_instagram).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startLorsatecGallery();
				mOptionPicked = true;
				dismiss();
			}
		});
		
		
		return mPanel;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Runs after super.onActivityCreated has placed the panel in the dialog, so it has layout
		// params here. On a 1080x1920 screen the panel becomes 1040 by 640 px.
		ViewGroup.LayoutParams layoutParams = mPanel.getLayoutParams();
    	layoutParams.width =getActivity().getResources().getDisplayMetrics().widthPixels-40;
    	layoutParams.height =getActivity().getResources().getDisplayMetrics().heightPixels/3;
    	mPanel.setLayoutParams(layoutParams);		
	}
	
	private void startCamera() {
        try {
            // The camera writes its full-size image to the file path from Data.getImgPathFromData.
            // Any exception, such as no camera app being found, shows a toast, yet the button
            // still marks an option as picked and dismisses.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Data.getImgPathFromData())));
            intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
            getActivity().startActivityForResult(intent,0);
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.xiangjidakaishibai, Toast.LENGTH_SHORT).show();
        }
    }
	
	private void startPhotoAlbum(){
		Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
	    getImage.addCategory(Intent.CATEGORY_OPENABLE);
	    getImage.setType("image/*");
	    getActivity().startActivityForResult(getImage,6);
	}
	
	
	public void startInstagram(){
		// Without network only a toast is shown. Otherwise aId and aName are sent as extras, and
		// they stay null unless setActivityParams ran first.
		if (!Tools.os.networkDetect(getActivity())) {
			Toast.makeText(getActivity().getApplicationContext(), getString(R.string.wangluoyichang), Toast.LENGTH_LONG).show();
		} else {
			Activity context = getActivity();
			if(context != null){
				Intent intent = new Intent();
				intent.setClass(getActivity(), InstagramImageActivity.class);
				
				intent.putExtra("activityId", aId);
				intent.putExtra("activityName", aName);
				
				startActivity(intent);
			}
		}
	}

	
	public void startLorsatecGallery(){
		FragmentActivity activity = getActivity();
		// With no host activity nothing opens, but the calling button still marks an option as
		// picked and dismisses.
		if(activity != null){
			Intent intent = new Intent(activity, ActivitiingPage.class);
			
			intent.putExtra("url", "http://gallery.example/material");
			activity.startActivity(intent);
		}
	}
	
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		
		// When the host is MainTabActivity and startByWeixin returns true, closing this dialog
		// without picking an option finishes the activity, calls exit() and ends the process.
		// System.exit does not return.
		Activity activity = getActivity();
		if(!mOptionPicked && activity != null && activity instanceof MainTabActivity){
			if(WXEntryActivity.startByWeixin(activity)){
				getActivity().finish();
				Tools.activityhelper.exit();
				System.exit(0);
			}
		}		
	}
}
