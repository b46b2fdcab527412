/*
 * List adapter that shows each Sentences entry's content in a row and reports taps by position to
 * a SentenceClickListener. The list passed to the constructor is used as given, or an empty list
 * if it is null, and rows reuse views through ViewHolder tags.
 */
package com.lorsatec.textgram.emotion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorsatec.textgram.R;

import java.util.ArrayList;
import java.util.List;

public class ESentencesAdapter extends BaseAdapter {
	protected List<Sentences> infos;
	protected Context mContext;
	protected LayoutInflater inflater;

	public interface SentenceClickListener {
		void itemClick(int position);
	}

	/**
	 * Must be set before any row is tapped, because the click handler calls it directly.
	 */
	protected SentenceClickListener onListViewClickListener;

	public void setOnListViewClickListener(SentenceClickListener onListViewClickListener) {
		this.onListViewClickListener = onListViewClickListener;
	}

	public ESentencesAdapter(Context context) {
		this(context, null);
	}

	public ESentencesAdapter(Context context, List<Sentences> infos) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		if (infos != null) {
			this.infos = infos;
		} else {
			this.infos = new ArrayList<Sentences>();
		}
	}

	public int getCount() {
		return infos.size();
	}

	public Object getItem(int position) {
		return infos.get(position);
	}

	/**
	 * Every row reports id 0.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_edit_sentences, null);
			viewHolder = new ViewHolder();
			viewHolder.item = convertView.findViewById(R.id.edit_sentences_item);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.edit_sentences_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (viewHolder != null) {
			Sentences info = infos.get(position);
			// A new listener is attached on every bind, so a reused row reports its current
			// position.
			viewHolder.item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onListViewClickListener.itemClick(position);
				}
			});
			viewHolder.textView.setText(info.content);
		}
		return convertView;
	}

	/**
	 * Kept in the row's tag so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		View item;
		TextView textView;
	}
}
