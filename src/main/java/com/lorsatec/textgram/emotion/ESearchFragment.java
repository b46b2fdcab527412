/*
 * Shows a keyword search over local pendants as a scrolling list and highlights every match of the
 * keyword in each row's text. A caller calls progress() to show the spinner, then update() with
 * the results and keyword; update() rebuilds the rows through SearchAdapter and hides the spinner.
 * The static keyword and emotion list are shared with the static adapter, so update() must set the
 * keyword before rows are built. Bitmap memory is limited by loading images only for rows near the
 * visible area, both after update() and each time scrolling stops.
 */
package com.lorsatec.textgram.emotion;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.BitmapRecycle;
import com.lorsatec.textgram.pendant.beans.PendantInfo;
import com.lorsatec.textgram.pendant.beans.PendantManager;
import com.lorsatec.textgram.pendant.utils.ImageLoader;
import com.lorsatec.textgram.view.XImageView;
import com.lorsatec.textgram.view.XScrollView;
import com.lorsatec.textgram.view.XScrollView.IXScrollViewListener;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 本地搜索界面
 */
public class ESearchFragment extends Fragment implements
		IXScrollViewListener {
	/**
	 * Filled in onCreate and reloaded by getChangjing when null or empty, so the static adapter
	 * can read it without a fragment instance.
	 */
	private static List<Emotions> mChangjing;
	private LinearLayout newsListLayout;
	public XScrollView scrollView;

	public SearchAdapter listAdapter;

	/**
	 * Read by SearchAdapter.parse when rows are built, so update() must assign it first.
	 */
	private static String mKeyword;
	private TextView pendantTextView;
	private ProgressBar mProgressBar;
	private View searchMore;
	protected ImageLoader imgLoader;

	public ESearchFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mChangjing = EPropSearch.getEmotions(getActivity());

		imgLoader = new ImageLoader(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_esearch_local, container,
				false);

		mProgressBar = (ProgressBar) view.findViewById(R.id.comment_load);

		newsListLayout = (LinearLayout) view.findViewById(R.id.newsLeftLayout);

		scrollView = (XScrollView) view.findViewById(R.id.newsScrollview);
		pendantTextView = (TextView)view.findViewById(R.id.pendant_count_tv);
		// Pull-to-refresh is turned off, and registering the listener lets onScrollStop drive
		// image loading.
		scrollView.setEnablePullRefresh(false);
		scrollView.setIXScrollViewListener(this);
		searchMore = view.findViewById(R.id.local_search_more);
		// Switches the host to its third tab and clicks its search control; this only happens when
		// the host is an EPropActivity.
		searchMore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 FragmentActivity activity = getActivity();
				if (activity instanceof EPropActivity) {
					((EPropActivity) activity).changeTab(EPropActivity.tag3);
					((EPropActivity) activity).mSearchProp.performClick();
				}
			}
		});

		return view;
	}

	/**
	 * Replaces every row with one per result and labels the count, for example 3 results give "3"
	 * followed by the unit string.
	 */
	public void update(List<PendantInfo> mList, String newKeyword) {
		mKeyword = newKeyword;
		// Bitmaps are released while the old rows still exist, because once they are removed they
		// can no longer be found.
		if (newsListLayout.getChildCount() > 0) {
			freeAllBitmap();
			newsListLayout.removeAllViews();
		}
		if(mList!=null && mList.size()>0){
			pendantTextView.setText(String.valueOf(mList.size())+ getActivity().getResources().getText(R.string.local_search_pendant_ge));
			listAdapter = new SearchAdapter(getActivity(), mList);
			// Every row is inflated at once into a plain LinearLayout, so no rows are recycled and
			// memory is held down only through their bitmaps.
			for (int i = 0; i < listAdapter.getCount(); i++) {
				newsListLayout.addView(listAdapter.getView(i, null, null));
			}
			showAndFreeBitmap();
		}else{
			pendantTextView.setText("0"+ getActivity().getResources().getText(R.string.local_search_pendant_ge));

		}
		// Runs on both branches, so the spinner shown by progress() is hidden even when there are
		// no results.
		mProgressBar.setVisibility(View.GONE);
	}

	/**
	 * Builds a space-separated list of the names of emotions whose id appears as text inside the
	 * pendant's emotion_id.
	 */
	public static String  getChangjing(PendantInfo i,Context mContext) {
		StringBuilder sb = new StringBuilder();
		if(mChangjing==null||mChangjing.size()==0)
			mChangjing = EPropSearch.getEmotions(mContext);
		
		for (Emotions e : mChangjing) {
			if (i.emotion_id.contains(String.valueOf(e.id)))
				sb.append(e.name + " ");
		}
		// When no emotion matches, the fixed fallback label is returned in place of an empty
		// string.
		if(sb.length()==0)
			sb.append("所有场景");
		return sb.toString();
	}

	public void progress() {
		mProgressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * 列表的ViewAdapter
	 * 
	 */
	public static class SearchAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<PendantInfo> mList;

		private Context mContext;

		/**
		 * Keeps the context so row clicks can reach the hosting activity.
		 */
		public SearchAdapter(Context mContext, List<PendantInfo> mList) {
			this.mContext = mContext;
			this.mList = mList;
			mInflater = LayoutInflater.from(mContext);

		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}    
        	
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored; update() passes
			// null anyway.
			View view = mInflater.inflate(R.layout.search_item, null);

			XImageView xImageView = (XImageView) view
					.findViewById(R.id.cart_item_image);
			TextView tv = (TextView) view.findViewById(R.id.name);
			TextView tv1 = (TextView) view.findViewById(R.id.info);
			TextView tv2 = (TextView) view.findViewById(R.id.needintegral);
			 // 立即使用
			TextView use_imme = (TextView)view.findViewById(R.id.local_search_use_imme);
			TextView other_usage = (TextView)view.findViewById(R.id.local_search_other_usage);
			
			String search_tag = mContext.getResources().getString(R.string.local_search_tag);
			String search_reco = mContext.getResources().getString(R.string.local_search_reco_emotion);
			// Final so the click listeners below can capture this pendant.
			final PendantInfo i = mList.get(position);
			//设置高亮
			parse(tv, i.name);
			parse(tv1, search_tag+ " " + i.memo+" "+ i.className);
			parse(tv2, search_reco+" " + getChangjing(i,mContext));
			String bigPath = i.bigPath;

			// When source is nonzero, the icon path is resolved through PendantManager; when it is
			// 0, bigPath is used as it is.
			if(i.source!=0)
			bigPath = PendantManager.getIconPath(mContext, bigPath);
			xImageView.setUrl(bigPath);
			xImageView.setTag(i);
			xImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (mContext instanceof EPropActivity) {
						((EPropActivity) mContext).response(i);

					}
				}
			});
			// Applies the pendant and also records history, while tapping the image only applies
			// it.
			use_imme.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					if (mContext instanceof EPropActivity) {
						((EPropActivity) mContext).response(i);
						((EPropActivity) mContext).addHistory(0);
					}
				}
			});
			other_usage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((EPropActivity) mContext).addHistory(0);
				}
			});
			return view;
		}
		 /**
		  * Draws matched text in the keyword colour with no underline; onClick does nothing, so
		  * the span only styles the text.
		  */
		 private class NoLineClickSpan extends ClickableSpan {
             public void updateDrawState(TextPaint ds) {
                     ds.setColor(mContext.getResources().getColor(R.color.local_search_keywork));
                     ds.setUnderlineText(false);
             }

             @Override
             public void onClick(View widget) {
             }
     }	
		
		
		/**
		 * Rebuilds the text as plain pieces with a styled span for each match. For example, with
		 * the keyword "rose" and the text "red rose", it appends "red ", then "rose" as a span,
		 * then the empty rest after index 8.
		 */
		public void parse(TextView textView,String string){
			
				textView.setText("");
				String keyword = mKeyword;
				
				
				// The keyword is quoted so that regex characters in it are matched literally.
				Pattern p = Pattern.compile(Pattern.quote(keyword));
				Matcher m = p.matcher(string);
	            int rStart = 0;
	            
                while(m.find()){
                    textView.append(string.substring(rStart, m.start()));
                    rStart = m.end();
                    String con = m.group(0);
                    SpannableString spStr = new SpannableString(con);
                    ClickableSpan clickSpan = new NoLineClickSpan();
                    spStr.setSpan(clickSpan, 0, con.length(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    textView.append(spStr);
                }
                textView.append(string.substring(rStart));
                textView.setMovementMethod(LinkMovementMethod.getInstance());
		     }

	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases row bitmaps when the view hierarchy is torn down.
		freeAllBitmap();
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onPullRefresh() {
	}

	@Override
	public void onScrollStop() {
		// Reloads the window of images around whatever the scroll now shows.
		showAndFreeBitmap();

	}

	/**
	 * 释放界面上所有的Bitmap
	 */
	private void freeAllBitmap() {
		for (int i = 0; i < newsListLayout.getChildCount(); i++) {
			View itemView = (View) newsListLayout.getChildAt(i);
			XImageView activityIngImage = (XImageView) ((LinearLayout) itemView)
					.findViewById(R.id.cart_item_image);
			activityIngImage.setShown(true);
			activityIngImage.ifNeedSetImage(imgLoader);

			BitmapRecycle.release(activityIngImage);
		}
	}

	/**
	 * 显示可视Item的Bitmap
	 */
	private void showAndFreeBitmap() {

		// The first row overlapping the viewport sets topIndex; -1 means no row overlaps.
		int pageCount = newsListLayout.getChildCount();

		int topIndex = -1;

		// The viewport in the layout's content coordinates is the scroll offset plus the view's
		// height.
		Rect mRect = new Rect(0, scrollView.getScrollY(),
				scrollView.getWidth(), scrollView.getScrollY()
						+ scrollView.getHeight());

		for (int i = 0; i < pageCount; i++) {
			View itemView = newsListLayout.getChildAt(i);
			Rect temp = new Rect(0, itemView.getTop(), itemView.getWidth(),
					itemView.getTop() + itemView.getHeight());

			if (temp.intersect(mRect) || temp.contains(mRect)) {
				topIndex = i;
				break;
			}
		}

		for (int i = 0; i < newsListLayout.getChildCount(); i++) {
			View itemView = newsListLayout.getChildAt(i);
			// Keeps images for the seven rows from topIndex-2 to topIndex+4. For example, topIndex
			// 5 keeps rows 3 to 9, and topIndex -1 keeps rows 0 to 3.
			if (topIndex - 2 == i || topIndex - 1 == i || topIndex == i
					|| topIndex + 1 == i || topIndex + 2 == i
					|| topIndex + 3 == i || topIndex + 4 == i) {
				XImageView activityIngImage = (XImageView) ((LinearLayout) itemView)
						.findViewById(R.id.cart_item_image);
				activityIngImage.setShown(true);
				activityIngImage.ifNeedSetImage(imgLoader);

			} else {
				XImageView activityIngImage = (XImageView) ((LinearLayout) itemView)
						.findViewById(R.id.cart_item_image);
				activityIngImage.setShown(true);
				activityIngImage.ifNeedSetImage(imgLoader);
				BitmapRecycle.release(activityIngImage);

			}
		}
	}

}
