package com.lorsatec.textgram.pendant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView for use inside a scroll view. Unless made scrollable it is measured tall enough for
 * all its rows, so it has nothing to scroll and its parent does the scrolling.
 */
public class NoScrollGridView extends GridView {
	private boolean mScrollAble = false;

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollAble(boolean scrollAble) {
		if (mScrollAble != scrollAble) {
			mScrollAble = scrollAble;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!mScrollAble) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
