/*
 * An edit box with a fixed search background and a search icon painted at its left. The 66-pixel
 * left padding keeps typed text clear of the icon. onDraw paints the icon at (20, 22), after the
 * text.
 */
package com.lorsatec.textgram.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.lorsatec.textgram.R;

public class SearchEditText extends EditText {
	
	public SearchEditText(Context context) {
		super(context);
		init();
	}

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	void init(){
		this.setBackgroundResource(R.drawable.search);
		// The icon is decoded once here and reused on every draw.
		mSearchIcon=BitmapFactory.decodeResource(getResources(), R.drawable.search_icon);
		this.setPadding(66, 16, 12, 12);
	}
	Bitmap mSearchIcon;
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint=new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true); //获取跟清晰的图像采样
		paint.setFilterBitmap(true);//过滤一些

		canvas.drawBitmap(mSearchIcon, 20, 22, paint);
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}
}
