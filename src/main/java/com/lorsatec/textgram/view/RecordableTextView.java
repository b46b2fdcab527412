/*
 * A text view that switches between two looks by a recorded flag. When the flag is set, onDraw
 * applies the attribute text color and background drawable; otherwise it applies the view's
 * original text color and no background. The look is applied at each draw, so setRecorded alone
 * shows nothing until the view redraws.
 */
package com.lorsatec.textgram.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorsatec.textgram.R;

/**
 * Reads the RecordableTextView attribute set. Index 0 is the text color and index 1 is a drawable
 * resource id read as a plain int.
 */
public class RecordableTextView extends TextView {
	
	private int recordableColor=0;
	private boolean recorded=false;
	private int recordbackground=0;
	/**
	 * The original text color, read from android:textColor with a resource color as fallback.
	 */
	private int oldcolor=0;
	
	public RecordableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a=context.obtainStyledAttributes(attrs, R.styleable.RecordableTextView);
		if(a!=null){
			// The three-argument constructor defaults to a fixed color and no background. The
			// two-argument one defaults to white and the ic_left_press drawable.
			recordableColor=a.getColor(0, 0xcccce8cf);
			recordbackground=a.getInt(1, 0);
			// A second lookup reads the platform textColor attribute, which is not part of the
			// custom attribute set.
			TypedArray t=context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textColor});
			this.oldcolor=t.getColor(0, this.getResources().getColor(R.color.tv_prop_title_normal));
			t.recycle();
			System.out.println("recordbackground:"+recordbackground);
			a.recycle();
		}
		
	}
	
	public RecordableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a=context.obtainStyledAttributes(attrs, R.styleable.RecordableTextView);
		if(a!=null){
			recordableColor=a.getColor(0, Color.WHITE);
			recordbackground=a.getInt(1, R.drawable.ic_left_press);
			TypedArray t=context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textColor});
			this.oldcolor=t.getColor(0, this.getResources().getColor(R.color.tv_prop_title_normal));
			t.recycle();
			System.out.println("recordbackground:"+recordbackground);
			a.recycle();
		}
	}

	/**
	 * When the view is created from code, all color and background fields keep their 0 defaults.
	 */
	public RecordableTextView(Context context) {
		super(context);
	}

	public boolean isRecorded() {
		return recorded;
	}

	public void setRecorded(boolean recorded) {
		this.recorded = recorded;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The look is applied before super.onDraw, so the text is drawn in the chosen color.
		if(recorded){
			this.setTextColor(this.recordableColor);
			this.setBackgroundResource(recordbackground);
		}else{
			this.setTextColor(this.oldcolor);
			this.setBackgroundResource(0);
		}
		super.onDraw(canvas);
	}
	
}
