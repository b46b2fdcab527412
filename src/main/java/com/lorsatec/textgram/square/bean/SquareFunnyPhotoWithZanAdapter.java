/*
 * Extends SquareFunnyPhotoAdapter by building each row as a CLinearLayout holding columnCount
 * CImageViews and keeping every built row in mItems, indexed by position. getView ignores
 * convertView and returns the cached row, asking it to set its images through an ImageCallback
 * wrapping the parent's fetcher. refreshData releases the cached rows before dropping them and
 * reloading data, while clean only drops them. Tapping an image opens NewYearPicdetail for a
 * result, passing the photo's id.
 */
package com.lorsatec.textgram.square.bean;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.draft.CImageView;
import com.lorsatec.textgram.draft.CLinearLayout;
import com.lorsatec.textgram.sns.NewYearPicdetail;
import com.wcw.imgcache.ImageCallback;

import java.util.ArrayList;
import java.util.List;

public class SquareFunnyPhotoWithZanAdapter extends
		SquareFunnyPhotoAdapter {

	public SquareFunnyPhotoWithZanAdapter(Context context, int
			columnCount) {
		super(context, columnCount);
		// Created after the super constructor so mImageWorker already exists.
		mCallBack = new ImageCallback(context, mImageWorker);
	}

	/**
	 * 由外界更新数据
	 * 
	 * @param list
	 */
	public void refreshData(List<PicDetailModel> list) {
		// Rows must be released before mItems is cleared, or the references needed to release them
		// are lost.
		recycle();
		mItems.clear();
		super.refreshData(list);
	}

	/**
	 * 清空当前数据，重置页面
	 */
	public void clean() {
		mItems.clear();
		super.clean();
	}
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows live in mItems rather than being recycled by the list, so a position always gets
		// back the same view.
		CLinearLayout item = (CLinearLayout) getItemView(position);
		check(item);

		return item;

	}

	public final void recycle() {
		int count = mItems.size();
		for (int i = 0; i < count; i++) {
			mItems.get(i).release(true);
		}
	}

	/**
	 * 按需为该行设置图片
	 * 
	 * @param containerView
	 */
	private void check(CLinearLayout containerView) {
		containerView.ifNeedSetImage(mCallBack);

	}

	private View getItemView(int position) {
		int lineCount = mItems.size();
		// A new row is appended to mItems, so any skipped rows are built first to keep cached
		// indices matching positions.
		if (lineCount - 1 < position) {
			// With 2 cached rows and position 4 requested, rows 2 and 3 are built first, then row
			// 4.
			for (int i = lineCount; i < position; i++) {
				getNewItem(i);
			}
			return getNewItem(position);
		} else {
			return mItems.get(position);
		}
	}
	
	View.OnClickListener onImageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view instanceof CImageView) {
				CImageView v = (CImageView) view;
					// The "url" extra is "/" followed by the photo id stored on the tapped view.
					Intent i = new Intent();
					StringBuffer sb = new StringBuffer();
					sb.append("/" + v.getPicId());
					i.putExtra("url", sb.toString());
					i.putExtra("fromPage", 1);
					i.setClass(context, NewYearPicdetail.class);
					((FragmentActivity) context).startActivityForResult(i,
							FINISH_NEWYEAR_DETAIL);
				

			}
		}

	};

	public View getNewItem(int position) {
		CLinearLayout mContainerView = createNewLine();
		try {
			// First photo index for this row: with 2 columns, row 3 shows photos 6 and 7.
			int start = columnCount * position;

			List<CImageView> pictureList = mContainerView
					.getCImageViewList();
			int size = infos.size();
			for (int i = 0; i < columnCount; i++) {

				CImageView img = pictureList.get(i);
				img.setGotoDetail(true);
				img.setBackgroundResource(R.drawable.image_loading);
				// Slots past the end of the data are made INVISIBLE, not GONE, so they still take
				// space and the last row's images stay aligned with the rows above.
				if (start < size) {
					PicDetailModel entity = infos.get(start);
					String imageUrl = entity.getFunnyPicUrl();
					img.setPicId(String.valueOf(entity.getSrcPicId()));
					img.setUri(imageUrl);
					img.setBitmapSettingState(true);
					// A null or empty URL leaves the loading background in place.
					if (imageUrl != null && !imageUrl.equals("")) {
						mCallBack.loadImage(imageUrl, img, null);
					}

					start++;
				} else {
					img.setVisibility(View.INVISIBLE);
				}
			}
			mItems.add(mContainerView);
		} catch (Exception e) {
			System.out.println("getNewItem crash....");
		}
		return mContainerView;
	}

	private CLinearLayout createNewLine() {
		CImageView[] mImageViews = new CImageView[columnCount];
		CLinearLayout ll = new CLinearLayout(context);
		android.widget.AbsListView.LayoutParams params = new android.widget.AbsListView.LayoutParams(
				android.widget.AbsListView.LayoutParams.MATCH_PARENT,
				android.widget.AbsListView.LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(params);
		ll.setBackgroundColor(Color.TRANSPARENT);
		// Bottom padding of lineSpacing provides the gap between rows.
		ll.setPadding(0, 0, 0, lineSpacing);
		for (int j = 0; j < columnCount; j++) {
			mImageViews[j] = new CImageView(context);
			mImageViews[j].setPadding(2, 2, 2, 2);

			mImageViews[j].setScaleType(ImageView.ScaleType.FIT_XY);

			// Each image is a lineHeight square, offset left and top by horizontalSpacing.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					lineHeight, lineHeight);
			lp.setMargins(horizontalSpacing, horizontalSpacing, 0, 0);

			mImageViews[j].setLayoutParams(lp);

			ll.addView(mImageViews[j]);

		}
		return ll;
	}

	
	private ImageCallback mCallBack;
	// 提供视图复用的线性布局列表
	private List<CLinearLayout> mItems = new ArrayList<CLinearLayout>();
	/**
	 * Request code passed to startActivityForResult when opening the detail page.
	 */
	private static final int FINISH_NEWYEAR_DETAIL = 3;

}
