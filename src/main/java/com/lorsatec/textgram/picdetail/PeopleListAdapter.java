/*
 * Lists users as rows of avatar and nickname, backed by a list of UserInfoModel that refreshData
 * replaces and addData extends. Avatars load through an ImageFetcher tied to the activity's image
 * cache. A default header image shows while loading and whenever a user has no avatar URL. Each
 * row's clickable area carries its UserInfoModel as a tag, which the click listener reads.
 */
package com.lorsatec.textgram.picdetail;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.oauth20.Utils;
import com.wcw.imgcache.ImageCache;
import com.wcw.imgcache.ImageFetcher;
import com.wcw.imgcache.ImageResizer;
import com.wcw.utlis.Tools;

import java.util.ArrayList;
import java.util.List;

public class PeopleListAdapter extends BaseAdapter {

	protected View.OnClickListener onListViewClickListener;
	protected List<UserInfoModel> infos;
	protected Context context;
	private ImageResizer mImageWorker;

	protected LayoutInflater inflater;

	public PeopleListAdapter(Context context) {
		this(context, null);
	}

	/**
	 * The passed list is kept rather than copied, so refreshData and addData change it. The
	 * context must be a FragmentActivity because of the cast below.
	 */
	public PeopleListAdapter(Context context, List<UserInfoModel> infos) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		if (infos != null) {
			this.infos = infos;
		} else {
			this.infos = new ArrayList<UserInfoModel>();
		}
		
		ImageCache cache = Utils.getCache((FragmentActivity)context);
		mImageWorker = new ImageFetcher(context, 100, 100);
		mImageWorker.setImageCache(cache);
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int arg0) {
		return infos.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_people_has_zan, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.people_header_image);
			viewHolder.textView = (TextView) convertView
					.findViewById(R.id.people_header_nickName);
			viewHolder.item = convertView.findViewById(R.id.people_LL);
			// Set only when a row is inflated, so setOnListViewClickListener has to run before the
			// list first draws its rows.
			viewHolder.item.setOnClickListener(onListViewClickListener);
			
			Tools.ui.fitViewByWidth(context, viewHolder.imageView, 100.0, 100.0, 640.0);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (null != viewHolder) {

			UserInfoModel model = infos.get(position);
			mImageWorker.setLoadingImage(R.drawable.long_header);
			// The row click listener reads the user back from this tag.
			viewHolder.item.setTag(model);
			viewHolder.textView.setText(model.getNickName());
			String uri = model.getHeaderPicUrl();
			// A null or empty URL skips loading and shows the default header image.
			if (uri != null && !uri.equals("")) {
				mImageWorker.loadImage(uri,
						viewHolder.imageView);
			} else {
				viewHolder.imageView.setImageResource(R.drawable.long_header);
			}
		}
		return convertView;
	}

	public void refreshData(List list) {
		// Clears and refills the same list in place; the argument must not be null.
		infos.clear();
		infos.addAll(list);
		notifyDataSetChanged();
	}

	public void addData(List list) {
		infos.addAll(list);
		notifyDataSetChanged();
	}

	static class ViewHolder {
		ImageView imageView;
		TextView textView;
		View item;
	}

	public void setOnListViewClickListener(final View.OnClickListener listener) {
		this.onListViewClickListener = listener;
	}
}
