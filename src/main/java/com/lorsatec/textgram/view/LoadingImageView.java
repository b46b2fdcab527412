/*
 * Shows loading progress over an image. setProgress stores a percentage and requests a redraw.
 * onDraw then paints a shade rectangle that grows up from the bottom and, optionally, the number
 * as text. The shade color comes from XML or setProgressColor. The text switch is read only in the
 * two-argument constructor.
 */
package com.lorsatec.textgram.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorsatec.textgram.R;
import com.wcw.utlis.Tools;

public class LoadingImageView extends ImageView {
	private int schedule = 0;
	private Paint paint;
	private int shadeRecColor = 0;
	private double total = 100;
	private float textSize;
	private boolean progress_ratio = true;

	public LoadingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoadingImageView);
		if (a != null) {
			// Attribute index 0 is the shade color, with a fixed fallback when it is unset.
			shadeRecColor = a.getColor(0, 0xcccce8cf);
			a.recycle();
		}
		init();
	}

	public LoadingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoadingImageView);
		if (a != null) {
			shadeRecColor = a.getColor(0, 0xcccce8cf);
			progress_ratio = a.getBoolean(1, true);
			a.recycle();
		}
		init();
	}

	public LoadingImageView(Context context) {
		super(context);
		init();
	}

	private void init() {
		paint = new Paint();
		// The text size is converted from 17sp to pixels once, at construction.
		textSize = Tools.ui.sp2px(getContext(), 17);
	}

	public final void setProgress(int progress) {
		schedule = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The image is drawn first, so the shade and the text paint over it.
		super.onDraw(canvas);
		paint.setColor(shadeRecColor);
		float top = schedule;
		int total_width=getWidth();
		float left = getLeft();
		float right = getRight();
		float bottom = getBottom();
		// No shade is drawn at 0, at 100 or above, or below 0. For example, progress 30 on a
		// 200-pixel-high view gives top = 200*(100-30)/100 = 140, so the shade starts at y = 140.
		if (top < 100 && top > 0) {
			// 遮罩顶部Y坐标=(总量-当前进度)/总量*高度，X轴起点固定为0
			top = (float) (getHeight() * (total - top) / total);
			canvas.drawRect(0.0F, top, total_width, bottom, paint);
		}

		if (progress_ratio) {
			// 绘制文字
			paint.setColor(Color.BLACK);
			paint.setTypeface(Typeface.MONOSPACE);
			paint.setTextSize(textSize);

			// With the paint's default left alignment, the label starts at the center point rather
			// than being centered on it. The center is also its baseline.
			float x = getMeasuredWidth() / 2;
			float y = getMeasuredHeight() / 2;
			String str = String.valueOf(schedule) + "%";
			canvas.drawText(str,x, y, paint);
		}
	}

	/**
	 * Takes effect on the next redraw, because this method does not call invalidate.
	 */
	public void setProgressColor(int color) {
		shadeRecColor = color;
	}

}
