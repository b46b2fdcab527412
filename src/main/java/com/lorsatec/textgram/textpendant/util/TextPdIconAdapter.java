/*
 * Grid adapter for pendant icons. Position 0 is a fixed "no bubble" cell, followed by the pendants
 * from pendantList in reverse key-iteration order, then blank filler cells. getCount sizes the
 * grid and records the filler count in iNullGridCount. getView, getPendantByPosition and
 * checkPendantPostion map a position p in 1..size to key-set index size - p, while getItem maps p
 * to index size - p - 1. postionNoBubble is reset to 0 in every getCount call and marks the
 * no-bubble cell.
 */
package com.lorsatec.textgram.textpendant.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsatec.textgram.LorsatecApplication;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.pendant.beans.PendantInfo;
import com.lorsatec.textgram.pendant.beans.PendantManager;
import com.lorsatec.textgram.pendant.utils.IconAdapter;
import com.lorsatec.textgram.view.XImageView;

import java.util.LinkedHashMap;

/**
 * 用于显示不同气泡商品图片的适配器
 * 
 */
public class TextPdIconAdapter extends IconAdapter {

	private static final String LOG_TAG = "TextPdIconA dapter";

	private int postionNoBubble ;

	
	public TextPdIconAdapter(Context context, int resourceID,
			LinkedHashMap<Integer , PendantInfo> pendantList) {
		super(context, resourceID, pendantList);
	}

	@Override
	public int getCount() {
		
		postionNoBubble =0;
		int coutEach = 5;		// 按5个一组补齐空位
		int totalCount = 10;
		int size = pendantList.size();
		// Below ten items the grid stays at ten cells: 1 no-bubble cell, plus size items, plus 10
		// - size - 1 fillers; for example, size 4 gives 5 fillers.
		if (size < 10)
			iNullGridCount = 10 - size - 1;
		else {
			// Exactly ten items give 1 + 10 + 4 = 15 cells, three full rows of five.
			if( size == 10 ){
				iNullGridCount = 4;
				totalCount = 1+ size + iNullGridCount;
			}else{
				// Otherwise 1 + size is rounded up to a multiple of five. For size 13, (13+1)%5 =
				// 4, so there is 1 filler and 15 cells in total. For size 14 the remainder 0
				// becomes 5, so there are 0 fillers and again 15 cells.
				int moreNum  = (size+1)%coutEach==0 ? coutEach:(size+1)%coutEach;
				iNullGridCount = coutEach - moreNum;
				totalCount = 1+ size + iNullGridCount;
			}
		}

		return totalCount;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 每一个气泡的构造
		ViewHolder holder;
		if (convertView == null) {

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(resourceID, null);
			holder = new ViewHolder();
			holder.iconImgView = (XImageView) convertView
					.findViewById(R.id.decal_gridview_item_icon);
			holder.iconDes = (TextView) convertView
					.findViewById(R.id.decal_gridview_item_text);
			convertView.setTag(holder);

		} else {
			// 如果convertView不为空，则直接获取set的tag为ViewHolder；
			holder = (ViewHolder) convertView.getTag();
		}

		// The background alternates by position parity and is set on every call, so a recycled
		// view never keeps the wrong shade.
		if (position % 2 == 0) {
			convertView
					.setBackgroundResource(R.drawable.decal_gridview_item_bg_1);
		} else {
			convertView
					.setBackgroundResource(R.drawable.decal_gridview_item_bg_2);
		}
		int size = pendantList.size();
		if (position == 0) {
			// 第一个位置为“无气泡”
			holder.iconImgView.setImageResource(R.drawable.nobubble);
			holder.iconDes.setText(R.string.nobubble);
			holder.iconDes.setTextColor(context.getResources().getColor(R.color.dark));
		} else if (position <= size) {

			// 按倒序取商品
			int key =   Integer.parseInt(pendantList.keySet().toArray()[size - position ].toString());
			// Position 1 reads the last key in iteration order and position size reads the first;
			// for example, with 3 items position 1 reads index 2. The key is converted through
			// toString and parseInt before the lookup.
			PendantInfo pendant = pendantList.get(key);
			holder.iconDes.setText(pendant.name);
			
			String iconUrl = pendant.smallPath;
			// A non-zero source passes the small path through PendantManager.getIconPath before
			// loading; source 0 loads smallPath as it is.
			if(pendant.source!=0){
				iconUrl = PendantManager.getIconPath(LorsatecApplication.context, iconUrl);
			}
			imgLoader.load(iconUrl, holder.iconImgView);
			
		} else {
			
			// Filler cells are cleared explicitly because a recycled view may still show an
			// earlier pendant.
			holder.iconDes.setText("");
			holder.iconImgView.setImageDrawable(null);
		}

		return convertView;
	}

	// 点击事件返回的item
	@Override
	public Object getItem(int position) {
		int size = pendantList.size();
		Object answer = null;
		// Unlike getView, this maps position p to index size - p - 1, so position 0 returns the
		// pendant of the last key and positions from size upward return null.
		if(position < size ) {	
			int key =  Integer.parseInt(pendantList.keySet().toArray()[size - position -1].toString());
			answer = pendantList.get(key);
		}

		return answer;
	}

	/**
	 * 根据ListView的position返回Bubble
	 * 
	 * @param position
	 * @return
	 */
	@Override
	public PendantInfo getPendantByPosition(int position) {

		PendantInfo pendantInfo = null;

		int size = pendantList.size();
		// Position 0 (postionNoBubble after getCount) and filler positions past size give null;
		// other positions use the same size - position index as getView.
		if (position != postionNoBubble && position <= size) {
			int key =   Integer.parseInt(pendantList.keySet().toArray()[size - position ].toString());
			pendantInfo = pendantList.get(key);
		}

		return pendantInfo;
	}

	/**
	 * 根据ListView的position判断当前位置是否为“无气泡”
	 * 
	 * @param position
	 *            ListView上的position
	 * 
	 * @return 当前位置是否为“无气泡”
	 */
	public boolean checkNoBubblePosition(int position) {

		return  position == postionNoBubble;
	}
	
	/**
	 * 根据ListView的position判断当前位置是否为“商品”
	 * 
	 * @param position
	 *            ListView上的position
	 * 
	 * @return 当前位置是否为“商品”
	 */
	@Override
	public boolean checkPendantPostion(int position) {

		// True only for 1..size, the range that getView fills from pendantList.
		return position != 0 && position<=pendantList.size();
	}
}
