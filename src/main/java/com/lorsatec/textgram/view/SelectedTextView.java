/*
 * A text view that works as a checkbox. Each click flips the selected flag, swaps the right-hand
 * drawable between y and n, and reports the new state to an optional listener. setSelected changes
 * the state and icon without notifying the listener.
 */
package com.lorsatec.textgram.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lorsatec.textgram.R;

public class SelectedTextView extends TextView implements View.OnClickListener {
	private boolean isSelected = false;
	private OnSelectedListener onSelectedListener;

	/**
	 * The three-argument and code-only constructors set no drawable until the first click or
	 * setSelected call.
	 */
	public SelectedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setOnClickListener(this);
	}

	public SelectedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnClickListener(this);
		// Attribute index 0 gives the initial state, which decides the starting icon.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SelectedTextView);
		isSelected = a.getBoolean(0, false);
		if(isSelected){
			this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.y, 0);
		}else{
			this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.n, 0);
		}
	}

	public SelectedTextView(Context context) {
		super(context);
		this.setOnClickListener(this);
	}

	/**
	 * These methods replace View's own selected-state methods without calling super, so the
	 * platform's selected state is left unchanged.
	 */
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean selected) {
		this.isSelected = selected;
		if(isSelected){
			this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.y, 0);
		}else{
			this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.n, 0);
		}
	}

	public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
		this.onSelectedListener = onSelectedListener;
	}
	
	

	@Override
	public void onClick(View v) {
		// The state flips before the listener runs, so the listener receives the new value.
		isSelected = !isSelected;
		changeBg();
		if (onSelectedListener != null) {
			onSelectedListener.onSelected(v, isSelected);
		}
	}

	private void changeBg() {
		if(isSelected){
			this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.y, 0);
		}else{
			this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.n, 0);
		}
	}

	public interface OnSelectedListener {
		public void onSelected(View v, boolean isSelected);
	}
}
