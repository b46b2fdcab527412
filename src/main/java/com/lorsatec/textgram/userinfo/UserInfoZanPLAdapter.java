/*
 * Adapter for the liked-picture wall. It turns each model into an item view holding a square image
 * with the picture's URL stored on it, and tapping the image opens the picture's detail screen.
 * The activity fills the adapter through refreshData and decides later when to load each bitmap.
 */
package com.lorsatec.textgram.userinfo;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.sns.NewYearPicdetail;
import com.lorsatec.textgram.view.XImageView;

import java.util.ArrayList;
import java.util.List;

public class UserInfoZanPLAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Side in pixels of each square image; it must be set before views are created, because only
	 * newly inflated views receive layout params.
	 */
	protected int lineHeight;
	private List<UserInfoZanPicInfoModel> infos;

	public void setLineHeight(int lineHeight) {
		this.lineHeight = lineHeight;
	}

	static class ViewHolder {
		XImageView cartItemImageView;
	}

	public UserInfoZanPLAdapter(Context context) {
		this(context, null);
	}

	/**
	 * A list passed in is used as is, not copied, so the clear in refreshData also empties the
	 * caller's list.
	 */
	public UserInfoZanPLAdapter(final Context context, final List<UserInfoZanPicInfoModel> list) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		if (list != null) {
			infos = list;
		} else {
			infos = new ArrayList<UserInfoZanPicInfoModel>();
		}
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0.
		return 0;
	}

	/**
	 * Replaces the items rather than appending them; passing null makes addAll throw a
	 * NullPointerException.
	 */
	public void refreshData(List list) {
		infos.clear();
		infos.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A view is reused only when its tag is a ViewHolder; otherwise a fresh item is inflated
		// with the same square layout params.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.user_info_zan_pic_item, null);
			viewHolder = new ViewHolder();
			viewHolder.cartItemImageView = (XImageView) convertView.findViewById(R.id.cart_item_image);
			android.widget.LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(lineHeight,
					lineHeight);
			viewHolder.cartItemImageView.setLayoutParams(imageParams);
			convertView.setTag(viewHolder);
		} else {
			Object tag = convertView.getTag();
			if (tag instanceof ViewHolder) {
				viewHolder = (ViewHolder) tag;
			} else {
				convertView = inflater.inflate(R.layout.user_info_zan_pic_item, null);
				viewHolder = new ViewHolder();
				viewHolder.cartItemImageView = (XImageView) convertView.findViewById(R.id.cart_item_image);
				android.widget.LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(lineHeight,
						lineHeight);
				viewHolder.cartItemImageView.setLayoutParams(imageParams);
				convertView.setTag(viewHolder);
			}
		}

		if (viewHolder != null) {
			UserInfoZanPicInfoModel model = infos.get(position);
			viewHolder.cartItemImageView.setUrl(model.getFunnyPicUrl());
			// The model is stored on the image view's tag, and the click handler reads it back
			// from there.
			viewHolder.cartItemImageView.setTag(model);
			viewHolder.cartItemImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserInfoZanPicInfoModel x = (UserInfoZanPicInfoModel) v.getTag();
					Intent intent = new Intent();
					// The detail screen receives "/" followed by the picture id; e.g. picId 42
					// gives "/42".
					intent.putExtra("url", "/" + x.getPicId());
					intent.setAction("com.lorsatec.txtgram.fromdetail");
					intent.setClass(mContext, NewYearPicdetail.class);
					mContext.startActivity(intent);
				}
			});
		}
		return convertView;
	}
}
