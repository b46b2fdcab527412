/*
 * Draws a row of page-indicator dots. setPageCount builds one dot per page with the first shown as
 * selected, and setSlidePosition later moves the selected look to another dot. setPageCount must
 * run before setSlidePosition, because it creates the dot array and records the screen width used
 * for scaling.
 */
package com.lorsatec.textgram.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorsatec.textgram.R;

public class BottomPagePoint extends LinearLayout {
	
	public final void setPageCount(int count) {
		countPoint = count;
		mScreenWidth = this.mContext.getResources().getDisplayMetrics().widthPixels;
		 init();
	}
	
	/**
	 * Scales a size designed for a 640-pixel-wide screen to the real width. On a 1080-pixel
	 * screen, 15 becomes (int)(15*1080/640f) = 25. The input is returned unchanged if the width is
	 * 0.
	 */
	private final int measureRealWidth(int width) {
		if (mScreenWidth == 0)
		{
			return width;
		}
		return (int)(width*mScreenWidth/640f);
	}
	
	private final void init() {
		// 17 is Gravity.CENTER, which centers the dots in the row.
		setGravity(17);
		imageViews = new ImageView[countPoint];
		// Clears earlier dots so that repeated setPageCount calls do not stack them.
		removeAllViewsInLayout();
		int dia = measureRealWidth(15);
		for(int i=0;i<countPoint;i++){		
			pointImageView = new ImageView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dia,dia);
			params.leftMargin = 10;
			params.bottomMargin = 3;
			params.topMargin = 2;
			pointImageView.setLayoutParams(params);
			imageViews[i] = pointImageView;
			if (i == 0)
				pointImageView.setBackgroundResource(R.drawable.point_selected);
			else
				pointImageView.setBackgroundResource(R.drawable.point_normal);
			addView(pointImageView);
		}
	}
	
	/**
	 * A position outside 0..count-1 leaves every dot drawn as normal.
	 */
	public final void setSlidePosition(int position) {
		for (int i = 0; i < countPoint; i++) {
			if (i == position) {
				imageViews[position].setBackgroundResource(R.drawable.point_selected);
				
			} else {
				imageViews[i].setBackgroundResource(R.drawable.point_normal);
				
			}
			this.invalidate();
		}
	}
	
	public BottomPagePoint(Context cxt, AttributeSet attrs) {
		super(cxt, attrs);
		mContext = cxt;
	}
	public BottomPagePoint(Context context){
		super(context);
		mContext = context;
	}
	private ImageView pointImageView;
	private ImageView imageViews[];
	private int countPoint;
	private int mScreenWidth;
	private Context mContext;
}
