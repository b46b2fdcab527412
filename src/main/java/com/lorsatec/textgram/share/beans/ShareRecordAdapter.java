/*
 * Adapter that fills list rows for a vector of RecordInfo, inflating the share_status_record
 * layout. getView reuses a recycled row by reading its RecordView holder from the view tag, and
 * stores the holder back on the tag so a later reuse finds it.
 */
package com.lorsatec.textgram.share.beans;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsatec.textgram.R;

import java.util.Vector;

public class ShareRecordAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Resources resources;
	private Vector<RecordInfo> records;
	public ShareRecordAdapter(Context c,Vector<RecordInfo> recordss){
		resources = c.getResources();
		inflater = LayoutInflater.from(c);
		this.records = recordss;
	}
	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		RecordView view;
		// A null v means there is no recycled row, so one is inflated and a fresh holder is
		// filled; otherwise the holder saved by an earlier setTag is reused.
		if (v == null) {
			v = inflater.inflate(R.layout.share_status_record, null);
			view = new RecordView();
			view.content = (TextView) v.findViewById(R.id.share_record_content);
		} else {
			view = (RecordView) v.getTag();
		}
		RecordInfo info = records.get(pos);
		view.icon.setImageResource(R.drawable.sina);
		view.content.setText(resources.getString(R.string.hahaha));
		// Setting the tag on every call keeps the holder attached whether the row is new or
		// recycled.
		v.setTag(view);
		return v;
	}

	/**
	 * Holder for a row's child views, so lookups need not repeat each time the row is reused.
	 */
	class RecordView {
		public ImageView icon;
		public TextView status;
		public ImageView statusImg;
		public TextView content;
		public TextView time;
	}
}
