package com.lorsatec.textgram.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorsatec.textgram.R;

/**
 * Cells of one page of the hot-header label grid: the two fixed labels, "newest" and "best", each
 * drawn as a label chip.
 */
public class LabelGridAdapter extends BaseAdapter {

	private static final String[] LABELS = { "最新", "精华" };

	private LayoutInflater inflater;

	public LabelGridAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return LABELS.length;
	}

	@Override
	public Object getItem(int position) {
		return LABELS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView label = (TextView) convertView;
		if (label == null) {
			label = (TextView) inflater.inflate(R.layout.labels, parent, false);
			label.setBackgroundResource(R.drawable.hotlabel_normal);
		}
		label.setText(LABELS[position]);
		return label;
	}
}
