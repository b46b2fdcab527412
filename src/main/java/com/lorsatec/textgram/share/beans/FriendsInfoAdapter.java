/*
 * Adapts a list of FriendsInfo records to an Android list view, one text row per record showing
 * the nick and remark joined by a space. Inflated rows are reused through a RecordView holder kept
 * in the view's tag.
 */
package com.lorsatec.textgram.share.beans;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorsatec.textgram.R;

import java.util.List;

public class FriendsInfoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Resources resources;
	/**
	 * Kept by reference and read on every getCount and getView, so it must be non-null; a packed
	 * entry shows the values its overridden getters compute.
	 */
	private List<FriendsInfo> records;

	public FriendsInfoAdapter(Context c, List<FriendsInfo> records) {
		resources = c.getResources();
		this.inflater = LayoutInflater.from(c);
		this.records = records;
	}

	@Override
	public int getCount() {
		return records.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordView recordView;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.share_status_record, null);
			recordView = new RecordView();
			recordView.content = (TextView) convertView
					.findViewById(R.id.share_record_content);
			convertView.setTag(recordView);
		} else {
			recordView = (RecordView) convertView.getTag();
		}
		FriendsInfo recordInfo = records.get(position);
		recordView.content.setText(recordInfo.getNick() + " "
				+ recordInfo.getBeizhuName());
		return convertView;
	}

	class RecordView {
		public TextView content;
	}

}
