/*
 * Frees the bitmap memory behind ImageViews. One overload handles a single view. The other walks a
 * view tree and handles each ImageView whose tag's string form equals the given tag. Each view's
 * drawable is flattened into its BitmapDrawables, descending through TransitionDrawable layers,
 * and every non-null bitmap is recycled. Recycled bitmaps cannot be drawn again, so a view must
 * stop showing one before it is drawn.
 */
package com.lorsatec.textgram.data;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * bitmap释放的问题,主要防止OOM的问题
 * @ClassName: BitmapRecycle
 */

public class BitmapRecycle {
	
	/**
	 * 释放ImageView中显示的图片
	 * @Param: @param img
	 * @return 返回类型 void
	 */
	public static void release(ImageView img)
	{
		if(img != null)
		{
			Drawable drawable = img.getDrawable();
			if(drawable != null)
			{
				List<BitmapDrawable> bitmapList = new ArrayList<BitmapDrawable>();
				//获取所有需要 释放bitmap的资源的对象BitmapDrawable
				get(bitmapList, drawable);
				int len = bitmapList.size();
				for (int j = 0; j < len; j++) {
					BitmapDrawable bitmapDrawable = bitmapList.get(j);
					Bitmap bitmap = bitmapDrawable.getBitmap();
					if(bitmap != null)
						bitmap.recycle();
				}
				bitmapList.clear();
			}
			// Clearing the image after recycling keeps the view from drawing a recycled bitmap.
			img.setImageBitmap(null);
		}
	}
	
	/**
	 * Unlike the single-view overload, the matched views keep their drawables here, and a garbage
	 * collection is requested at the end.
	 */
	public static void release(View view ,String tag)
	{
		List<ImageView> list = new ArrayList<ImageView>();
		get(list, view,tag);
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				ImageView img = list.get(i);
				if (img != null) {

					Drawable drawable = img.getDrawable();
					if (drawable != null) {
						List<BitmapDrawable> bitmapList = new ArrayList<BitmapDrawable>();
						// 获取所有需要 释放bitmap的资源的对象BitmapDrawable
						get(bitmapList, drawable);
						int len = bitmapList.size();
						for (int j = 0; j < len; j++) {
							BitmapDrawable bitmapDrawable = bitmapList.get(j);
							Bitmap bitmap = bitmapDrawable.getBitmap();
							if (bitmap != null)
								bitmap.recycle();
						}
						bitmapList.clear();
					}
				}
			}
		}

		list.clear();
		System.gc();
	}
	
	/**
	 * 获取所有存在的BitmapDrawable
	 * @Param: @param list
	 * @Param: @param drawable
	 * @return 返回类型 void
	 */
	private static void get(List<BitmapDrawable> list,Drawable drawable)
	{
		//是否为过渡drawable
		if(drawable instanceof TransitionDrawable)
		{
			// Layers are searched recursively, so nested transitions are flattened too. Drawables
			// of any other type are ignored.
			TransitionDrawable transitionDrawable = (TransitionDrawable) drawable;
			int num = transitionDrawable.getNumberOfLayers();
			for (int j = 0; j < num; j++) {
				Drawable d = transitionDrawable.getDrawable(j);
				get(list, d);
			}
		}else if (drawable instanceof BitmapDrawable)
		{
			list.add((BitmapDrawable) drawable);
		}
	}
	
	private static void get(List<ImageView> list, View view,String tag)
	{
		// ViewGroups are searched depth-first. An ImageView matches only if its tag is non-null
		// and its toString equals tag, so a null tag argument matches nothing.
		if(view instanceof ViewGroup)
		{
			ViewGroup vgGroup = (ViewGroup) view;
			int len = vgGroup.getChildCount();
			for (int i = 0; i < len; i++) {
				View childView = vgGroup.getChildAt(i);
				get(list, childView, tag);
			}
		}else if (view instanceof ImageView) {
			Object t = view.getTag();
			if(t!= null && t.toString().equals(tag))
				list.add((ImageView) view);
		}
	}
}
