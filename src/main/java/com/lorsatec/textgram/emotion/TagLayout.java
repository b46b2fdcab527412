/*
 * Lays out a list of text tags as clickable rows. measure clears the view, builds horizontal rows
 * inside this vertical layout and pads the last row with invisible cells. A row takes at most four
 * tags, and a new row also starts once the measured text widths reach the screen width. Every cell
 * has weight 1, so cells in a row share its width equally, and clicks go to the listener from
 * setOnItemClickListener with the tag text as the view's tag.
 */
package com.lorsatec.textgram.emotion;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsatec.textgram.R;

import java.util.ArrayList;
import java.util.List;

public class TagLayout extends LinearLayout {

	private int screenWidth = 640;
	private int columeCount = 4;
	OnTagItemClickListener clickListener;

	public TagLayout(Context context) {
		super(context);
		init();
	}

	public TagLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
	}

	public void measure(List<String> tags) {
		// Null or empty input returns at once and leaves the rows built earlier in place.
		if (tags == null || tags.isEmpty()) {
			return;
		}
		this.removeAllViews();
		int tagSize = tags.size();
		int count = 0;

		TextView textView0 = new TextView(getContext());
		// Text is measured with the default paint of a spare TextView; the tag views set no text
		// size, so they use the same default.
		TextPaint tp = textView0.getPaint();

		List<LinearLayout> allLinear = new ArrayList<LinearLayout>();
		LinearLayout structLayout = new LinearLayout(getContext());
		android.widget.LinearLayout.LayoutParams lP = new LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		structLayout.setLayoutParams(lP);
		allLinear.add(structLayout);

		// Margins scale from a 640-wide design, e.g. 6 and 7 become 10 and 11 on a 1080-pixel
		// screen.
		int left = getRealSize(6), top = getRealSize(7);

		int index;
		for (index = 0; index < tagSize; index++) {

			String tag = tags.get(index);
			android.widget.LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			param.weight = 1;
			param.setMargins(left, top, left, top);
			TextView textView = new TextView(getContext());
			textView.setTextColor(Color.rgb(106, 153, 212));
			textView.setBackgroundResource(R.drawable.local_search_other_usage_bg);
			textView.setTag(tag);
			textView.setSingleLine(true);
			textView.setGravity(Gravity.CENTER);
			textView.setOnClickListener(listener);
			textView.setSingleLine(true);
			textView.setText(tag);
			textView.setLayoutParams(param);
			float tempWidth = tp.measureText(tag);

			count += tempWidth;
			// 每行最多 columeCount 个, 或累计宽度超过屏宽时换行
			if (index != 0 && index % columeCount == 0 || count >= screenWidth) {
				LinearLayout newLineLayout = new LinearLayout(getContext());
				newLineLayout.setFocusableInTouchMode(false);
				newLineLayout.setFocusable(false);
				LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
						android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
				newLineLayout.setLayoutParams(lineParams);
				newLineLayout.addView(textView);
				allLinear.add(newLineLayout);
				count = (int) tempWidth;
			} else {
				int pCount = allLinear.size();

				if (pCount != 1) {
					LinearLayout tempLayout = allLinear.get(pCount - 1);
					tempLayout.addView(textView);

				} else {

					structLayout.addView(textView);
				}

			}

		}
		int pagesize = allLinear.size();
		for (index = 0; index < pagesize; index++) {
			this.addView(allLinear.get(index));
		}
		if (!allLinear.isEmpty()) {
			LinearLayout layout = allLinear.get(allLinear.size() - 1);
			int childCount = layout.getChildCount();

			// 最后一行的宽度(tag文本的数量宽度)
			int layoutWidth = 0;
			for (int i = 0; i < childCount; i++) {
				String lab = (String) layout.getChildAt(i).getTag();
				layoutWidth += tp.measureText(lab);
			}

			// 最后一行不满时用不可见的占位视图补齐
			if (childCount < columeCount && layoutWidth < (screenWidth * 0.7f)) {
				int kong = columeCount - childCount;

				for (int i = 0; i < kong; i++) {
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					param.weight = 1;
					param.setMargins(left, top, left, top);
					TextView textView = new TextView(getContext());
					textView.setBackgroundResource(R.drawable.local_search_other_usage_bg);
					textView.setTag(null);
					textView.setGravity(Gravity.CENTER);
					textView.setSingleLine(true);
					textView.setText("");
					// The cell is INVISIBLE, not GONE, so it still takes its share of the row; it
					// has no tag and no click listener.
					textView.setVisibility(View.INVISIBLE);
					textView.setLayoutParams(param);
					layout.addView(textView);

				}
			}

		}

	}

	public void setOnItemClickListener(OnTagItemClickListener lis) {
		this.clickListener = lis;
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (clickListener != null && v != null) {
				clickListener.click(v);
			}

		}
	};

	public int getRealSize(int size) {
		return (int) ((float) screenWidth / 640 * size);
	}

	interface OnTagItemClickListener {
		void click(View v);
	}
}
