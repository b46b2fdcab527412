/*
 * Lays adapter views out as a row of vertical column layouts, placing them in turn so the columns
 * fill evenly. setChildLinearLayoutCount fixes the number of columns, which must be at least 1
 * because setAdapter uses it as a modulus. setAdapter builds the columns once, then appends;
 * clearData removes everything so the next setAdapter rebuilds them.
 */
package com.lorsatec.textgram.userinfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class UserInfoLinearLayout extends LinearLayout {
	private LinearLayout[] mLinearLayouts;
	public BaseAdapter adapter;
	private int linearLayoutCount = 1;
	private Context context;
	// 此布局只添加一次子项
	private boolean addViewOnce = false;
	/**
	 * Total views added over all setAdapter calls; clearData does not reset it.
	 */
	public int count;

	public void setAddViewOnce(boolean isDoOnce) {
		addViewOnce = isDoOnce;
	}

	public UserInfoLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setOrientation(LinearLayout.HORIZONTAL);
		addViewOnce = true;
	}

	/**
	 * 设置子线性布局个数
	 * 
	 * @param count
	 */
	public void setChildLinearLayoutCount(int count) {
		linearLayoutCount = count;
		mLinearLayouts = new LinearLayout[count];
	}

	public void setAdapter(BaseAdapter adapter) {
		if (mLinearLayouts == null)
			mLinearLayouts = new LinearLayout[linearLayoutCount];
		// Columns are created only on the first call, or the first call after clearData. Later calls append to them without clearing.
		if (addViewOnce) {
			LayoutParams leftParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);

			for (int i = 0; i < linearLayoutCount; i++) {
				mLinearLayouts[i] = new LinearLayout(context);
				mLinearLayouts[i].setOrientation(LinearLayout.VERTICAL);
				mLinearLayouts[i].setLayoutParams(leftParams);
				addView(mLinearLayouts[i]);
			}
			addViewOnce = false;
		}

		// 如果有两个子线性布局,则两边view项交错放置
		int childCount = 0;
		for (int i = 0; i < getChildCount(); i++) {
			LinearLayout temp = (LinearLayout) getChildAt(i);
			childCount += temp.getChildCount();
		}
		// Views already placed decide where new ones start. Example: two columns holding 5 views
		// gives rank 1, so new item 0 goes to column 1, item 1 to column 0, and so on.
		int rank = childCount % linearLayoutCount;

		this.adapter = adapter;
		for (int i = 0; i < this.adapter.getCount(); i++) {
			count += 1;
			// Passes null convertView and parent, so no views are reused.
			View view = adapter.getView(i, null, null);
			int lieNum = (i + rank) % linearLayoutCount;
			LinearLayout lin = (LinearLayout) getChildAt(lieNum);
			lin.addView(view);
		}
	}

	/**
	 * Sets addViewOnce so the next setAdapter rebuilds the columns from scratch.
	 */
	public void clearData() {
		this.removeAllViews();
		addViewOnce = true;
	}

	public int getCount() {
		return count;
	}
}
