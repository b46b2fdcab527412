/*
 * Hosts two child fragments in one container, R.id.fragment_content1, and swaps them by detaching
 * one and attaching the other: a category list loaded from the server, and a grid of items for the
 * chosen category. When a child row is picked, the list calls onCategoryItemSelected, which
 * creates or reattaches the grid, gives it a classId or viewSuperClassId and shows the
 * three-button sort bar. A sort button restyles the bar and sends "hot", "top" or "time" as the
 * grid's sortType before refreshing it. The header back button steps from the grid back to the
 * list, or finishes the activity.
 */
package com.lorsatec.textgram.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.data.Lang;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.utils.Constant;
import com.lorsatec.textgram.utils.Trace;
import com.wcw.utlis.Tools;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryFragment extends Fragment {
	static final int NUM_ITEMS = 2;
	protected static final String TAG1 = "propgridfragment";
	protected static final String TAG2 = "categoryfragment";

	private View panelView;
	private Fragment mCurrentFragment = null;
	private CategoryListFragment categoryListFragment;
	private FeaturedFragment.PropGridFragment mpPropGridFragment;
	/**
	 * Class id from the "classId" argument, or "-1" when there is none. While it is not "-1", the
	 * next selection is sent as viewSuperClassId instead of classId, and that selection resets it
	 * to "-1".
	 */
	private String mCurrentItem = "-1";
	/**
	 * Tab that is clicked once the grid is first added. It stays "hot" unless onCreate reads
	 * "topSeclectTab" from arguments that also carry a classId.
	 */
	private String mCurrentTab = "hot";
	/**
	 * Called by the list for a child row, or directly through performOnItemClick for a preset
	 * category.
	 */
	private CategoryListFragment.OnItemSelected onCategoryItemSelected = new CategoryListFragment.OnItemSelected() {

		@Override
		public void onSelected(String itemid) {
			mTopbar.setVisibility(View.VISIBLE);
			Bundle bundle = new Bundle();
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			// First selection: the list is detached, and the grid is created with an empty bundle
			// and added under TAG1.
			if (mpPropGridFragment == null) {
				fragmentTransaction.detach(categoryListFragment);
				mpPropGridFragment = FeaturedFragment.PropGridFragment.newInstance(bundle);

				// With no preset category, the id goes in classId and any earlier viewSuperClassId
				// is dropped. With a preset category, the id goes in viewSuperClassId and
				// mCurrentItem is reset, so later picks use classId.
				if (mCurrentItem.equals("-1")) {
					mpPropGridFragment.getParams().put("classId", itemid);
					mpPropGridFragment.getParams().remove("viewSuperClassId");
				} else {
					mpPropGridFragment.getParams().put("viewSuperClassId", itemid);
					mCurrentItem = "-1";
				}
				// The "origin" argument is copied to the grid, or null when the fragment has no
				// arguments.
				mpPropGridFragment.getParams().put("origin",getArguments() != null ? getArguments().getString("origin") : null);
				mCurrentFragment = mpPropGridFragment;
				fragmentTransaction.add(R.id.fragment_content1, mpPropGridFragment, TAG1);
				fragmentTransaction.commit();
				mLeft.setBackgroundResource(R.drawable.friends_home_tab_left_press);
				// commit() does not add the grid at once, so the saved tab is clicked 200 ms later
				// rather than immediately. For example, mCurrentTab "top" clicks mMiddle and sends
				// sortType "top".
				mLeft.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						tabPerfoemclick(mCurrentTab);
						
					}
				}, 200);
			} else {

				if (mCurrentItem.equals("-1")) {
					mpPropGridFragment.getParams().put("classId", itemid);
					mpPropGridFragment.getParams().remove("viewSuperClassId");
				} else {
					mpPropGridFragment.getParams().put("viewSuperClassId", itemid);
					mCurrentItem = "-1";
				}
				fragmentTransaction.detach(categoryListFragment);
				mCurrentFragment = mpPropGridFragment;
				fragmentTransaction.attach(mpPropGridFragment);
				fragmentTransaction.commit();
				// The reused grid is refreshed with its new params. Clicking mLeft then resets the
				// bar to "hot" and refreshes the grid a second time through changeTab.
				mpPropGridFragment.refresh();
				mLeft.performClick();
			}

		}
	};
	private View mTopbar;
	private TextView mLeft;
	private TextView mRight;
	private TextView mMiddle;
    /**
     * Maps a tab name to its button and clicks it, so the styling and changeTab run as they do for
     * a tap. Other names do nothing, and any exception, such as one from a null tab, is printed
     * and ignored.
     */
    private void tabPerfoemclick(String tab){
    	try {
    		if (tab.equals("hot")) {
    			mLeft.performClick();
			}else if (tab.equals("top")) {
				mMiddle.performClick();
			}else if (tab.equals("time")) {
				mRight.performClick();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here because onClickListener reads map; onCreateView then fills it.
		map = new HashMap<View, String>();
		Bundle arg = getArguments();
		if(arg!=null)
		{
			// -1 means the argument is absent; the id is kept as a string because the grid's
			// params are strings.
			int classId = arg.getInt("classId", -1);
			if(classId!=-1)
			{
				mCurrentItem = String.valueOf(classId);
				mCurrentTab = arg.getString("topSeclectTab");
				
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_category, container,
				false);
		panelView = rootView.findViewById(R.id.header_panel);
		mTopbar = rootView.findViewById(R.id.linearLayout);
		mLeft = (TextView) rootView.findViewById(R.id.left);
		mRight = (TextView) rootView.findViewById(R.id.right);
		mMiddle = (TextView) rootView.findViewById(R.id.middle);
		Tools.ui.fitViewByWidth(getActivity(), mLeft, 98, 59,640);
		Tools.ui.fitViewByWidth(getActivity(), mMiddle, 98, 59,640);
		Tools.ui.fitViewByWidth(getActivity(), mRight, 98, 59,640);
		mLeft.setOnClickListener(onClickListener);
		mRight.setOnClickListener(onClickListener);
		mMiddle.setOnClickListener(onClickListener);
		int tv_normal = getResources().getColor(R.color.tv_prop_title_normal);
		int tv_press = getResources().getColor(R.color.white);

		// The bar starts in the "hot" look without calling changeTab, since no grid exists yet.
		mLeft.setBackgroundResource(R.drawable.friends_home_tab_left_press);
		mLeft.setTextColor(tv_press);
		mMiddle.setBackgroundResource(R.drawable.friends_home_tab_middle);
		mMiddle.setTextColor(tv_normal);
		mRight.setBackgroundResource(R.drawable.friends_home_tab_right);
		mRight.setTextColor(tv_normal);
		rootView.findViewById(R.id.header_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// While the grid shows (bar visible), a shown ViewPager with children is
						// cleared first; otherwise the list is restored and the bar hidden. With
						// no grid, or with the bar hidden, the activity ends.
						if (mpPropGridFragment != null && mTopbar.getVisibility() == View.VISIBLE) {
							if (mpPropGridFragment.getViewPager().getChildCount()>0&&mpPropGridFragment.getViewPager().isShown()) {
								mpPropGridFragment.getViewPager().setAdapter(null);
							}else if(categoryListFragment!=null){
								mTopbar.setVisibility(View.GONE);
								FragmentManager fragmentManager=getFragmentManager();
								FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
								fragmentTransaction.detach(mpPropGridFragment);
								mCurrentFragment = categoryListFragment;
								fragmentTransaction.attach(categoryListFragment);
								fragmentTransaction.commit();
							}
						}else {
							getActivity().finish();
						}
					}
				});
		// Gives each button the sortType value that changeTab sends.
		map.put(mLeft, "hot");
		map.put(mMiddle, "top");
		map.put(mRight, "time");
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Context ctx = getActivity().getApplicationContext();
		Tools.ui.fitViewByWidth(ctx, panelView, 640, 99, 640);
		int padding_horizon = Tools.ui.fitPixels(ctx, 12, 640);
		int padding_top = Tools.ui.fitPixels(ctx, 13, 640);
		int padding_bottom = Tools.ui.fitPixels(ctx, 15, 640);
		panelView.setPadding(padding_horizon, padding_top, padding_horizon,
				padding_bottom);
		// With no network, only a toast is shown and no child fragment is added.
		if (!Tools.os.networkDetect(ctx)) {
			Toast.makeText(ctx, R.string.wangluoyichang, 1000).show();
		} else {

			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();

			// The first time, the list is created, given the callback and added under TAG2. Later,
			// the current child is detached and reattached, which rebuilds its view.
			if (mCurrentFragment == null) {
				categoryListFragment = new CategoryListFragment();
				categoryListFragment.setmOnItemSelected(onCategoryItemSelected);
				mCurrentFragment = categoryListFragment;
				fragmentTransaction.add(R.id.fragment_content1,
						categoryListFragment, TAG2);
				fragmentTransaction.commit();
			} else {
				fragmentTransaction.detach(mCurrentFragment);
				fragmentTransaction.attach(mCurrentFragment);
				fragmentTransaction.commit();
			}
			// A preset classId opens that category at once, without waiting for the list data to
			// load.
			if (!mCurrentItem.equals("-1")) {
				categoryListFragment.performOnItemClick(mCurrentItem);
			}
		}
	}
	private Map<View, String> map;
	/**
	 * The clicked button gets its press drawable and white text, and the other two get normal
	 * ones. Its map value then goes to changeTab.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View view) {
			int tv_normal = getResources().getColor(R.color.tv_prop_title_normal);
			int tv_press = getResources().getColor(R.color.white);
			if (view == mLeft) {
				mLeft.setBackgroundResource(R.drawable.friends_home_tab_left_press);
				mLeft.setTextColor(tv_press);
				mMiddle.setBackgroundResource(R.drawable.friends_home_tab_middle);
				mMiddle.setTextColor(tv_normal);
				mRight.setBackgroundResource(R.drawable.friends_home_tab_right);
				mRight.setTextColor(tv_normal);
			} else if (view == mMiddle) {
				mMiddle.setBackgroundResource(R.drawable.friends_home_tab_middle_press);
				mMiddle.setTextColor(tv_press);
				mRight.setBackgroundResource(R.drawable.friends_home_tab_right);
				mRight.setTextColor(tv_normal);
				mLeft.setBackgroundResource(R.drawable.friends_home_tab_left);
				mLeft.setTextColor(tv_normal);

			} else if (view == mRight) {
				mRight.setBackgroundResource(R.drawable.friends_home_tab_right_press);
				mRight.setTextColor(tv_press);
				mMiddle.setBackgroundResource(R.drawable.friends_home_tab_middle);
				mMiddle.setTextColor(tv_normal);
				mLeft.setBackgroundResource(R.drawable.friends_home_tab_left);
				mLeft.setTextColor(tv_normal);
			} 
			changeTab(map.get(view));
		}
	};
	/**
	 * Does nothing before the grid exists. Otherwise it clears any preset mCurrentItem, sets
	 * origin and sortType, and refreshes the grid.
	 */
	private void changeTab(String tag) {
		if (mpPropGridFragment != null) {
			if (!mCurrentItem.equals("-1")) {
				mCurrentItem="-1";
			}
			mpPropGridFragment.getParams().put("origin", getArguments() != null ? getArguments().getString("origin") : null);
			mpPropGridFragment.getParams().put("sortType", tag);
			mpPropGridFragment.refresh();
		}
	}

	/**
	 * Loads the category tree from the server into mVector and shows it through EfficientAdapter.
	 * Only child rows report a selection.
	 */
	public static class CategoryListFragment extends Fragment {
		private ListView mListView;
		private String mUrl = Constant.SERVER_HOST
				+ "pendant?method=getPendantClass";
		/**
		 * Holds the "locale" set in onCreate and is sent with every load.
		 */
		private Map<String, String> mParams = new HashMap<String, String>();
		private DataLoader2 mLoader;
		private ProgressBar mProgressBar;
		/**
		 * The adapter shares this same Vector, so adding to it and calling notifyDataSetChanged
		 * updates the list.
		 */
		private Vector<TypeItem> mVector = new Vector<TypeItem>();
		private EfficientAdapter mAdapter;
		private OnItemSelected mOnItemSelected;

		private AdapterView.OnItemClickListener mListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TypeItem item = (TypeItem) parent.getItemAtPosition(position);
				// Parent rows (hasParent false) act as headers, and clicks on them are ignored.
				if (item.hasParent) {
					String classId = item.classId;
					if (mOnItemSelected != null) {
						mOnItemSelected.onSelected(classId);
					}
				}
			}

		};
		private DataLoader.DataListener mDataListener = new DataLoader.DataListener() {

			@Override
			public void onFinish(String result) {
				try {
					// Results are appended; refresh clears the Vector beforehand. If parsing fails
					// partway, getTypes returns the items read before the failure.
					mVector.addAll(getTypes(result));
					onListChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFail(String failString) {
				
			}

		};

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mAdapter = new EfficientAdapter(getActivity(), mVector);
			mLoader = new DataLoader2();
			// The language index saved as "Fragment.currentLang" (default 0) is turned into a
			// locale code for the request.
			int i = Config
					.getSharedPreferences(getActivity().getApplicationContext(),
							Config.basicConfig).getInt("Fragment.currentLang",
							0);
			String code = Lang.getLangCodeBySpinnerPosition(getActivity()
					.getApplicationContext(), i);
			mParams.put("locale", code);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_proppager_list,
					container, false);
			mListView = (ListView) view.findViewById(R.id.category_list);
			mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			mListView.setOnItemClickListener(mListener);
			mListView.setAdapter(mAdapter);
			// Loads only when empty, so reattaching the fragment, which rebuilds its view, reuses
			// items already loaded.
			if (mVector.size() == 0) {
				load();
			}
		}

		/**
		 * Forwards straight to the callback without looking at the list, so setmOnItemSelected
		 * must have been called first.
		 */
		public void performOnItemClick(String classId) {
			mOnItemSelected.onSelected(classId);
		}

		/**
		 * Returns the live map, so changes made by callers apply to the next load.
		 */
		public Map<String, String> getParams() {
			return mParams;
		}

		public void refresh() {
			mVector.clear();
			load();
		}

		/**
		 * Shows the progress bar; onListChanged hides it when data arrives.
		 */
		private void load() {
			mProgressBar.setVisibility(View.VISIBLE);
			mLoader.getData(mUrl, mParams,getActivity().getApplicationContext(),
					mDataListener);
		}

		private void onListChanged() {
			mProgressBar.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();

		}

		/**
		 * @param oItemSelected
		 *            the oItemSelected to set
		 */
		public void setmOnItemSelected(OnItemSelected oItemSelected) {
			mOnItemSelected = oItemSelected;
		}

		/**
		 * Flattens a JSON array of parents, each followed by its children. For example,
		 * [{classId:"1",name:"A",children:[{classId:"2",name:"B",pendantCount:5}]}] gives row A as
		 * a parent, then row B as a child with count 5. On error it logs the message and returns
		 * the rows read so far.
		 */
		Vector<TypeItem> getTypes(String result) {
			Vector<TypeItem> mVector = new Vector<TypeItem>();
			try {
				JSONArray jsonArray = new JSONArray(result);
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					TypeItem item = new TypeItem();
					item.classId = jsonObject.getString("classId");
					item.name = jsonObject.getString("name");
					item.hasParent = false;
					mVector.add(item);
					JSONArray children = jsonObject.getJSONArray("children");
					int length = children.length();
					for (int j = 0; j < length; j++) {
						JSONObject object = children.getJSONObject(j);
						TypeItem item2 = new TypeItem();
						item2.classId = object.getString("classId");
						item2.name = object.getString("name");
						item2.hasParent = true;
						item2.count = object.getInt("pendantCount");
						mVector.add(item2);
					}
				}
			} catch (Exception e) {
				Trace.log(e.getMessage());
			}
			return mVector;
		}

		/**
		 * hasParent true marks a child row; count is set only for children.
		 */
		class TypeItem {
			String classId;
			String name;
			boolean hasParent = false;
			int count;
		}

		/**
		 * Uses two view types, so a recycled view always uses the layout that matches its row.
		 */
		private class EfficientAdapter extends BaseAdapter {
			private Vector<TypeItem> types;
			private LayoutInflater mInflater;
			static final int TYPE_PARENT = 0;
			static final int TYPE_CHILD = 1;

			public EfficientAdapter(Context context, Vector<TypeItem> typesVec) {
				mInflater = LayoutInflater.from(context);
				types = typesVec;
			}

			@Override
			public int getCount() {
				return types.size();
			}

			@Override
			public Object getItem(int position) {
				return types.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public int getItemViewType(int position) {
				TypeItem item = types.elementAt(position);
				if (item.hasParent) {
					return TYPE_CHILD;
				} else {
					return TYPE_PARENT;
				}
			}

			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup par) {
				ViewHolder holder;
				int res;
				int type = getItemViewType(position);
				// A holder is made once per inflated view. Only the child layout has a count view,
				// so typeCount stays null for parents.
				if (convertView == null) {
					holder = new ViewHolder();
					if (type == TYPE_CHILD) {
						convertView = mInflater.inflate(
								R.layout.pendant_type_item2, null);
						holder.typeName = (TextView) convertView
								.findViewById(R.id.pendant_type_item_name);
						holder.typeCount = (TextView) convertView
								.findViewById(R.id.pendant_type_item_count);
					} else {
						convertView = mInflater.inflate(
								R.layout.pendant_type_item1, null);
						holder.typeName = (TextView) convertView
								.findViewById(R.id.pendant_type_item_name);
					}
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// Child rows alternate backgrounds by list position, counting parent rows too:
				// position 1 gets color1 and position 2 gets color2.
				if (type == TYPE_CHILD) {
					boolean color1 = (position % 2 == 0) ? false : true;
					if (color1) {
						res = R.drawable.pendant_type_item_color1;
					} else {
						res = R.drawable.pendant_type_item_color2;
					}
					convertView.setBackgroundResource(res);
				}
				TypeItem item = types.elementAt(position);
				holder.typeName.setText(item.name);
				// The count is followed by the R.string.ge text.
				if (holder.typeCount != null) {
					holder.typeCount.setText(item.count
							+ getResources().getString(R.string.ge));
				}

				return convertView;
			}

			class ViewHolder {
				TextView typeName;
				TextView typeCount;
			}
		}

		public interface OnItemSelected {
			public void onSelected(String classid);
		}
	}
}
