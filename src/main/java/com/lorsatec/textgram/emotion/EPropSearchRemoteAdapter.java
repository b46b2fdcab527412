/*
 * Lists remote pendant search results, each row showing a thumbnail, a download count and a
 * download button. Clicking the button loads the small image and saves it under a random UUID
 * name, then loads the big image with basic request parameters appended while a progress bar shows
 * its progress. After the big image arrives, the button changes to "使用" and its click passes the
 * pendant to the hosting EPropActivity. If the big image saves, the pendant is stored through
 * PendantManager. addSI then runs on a background thread to add the pendant to the search index.
 * setLineHeight should be called before rows are drawn, since it sizes every thumbnail.
 */
package com.lorsatec.textgram.emotion;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.data.Lang;
import com.lorsatec.textgram.http.HttpUtility2;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.pendant.beans.PendantInfo;
import com.lorsatec.textgram.pendant.beans.PendantManager;
import com.lorsatec.textgram.view.XImageView;
import com.wcw.imgcache.ICallback;
import com.wcw.imgcache.ImageCallback;
import com.wcw.imgcache.ImageResizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class EPropSearchRemoteAdapter extends BaseAdapter{
	
	private Context mContext;
	private LayoutInflater inflater;
	private List<PendantInfo> infos;
	private ImageResizer imageLoader;
	private ImageCallback call;
	private PendantManager pendantManager;
	/**
	 * Width and height in pixels of each thumbnail; it stays 0 until setLineHeight is called.
	 */
	protected int lineHeight;

	public EPropSearchRemoteAdapter(Context context)
	{
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		imageLoader = Utils.getImageResizer(mContext);	
		call = new ImageCallback(mContext, imageLoader);
		pendantManager = PendantManager.getInstance(mContext);
		infos = new ArrayList<PendantInfo>();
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
		// Every row reports the same id.
		return 0;
	}
	
	/**
	 * The elements are copied into the adapter's own list, so later changes to paramList do not
	 * show until the next call. A null argument clears the list.
	 */
	public void refreshData(List paramList) {
		infos.clear();
		if (paramList != null) {
			infos.addAll(paramList);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so each row gets fresh
		// views and a fresh listener.
		View view = inflater.inflate(R.layout.search_remote_item, null);
		FrameLayout fl = (FrameLayout) view.findViewById(R.id.download_layout);
		XImageView propThumb = (XImageView)view.findViewById(R.id.cart_item_image);
		TextView donwloadCount = (TextView)view.findViewById(R.id.prop_count_download);
		final TextView donwloadBtn = (TextView)view.findViewById(R.id.prop_download_btn);
		ProgressBar donwloadProgress = (ProgressBar)view.findViewById(R.id.download_progress);
		
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(lineHeight, lineHeight);
		propThumb.setLayoutParams(imageParams);
		
		PendantInfo info = infos.get(position);
		propThumb.setUrl(info.smallUrl);
		propThumb.setTag(info);
		
		donwloadCount.setText(info.downloadCount + "下载");
		donwloadBtn.setOnClickListener(new DownloadBtnClickListener(fl, donwloadProgress, info));
		
		return view;
	}

	public void setLineHeight(int lineHeight) {
		this.lineHeight = lineHeight;
	}

	/**
	 * Acts only when the adapter's context is an EPropActivity; otherwise the click does nothing.
	 */
	class DownloadCompletedClickListener implements View.OnClickListener{
		
		private PendantInfo pendantInfo;

		public DownloadCompletedClickListener(PendantInfo tinfo)
		{
			this.pendantInfo = tinfo;
		}
		@Override
		public void onClick(View v) {
			if(mContext != null && mContext instanceof EPropActivity){
				((EPropActivity)mContext).response(pendantInfo);
			}
		}
	}

	/**
	 * Keeps the row's progress bar and pendant so the download callbacks can update that row.
	 */
	class DownloadBtnClickListener implements View.OnClickListener{

		private PendantInfo pendant;
		private ProgressBar progress;
		private FrameLayout f;

		public DownloadBtnClickListener(FrameLayout fl,
				ProgressBar progressObj, PendantInfo tinfo)
		{
			this.progress = progressObj;
			this.pendant = tinfo;			
			this.f = fl;
		}
		
		@Override
		public void onClick(final View v) {
			progress.setVisibility(View.VISIBLE);
			progress.setProgress(0);
				call.loadImage(pendant.smallUrl, new ICallback() {

					@Override
					public void onProgressUpdate(Integer... values) {
						
					}

					@Override
					public void onPreExecute() {
						
					}

					@Override
					public void onPostExecute(Bitmap bitmap) {
						// smallPath stores the generated name, not the full path; getIconPath
						// builds the path from it.
						String iconName = UUID.randomUUID().toString();
						pendant.smallPath = iconName;
						String iconPath = PendantManager.getIconPath(mContext, iconName);
						if(PendantManager.save(bitmap, iconPath)){
							Map<String,String> params = new HashMap<String, String>();
							HttpUtility2.appendBasicParams(mContext, params);
							call.loadImage(HttpUtility2.encodeUrl(pendant.bigUrl,params), null, new ICallback() {

								@Override
								public void onProgressUpdate(Integer... values) {
									// The first progress value goes straight to the bar, so it
									// must already be on the bar's scale.
									progress.setProgress(values[0]);
								}

								@Override
								public void onPreExecute() {
									
								}

								@Override
								public void onPostExecute(final Bitmap bitmap) {
									// The button switches to its "使用" state before the big image
									// is saved, whatever that save returns.
									progress.setVisibility(View.GONE);
									if(v instanceof TextView){
										((TextView)v).setText("使用");
										((TextView)v).setTextColor(mContext.getResources().getColor(android.R.color.white));
									}
									
									v.setOnClickListener(new DownloadCompletedClickListener(pendant));
	
									String bigName = UUID.randomUUID().toString();
									pendant.bigPath =bigName;
									String bigPath = PendantManager.getBigPath(mContext,bigName);
									if(PendantManager.save(bitmap, bigPath)){
										// Only after a successful save are source, downloadTime
										// and the language taken from the saved spinner position
										// set and the pendant stored.
										pendant.source = 1;
										pendant.downloadTime = System.currentTimeMillis();
										int langpos = Config.getSharedPreferences(mContext, Config.basicConfig).getInt("Fragment.currentLang", 0);
										String lang = Lang.getLangCodeBySpinnerPosition(mContext, langpos);
										pendant.lang = String.valueOf(Lang.getCode(lang));
										pendantManager.addPendant(pendant);
									}else{
										if(mContext != null){
											Toast.makeText(mContext, R.string.xiazaishibai, Toast.LENGTH_LONG).show();
										}
									}
									// addSI does database work, so it runs on a new thread. It
									// runs after either save branch.
									new Thread(new Runnable() {
										@Override
										public void run() {
											EPropSearch.addSI(pendant, mContext);
										}
									}).start();
								}

								@Override
								public void onCancelled() {
									
								}
							});
							
						}else{
							// When the small image fails to save, the big image is never requested
							// and the progress bar stays visible.
							if(mContext != null){
								Toast.makeText(mContext, R.string.xiazaishibai, Toast.LENGTH_LONG).show();
							}
						}
					}

					@Override
					public void onCancelled() {
						
					}
				});
		}
	}
	

}
