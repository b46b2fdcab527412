/*
 * Supplies a gallery-style list with one item per Emotions entry, each showing an icon and a name.
 * getView inflates a row or reuses a recycled one, caching its two child views in a ViewHolder
 * kept as the view's tag. readBmp then loads the icon: paths under snsversion/emotions/ are
 * decoded from the app's assets, and any other non-empty path gets the bundled other_emo drawable.
 */
package com.lorsatec.textgram.emotion;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsatec.textgram.R;

import java.io.InputStream;
import java.util.List;

public class BottomEmotionGalleryAdapter extends BaseAdapter{
	Context mContext;
	List<Emotions> emotions;
	AssetManager am;
	LayoutInflater inflater;
	public BottomEmotionGalleryAdapter(Context con , List<Emotions> emos){
		mContext = con;
		emotions = emos;
		am = mContext.getResources().getAssets();
		inflater = LayoutInflater.from(mContext);
	}
	@Override
	public int getCount() {
		return emotions.size();
	}

	@Override
	public Object getItem(int position) {
		return emotions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay the same only while the list order does not
		// change.
		return position;
	}
	
	/**
	 * Decodes on every call with no cache, so each getView re-reads the asset. A null or empty
	 * path yields null, and a failed asset open or decode is printed and also leaves null.
	 */
	private final Bitmap readBmp(String path){
		Bitmap bmp = null;

		if(!TextUtils.isEmpty(path)){
			if(path.contains("snsversion/emotions/")){
				try {
					InputStream is = am.open(path);
					bmp = BitmapFactory.decodeStream(is);
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				bmp = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.other_emo);
			}
			
		}
		return bmp;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Emotions emo = emotions.get(position);
		ViewHolder holder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.emotions_gallery_iteml, null);
			holder = new ViewHolder();
			holder.galleryImg = (ImageView)convertView.findViewById(R.id.gallery_img);
			holder.galleryTxt = (TextView)convertView.findViewById(R.id.gallery_txt);
			// Storing the holder as the tag lets recycled rows skip findViewById; the else branch
			// relies on every row inflated here carrying it.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.galleryImg.setImageBitmap(readBmp(emo.iconPath));
		holder.galleryTxt.setText(emo.name);
		return convertView;
	}

	class ViewHolder{
		public ImageView galleryImg;
		public TextView galleryTxt;
	}
}
