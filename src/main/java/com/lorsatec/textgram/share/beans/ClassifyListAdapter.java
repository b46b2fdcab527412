/*
 * Feeds a grouped friend list to an Android list view. Rows whose atName is empty act as group
 * headers: they get the header background and are disabled. Other rows show a nick, plus a remark
 * and a people icon when the row is a packed entry. initData sets the rows and finds beginIndex,
 * where a leading recent-contacts group ends, and getLetter uses that index to name the group of
 * any position. Row views are recycled through a ViewHolder kept in each view's tag.
 */
package com.lorsatec.textgram.share.beans;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorsatec.textgram.R;
import com.wcw.utlis.Tools;

import java.util.ArrayList;
import java.util.List;

public class ClassifyListAdapter extends BaseAdapter {

	/**
	 * Replaced by reference in initData, so the adapter reads the caller's own list on each
	 * redraw.
	 */
	List<FriendsInfo> items = new ArrayList<FriendsInfo>();
	List<Integer> history = new ArrayList<Integer>();
	private Context context;
	private LayoutInflater inflater;
	// 最近联系人文字
	private String zuijin;

	// 分类条目实际资源
	private int itemResource = R.layout.friends_list_item2;
	// 姓名的textView id
	private int itemNameId = R.id.friends_list_item_name;
	// 备注或者字母textView id
	private int itemRemarkId = R.id.friends_list_item_remark;
	// 分组文字区背景资源文件
	private int titleBackground = R.drawable.friends_listview_title_item_color;
	// 分类条目背景资源文件
	private int itemBackground = R.drawable.classify_listview_item_bg;
	// 开始分组结束最近联系人
	private int beginIndex = 0;

	public ClassifyListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		zuijin = context.getString(R.string.zuijinglianxiren);
	}

	public ClassifyListAdapter(Context context, List<FriendsInfo> data) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		zuijin = context.getString(R.string.zuijinglianxiren);
		initData(data);
	}

	/**
	 * data must be non-null. Example: for rows [recent header, A, B, header "C", D] whose first
	 * nick equals zuijin, beginIndex becomes 3, the first later row with an empty atName. If no
	 * such row exists, or the list is empty, beginIndex keeps its earlier value.
	 */
	public void initData(List<FriendsInfo> data) {
		items = data;
		final int count = data.size();
		if (count > 0) {
			// 设置最近联系人分类结束下标
			FriendsInfo friendsInfo = data.get(0);
			String compare = friendsInfo.getNick();
			if (compare.equals(zuijin)) {
				for (int i = 1; i < count; i++) {
					FriendsInfo info = data.get(i);
					String atName = info.getAtName();
					if (TextUtils.isEmpty(atName)) {
						beginIndex = i;
						break;
					}
				}
			} else {
				beginIndex = 0;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * For a FriendsInfoPacker the overridden getAtName joins the members' atNames with commas, so
	 * that joined string decides whether the row is a header.
	 */
	private boolean isTitle(int position) {
		String nick = items.get(position).getAtName();
		if (TextUtils.isEmpty(nick)) {
			return true;
		}
		return false;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Returning false makes the list view consult isEnabled per position, which is how header rows
	 * become unclickable.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isTitle(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean isTitle = isTitle(position);
		FriendsInfo info = items.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(itemResource, null);
			viewHolder.ll = convertView.findViewById(R.id.friends_list_item_ll);
			viewHolder.friendName = (TextView) convertView
					.findViewById(itemNameId);
			viewHolder.friendRemark = (TextView) convertView
					.findViewById(itemRemarkId);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 清除兼容问题 setCompoundDrawables
		viewHolder.friendName.setCompoundDrawables(null, null, null, null);
		viewHolder.friendName.setText(info.getNick());
		// 如果集合为1，不显示标识
		if (info instanceof FriendsInfoPacker) {
			FriendsInfoPacker packer = ((FriendsInfoPacker) info);
			// 获取包裹集合
			List<FriendsInfo> list = packer.getFriendsInfo();
			// Only packs of two or more friends get the people icon, sized by Tools.ui.fitPixels;
			// setCompoundDrawables draws nothing unless the bounds are set first.
			if (list.size() > 1) {
				Drawable drawable = new BitmapDrawable(BitmapFactory
						.decodeResource(context.getResources(),
								R.drawable.people));
				int w = Tools.ui.fitPixels(context, 34, 640);
				int h = Tools.ui.fitPixels(context, 26, 640);
				drawable.setBounds(0, 0, w, h);
				viewHolder.friendName.setCompoundDrawables(drawable, null,
						null, null);
			}
		}
		String beizhu = null;
		if (info instanceof FriendsInfoPacker) {
			FriendsInfoPacker packer = ((FriendsInfoPacker) info);
			beizhu = packer.getBeizhuName();
		}
		// Plain FriendsInfo rows leave beizhu null, so their remark view is always hidden; only
		// packed rows with a non-empty remark show it.
		boolean flag = TextUtils.isEmpty(beizhu);
		// 设置文字区
		if (isTitle) {
			viewHolder.ll.setBackgroundResource(titleBackground);
		} else {
			viewHolder.ll.setBackgroundResource(itemBackground);
		}
		if (flag) {
			viewHolder.friendRemark.setVisibility(View.GONE);
		} else {
			viewHolder.friendRemark.setText(beizhu);
			viewHolder.friendRemark.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	// 获取首字母
	public String getLetter(int position) {
		// Positions before beginIndex belong to the recent-contacts group and return zuijin; from
		// beginIndex on, the row's own firstChar is returned.
		if (position < beginIndex) {
			return zuijin;
		} else {
			FriendsInfo info = items.get(position);
			return info.getFirstChar();
		}
	}

	class ViewHolder {
		TextView friendName;
		TextView friendRemark;
		View ll;
	}

}
