/*
 * Shows downloadable pendants as a grid of fixed-size cells and runs each pendant's download from
 * its row's button. Each cell is in one of three states: downloading with a progress bar, already
 * downloaded with a tips label, or not downloaded with a button. A press fetches the small icon
 * through the shared ImageCallback and saves it, then fetches and saves the big image, then
 * registers a copy of the pendant with PendantManager. Progress is kept per pendant id so a
 * rebound row shows a running download, and an id-to-button map lets download() start the same
 * path from outside.
 */
package com.lorsatec.textgram.prophouse;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.data.Lang;
import com.lorsatec.textgram.emotion.EPropSearch;
import com.lorsatec.textgram.http.HttpUtility2;
import com.lorsatec.textgram.pendant.beans.PendantInfo;
import com.lorsatec.textgram.pendant.beans.PendantManager;
import com.wcw.imgcache.ICallback;
import com.wcw.imgcache.ImageCallback;
import com.wcw.utlis.Tools;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PendantItemAdapter extends BaseAdapter {
	private List<PendantInfo> pendants;
	private LayoutInflater inflater;
	OnIcClicked oClicked;
	Context context;
	private float padding;
	/**
	 * Pendant id to the latest download progress. An entry exists only from the big image's first
	 * progress update until that image finishes, and getView reads it to choose the loading state.
	 */
	ConcurrentHashMap<Integer, LoadingData> mLoadingPendant = new ConcurrentHashMap<Integer, PendantItemAdapter.LoadingData>();
	static final String PENDANT_DIRECTORY = Environment
			.getExternalStorageDirectory() + File.separator + "digufunny"
			+ File.separator;
	Resources resources;
	PendantManager pendantManager;
	/**
	 * Cleared in the constructor when the "downloadtips" preference holds the string "true".
	 */
	boolean bNeedTips = true;
	boolean bTipsShow = false;
	/**
	 * Pendant id to the download button of the row now showing that pendant. getView keeps at most
	 * one id per button, and download() looks buttons up here.
	 */
	private Map<Integer, Button> map = new HashMap<Integer, Button>();
	private ImageCallback mImageResizer;
	private boolean busy = false;

	public PendantItemAdapter(Context context, List<PendantInfo> pendants,
			ImageCallback icb) {
		this.mImageResizer = icb;
		resources = context.getResources();
		this.pendants = pendants;
		inflater = LayoutInflater.from(context);
		pendantManager = PendantManager.getInstance(context);
		this.context = context;
		SharedPreferences s = context.getSharedPreferences("digufunny",
				Context.MODE_PRIVATE);
		if (s.getString("downloadtips", "").equals("true")) {
			bNeedTips = false;
		}
		compute();
	}

	public void setOnicClicked(OnIcClicked oClicked) {
		this.oClicked = oClicked;
	}

	public List<PendantInfo> getpendants() {
		return pendants;
	}

	private int width = 0;
	private int height = 0;

	/**
	 * Sizes cells for three columns with eight paddings of gutter in all. For a 720-pixel screen
	 * and 12-pixel padding, 720 - 96 = 624, so width is 208 and height is 312. It runs only from
	 * the constructor.
	 */
	private void compute() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		padding = context.getResources().getDimension(R.dimen.prop_item_padding);
		width = (int) ((screenWidth - padding * 8) / 3f);
		height = (int) ((screenWidth - padding * 8) / 2f);
	}

	public void addPendantInfos(List<PendantInfo> inofs) {
		pendants.addAll(inofs);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pendants.size();
	}

	@Override
	public Object getItem(int position) {
		return pendants.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Only new rows get their icon sized: two paddings narrower than the cell and as tall as
		// the cell is wide, e.g. 184 by 208 with the numbers above.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.prop_item, null);
			viewHolder = new ViewHolder();
			viewHolder.downloads = (TextView) convertView
					.findViewById(R.id.pendant_item_downloads);
			viewHolder.downbtn = (Button) convertView
					.findViewById(R.id.pendant_item_downbtn);
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.pendant_item_icon);
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.icon
					.getLayoutParams();
			layoutParams.width = (int) (width - 2 * padding);
			layoutParams.height = width;
			viewHolder.icon.setLayoutParams(layoutParams);
			viewHolder.progress = (ProgressBar) convertView
					.findViewById(R.id.pendant_item_progress);
			viewHolder.tips = (TextView) convertView
					.findViewById(R.id.pendant_item_down_tips);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The cell size is reapplied on every bind, and AbsListView params are created when the
		// view has none, since it was inflated without a parent.
		AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView
				.getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new AbsListView.LayoutParams(width, height);
		} else {
			layoutParams.height = height;
			layoutParams.width = width;
		}
		convertView.setLayoutParams(layoutParams);
		final PendantInfo info = pendants.get(position);
		final Integer key = info.id;
		final String iconUrl = info.smallUrl;
		final String bigUrl = info.bigUrl;
		viewHolder.downloads.setText(String.valueOf(info.downloadCount));
		// A running download takes precedence over the downloaded check, because the pendant is
		// added to PendantManager only after the big image is saved.
		if (mLoadingPendant.get(info.id) != null) {
			viewHolder.downbtn.setVisibility(View.GONE);
			viewHolder.tips.setVisibility(View.GONE);
			viewHolder.progress.setVisibility(View.VISIBLE);
			viewHolder.progress.setProgress(mLoadingPendant.get(info.id).progress);
		} else {
			if (pendantManager.isPendantDownloaded(info.id)) {
				viewHolder.downbtn.setVisibility(View.GONE);
				viewHolder.tips.setVisibility(View.VISIBLE);
				Tools.ui.fitViewByWidth(context, viewHolder.tips, 168, 50, 640);
				viewHolder.progress.setVisibility(View.GONE);
			} else {
				viewHolder.downbtn.setVisibility(View.VISIBLE);
				viewHolder.tips.setVisibility(View.GONE);
				viewHolder.progress.setVisibility(View.GONE);
			}
		}
		final int pos = position;
		mImageResizer.loadImage(iconUrl, viewHolder.icon, null);
		viewHolder.icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (oClicked != null) {
					oClicked.onIcClicked(v, pos);
				}
			}
		});
		// A recycled button may still be mapped to the id its row showed before. Removing that
		// entry first stops download() from clicking a row that now shows another pendant.
		map.values().remove(viewHolder.downbtn);
		map.put(key, viewHolder.downbtn);
		final ViewHolder holder = viewHolder;
		viewHolder.downbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Works on a clone, so the paths, source, time and language set below do not
				// change the list item shown in the grid.
				final PendantInfo pi = info.clone();
				holder.downbtn.setVisibility(View.GONE);
				holder.progress.setVisibility(View.VISIBLE);
				holder.progress.setProgress(0);
				// The icon is fetched again with no target view. Its bitmap is saved under a
				// random UUID file name before the big image is requested, and a failed save ends
				// the download with a toast.
				mImageResizer.loadImage(iconUrl, null, new ICallback() {

					@Override
					public void onProgressUpdate(Integer... values) {
					}

					@Override
					public void onPreExecute() {
					}

					@Override
					public void onPostExecute(Bitmap bm) {
						String smallPath = UUID.randomUUID().toString();
						pi.smallPath = smallPath;
						String spath = PendantManager.getIconPath(context,
								smallPath);
						if (PendantManager.save(bm, spath)) {
							// download big
							Map<String, String> params = new HashMap<String, String>();
							HttpUtility2.appendBasicParams(context, params);
							mImageResizer.loadImage(
									HttpUtility2.encodeUrl(bigUrl, params),
									null, new ICallback() {

										@Override
										public void onProgressUpdate(
												Integer... values) {
											// Each update stores a fresh LoadingData, so getView
											// can restore the bar if this row is rebound.
											// values[0] goes straight to the progress bar.
											LoadingData ld = new LoadingData();
											ld.id = key;
											ld.progress = values[0];
											mLoadingPendant.put(key, ld);
											holder.progress.setProgress(values[0]);
										}

										@Override
										public void onPreExecute() {
										}

										@Override
										public void onPostExecute(
												Bitmap bigBitmap) {
											// The loading entry is dropped before the save. If the
											// save fails, the next bind of this pendant shows its
											// download button again instead of a stuck progress
											// bar.
											mLoadingPendant.remove(key);
											String bigPath = UUID.randomUUID()
													.toString();
											pi.bigPath = bigPath;
											String path = PendantManager
													.getBigPath(context,
															bigPath);
											if (PendantManager.save(bigBitmap,
													path)) {
												// A non-zero source makes readers resolve smallPath
												// through getIconPath, as PendantManagerItemAdapter
												// does. The language comes from the spinner position
												// stored under "Fragment.currentLang", which
												// defaults to 0.
												pi.source = 1;
												pi.downloadTime = System
														.currentTimeMillis();
												SharedPreferences sharedPreferences = Config
														.getSharedPreferences(
																context,
																Config.basicConfig);
												int position = sharedPreferences
														.getInt("Fragment.currentLang",
																0);
												String code = Lang
														.getLangCodeBySpinnerPosition(
																context,
																position);
												pi.lang = String.valueOf(Lang
														.getCode(code));
												pendantManager.addPendant(pi);
												holder.progress
														.setVisibility(View.GONE);
												holder.tips.setVisibility(View.VISIBLE);
												Tools.ui.fitViewByWidth(
														context, holder.tips,
														168, 50, 640);
											} else if (context != null) {
												Toast.makeText(
														context,
														R.string.xiazaishibai,
														Toast.LENGTH_LONG)
														.show();
											}
											// Runs after both outcomes of the big image save,
											// handing the pendant copy to EPropSearch on its own
											// thread.
											new Thread(new Runnable() {

												@Override
												public void run() {
													EPropSearch.addSI(pi, context);
												}
											}).start();
										}

										@Override
										public void onCancelled() {
										}
									});
						} else if (context != null) {
							Toast.makeText(context, R.string.xiazaishibai,
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onCancelled() {
					}
				});
			}
		});
		return convertView;
	}

	/**
	 * Presses the row button bound to this pendant's id. If no bound row shows it, nothing
	 * happens.
	 */
	public void download(PendantInfo pi) {
		Button btn = map.get(pi.id);
		if (btn != null) {
			btn.performClick();
		}
	}

	static class ViewHolder {
		public TextView downloads;
		public Button downbtn;
		public ImageView icon;
		public TextView tips;
		public ProgressBar progress;

	}

	/**
	 * One progress snapshot stored in mLoadingPendant.
	 */
	class LoadingData {
		Integer id;
		int progress;
	}

	public interface OnIcClicked {
		public void onIcClicked(View v, int position);
	}
}
