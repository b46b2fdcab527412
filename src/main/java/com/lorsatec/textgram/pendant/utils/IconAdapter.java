/*
 * Feeds a grid of pendant icons from a LinkedHashMap keyed by pendant id, showing the most
 * recently inserted entry first. getCount pads the grid with empty cells so that it fills at least
 * one page of ten and then whole rows of five. getView draws those extra positions as blank cells
 * with the same alternating background as real ones. add, del, remove and reload change the map
 * and call notifyDataSetChanged unless setNotifyOnChange(false) was called; notifyDataSetChanged
 * turns notification back on. Item clicks go to a listener set on each icon view, and that view
 * carries its PendantInfo as its tag.
 */
package com.lorsatec.textgram.pendant.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsatec.textgram.LorsatecApplication;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.pendant.beans.PendantInfo;
import com.lorsatec.textgram.pendant.beans.PendantManager;
import com.lorsatec.textgram.view.XImageView;

import java.util.LinkedHashMap;
import java.util.Vector;

public class IconAdapter extends BaseAdapter
{
	private final static String LOG_TAG = "IconAdapter";
	
	protected int iNullGridCount = 0;				// 空的gridview 数量
	protected static final int iOnePageCount = 10;
	private View.OnClickListener mItemOnClickListener;
	private boolean mNotifyOnChange = true;
	
	/**
	 * The constructor keeps the caller's map itself rather than a copy, so reload, add, del and
	 * remove change the caller's map too.
	 */
	protected LinkedHashMap<Integer, PendantInfo>	pendantList;
	protected LayoutInflater inflater;
	protected Context		context;
	protected int			resourceID;
	protected ImageLoader	imgLoader;
	
	private int width; 
	private int height;
	private android.widget.LinearLayout.LayoutParams params;
	
	public static class ViewHolder {
		public XImageView	iconImgView;	 // 图标的图像
		public TextView	iconDes;		 // 文字描述
	}
	
	public IconAdapter(Context ctx, int ResourceID, LinkedHashMap<Integer, PendantInfo> pList) {
		context = ctx;
		resourceID = ResourceID;
		pendantList = pList;
		
		imgLoader = new ImageLoader(ctx);
		
		// Each cell is a fifth of the screen width and 1.2 times as tall; on a 1080-pixel-wide
		// screen that is 216 by 259.
		width = ctx.getResources().getDisplayMetrics().widthPixels / 5;
		height = (int) (width * 1.2);
		
		params = new LinearLayout.LayoutParams(width, height);
	}
	
	/**
	 * Must be set before the grid creates its cells, because getView attaches it only when it
	 * inflates a new cell; cells built earlier keep the old listener.
	 */
	public void setItemOnClickListener(View.OnClickListener l) {
		mItemOnClickListener = l;
	}
	
	/**
	 * 重选从中加载数据
	 */
	public boolean reload(LinkedHashMap<Integer, PendantInfo> temp) {
		if (pendantList != null) {
			pendantList.clear();
		}
		
		pendantList.putAll(temp);
		
		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
		
		return true;
	}
	
	/**
	 * 往适配器中添加数据
	 */
	public boolean add(LinkedHashMap<Integer, PendantInfo> temp) {
		boolean bRet = false;
		if (pendantList != null) {
			pendantList.putAll(temp);
			if (mNotifyOnChange) {
				notifyDataSetChanged();
			}
			bRet = true;
		}
		
		return bRet;
	}
	
	/**
	 * 往适配器中添加单个挂件数据
	 */
	public boolean add(PendantInfo pendant) {
		boolean bRet = false;
		if (pendantList != null) {
			// A pendant whose id is already present replaces the old entry, and a LinkedHashMap
			// keeps the original insertion position, so its place in the grid does not move.
			pendantList.put(pendant.id, pendant);
			if (mNotifyOnChange) {
				notifyDataSetChanged();
			}
			bRet = true;
		}
		
		return bRet;
	}
	
	/**
	 * 检查该位置 是否有数据
	 * 
	 * @param position
	 * @return true:有数据  false:没数据
	 * 
	 */
	public boolean checkPendantPostion(int position) {
		boolean bRet = true;
		// Positions at or past the map size are the padding cells added by getCount.
		if (position >= pendantList.size()) {
			bRet = false;
		}
		return bRet;
	}
	
	/**
	 * 删除部分从中的数据 
	 * 
	 * @param ids
	 * @return true:至少删除了一条
	 */
	public boolean del(Vector<Integer> ids) {
		boolean returnbool = false;
		
		// Ids not in the map are ignored, and the adapter notifies once per id actually removed,
		// so three removals trigger up to three refreshes.
		for (Integer id : ids) {
			if ((pendantList != null) && (pendantList.remove(id) != null)) {
				returnbool = true;
				if (mNotifyOnChange) {
					notifyDataSetChanged();
				}
			}
		}
		return returnbool;
	}
	
	@Override
	public int getCount()
	{
		int iCountSize = pendantList.size();
		
		// Fewer than one page is padded up to ten: 3 pendants give 7 padding cells and a count of
		// 10.
		if (iCountSize < iOnePageCount) {
			iNullGridCount = iOnePageCount - iCountSize;
			iCountSize = iOnePageCount;
		}
		else if (iCountSize == iOnePageCount) {
			//iOnePageCount 整数倍进行添加
		}
		else {
			// More than one page is padded to the next multiple of five. For 12 pendants, 12 % 5 =
			// 2, giving 3 padding cells and a count of 15. For 15 pendants the remainder 0 maps to
			// 5, giving no padding. Exactly ten pendants take neither branch, return 10 and leave
			// iNullGridCount as the previous call set it.
			iNullGridCount = 5 - (iCountSize % 5 == 0 ? 5 : iCountSize % 5);
			iCountSize = iCountSize + iNullGridCount;
		}

		return iCountSize;
	}

	@Override
	public Object getItem(int position)
	{
		PendantInfo info = null;
		int size = pendantList.size();
		if (position < size) {
			// Positions run in reverse insertion order. With keys inserted as 4, 7, 9, position 0
			// reads index 3 - 0 - 1 = 2, which is key 9. Padding positions return null.
			int key = Integer.parseInt(pendantList.keySet().toArray()[size - position - 1].toString());
			info = pendantList.get(key);
		}
		return info;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	
	/**
	 * Same reverse-order lookup as getItem, but typed as PendantInfo.
	 */
	public PendantInfo getPendantByPosition(int position) {
		PendantInfo info = null;
		int size = pendantList.size();
		if (position < size) {
			int key = Integer.parseInt(pendantList.keySet().toArray()[size - position - 1].toString());
			info = pendantList.get(key);
		}
		return info;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder		holder = null; 
		
		if (convertView == null)  {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(resourceID, null);
			
			holder = new ViewHolder();
			
			holder.iconImgView	= (XImageView)convertView.findViewById(R.id.decal_gridview_item_icon);
			holder.iconDes		= (TextView)convertView.findViewById(R.id.decal_gridview_item_text);
			
			// The listener is attached only here, on a newly inflated cell; recycled cells keep
			// the listener they were built with.
			holder.iconImgView.setOnClickListener(mItemOnClickListener);
			
			convertView.setTag(holder);
		} 
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		//修复图片变形
		convertView.setLayoutParams(params);
		
		// Backgrounds alternate by even and odd position, padding cells included.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.decal_gridview_item_bg_1);
		}
		else {
			convertView.setBackgroundResource(R.drawable.decal_gridview_item_bg_2);
		}
		
		if (position < pendantList.size()) {

			// Same reverse-order lookup as getItem, so the cell and getItem agree on which pendant
			// sits at each position.
			int key = ((Integer)pendantList.keySet().toArray()[pendantList.size()-position-1]).intValue(); 
			PendantInfo pendantInfo = pendantList.get(key);
			
			holder.iconDes.setText(pendantInfo.name);
			
			String strPath = pendantInfo.smallPath;
			// A non-zero source means smallPath is resolved through PendantManager.getIconPath;
			// source 0 uses smallPath as the image location directly.
			if (pendantInfo.source != 0) {
				strPath = PendantManager.getIconPath(LorsatecApplication.context, strPath);
			}
			holder.iconImgView.setUrl(strPath);
			// The item click listener reads the pendant back from this tag.
			holder.iconImgView.setTag(pendantInfo);
		}
		else {
			// A padding cell clears its text and image so that a recycled view does not keep
			// showing an earlier pendant.
			holder.iconDes.setText("");
			holder.iconImgView.setImageDrawable(null);
		}
		
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		mNotifyOnChange = true;
	}
	
	public void remove(PendantInfo object) {
		// Removal goes by id, so any PendantInfo with the same id removes the stored entry.
		if ((pendantList != null) && (pendantList.remove(Integer.valueOf(object.id))!= null)) {
			if (mNotifyOnChange){
				notifyDataSetChanged();
			}
		}
	}
	
    /**
     * Control whether add, remove, reload and del automatically call
     * {@link #notifyDataSetChanged()}. Calling {@link #notifyDataSetChanged()}
     * sets it back to true.
     *
     * @param notifyOnChange set to <code>true</code> to enable
     * {@link #notifyDataSetChanged()} notifications.
     */
    public void setNotifyOnChange(boolean notifyOnChange) 
    {
    	mNotifyOnChange = notifyOnChange;
    }
       
}
