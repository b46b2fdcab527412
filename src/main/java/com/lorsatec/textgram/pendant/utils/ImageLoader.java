/*
 * Loads a bitmap from a file path through BitmapUtlis, either returning it decoded as ARGB_8888 or
 * loading it straight into an ImageView as ARGB_4444, which uses half the memory per pixel.
 */
package com.lorsatec.textgram.pendant.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.wcw.utlis.BitmapUtlis;

/**
 * 图片加载
 */
public class ImageLoader{
	private Context context;
	
	public ImageLoader(Context context){
		this.context = context;
	}
	
	public Bitmap load(String strfilePath){
		BitmapFactory.Options mOptions = new BitmapFactory.Options();
		mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapUtlis.load(context, strfilePath, mOptions);
	}
	public void load(String strfilePath,ImageView v){
		BitmapFactory.Options mOptions = new BitmapFactory.Options();
		mOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
		BitmapUtlis.load(context, strfilePath, v,mOptions);
	}
}
