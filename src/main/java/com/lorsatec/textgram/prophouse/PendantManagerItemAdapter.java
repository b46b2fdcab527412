/*
 * Lists saved pendants in reverse of the map's key iteration order and lets the user toggle
 * selection per row with its button. Selection lives in selectedPendants keyed by id. Each toggle
 * rebinds the list so the button background and label follow it. deleteItems removes the selected
 * ids from the map given to the constructor and clears the selection.
 */
package com.lorsatec.textgram.prophouse;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsatec.textgram.LorsatecApplication;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.pendant.beans.PendantInfo;
import com.lorsatec.textgram.pendant.beans.PendantManager;
import com.lorsatec.textgram.pendant.utils.ImageLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class PendantManagerItemAdapter extends BaseAdapter {
	private Map<Integer, PendantInfo> pendants;
	/**
	 * A pendant counts as selected only while its id maps to a non-null value here.
	 */
	Map<Integer, PendantInfo> selectedPendants = new HashMap<Integer, PendantInfo>();
	private LayoutInflater inflater;
	ImageLoader imageLoader;
	Resources resource;
	PendantManager pendantManager;

	public PendantManagerItemAdapter(Context context, Map<Integer, PendantInfo> map) {
		resource = context.getResources();
		pendants = map;
		inflater = LayoutInflater.from(context);
		pendantManager = PendantManager.getInstance(context);
		imageLoader = new ImageLoader(context);
	}

	/**
	 * Entries whose id is already present replace the old value, so a duplicate adds no row.
	 */
	public void add(Map<Integer, PendantInfo> map) {
		pendants.putAll(map);
		notifyDataSetChanged();
	}
	
	public Vector<Integer> getSelectedId() {
		Vector<Integer> ids = new Vector<Integer>();
		for (Iterator<Integer> iterator = selectedPendants.keySet().iterator(); iterator.hasNext();) {
			Integer id = iterator.next();
			ids.add(id);
		}
		return ids;
	}
	
	/**
	 * 删除选中的item
	 */
	public void deleteItems() {
		// The ids are copied before the selection is cleared. Ids that are no longer in pendants
		// are simply not found by remove.
		Vector<Integer> ids = getSelectedId();
		for (Integer id : ids) {
			pendants.remove(id);
		}
		selectedPendants.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pendants.size();
	}

	@Override
	public Object getItem(int position) {
		// same reversed order as getView
		int key = Integer.parseInt(pendants.keySet().toArray()[pendants.size() - position - 1].toString());
		return pendants.get(key);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public String getIconId( int position) {
		return "";
	}

	boolean isSelected(Integer id) {
		return selectedPendants.get(id) != null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.pendant_manager_item, null);
			viewHolder = new ViewHolder();
			viewHolder.downloads = (TextView) convertView
					.findViewById(R.id.pendant_item_downloads);
			viewHolder.downbtn = (Button) convertView
					.findViewById(R.id.pendant_item_downbtn);
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.pendant_item_icon);
			viewHolder.panel = convertView.findViewById(R.id.pendant_manager_item_panel);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// This is the same reversal as getItem, so the last key in iteration order is shown first.
		position = pendants.size() - position -1;
		int key = Integer.parseInt(pendants.keySet().toArray()[position].toString());
		PendantInfo info = pendants.get(key);
		viewHolder.downloads.setText(info.downloadCount +" 下载");
		// The download count is filled in, but its view stays hidden in this list.
		viewHolder.downloads.setVisibility(View.GONE);
		String smallPath = info.smallPath;
		// When source is non-zero, smallPath holds only a name, which is resolved to the full icon
		// path here. Otherwise smallPath is loaded as stored.
		if (info.source != 0) {
			smallPath = PendantManager.getIconPath(LorsatecApplication.context, smallPath);
		} 
		imageLoader.load(smallPath, viewHolder.icon);

		final Integer id = info.id;
		// selected is fixed when the row is bound. Each click calls notifyDataSetChanged, so the
		// row is rebound and its listener gets the new state before the next click.
		final boolean selected = isSelected(id);
		if (selected) {
			viewHolder.downbtn.setBackgroundResource(R.drawable.pendant_selected_btn_bkg);
			viewHolder.downbtn.setText(resource.getString(R.string.yixuanze));
		} else {
			viewHolder.downbtn.setBackgroundResource(R.drawable.pendant_download_btn_bkg);
			viewHolder.downbtn.setText(resource.getString(R.string.xuanze));
		}
		final PendantInfo info2 = info;
		viewHolder.downbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selected) {
					selectedPendants.remove(id);
					notifyDataSetChanged();
				} else {
					selectedPendants.put(id, info2);
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		public TextView downloads;
		public Button downbtn;
		public ImageView icon;
		public View panel;
	}
}
