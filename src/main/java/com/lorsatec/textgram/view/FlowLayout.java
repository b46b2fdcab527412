package com.lorsatec.textgram.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row when the next child would not fit,
 * like words in a paragraph. Children keep their own sizes, with a small gap between them.
 */
public class FlowLayout extends ViewGroup {
	/** Gap (dp) between neighbouring children and between rows. */
	private static final int SPACING = 5;

	private int mSpacing;

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSpacing = (int) (SPACING * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = 0;
		int rowHeight = 0;
		int usedWidth = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += rowHeight + mSpacing;
				rowHeight = 0;
			}
			usedWidth = Math.max(usedWidth, x + w);
			x += w + mSpacing;
			rowHeight = Math.max(rowHeight, h);
		}
		int width = usedWidth + getPaddingLeft() + getPaddingRight();
		int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += rowHeight + mSpacing;
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + mSpacing;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
