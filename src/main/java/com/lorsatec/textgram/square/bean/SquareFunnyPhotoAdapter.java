/*
 * Groups a flat list of photo models into rows of columnCount photos, so each list position stands
 * for one row rather than one photo. The constructor prepares an ImageFetcher that decodes at a
 * square size of half the screen width, backed by a cache obtained from the hosting activity.
 * refreshData and clean change the list in place and notify the list view. getView returns null
 * here, and SquareFunnyPhotoWithZanAdapter overrides it to build the rows, using the layout sizes
 * stored by the setters.
 */
package com.lorsatec.textgram.square.bean;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorsatec.textgram.oauth20.Utils;
import com.wcw.imgcache.ImageCache;
import com.wcw.imgcache.ImageFetcher;
import com.wcw.imgcache.ImageResizer;

import java.util.ArrayList;
import java.util.List;

public class SquareFunnyPhotoAdapter extends BaseAdapter {

	public SquareFunnyPhotoAdapter(Context context,
			int columnCount) {
		this(context, null, columnCount);
	}

	public SquareFunnyPhotoAdapter(Context context,
			List<PicDetailModel> infos, int columnCount) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.columnCount = columnCount;
		if (infos != null) {
			this.infos = infos;
		} else {
			this.infos = new ArrayList<PicDetailModel>();
		}
		// The context is cast to FragmentActivity, so passing any other Context throws
		// ClassCastException here.
		ImageCache mImageCach = Utils.getCache((FragmentActivity) context);
		// A 1080-pixel-wide screen gives a 540 by 540 decode target.
		int width = context.getResources().getDisplayMetrics().widthPixels / 2;
		int height = width;
		mImageWorker = new ImageFetcher(context, width, height);
		mImageWorker.setImageCache(mImageCach);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		// A position is a row: its item is the row's first photo.
		return infos == null ? null : infos.get(position * columnCount);
	}

	@Override
	public int getCount() {
		// Ceiling division: 5 photos in 2 columns gives (5 + 1) / 2 = 3 rows, the last row half
		// full.
		return infos != null ? (infos.size() + columnCount - 1) / columnCount
				: 0;
	}

	/**
	 * 由外界更新数据<br>
	 * 刷新数据并刷新页面
	 * 
	 * @param list
	 */
	public void refreshData(List<PicDetailModel> list) {
		// Contents are replaced in place, so infos stays the same list object; list must be
		// non-null for addAll.
		this.infos.clear();
		this.infos.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * 清空当前数据，重置页面
	 */
	public void clean() {
		if (this.infos != null) {
			this.infos.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	/**
	 * Used by the subclass as both width and height of every image, so it must be set before rows
	 * are built.
	 */
	public void setLineHeight(int lineHeight) {
		this.lineHeight = lineHeight;
	}

	public void setHorizontalSpacing(int horizontalSpacing) {
		this.horizontalSpacing = horizontalSpacing;
	}

	public void setLineSpacing(int lineSpacing) {
		this.lineSpacing = lineSpacing;
	}

	protected Context context;
	protected List<PicDetailModel> infos;
	protected LayoutInflater inflater;
	protected int lineHeight;
	protected int horizontalSpacing;
	protected int lineSpacing;
	protected int columnCount;
	protected ImageResizer mImageWorker;
	protected View.OnClickListener onImageClickListener;
	private static final int itemsOneRow = 2;


}
