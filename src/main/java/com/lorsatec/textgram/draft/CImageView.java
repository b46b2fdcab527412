/*
 * An ImageView that loads its picture lazily and at most once from a stored URI, and can open a
 * detail screen when tapped. ifNeedSetImage starts the load: "http:" URIs go through the supplied
 * ImageCallback, whose AsyncTask is kept, and any other URI goes to BitmapUtlis. setImageBitmap is
 * overridden so that a null or recycled bitmap counts as "cleared". It resets the loaded flag and
 * cancels a still-pending task, so the next ifNeedSetImage call loads again. Touch events go to a
 * GestureDetector, and only the single-tap callback does anything.
 */
package com.lorsatec.textgram.draft;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lorsatec.textgram.sns.NewYearPicdetail;
import com.wcw.imgcache.ImageCallback;
import com.wcw.utlis.BitmapUtlis;

public class CImageView extends ImageView implements GestureDetector.OnGestureListener{
	private String mPicId;
	private String mUri;
	/**
	 * True once a load has been started or a usable bitmap has been set. ifNeedSetImage does
	 * nothing while it is true, and only setImageBitmap(null or recycled) or
	 * setBitmapSettingState(false) turn it back off.
	 */
	private boolean mAlreadySettedBitmap;
	private GestureDetector getstureDector;
	private Context mContext;
	private boolean gotoDetail = false;
	/**
	 * Only loads started through the callback store a task here, so only those loads can be
	 * cancelled by clearing the image.
	 */
	private AsyncTask task;
	
	public CImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		// The view itself is the listener, so all gesture callbacks below receive the events that
		// onTouchEvent feeds in.
		getstureDector = new GestureDetector(this);
	}

	public CImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		getstureDector = new GestureDetector(this);
	}

	public CImageView(Context context) {
		super(context);
		mContext = context;
		getstureDector = new GestureDetector(this);
	}
	
	public String getPicId() {
		return mPicId;
	}

	public String getUri() {
		return mUri;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// The tap opens NewYearPicdetail only when gotoDetail is set. The id is sent with a
		// leading slash, for example picId "123" becomes extra "url" = "/123". The tap is consumed
		// either way.
		if(gotoDetail){
			Intent intent = new Intent();
			intent.putExtra("url", "/"+mPicId);
			intent.setAction("com.lorsatec.txtgram.fromdetail");
			intent.setClass(mContext, NewYearPicdetail.class);
			mContext.startActivity(intent);
			}
			return true;
	}

	public void ifNeedSetImage(ImageCallback mCallback){
		// The flag is set before the load starts, so repeated calls (for example from
		// CLinearLayout for every child) never start a second load. A null URI also sets the flag,
		// so nothing loads until the flag is reset.
		if(!mAlreadySettedBitmap){
			mAlreadySettedBitmap = true;
			if(mUri != null){
				// Only a URI that starts with "http:" goes through the callback and leaves a
				// cancellable task; every other value is passed to BitmapUtlis.load and no task is
				// kept.
				if(mUri.startsWith("http:")){
					task = mCallback.loadImage(mUri, this, null);
				}else{
					BitmapUtlis.load(getContext(), mUri, this, null);
				}
			}
		}
	}
	
	public boolean isBitmapSetted(){
		return mAlreadySettedBitmap;
	}
	
	public void setBitmapSettingState(boolean hasSetImage){
		mAlreadySettedBitmap = hasSetImage;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		getstureDector.onTouchEvent(event);
		// Always returning true keeps this view receiving the rest of the gesture (moves and the
		// final up), which the detector needs before it can report onSingleTapUp.
		return true;
		
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		// A null or recycled bitmap means the image was released. The flag is reset so the view
		// loads again later, and a callback load that is still running or pending is cancelled and
		// dropped. A finished task stays referenced.
		if(bm == null || (bm != null && bm.isRecycled())){
			mAlreadySettedBitmap = false;
			if(task != null){
				AsyncTask.Status state = task.getStatus();
				if(state == AsyncTask.Status.RUNNING || state == AsyncTask.Status.PENDING){
					task.cancel(true);
					task = null;
					System.out.println("取消");
				}
			}
		}else{
			mAlreadySettedBitmap = true;
		}
		
		// The superclass is called in both branches, so passing null really clears the shown
		// drawable.
		super.setImageBitmap(bm);
	}

	public void setPicId(String picId) {
		mPicId = picId;
	}

	public void setUri(String uri) {
		mUri = uri;
	}

	public boolean isGotoDetail() {
		return gotoDetail;
	}

	public void setGotoDetail(boolean gotoDetail) {
		this.gotoDetail = gotoDetail;
	}
}
