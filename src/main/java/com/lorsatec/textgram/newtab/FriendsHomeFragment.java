/*
 * Hosts three child tabs behind a RadioGroup of left, middle and right buttons, each mapped to a
 * tag string, and swaps their fragments into R.id.content. onActivityCreated registers the change
 * listener and then checks a starting button chosen from MainTabActivity.toWhere: 104 picks the
 * right button and any other value picks the left one. The listener calls changeTab, which gets
 * the fragment from getItem; getItem looks in mTabs, then the fragment manager, and creates the
 * fragment only if both miss. The right button can carry a count badge drawn by setRight, and each
 * badge button's R.integer.key tag decides whether a check clears it.
 */
package com.lorsatec.textgram.newtab;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.friends.FindFriendsFragment;
import com.lorsatec.textgram.friends.focused.FocusedFriendsFragment;
import com.wcw.utlis.Tools;

import java.util.HashMap;
import java.util.Map;

public class FriendsHomeFragment extends Fragment {

	private RadioGroup mGroup;
	private RadioButton mLeft;
	private RadioButton mRight;
	private RadioButton mMiddle;

	/**
	 * Starts at the left tab's tag; changeTab updates it, and refresh uses it to pick the
	 * fragment.
	 */
	public String mCurrentTag = "找好友";
	private Map<String, Fragment> mTabs;
	/**
	 * Null until the first changeTab, then the tab currently attached.
	 */
	private Fragment mLastTab;
	
	/**
	 * Removes every compound drawable of the button, which is how the badge is cleared;
	 * dismisRight does the same for the right button.
	 */
	public void dismisLeft(){	
		mLeft.setCompoundDrawables(null, null, null, null);
	}
	
	public void dismisRight(){
		mRight.setCompoundDrawables(null, null, null, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTabs = new HashMap<String, Fragment>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.friendshomefragment, container,
				false);	
		
		mGroup = (RadioGroup) view.findViewById(R.id.radioGroup1);
		mLeft = (RadioButton) view.findViewById(R.id.left);	
		
		mRight = (RadioButton) view.findViewById(R.id.right);	
		// The tag holds "0" or "1"; the change listener clears the badge on "0" and turns "1" into
		// "0", so the following check clears it.
		mRight.setTag(R.integer.key, "0");
		mLeft.setTag(R.integer.key, "0");
		mMiddle = (RadioButton) view.findViewById(R.id.middle);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Registered before the starting button is checked, so checking it can open its tab.
		mGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);

		int flag = ((MainTabActivity)getActivity()).toWhere;
		if(flag == 103){
			mLeft.setChecked(true);
			mLeft.setTag(R.integer.key, "1");
		}else if(flag == 104){
			mRight.setChecked(true);		
			mRight.setTag(R.integer.key, "1");
		}else{
			mLeft.setChecked(true);
			mLeft.setTag(R.integer.key, "1");
		}
		
		///小红点
		int newid = Config.getSharedPreferences(getActivity(), null).getInt("new_feedNew", 0);
		int lastid = Config.getSharedPreferences(getActivity(), null).getInt("last_feedNew", 0);
		int newNum = Config.getSharedPreferences(getActivity(), null).getInt("new_newfansnum", 0);
		
		// The badge text is capped at "99+", so 150 shows "99+" and 7 shows "7". No badge is drawn
		// for a count of 0 or less, or when the screen opens straight on the right tab (104).
		if(newNum>0 && flag!=104){
			if(newNum>99){
				setRight("99+");
			}else{
				setRight(String.valueOf(newNum));
			}
		}
		
		if(newid > lastid){
			setLeft("");
		}
	}
	
	public void setLeft(String content){
		
	}
	
	private final RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Defaults to the left tab's tag; the middle button has no badge handling.
			String tag = "找好友";

			if (mLeft.getId() == checkedId) {
				tag = "找好友";
				String tagValue = mLeft.getTag(R.integer.key).toString();
				if (!TextUtils.isEmpty(tagValue)) {
					if (tagValue.equals("0")) {
						dismisLeft();
					}else
						mLeft.setTag(R.integer.key, "0");
				}
			}

			if (mMiddle.getId() == checkedId) {
				tag = "关注中";
			} else if (mRight.getId() == checkedId) {
				tag = "粉丝";
				String tagValue = mRight.getTag(R.integer.key).toString();
				if (!TextUtils.isEmpty(tagValue)) {
					if (tagValue.equals("0")) {
						dismisRight();
					}else
						mRight.setTag(R.integer.key, "0");
				}
			}

			changeTab(tag);

		}

	};
	
	public void setRight(String content){
		//绘制小红点
		  // 拿到bitmap
	    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.news);
	    // 创建一个bitmap
	    // 以bitmap为画布,使用画笔进行绘画
	    // 以bitmap为底,画字
	    // 以画字后的bitmap为drawable
	    // 使drawable成为按钮右侧的图标
	   
	    int w = bitmap.getWidth();
	    // The icon is copied onto a new mutable ARGB_8888 bitmap of the same size, because a
	    // Canvas can draw only onto a mutable bitmap; with equal src and dst rects the copy is not
	    // scaled.
	    int h = bitmap.getHeight();
	    Bitmap notifyIcon = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(notifyIcon);
	    
	    Paint iconPaint = new Paint();
	    iconPaint.setDither(true);
	    iconPaint.setFilterBitmap(true);
	    Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	    Rect dst = new Rect(0, 0, w, h);
	    canvas.drawBitmap(bitmap, src, dst, iconPaint);
	    
	    Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
	    countPaint.setColor(Color.WHITE);
	    float size = Tools.ui.sp2px(getActivity(), 11);
	    countPaint.setTextSize(size);
	    countPaint.setTypeface(Typeface.DEFAULT_BOLD);
	    
	    Paint.FontMetrics fontMetrics = countPaint.getFontMetrics();
	    // x centres the text horizontally: an icon 60 px wide and text 20 px wide give x = 20. y
	    // puts the baseline at half the height plus the font's bottom extent.
	    int x = (int) ((w - countPaint.measureText(content)) / 2);
	    int y = (int) (h / 2 + fontMetrics.bottom-0);
	    canvas.drawText(content, x, y, countPaint);
	    
	    Drawable drawable = new BitmapDrawable(notifyIcon);
	    // Sizes the badge to three fifths of the header height less twice its padding; for example
	    // a 50 px header with 5 px padding gives 40 * 3 / 5 = 24 px square.
	    float right = (3 * (getResources().getDimension(R.dimen.headerheight) - getResources().getDimension(R.dimen.headerpadding) * 2) / 5);
	    float bottom = (3 * (getResources().getDimension(R.dimen.headerheight) - getResources().getDimension(R.dimen.headerpadding) * 2) / 5);
	    drawable.setBounds(0, 0, (int) right, (int) bottom);
	    // Replaces all four compound drawables at once, setting only the right one.
	    mRight.setCompoundDrawables(null, null, drawable, null);		
	}

	private void changeTab(String tag) {
		mCurrentTag = tag;
		Fragment newTab = getItem(tag);
		
		if (mLastTab != newTab) {
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			// On the first switch there is no mLastTab, so any fragments already registered under
			// the three tags are detached instead.
			if (mLastTab != null) {
				ft.detach(mLastTab);
			} else {
				for (String t : new String[] {"关注中", "粉丝", "找好友"}) {
					// The shown tab is detached too: attaching it again below puts a restored view
					// back in this screen.
					Fragment old = getFragmentManager().findFragmentByTag(t);
					if (old != null) {
						ft.detach(old);
					}
				}
			}
			if (newTab != null) {
				// A fragment not yet registered under its tag is added; a known one is reattached.
				if (getFragmentManager().findFragmentByTag(tag) == null) {
					ft.add(R.id.content, newTab, tag);
				} else {
					ft.attach(newTab);
				}
			}
			mLastTab = newTab;
			ft.commit();
		} else {
			FragmentTransaction ft = 
					getActivity().getSupportFragmentManager().beginTransaction();
			ft.detach(newTab);
			ft.attach(newTab);
			ft.commit();
		}
	}
	
	public Fragment getItem(String tag) {
		Fragment fragment = mTabs.get(tag);
		if (fragment == null) {
			fragment = getActivity().getSupportFragmentManager().findFragmentByTag(tag);
		}
		// Each tag maps to one fragment type; FindFriendsFragment is given mCurrentTag, which
		// changeTab has already set to the requested tag.
		if (fragment == null) {
			if (tag.equals("关注中")) {
			    
				fragment = new FocusedFriendsFragment();
			}

			else if (tag.equals("粉丝")) {
				fragment = new FansFragment();
			}

			else if (tag.equals("找好友")) {
				fragment = new FindFriendsFragment(mCurrentTag);
			}
			// The result is cached under its tag, even when no fragment type matches it.
			mTabs.put(tag, fragment);
		}
		return fragment;
	}
	
	/**
	 * Casts by mCurrentTag, so each tag must keep mapping to the fragment type getItem creates for
	 * it.
	 */
	public void refresh(){
		Fragment temp = getItem(mCurrentTag);
		if(mCurrentTag.equals("关注中")){
			((FocusedFriendsFragment)temp).refresh();
		}else if(mCurrentTag.equals("粉丝")){
			((FansFragment)temp).refresh();
		}else if(mCurrentTag.equals("找好友")){
			((FindFriendsFragment)temp).refresh();
		}
		
	}
	
	/**
	 * Checks the left button and sets its tag to "1".
	 */
	public void gotozhaohaoyou(){
		mLeft.setChecked(true);
		mLeft.setTag(R.integer.key, "1");
	}

}
