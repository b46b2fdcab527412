/*
 * Builds the swipeable header of tappable labels above the hot-picture list and reports which
 * label was tapped. startInit puts two fixed labels in front of the server list, then measure lays
 * every label into rows and pairs of rows into pages. measure fills pageViews, which
 * GuidePageAdapter serves to the ViewPager, and sets the page-dot count. It also keeps allTagsView
 * in insertion order, which onClick and resetAllTagBg index by position. A tap restyles the labels
 * and passes the label id to the registered ItemclickListener.
 */
package com.lorsatec.textgram.newtab;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.view.BottomPagePoint;
import com.wcw.utlis.Tools;

import java.util.ArrayList;
import java.util.List;

public class HotHeaderViewManager implements View.OnClickListener{
	
	/**
	 * Rows per page; measure pairs rows by the literal 2 rather than reading this constant.
	 */
	private static final int PAGE_LINE = 2;
	
	/**
	 * Label slots per row; the last row is padded up to this many invisible labels.
	 */
	private static final int PAGE_COLUME = 5;
	
	/**
	 * Id given to the first fixed label. setLabelDefaultBg gives it the pressed "new" icon.
	 */
	private static final int NEW_TAG = -1;
	
	/**
	 * Id given to the second fixed label. It is also the tag id reported when a tapped view
	 * carries no Labels tag.
	 */
	private static final int WONDER_TAG = 0;
	
	private Context mContext;
	
	private ViewPager viewPager;
	
	/**
	 * Screen width in pixels. It is used both to scale sizes from the 640-wide design and to
	 * decide when a row is full.
	 */
	private int mScreenWidth;
	
	/**
	 * Page views for the ViewPager, each one a vertical layout holding one or two label rows.
	 */
	private ArrayList<View> pageViews = null;
	
	/**
	 * Every real label view in input order, so index 0 and 1 are the two fixed labels added by
	 * addStaticLabels.
	 */
	private List<TextView> allTagsView;
	
	private BottomPagePoint pagePoint;
	
	protected View secondPanel;
	
	protected View headerLabeslViews;
	
	public HotHeaderViewManager(Context context,LayoutInflater inflater){
		mContext = context;
		mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
		pageViews = new ArrayList<View>();
		allTagsView = new ArrayList<TextView>();
		headerLabeslViews = inflater.inflate(R.layout.layout_hotheader_label, null);
        secondPanel = headerLabeslViews.findViewById(R.id.header_second_root);
        Tools.ui.fitViewByWidth(context, secondPanel, 640, 155, 640);
		viewPager = (ViewPager) headerLabeslViews.findViewById(R.id.guidePages);
		pagePoint = (BottomPagePoint) headerLabeslViews.findViewById(R.id.viewGroup);
		// The adapter is attached while pageViews is still empty; measure fills the list later and
		// calls notifyDataSetChanged.
		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}
	
	public ViewPager getHeaderViewPager(){
		return viewPager;
	}
	
	/**
	 * The incoming list is changed in place, because the two fixed labels are inserted at its
	 * front before layout.
	 */
	public void startInit(List<Labels> to){
		measure(addStaticLabels(to));
		secondPanel.setVisibility(View.VISIBLE);
	}

	public View getHeaderView(){
		return headerLabeslViews;
	}
	public List<View> getPageViews() {
		return pageViews;
	}

	public void setDrawable(TextView view, int drawId) {
		Drawable drawable = mContext.getResources().getDrawable(drawId);
		// Places the icon at x 5 to 25 and y 0 to 20 in design units, so it is a 20x20 box offset
		// 5 from the text edge.
		drawable.setBounds(getRealSize(5), 0, getRealSize(25), getRealSize(20));
		view.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * Scales a length from a 640-pixel design width. On a 720 px screen, 6 becomes 720/640*6 =
	 * 6.75, which truncates to 6. If the width is 0, the size is returned unscaled.
	 */
	public int getRealSize(int size) {
		float result = size;
		if (mScreenWidth != 0) {
			result = ((mScreenWidth / 640f) * size);
		}
		return (int) result;
	}
	
	/**
	 * Any id other than the two fixed ids gets no icon, only the normal background. Placeholders
	 * are passed 5 for that reason.
	 */
	private void setLabelDefaultBg(int id,TextView view){
		if(id==NEW_TAG){
			setDrawable(view, R.drawable.hot_new_press);
		}else if(id==WONDER_TAG){
			setDrawable(view, R.drawable.hot_wonder_normal);
		}
		view.setBackgroundResource(R.drawable.hotlabel_normal);
	}

	public void measure(List<Labels> to) {
		int size = to.size();
		int widthCount = 0;
		List<LinearLayout> allLinear = new ArrayList<LinearLayout>();
		TextView tv = new TextView(mContext);
		TextPaint paint = tv.getPaint();
		LinearLayout head = (LinearLayout) ((Activity) mContext).getLayoutInflater().inflate(R.layout.head_item, null);
		ViewGroup.LayoutParams hsvlp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		head.setLayoutParams(hsvlp);
		allLinear.add(head);
		
		int six = getRealSize(6);
		int seven = getRealSize(7);
		int three = getRealSize(3);
		// Each label gets weight 1 so that the labels in a row share its width.
		for (int i = 0; i < size; i++) {
			Labels labels = to.get(i);
			String label = labels.name;
			LinearLayout.LayoutParams q1 = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			q1.weight = 1.0f;
			q1.setMargins(six, seven, six, three);
			TextView tvno = (TextView) ((Activity) mContext)
					.getLayoutInflater().inflate(R.layout.labels, null);
			
			setLabelDefaultBg(labels.id, tvno);
			
			tvno.setTag(labels);
			tvno.setOnClickListener(this);
			tvno.setGravity(Gravity.CENTER);
			tvno.setText(label);
			tvno.setLayoutParams(q1);
			
			allTagsView.add(tvno);
			
			// The width of the text alone is summed, so margins and padding are not counted toward
			// filling the screen.
			float length = paint.measureText(label);
			widthCount += length;
			// Reads as (i != 0 && i % 5 == 0) || widthCount > mScreenWidth. The index test is on
			// the global position, so labels 5, 10, 15 always open a row, even if a width break
			// started a row just before.
			if (i !=0 && i % 5 == 0 || widthCount > mScreenWidth) {
				LinearLayout childLinear = new LinearLayout(mContext);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				childLinear.setLayoutParams(lp);
				childLinear.addView(tvno);
				allLinear.add(childLinear);
				// The new row's running width restarts at the width of the label that opened it.
				widthCount = (int) length;
			} else {
				int linearSize = allLinear.size();
				// While only head exists, labels go into head. After that they go into the newest
				// row.
				if (linearSize != 1) {
					LinearLayout childlayout = allLinear.get(linearSize - 1);
					childlayout.addView(tvno);
				} else {
					head.addView(tvno);
				}
			}
		}
		List<LinearLayout> pageLayout = new ArrayList<LinearLayout>();
		int labelLayoutSize = allLinear.size();
		for (int i = 0; i < labelLayoutSize; i++) {
			// Rows are paired into pages: rows 0 and 1 form page 0, rows 2 and 3 form page 1, and
			// so on. With an odd count, the last page holds one row.
			if (i % 2 == 0) {
				LinearLayout linearLayout = (LinearLayout) ((Activity) mContext)
						.getLayoutInflater().inflate(R.layout.head_item, null);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				linearLayout.setLayoutParams(lp);
				linearLayout.setBackgroundColor(Color.TRANSPARENT);
				LinearLayout one = allLinear.get(i);
				linearLayout.addView(one);
				if (i + 1 != labelLayoutSize) {
					LinearLayout two = allLinear.get(i + 1);
					linearLayout.addView(two);
				}
				pageLayout.add(linearLayout);
			}
		}
		HorizontalScrollView hsv = new HorizontalScrollView(mContext);
		ViewGroup.LayoutParams hsvlp2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		hsv.setLayoutParams(hsvlp2);
		for (int i = 0; i < pageLayout.size(); i++) {
			LinearLayout linearLayout = pageLayout.get(i);
			if (linearLayout.getChildCount() == 0) {
				continue;
			}
			pageViews.add(linearLayout);
		}

		// The padding is applied only to the final row of the final page.
		LinearLayout lastParentLayout = (LinearLayout) pageViews.get(pageViews.size() - 1);
		LinearLayout fLinearLayout = (LinearLayout) lastParentLayout.getChildAt(lastParentLayout.getChildCount()-1);
		
		int len2 = 0;
		int len3 = fLinearLayout.getChildCount();
		for(int i=0;i<len3;i++){
			Labels l = (Labels) fLinearLayout.getChildAt(i).getTag();
			String label = l.name;
			len2 += paint.measureText(label);
		}
		
		// pad a short last row with invisible placeholders so the labels keep their width
		if (len3 < PAGE_COLUME && len2 < mScreenWidth * 0.70f) {
			int chai = PAGE_COLUME - len3;
			for (int i = 0; i < chai; i++) {
				LinearLayout.LayoutParams q1 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				q1.weight = 1.0f;
				q1.setMargins(six, seven, six, three);
				TextView tvno = (TextView) ((Activity) mContext)
						.getLayoutInflater().inflate(R.layout.labels, null);
				
				tvno.setTag(null);
				tvno.setOnClickListener(null);
				tvno.setGravity(Gravity.CENTER);
				tvno.setSingleLine();
				tvno.setText("");
				tvno.setVisibility(View.INVISIBLE);
				tvno.setLayoutParams(q1);
				setLabelDefaultBg(5, tvno);
				fLinearLayout.addView(tvno);
			}
		}
		
		// The delay lets the ViewPager attach its page views first. If they are not there yet, the
		// exception is caught and the highlight is skipped.
		final android.os.Handler handler = new Handler();
		final Runnable r = new Runnable(){
			public void run() {
	            try{
                	// Walks from the pager's first child, to its first row, to that row's first
                	// label, and marks that label as selected.
                	LinearLayout lContain = (LinearLayout)viewPager.getChildAt(0);
                	LinearLayout lLabels = (LinearLayout)lContain.getChildAt(0);
                	TextView t = (TextView)lLabels.getChildAt(0);
                	setDrawable(t, R.drawable.hot_new_press);
                	t.setBackgroundResource(R.drawable.input_tag_press);
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
	        }          
	    };
	    handler.postDelayed(r, 100);
		
			
		pagePoint.setPageCount(pageViews.size());
		viewPager.getAdapter().notifyDataSetChanged();
	}

	/**
	 * Finds the tapped view by searching the rows of the current page. The special icons apply
	 * only to the first two labels in the first row of page 0.
	 */
	public void click(View vItem){
		int tagId = 0;
		Labels item = (Labels) vItem.getTag();
		if(item!=null){
			tagId = item.id;
		}
		int currIndex = viewPager.getCurrentItem();
		// currIndex indexes pageViews directly, which matches because the adapter serves pages in
		// pageViews order.
		LinearLayout container = (LinearLayout) pageViews.get(currIndex);
		if(container!=null){
			int count = container.getChildCount();
			resetAllTagBg();
			for(int i=0;i<count;i++){
				LinearLayout l = (LinearLayout) container.getChildAt(i);
				int len = l.getChildCount();
				for(int j=0;j<len;j++){
					TextView t = (TextView)l.getChildAt(j);
					if(vItem==t){
						if(currIndex==0&&i==0){
							if(j==0){
								setDrawable(t, R.drawable.hot_new_press);
							}else if(j==1){
								setDrawable(t, R.drawable.hot_wonder_press);
							}
						}
						t.setBackgroundResource(R.drawable.hotlabel_press);
					}
				}
			}
		}
		
		if(listener!=null){
			listener.click(tagId);
		}	
	}
	
	@Override
	public void onClick(View v) {
		int tagId = 0;
		Labels item = (Labels) v.getTag();
		if(item!=null){
			tagId = item.id;
		}
		resetAllTagBg();
		int count = allTagsView.size();
		for(int i=0;i<count;i++){
			TextView t = allTagsView.get(i);
			if(v==t){
				// Positions 0 and 1 are the fixed labels, the only ones with icons to switch to
				// the pressed version.
				if(i==0){
					setDrawable(t, R.drawable.hot_new_press);
				}else if(i==1){
					setDrawable(t, R.drawable.hot_wonder_press);
				}
				t.setBackgroundResource(R.drawable.hotlabel_press);
			}
		}
		
		if(listener!=null){
			listener.click(tagId);
		}
	}
	
	/**
	 * Returns every label to the unselected look before a tap marks one as pressed.
	 */
	private void resetAllTagBg(){
		int count = allTagsView.size();
		for(int i=0;i<count;i++){
			TextView t = allTagsView.get(i);
			if(i==0){
				setDrawable(t, R.drawable.hot_new_normal);
			}else if(i==1){
				setDrawable(t, R.drawable.hot_wonder_normal);
			}
			t.setBackgroundResource(R.drawable.hotlabel_normal);
		}
	}
	
	/**
	 * Inserting at 0 and then 1 puts the two fixed labels at the head of the list, in that order,
	 * ahead of the server labels.
	 */
	private final List<Labels> addStaticLabels(List<Labels> to){
		Labels newL = new Labels();
		newL.id = NEW_TAG;
		newL.name = "最新";
		to.add(0,newL);
		Labels wonder = new Labels();
		wonder.id = WONDER_TAG;
		wonder.name = "精华";
		to.add(1,wonder);
		return to;
	}
	
	interface ItemclickListener{
		void click(int tagId);
	}
	
	ItemclickListener listener;
	
	public void setOnItemclickListener(ItemclickListener l){
		listener = l;
	}
	
	/**
	 * 小圆点 指针监听类
	 * 
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Keeps the page dots in step with the page the pager shows.
			pagePoint.setSlidePosition(arg0);
		}
	}

	// 指引页面数据适配器
	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The count follows pageViews, so it stays 0 until measure runs and notifies the
			// adapter.
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			// Returns the view itself as the key object, which is what the identity check in
			// isViewFromObject depends on.
			View view = pageViews.get(arg1);
			((ViewPager) arg0).addView(view);
			return view;
		}

	}
}
