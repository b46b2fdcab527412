/*
 * Adapts search results to an Android list view, showing each result's nick and remark in a row
 * reused through a ViewHolder in the view's tag. Unlike ClassifyListAdapter it has no header rows,
 * icons or disabled positions.
 */
package com.lorsatec.textgram.share.beans;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorsatec.textgram.R;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendAdapter extends BaseAdapter {

	List<FriendsInfo> infos = new ArrayList<FriendsInfo>();
	private Context context;
	private LayoutInflater inflater;

	// 分类条目实际资源
	private int itemResource = R.layout.friends_list_item;
	// 姓名的textView id
	private int itemNameId = R.id.friends_list_item_name;
	// 备注或者字母textView id
	private int itemRemarkId = R.id.friends_list_item_remark;

	public SearchFriendAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public SearchFriendAdapter(Context context, List<FriendsInfo> data) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		setData(data);
	}

	/**
	 * Replaces the list by reference and asks the view to redraw; getCount and getItem tolerate a
	 * null list.
	 */
	private void setData(List<FriendsInfo> data) {
		infos = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return infos != null ? infos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list instead of throwing; a position past the end of a
		// non-empty list still throws.
		if (infos != null && !infos.isEmpty()) {
			return infos.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Because getCount returns 0 for a null list, this is reached only with a non-null list.
		FriendsInfo info = infos.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(itemResource, null);
			viewHolder.friendName = (TextView) convertView
					.findViewById(itemNameId);
			viewHolder.friendRemark = (TextView) convertView
					.findViewById(itemRemarkId);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 不显示字母区
		viewHolder.friendName.setText(info.getNick());
		// The remark text is set even when empty, so the remark view keeps its layout visibility
		// on every row.
		String beizhu = info.getBeizhuName();
		viewHolder.friendRemark.setText(beizhu);
		return convertView;
	}

	class ViewHolder {
		TextView friendName;
		TextView friendRemark;
	}

}
