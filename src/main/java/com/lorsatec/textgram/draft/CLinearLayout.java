/*
 * A LinearLayout that remembers every CImageView added through addView(View), so the whole group
 * can start lazy loading or drop its images in one call. ifNeedSetImage passes the same callback
 * to each tracked view; release either hands each view to BitmapRecycle or just clears its bitmap.
 */
package com.lorsatec.textgram.draft;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lorsatec.textgram.data.BitmapRecycle;
import com.wcw.imgcache.ImageCallback;

import java.util.ArrayList;
import java.util.List;

public class CLinearLayout extends LinearLayout{
	
	/**
	 * Filled only by the single-argument addView. Other addView overloads don't add to it, and
	 * removing a view from the layout does not take it out of this list.
	 */
	private List<CImageView> ivs;
	
	public CLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		ivs = new ArrayList<CImageView>();
	}

	public CLinearLayout(Context context) {
		super(context);
		ivs = new ArrayList<CImageView>();
	}

	public List<CImageView> getCImageViewList(){
		return ivs;
	}
	
	@Override
	public void addView(View child) {
		super.addView(child);
		if(child instanceof CImageView){
			ivs.add((CImageView) child);
		}
	}

	public void ifNeedSetImage(ImageCallback icb){
		int len = ivs.size();
		CImageView ci;
		for(int i = 0; i < len; i++){
			ci = ivs.get(i);
			ci.ifNeedSetImage(icb);
		}
	}
	
	/**
	 * When andBitmap is false, setting a null bitmap goes through CImageView.setImageBitmap. That
	 * resets the view's loaded flag and cancels its pending http load, so a later ifNeedSetImage
	 * reloads it.
	 */
	public void release(boolean andBitmap){
		int len = ivs.size();
		CImageView ci;
		for(int i = 0; i < len; i++){
			ci = ivs.get(i);
			if(andBitmap){
				BitmapRecycle.release(ci);
			}else{
				ci.setImageBitmap(null);
			}
		}
	}
}
