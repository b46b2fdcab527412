/*
 * Shows a paged header of five identical label grids, each with five columns, and keeps a page-dot
 * indicator on the selected page. onCreateView finds the pager and indicator and sets five dots.
 * onActivityCreated then builds the five grid views and binds the pager, whose adapter adds and
 * removes those prebuilt views by position from pageViews.
 */
package com.lorsatec.textgram.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.view.BottomPagePoint;

import java.util.ArrayList;

public class HotHeaderLabelFragment extends Fragment {

	private ViewGroup  viewPics;
	private ViewPager  viewPager;
	private BottomPagePoint pagePoint;
	 /**
	  * The prebuilt page views; the pager adapter reads getCount and each page from this list.
	  */
	 private ArrayList<View> pageViews; 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_hotheader_label,container,false);
		viewPager=(ViewPager) view.findViewById(R.id.guidePages);		
		pagePoint=(BottomPagePoint) view.findViewById(R.id.viewGroup);
		// The dot count is fixed at 5 and matches the five pages added in onActivityCreated.
		pagePoint.setPageCount(5);
		return view;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Builds one page: a five-column grid with its own LabelGridAdapter, filling the width and
	 * wrapping its height.
	 */
	private GridView  contructViews(){
		GridView  groupView=new GridView(getActivity().getApplicationContext());
		ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		groupView.setLayoutParams(params);
		groupView.setNumColumns(5);
		groupView.setHorizontalSpacing(10);
		groupView.setVerticalSpacing(20);
		groupView.setSelector(getResources().getDrawable(R.drawable.hotheader_label_clickl));
		groupView.setAdapter(new LabelGridAdapter(getActivity().getApplicationContext()));
		return groupView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Pages are built here, after onCreateView, because the adapter bound below reads
		// pageViews.
		pageViews=new ArrayList<View>();
		pageViews.add(contructViews());
		pageViews.add(contructViews());
		pageViews.add(contructViews());
		pageViews.add(contructViews());
		pageViews.add(contructViews());
		pageViews.size();
		viewPager .setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}
	
	class  GuidePageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Moves the indicator to the selected page.
			pagePoint.setSlidePosition(position);
		}
		
	}
	
	
	/**
	 * Returns the prebuilt views themselves as page keys, so isViewFromObject is an identity test.
	 * saveState returns null and restoreState is empty, so no pager state is kept.
	 */
	class GuidePageAdapter extends PagerAdapter {
		 @Override
	        public void destroyItem(View v, int position, Object object) {
	            ((ViewPager) v).removeView(pageViews.get(position));
	        }
	         @Override
	        public void finishUpdate(View container) { }
	        @Override
	        public int getCount() {
	            return pageViews.size();
	        }
	         @Override
	        public Object instantiateItem(View v, int position) {
	            ((ViewPager) v).addView(pageViews.get(position));
	            return pageViews.get(position);
	        }
	        @Override
	        public boolean isViewFromObject(View v, Object object) {
	            return v == object;
	        }
	         @Override
	        public void startUpdate(View container) { }
	         @Override
	        public int getItemPosition(Object object) {
	             return super.getItemPosition(object);
	        }
	 
	         @Override
	        public void restoreState(Parcelable state, ClassLoader loader) {
	        }
	 
	        @Override
	        public Parcelable saveState() {
	            return null;
	        }
	    }

}
