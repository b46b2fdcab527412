/*
 * Builds a sticker panel: a row of category titles above a ViewPager with one grid page per
 * top-level category, the first being an added "推荐" page with classId -1 that shows every pendant.
 * onCreate loads the pendants and categories and builds the title views, onCreateView attaches
 * them and wires the buttons, and onActivityCreated builds the grid fragments on a background task
 * before setting the pager adapter. mTextViewList and mFragments are filled in the same category
 * order, so title i belongs to page i; a title click moves the pager and a page change restyles
 * the titles. A registered PDHandler puts newly added pendants on matching pages and badges their
 * titles, while onResume and the tips link compare pendant version numbers kept in preferences.
 */
package com.lorsatec.textgram.emotion;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.pendant.beans.PDHandler;
import com.lorsatec.textgram.pendant.beans.PendantDB;
import com.lorsatec.textgram.pendant.beans.PendantInfo;
import com.lorsatec.textgram.pendant.beans.PendantManager;
import com.lorsatec.textgram.prophouse.PropHouseActivity;
import com.wcw.utlis.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;

public class ETiezhiFragment extends Fragment implements EActivity.OnEmotionChangedListener {
	
	private LinearLayout superClassesLL;
	/**
	 * Pendant map loaded once in onCreate; it is the source that every page filter and the emotion
	 * re-sort read from.
	 */
	private LinkedHashMap<Integer, PendantInfo> mPendants;
	private ProgressBar mProgress;
	private ViewPager mPager;
	/**
	 * One ETiezhiGridFragment per entry of mSuperClassesList, in the same order, so index 0 is the
	 * recommended page; it is filled on the background thread in doInBackground.
	 */
	private ArrayList<Fragment> mFragments;
	private View mEditTextParentLayout;
	private Button pendantDownLoad;
	private ImageView updateIcon;
	private PendantDB pendantDB;
	private boolean firstVisit;
	private List<SuperClasses> mSuperClassesList;
	private OnTVClickListener onTVClickListener;
	private View view, tips_ll;
	private TextView tips;
	/**
	 * Shared by the edit-text area and the search button. It starts EPropActivity through the
	 * activity with request code 4096, so the result is delivered to the activity, not to this
	 * fragment.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() 
	{
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), EPropActivity.class);
			getActivity().startActivityForResult(intent, 4096);
		}
	};
	
	/**
	 * Title views in page order; each tag holds its SuperClasses, which setNotifyTag and
	 * disMissTag match by classId.
	 */
	private List<TextView> mTextViewList = new ArrayList<TextView>();
	
	@Override
	public void onEmotionChanged(final Emotions emotion) {
		// Re-sorts only when a different emotion object arrives (reference comparison).
		// mCurrentEmotions is set only once pages exist, so a change that arrives before the pages
		// are built is applied on the next call.
		if (mCurrentEmotions == null
				|| (mCurrentEmotions != null && mCurrentEmotions != emotion)) {
			if (mFragments != null && mFragments.size() > 0) {
				//推荐页的贴纸按当前表情排序
				ETiezhiGridFragment e = (ETiezhiGridFragment) mFragments.get(0);
				mPager.setCurrentItem(0);
				// A null class id keeps every pendant, and the comparator moves pendants tagged
				// with this emotion to the front. Collections.sort is stable, so each group keeps
				// its map order.
				LinkedHashMap<Integer, PendantInfo> list = getPendantsByClassID(mPendants,null,new Comparator<PendantInfo>() {
					@Override
					public int compare(PendantInfo lhs, PendantInfo rhs) {
						int lhs_contains = -1,rhs_contains = -1;
						String emotionId = String.valueOf(emotion.id);
						String s1 = lhs.emotion_id;
						// These four tests check whole-token membership in a comma list without
						// splitting it. For id 3: "3", "1,3", "3,8" and "1,3,8" match, but "13"
						// does not.
						if (s1.equals(emotionId) || s1.endsWith("," + emotionId) || s1.startsWith(emotionId + ",") || s1.contains("," + emotionId + ",")) {
							lhs_contains = 100;
						}
						String s2 = rhs.emotion_id;
						if(s2.equals(emotionId) || s2.endsWith("," + emotionId) || s2.startsWith(emotionId + ",") || s2.contains("," + emotionId + ",")) {
							rhs_contains = 100;
						}
						// Gives -100 when only lhs matches, so lhs goes first; 100 when only rhs
						// matches; 0 when both or neither match.
						return rhs_contains-lhs_contains;
					}
				});
				e.update(list);
				mCurrentEmotions = emotion;
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPendants = PendantManager.getInstance(getActivity()).getPendants(1);
		
		mFragments = new ArrayList<Fragment>();
		
		
		pendantDB = new PendantDB(getActivity());
		try {
			//所有的一级分类
			mSuperClassesList = pendantDB.selectAllSuperClasses();
			// The added first category uses classId -1, which getPendantsByClassID treats as "no
			// filter", so this page lists every pendant.
			SuperClasses sc = new SuperClasses();
			sc.name = "推荐";
			sc.classId = -1;
			mSuperClassesList.add(0, sc);
			
			onTVClickListener = new OnTVClickListener();
			// A single LayoutParams object is shared by all titles: width wraps content with
			// weight 1, so the titles split the row's spare width, and the height is the header
			// height.
			LinearLayout.LayoutParams paramsTemp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, getResources()
							.getDimensionPixelSize(R.dimen.headerheight));
			paramsTemp.weight = 1;
			paramsTemp.gravity = Gravity.CENTER;
			int supreClassSize = mSuperClassesList.size();
			int color = getResources().getColor(R.color.white);
			for (int i = 0; i < supreClassSize; i++) {
				SuperClasses superClasses = mSuperClassesList.get(i);
				TextView tv = new TextView(getActivity());
				tv.setText(superClasses.name);
				tv.setTextSize(18);
				tv.setTextColor(color);
				tv.setBackgroundResource(R.drawable.superclass_normal);
				tv.setTag(superClasses);
				tv.setGravity(Gravity.CENTER);
				// The first title starts in the pressed style to match the pager's initial page 0.
				if (i == 0) {
					tv.setBackgroundResource(R.drawable.superclass_press);
					tv.setTextColor(getActivity().getResources().getColor(R.color.black));
				}
				tv.setLayoutParams(paramsTemp);
				tv.setOnClickListener(onTVClickListener);
				mTextViewList.add(tv);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.etiezhifragment, container, false);
		superClassesLL = (LinearLayout) view.findViewById(R.id.layout_super_classes);
		mProgress = (ProgressBar) view.findViewById(R.id.progressBar1);
		mPager = (ViewPager) view.findViewById(R.id.vPager);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mPager.setOffscreenPageLimit(6);
		mEditTextParentLayout = view.findViewById(R.id.editText1_layout);
		pendantDownLoad = (Button) view.findViewById(R.id.IBRight);
		updateIcon = (ImageView)view.findViewById(R.id.pendant_update_icon);
		Tools.ui.fitViewByWidth(getActivity(),
				updateIcon, 32, 31, 640);
		//返回
		view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back only hides this fragment's root view; the fragment itself stays in place.
				view.setVisibility(View.GONE);
			}
		});
		tips = (TextView)view.findViewById(R.id.tips);
		tips_ll = view.findViewById(R.id.tips_ll);

		pendantDownLoad.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Copies the published version into last_pendantVersion to mark the update as
				// seen, because onResume compares these two values to decide whether updateIcon
				// shows. It then hides both update icons and opens PropHouseActivity on its
				// featured tab.
				int lastPendantsVersion = Config.getSharedPreferences(getActivity(), null).getInt(
						"last_pendantVersion", 0);
				int newPendantsVersion = Config.getSharedPreferences(getActivity(), null).getInt(
						"new_pendantVersion", 0);
				if(newPendantsVersion > lastPendantsVersion)
				{
					Config.getEditor(getActivity(), Config.basicConfig)
							.putInt("last_pendantVersion", newPendantsVersion)
							.commit();
				}
				((EActivity)getActivity()).setUpdatePropIconGone();
				updateIcon.setVisibility(View.GONE);
				Intent intent = new Intent();
				intent.setClass(getActivity(), PropHouseActivity.class);
				Bundle bundle = new Bundle();
				String origin = "新鲜事";
				int classId = -1;
				bundle.putString("origin", origin);
				bundle.putInt("classId", classId);
				intent.putExtra("featured", bundle);
				intent.putExtra("prophouse_tab", "featured");
				intent.putExtra("url", "time");
				startActivity(intent);
			}
		});
		
		// Needs the title views that onCreate built.
		initSuperClassTitle();
		return view;
	}
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The grid fragments are built off the main thread, and the adapter is set in
		// onPostExecute on the main thread. doInBackground always returns true, so the progress
		// bar is always hidden afterwards.
		new AsyncTask<String, Integer, Boolean>() {

			@Override
			protected void onPreExecute() {
				mProgress.setVisibility(View.VISIBLE);
			}

			@Override
			protected Boolean doInBackground(String... params) {
				for (int i = 0; i < mSuperClassesList.size(); i++) {
					int classId = mSuperClassesList.get(i).classId;
					String viewsuperclassid = String.valueOf(classId);
					// Class id -1 becomes "-1" here, so the recommended page receives the full
					// map.
					LinkedHashMap<Integer, PendantInfo> map = getPendantsByClassID(mPendants,viewsuperclassid,null);
					ETiezhiGridFragment detail1Fragment = newTiezhiGridFragmentInstance(map,classId);
					mFragments.add(detail1Fragment);
				}
				
				// The handler is registered only after every fragment is in mFragments, so its
				// loops over the pages see the complete list.
				handleDownAndDelPendnat();
				
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					mPager.setAdapter(new MyFragmentAdapter(getFragmentManager(), mFragments));
					mProgress.setVisibility(View.GONE);
				}
			}

		}.execute("");
		
		mEditTextParentLayout.setOnClickListener(mOnClickListener);
		// The search button is looked up in the activity's layout, not in this fragment's view.
		View searchBtn = getActivity().findViewById(R.id.prop_search);
		Tools.ui.fitViewByWidth(getActivity(),
				searchBtn, 70, 57, 640);
		searchBtn.setOnClickListener(mOnClickListener);
	}

	/**
	 * Treats all pendants as equal, so a stable sort with it keeps the original order.
	 */
	class ZeroComparator implements Comparator<PendantInfo>
	{
		@Override
		public int compare(PendantInfo lhs, PendantInfo rhs) {
			return 0;
		}
	}

	/**
	 * Packs the filtered map and class id into the fragment arguments under "pendants_map" and
	 * "class_id".
	 */
	public static ETiezhiGridFragment newTiezhiGridFragmentInstance(LinkedHashMap<Integer, PendantInfo> map,int classId)
	{
		ETiezhiGridFragment f = new ETiezhiGridFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("pendants_map", map);
		bundle.putInt("class_id",classId);
		f.setArguments(bundle);
		return f;
	}

	private void handleDownAndDelPendnat() {
		PendantManager.getInstance(getActivity()).registerHandler(new PDHandler() {

			@Override
			public void onAdd(final LinkedHashMap<Integer, PendantInfo> temp,
					final int tabCode) {

			}

			@Override
			public void onAdd(PendantInfo pendant) {
				// A tabCode of 0 is handled only when superClassId is 1, and odd tabCodes are
				// handled regardless of superClassId. Both paths add the pendant to every page
				// whose class id appears in viewSuperClassId and badge those titles. Example:
				// "2,5" with pages -1, 2, 5 and 7 goes to pages 2 and 5. If no page matches, it
				// goes to the recommended page and that title is badged.
				if (pendant != null) {
					int tabCode = pendant.tabCode;
					if (tabCode == 0) {
						int id = pendant.superClassId;
						if(id == 1){
							List<Integer> classIdNeedNotify = new ArrayList<Integer>();
							//是否属于这个类别
							String s = pendant.viewSuperClassId;
							int len = mFragments.size();
							int i = 0;
							while(i < len)
							{
								ETiezhiGridFragment ef = (ETiezhiGridFragment)mFragments.get(i);
								int classId = ef.getClassId();
								String viewsuperclassid = String.valueOf(classId);
								if (s.equals(viewsuperclassid) || s.endsWith("," + viewsuperclassid) || s.startsWith(viewsuperclassid + ",") || s.contains("," + viewsuperclassid + ",")) {
									//收集所属classID
									classIdNeedNotify.add(classId);
									ef.getAdapter().add(pendant);
									ef.refresh();
								}
								i++;
							}
							int size = classIdNeedNotify.size();
							if(size == 0)
							{
								//没有对应的所属贴纸,就放在推荐这里面
								ETiezhiGridFragment ef = (ETiezhiGridFragment)mFragments.get(0);
								ef.getAdapter().add(pendant);
								ef.refresh();
								// Badges the recommended title, whose classId is -1.
								setNotifyTag(ef.getClassId());
								 
							}

							else
							{
								for(int j = 0;j < size;j++)
								{
									setNotifyTag(classIdNeedNotify.get(j));
								}
							}
						}
					}
					else if ((tabCode & 1) == 1) {
						List<Integer> classIdNeedNotify = new ArrayList<Integer>();
						//是否属于这个类别
						String s = pendant.viewSuperClassId;
						int len = mFragments.size();
						int i = 0;
						while(i < len)
						{
							ETiezhiGridFragment ef = (ETiezhiGridFragment)mFragments.get(i);
							int classId = ef.getClassId();
							String viewsuperclassid = String.valueOf(classId);
							if (s.equals(viewsuperclassid) || s.endsWith("," + viewsuperclassid) || s.startsWith(viewsuperclassid + ",") || s.contains("," + viewsuperclassid + ",")) {
								//收集所属classID
								classIdNeedNotify.add(classId);
								ef.getAdapter().add(pendant);
								ef.refresh();
							}
							i++;
						}
						int size = classIdNeedNotify.size();
						if(size == 0)
						{
							//没有对应的所属贴纸,就放在推荐这里面
							ETiezhiGridFragment ef = (ETiezhiGridFragment)mFragments.get(0);
							ef.getAdapter().add(pendant);
							ef.refresh();
							setNotifyTag(ef.getClassId());
						}
						else
						{
							for(i = 0;i < size;i++)
							{
								setNotifyTag(classIdNeedNotify.get(i));
							}
						}
					}
				}
			}
			@Override
			public void onDel(Vector<Integer> ids) {

				// The ids are removed from every page, because one pendant can appear on several
				// pages as well as on the recommended one.
				int len = mFragments.size();
				int i = 0;
				while(i < len)
				{
					ETiezhiGridFragment ef = (ETiezhiGridFragment)mFragments.get(i);
					ef.getAdapter().del(ids);
					ef.refresh();
					i++;
				}
			}
		});
	}
	
	/**
	 * Shows the guide panel only on the first visit. The flag is cleared as soon as the panel is
	 * shown, so it will not appear again even if the user never touches it; any touch hides it and
	 * consumes the event.
	 */
	public void handleGuide() 
	{
		firstVisit = Config.getSharedPreferences(getActivity(), null).getBoolean("firstVisitTiezhi",true);
		final View guideView = view.findViewById(R.id.panel_guide);
		if(firstVisit)
		{
			guideView.setVisibility(View.VISIBLE);
			guideView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					guideView.setVisibility(View.GONE);
					return true;
				}
			});
			Config.getEditor(getActivity(), null).putBoolean("firstVisitTiezhi", false).commit();
		}
	}

	/**
	 * Serves pages straight from the list passed in, which here is mFragments itself.
	 */
	public class MyFragmentAdapter extends FragmentPagerAdapter {

		public List<Fragment> mListFragments;

		public MyFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			mListFragments = fragments;
		}

		@Override
		public Fragment getItem(int arg0) {
			return mListFragments.get(arg0);
		}

		@Override
		public int getCount() {
			return mListFragments.size();
		}

		/**
		 * Does not call super, so pages that leave the offscreen range are not detached.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
	{

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// The page position is used directly as a title index, which works because both lists
			// follow the same category order.
			TextView tv = mTextViewList.get(position);
			onStatedChanged(tv);
		}
	}

	public class OnTVClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			if (v instanceof TextView) {
				// Moving the pager fires onPageSelected, which restyles the titles. Clicking a
				// title also clears that category's badge.
				int index = mTextViewList.indexOf(v);
				if (index != -1) {
					mPager.setCurrentItem(index, true);
				}
				SuperClasses sc = (SuperClasses) v.getTag();
				disMissTag(sc.classId);
			}
		}
	}
	/**
	 * Keeps pendants whose comma-separated viewSuperClassId contains the given id as a whole
	 * token; a null, empty or "-1" id keeps all of them. The list is sorted only if a comparator
	 * is given, then rebuilt into a LinkedHashMap keyed by pendant id in list order. The source
	 * map's keys are ignored, and for a repeated id the later value replaces the earlier one but
	 * keeps its first position.
	 */
	public static LinkedHashMap<Integer, PendantInfo> getPendantsByClassID(LinkedHashMap<Integer, PendantInfo> source,String viewsuperclassid,Comparator<? super PendantInfo> comparator)
	{
		//遍历source
		List<PendantInfo> list = new ArrayList<PendantInfo>();
		Iterator<Map.Entry<Integer, PendantInfo>> iter = source.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry<Integer, PendantInfo> entry = iter.next();
			PendantInfo val = entry.getValue();
			if(TextUtils.isEmpty(viewsuperclassid) || viewsuperclassid.equals("-1"))
				list.add(val);
			else
			{
				String s = val.viewSuperClassId;
				if(s.equals(viewsuperclassid) || s.endsWith("," + viewsuperclassid) || s.startsWith(viewsuperclassid + ",") || s.contains("," + viewsuperclassid + ",")) {
					list.add(val);
				}
			}
		}
		if(comparator !=  null)
		{
			Collections.sort(list, comparator);
		}
		LinkedHashMap<Integer,PendantInfo> map=new LinkedHashMap<Integer, PendantInfo>();
		for (int i = 0;i < list.size();i++) {
			PendantInfo pendantInfo = list.get(i);
			map.put(pendantInfo.id, pendantInfo);
		}
		return map;
	}
	/**
	 * The title views are made once in onCreate and reused each time a view is created. addView
	 * throws if a child still has a parent, so the old parent is cleared first; all titles share
	 * one parent, so checking the first one is enough.
	 */
	public void initSuperClassTitle()
	{
		//只检查第一个标题的父布局
		if(0 < mTextViewList.size())
		{
			ViewGroup vg = (ViewGroup)mTextViewList.get(0).getParent();
			if(vg != null)
			{
				vg.removeAllViews();
			}
		}
		superClassesLL.removeAllViews();
		for(int i = 0;i < mTextViewList.size();i++)
		{
			superClassesLL.addView(mTextViewList.get(i));
		}
	}

	/**
	 * Puts the news drawable to the right of every title with a matching classId.
	 * setCompoundDrawables needs bounds set beforehand. The size is two fifths of the header
	 * height minus both paddings: with a height of 50 and padding of 5, that gives (50-10)*2/5 =
	 * 16 px square. Nothing happens while the fragment is detached, because the activity is then
	 * null.
	 */
	public void setNotifyTag(int classID)
	{
		if(mTextViewList != null)
		{
			for(int i =  0;i < mTextViewList.size();i ++)
			{
				TextView tv =  mTextViewList.get(i);
				SuperClasses sc = (SuperClasses)tv.getTag();
				if(sc.classId == classID)
				{
					FragmentActivity activity = getActivity();
					if(activity != null)
					{
						Drawable drawable = activity.getResources().getDrawable(R.drawable.news);
						float right = (getResources().getDimension(R.dimen.headerheight) - (getResources().getDimension(R.dimen.headerpadding) * 2)) * 2 / 5;
						float bottom = right;
						drawable.setBounds(0, 0, (int)right, (int)bottom);
						tv.setCompoundDrawables(null, null, drawable, null);
					}
				}
			}
		}
	}
	public void disMissTag(int classID)
	{
		if(mTextViewList != null)
		{
			for(int i =  0;i < mTextViewList.size();i ++)
			{
				TextView tv =  mTextViewList.get(i);
				SuperClasses sc = (SuperClasses)tv.getTag();
				if(sc.classId == classID)
				{
					tv.setCompoundDrawables(null, null, null, null);
				}
			}
		}
	}

	/**
	 * Gives v the pressed style and every other title the normal style, comparing views by
	 * identity.
	 */
	public void onStatedChanged(TextView v)
	{
		v.setBackgroundResource(R.drawable.superclass_press);
		v.setTextColor(getActivity().getResources().getColor(R.color.black));
		for(int i =  0;i < mTextViewList.size();i ++)
		{
			TextView tv =  mTextViewList.get(i);
			if(tv != v)
			{
				tv.setTextColor(getActivity().getResources().getColor(R.color.white));
				tv.setBackgroundResource(R.drawable.superclass_normal);
			}
		}
	}
	/**
	 * Last emotion applied to the recommended page; null until the first one is applied.
	 */
	private Emotions mCurrentEmotions;

	@Override
	public void onResume()
	{
		super.onResume();
		int lastPendantsVersion = Config.getSharedPreferences(getActivity(), null).getInt(
				"last_pendantVersion", 0);
		int newPendantsVersion = Config.getSharedPreferences(getActivity(), null).getInt(
				"new_pendantVersion", 0);
		int localNewPendantsVersion = Config.getSharedPreferences(getActivity(), null).getInt(
				"local_new_pendantVersion", 0);
		// Two counters are compared against the published version. local_new_pendantVersion is
		// advanced by the tips link and drives isShowTips; last_pendantVersion is advanced by the
		// download button and drives updateIcon.
		if(newPendantsVersion > localNewPendantsVersion)
		{
			Config.getEditor(getActivity(),
					Config.basicConfig).putBoolean("isShowTips", true).commit();
		}
		if (newPendantsVersion > lastPendantsVersion)
		{
			updateIcon.setVisibility(View.VISIBLE);
		}
		else
		{
			updateIcon.setVisibility(View.GONE);
		}
		boolean isShowTips =  Config.getSharedPreferences(getActivity(), null).getBoolean("isShowTips", false);
		String stringTips =  Config.getSharedPreferences(getActivity(), null).getString("new_pendantTips", "");
		// The tips are shown only when the flag is set and the tip text is non-empty.
		if(isShowTips && !stringTips.equals(""))
		{
			tips_ll.setVisibility(View.VISIBLE);
			parse(tips,stringTips);
		}
		else
		{
			tips_ll.setVisibility(View.GONE);
		}
	}
	/**
	 * 显示提示文字,并在末尾追加可点击的“知道了”链接
	 * @param textView 使用富文本的控件
	 * @param string 提示文字
	 */
	public void parse(TextView textView,String string) {
		// The text is cleared first so that repeated onResume calls do not stack the tips.
		textView.setText("");
		textView.append(string);
		String con = "\n\n>> "+getActivity().getResources().getString(R.string.tips_i_know)+" <<";
		SpannableString spStr = new SpannableString(con);
		ClickableSpan clickSpan = new NoLineClickSpan();
		// The span covers the whole appended line, so tapping anywhere on it counts.
		// LinkMovementMethod is needed for a ClickableSpan to receive clicks at all.
		spStr.setSpan(clickSpan, 0, con.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		textView.append(spStr);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
	private class NoLineClickSpan extends ClickableSpan {
		
		public NoLineClickSpan() {
			
		}


		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(getActivity().getResources().getColor(R.color.tips_i_know));
			ds.setUnderlineText(false); //去掉下划线  
		}

		@Override
		public void onClick(View widget) {
			// Hides the tips and records the current published version as acknowledged, so
			// onResume raises isShowTips again only when a higher version arrives.
			tips_ll.setVisibility(View.GONE);
			int newPendantVersion =  Config.getSharedPreferences(getActivity(), null).getInt("new_pendantVersion", 0);
			Config.getEditor(getActivity(), Config.basicConfig)
			.putBoolean("isShowTips", false).commit();
			Config.getEditor(getActivity(), Config.basicConfig)
			.putInt("local_new_pendantVersion", newPendantVersion).commit();
		}

	}
}
