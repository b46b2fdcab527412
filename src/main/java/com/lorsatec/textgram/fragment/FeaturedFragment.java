/*
 * Shows a header with three sort tabs mapped to the tags "hot", "top" and "time", plus a language
 * spinner, above one PropGridFragment per tag. Each child is built lazily by getItem and cached in
 * mTabs, and changeTab swaps it into the activity's fragment manager under its tag. The spinner
 * position is stored in the basic config preferences under "Fragment.currentLang". Both this
 * fragment and each child read that value, and changing it rewrites the current child's "locale"
 * param and reloads it. Each child pages JSON results from the server into a grid and opens a
 * detail pager over the same list when an item icon is clicked. onCreate must run before
 * onCreateView, because map and mTabs are created there.
 */
package com.lorsatec.textgram.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.data.Lang;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.pendant.beans.PendantInfo;
import com.lorsatec.textgram.pendant.beans.PendantManager;
import com.lorsatec.textgram.prophouse.PendantItemAdapter;
import com.lorsatec.textgram.prophouse.PropHouseActivity;
import com.lorsatec.textgram.utils.Constant;
import com.wcw.imgcache.ImageCallback;
import com.wcw.imgcache.ImageResizer;
import com.wcw.utlis.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Outer fragment that owns the tab header and spinner. It must receive an arguments Bundle,
 * because "url" and "origin" are read from it without a null check.
 */
public class FeaturedFragment extends Fragment {

    /**
     * Header panel; it is sized and padded in onActivityCreated, after the view exists.
     */
    View mPanelView;
    TextView mLeft;
    TextView mRight;
    TextView mMiddle;
    Spinner mSpinner;

    /**
     * Links each header TextView to its tag. It is created in onCreate, filled at the end of
     * onCreateView and cleared in onDestroyView, so lookups only work while the view is alive.
     */
    Map<View, String> map;
    /**
     * Cache of child fragments keyed by tag. It is created in onCreate, so children and their
     * loaded lists survive a rebuild of this fragment's view.
     */
    Map<String, Fragment> mTabs;
    /**
     * Tag of the tab shown now. The spinner listener and the back button use it to find the child
     * to act on.
     */
    String mCurrentTag;

    /**
     * Child that is added or attached now. changeTab detaches it when another tab is chosen.
     */
    Fragment mLastTab;
    /**
     * Tab click handler: it highlights the clicked tab and resets the other two, then switches
     * content through the tag stored in map.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
             // normal is the colour for tabs that are not selected, and press (white) is the
             // colour for the selected one.
             int normal =  getResources().getColor(R.color.tv_prop_title_normal);
             int press = getResources().getColor(R.color.white);

            if (v == mLeft) {
                mLeft.setBackgroundResource(R.drawable.friends_home_tab_left_press);
                mLeft.setTextColor(press);
                mMiddle.setBackgroundResource(R.drawable.friends_home_tab_middle);
                mMiddle.setTextColor(normal);
                mRight.setBackgroundResource(R.drawable.friends_home_tab_right);
                mRight.setTextColor(normal);
            } else if (v == mMiddle) {
                mMiddle.setBackgroundResource(R.drawable.friends_home_tab_middle_press);
                mMiddle.setTextColor(press);
                mRight.setBackgroundResource(R.drawable.friends_home_tab_right);
                mRight.setTextColor(normal);
                mLeft.setBackgroundResource(R.drawable.friends_home_tab_left);
                mLeft.setTextColor(normal);
            } else if (v == mRight) {
                mRight.setBackgroundResource(R.drawable.friends_home_tab_right_press);
                mRight.setTextColor(press);
                mMiddle.setBackgroundResource(R.drawable.friends_home_tab_middle);
                mMiddle.setTextColor(normal);
                mLeft.setBackgroundResource(R.drawable.friends_home_tab_left);
                mLeft.setTextColor(normal);
            }

            // Only the three header views are registered, so map.get always finds a tag here while
            // the view is alive.
            changeTab(map.get(v));
        }
    };

    /**
     * Runs when the spinner changes. It applies the new language to the visible child and stores
     * the position.
     */
    private AdapterView.OnItemSelectedListener onItemClickListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            // Turns the spinner position into the language code that is sent as the "locale"
            // request param.
            String cu = Lang.getLangCodeBySpinnerPosition(getActivity().getApplicationContext(), position);
            Fragment f = mTabs.get(mCurrentTag);
            // The instanceof test also skips the case where no child exists yet for mCurrentTag
            // (null). That child then picks up the language when getItem creates it.
            if (f instanceof PropGridFragment) {
                ((PropGridFragment) f).getParams().put("locale", cu);
                ((PropGridFragment) f).getParams().put("origin", getArguments().getString("origin"));
                ((PropGridFragment) f).refresh();
            }
            // Stores the position so that new PropGridFragments (in their onCreate) and later
            // launches start with the same language.
            Config.getEditor(getActivity().getApplicationContext(), Config.basicConfig)
                    .putInt("Fragment.currentLang", position).commit();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates the header and the fragment_content container, into which changeTab later puts
        // the child grids.
        View layout = inflater.inflate(R.layout.fragment_featured, container,
                false);
        mPanelView = layout.findViewById(R.id.header_panel);
        mLeft = (TextView) layout.findViewById(R.id.left);
        mRight = (TextView) layout.findViewById(R.id.right);
        mMiddle = (TextView) layout.findViewById(R.id.middle);
        // All three tabs get the same fitViewByWidth arguments (98, 59, 640), so they come out the
        // same size.
        Tools.ui.fitViewByWidth(getActivity(), mLeft, 98, 59, 640);
        Tools.ui.fitViewByWidth(getActivity(), mMiddle, 98, 59, 640);
        Tools.ui.fitViewByWidth(getActivity(), mRight, 98, 59, 640);
        mLeft.setOnClickListener(onClickListener);
        mRight.setOnClickListener(onClickListener);
        mMiddle.setOnClickListener(onClickListener);

        // Back button in the header. If a child's detail pager is open, it closes that pager;
        // otherwise it finishes the activity.
        layout.findViewById(R.id.header_left).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Close the open detail pager first; otherwise leave the screen
                        PropGridFragment f = (PropGridFragment) mTabs
                                .get(mCurrentTag);
                        // The activity finishes when there is no child, the pager has no pages, or
                        // the pager is not on screen.
                        if (f == null || f.getViewPager().getChildCount() <= 0
                                || !f.getViewPager().isShown()) {
                            getActivity().finish();
                        } else {
                            // Clearing the adapter removes the detail pages and leaves the grid
                            // showing.
                            f.getViewPager().setAdapter(null);
                        }
                    }
                });

        mSpinner = (Spinner) layout.findViewById(R.id.spinner_local);
        // The spinner rows are the language names from Lang.getLangs, and their order matches the
        // positions that Lang.getLangCodeBySpinnerPosition expects.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
                getActivity().getApplicationContext(),
                R.layout.simple_spinner_item,
                Lang.getLangs(getActivity().getApplicationContext()));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);

        // "first_install" defaults to true, so the very first run picks a language from the system
        // locale. The flag is then cleared, so later runs use the stored position.
        boolean firstinstall = Config.getSharedPreferences(
                getActivity().getApplicationContext(), Config.basicConfig)
                .getBoolean("first_install", true);
        // -1 means no position came from the system locale.
        int pos = -1;
        if (firstinstall) {
            String local = Locale.getDefault().getLanguage();
            String reallocal = Lang
                    .getDes(getActivity(), local);
            // Maps the device language, through its description, to a spinner position.
            pos = Lang.getPos(getActivity(), reallocal);
            Config.getEditor(getActivity(), Config.basicConfig).putBoolean(
                    "first_install", false).commit();
        }

        // pos + 1 == 0 holds only for pos == -1. Example: on a later run the first-install branch
        // is skipped, so pos stays -1 and the stored "Fragment.currentLang" is used, or 0 if
        // nothing was stored.
        if (pos + 1 == 0) {
            pos = Config.getSharedPreferences(
                    getActivity().getApplicationContext(), Config.basicConfig)
                    .getInt("Fragment.currentLang", 0);
        }
        // The item-selected listener is attached only after this initial selection has been made
        // and saved.
        mSpinner.setSelection(pos, true);
        // The chosen position is written back at once, so PropGridFragment.onCreate reads the same
        // value.
        Config.getEditor(getActivity().getApplicationContext(), Config.basicConfig)
                .putInt("Fragment.currentLang", pos).commit();
        mSpinner.setOnItemSelectedListener(onItemClickListener);
        // map is filled last; the tab click handler and changeTab depend on these three entries.
        map.put(mLeft, "hot");
        map.put(mMiddle, "top");
        map.put(mRight, "time");
        return layout;
    }

    /**
     * The keys in map are views of the destroyed layout, so they are dropped here and filled again
     * in the next onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map.clear();
    }

    /**
     * Initial tab taken from the "url" argument. When empty, onActivityCreated falls back to
     * "hot".
     */
    String currentTopTabFromMessage = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        map = new HashMap<View, String>();
        mTabs = new HashMap<String, Fragment>();
        // The url is tested for "top", then "time", then "hot", and the first match wins. Example:
        // a url containing both "time" and "hot" selects "time". A url with none of them leaves
        // the field empty.
        String url = getArguments().getString("url");
        if(!TextUtils.isEmpty(url)){
            if(url.contains("top")){
                currentTopTabFromMessage ="top";
            }else if(url.contains("time")){
                currentTopTabFromMessage ="time";
            }else  if(url.contains("hot")){
                currentTopTabFromMessage ="hot";
            }
        }
    }

    /**
     * Applies the same highlighting as the click handler, but chosen by tag. An empty tag does
     * nothing. An unknown tag changes no styling but is still passed to changeTab.
     */
    private void updateView(String tag) {
        if(!TextUtils.isEmpty(tag)) {
            int normal =  getResources().getColor(R.color.tv_prop_title_normal);
            int press = getResources().getColor(R.color.white);
            if (tag.equals("hot")) {
                mLeft.setBackgroundResource(R.drawable.friends_home_tab_left_press);
                mLeft.setTextColor(press);
                mMiddle.setBackgroundResource(R.drawable.friends_home_tab_middle);
                mMiddle.setTextColor(normal);
                mRight.setBackgroundResource(R.drawable.friends_home_tab_right);
                mRight.setTextColor(normal);
            } else if (tag.equals("top")) {
                mMiddle.setBackgroundResource(R.drawable.friends_home_tab_middle_press);
                mMiddle.setTextColor(press);
                mRight.setBackgroundResource(R.drawable.friends_home_tab_right);
                mRight.setTextColor(normal);
                mLeft.setBackgroundResource(R.drawable.friends_home_tab_left);
                mLeft.setTextColor(normal);
            } else if (tag.equals("time")) {
                mRight.setBackgroundResource(R.drawable.friends_home_tab_right_press);
                mRight.setTextColor(press);
                mMiddle.setBackgroundResource(R.drawable.friends_home_tab_middle);
                mMiddle.setTextColor(normal);
                mLeft.setBackgroundResource(R.drawable.friends_home_tab_left);
                mLeft.setTextColor(normal);
            }
            changeTab(tag);
        }
    }
    /**
     * Switches the content area to the child for tag. It detaches the previous child, then adds
     * the new one on first use or re-attaches it, since a detached fragment stays in the manager.
     */
    private void changeTab(String tag) {
        mCurrentTag = tag;
        // getItem creates and caches the child if absent, so f is not null for any tag.
        Fragment f = getItem(tag);
        if (mLastTab != f) {
            FragmentTransaction ft = getActivity()
                    .getSupportFragmentManager().beginTransaction();
            if (mLastTab != null) {
                ft.detach(mLastTab);
            }
            if (f != null) {
                // The lookup by tag tells first use (add into fragment_content under tag) from a
                // return to a tab that was detached earlier (attach).
                if (getActivity().getSupportFragmentManager()
                        .findFragmentByTag(tag) == null) {
                    ft.add(R.id.fragment_content, f, tag);
                } else {
                    ft.attach(f);
                }
            }

            // Recorded before commit, because the transaction runs asynchronously and the next
            // changeTab call must compare against the new child.
            mLastTab = f;

            ft.commit();
        } else {
            // Same tab selected again: detach and re-attach to rebuild its view
            FragmentTransaction ft = getActivity()
                    .getSupportFragmentManager().beginTransaction();
            // Re-selecting the current tab: detach and attach in one transaction rebuild the
            // child's view. This runs its onActivityCreated again, which reloads only if its list
            // is empty or its refresh flag is set.
            ft.detach(f);
            ft.attach(f);
            ft.commit();
        }
    }

    /**
     * Sizes the header panel and opens the starting tab once the activity exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Context mContext = getActivity().getApplicationContext();
        // Panel sizing and padding use the same 640 reference width as the tab sizing, and the
        // left and right padding are equal.
        Tools.ui.fitViewByWidth(mContext, mPanelView, 640, 99, 640);
        int paddingLeft = Tools.ui.fitPixels(mContext, 12, 640);
        int paddingTop = Tools.ui.fitPixels(mContext, 13, 640);
        int paddingBottom = Tools.ui.fitPixels(mContext, 15, 640);
        mPanelView.setPadding(paddingLeft, paddingTop, paddingLeft, paddingBottom);
       // Opens the tab named by the url argument, or "hot" by default. updateView both styles the
       // tab and attaches its child.
       if(!TextUtils.isEmpty(currentTopTabFromMessage)) {
           updateView(currentTopTabFromMessage);
       }else{
           updateView("hot");
       }
    }

    /**
     * Returns the cached child for tag or builds one. A new child gets sortType = tag, the
     * "origin" argument and the locale of the current spinner position, so mSpinner must already
     * exist.
     */
    public Fragment getItem(String tag) {
        Fragment f = mTabs.get(tag);
        if (f == null) {
            Bundle b = new Bundle();
            // The child is built with an empty Bundle; everything it needs goes through getParams
            // instead.
            f = PropGridFragment.newInstance(b);
            if (f instanceof PropGridFragment) {
                ((PropGridFragment) f).getParams().put("sortType", tag);
                ((PropGridFragment) f).getParams().put("origin", getArguments().getString("origin"));
                String cu = Lang.getLangCodeBySpinnerPosition(getActivity().getApplicationContext(), mSpinner.getSelectedItemPosition());
                ((PropGridFragment) f).getParams().put("locale", cu);
            }
            mTabs.put(tag, f);
        }
        return f;
    }

    /**
     * Grid of results for one sort tag. It fetches pages of 30, appends them to mList and shows a
     * load-more bar at the end of the list. The same mList backs the detail pager.
     */
    public static class PropGridFragment extends Fragment implements
            AbsListView.OnScrollListener {

        private GridView mGridView;
        private PendantItemAdapter mItemAdapter;
        private PendantManager mPendantManager;
        private DataLoader2 mLoader;
        private TextView mLoadMore;
        private ProgressBar mProgressBar;
        private ViewPager mViewPager;
        private PropDetailPageAdapter mPagerAdapter;
        /**
         * Base endpoint; mParams supplies the query values for each request.
         */
        private String mUrl = Constant.SERVER_HOST + "pendant?method=getPendant";
        /**
         * Shared by the grid adapter and every detail pager adapter, so changes show in both once
         * they are notified.
         */
        private List<PendantInfo> mList = new ArrayList<PendantInfo>();
        private boolean mHasNextPage = false;
        /**
         * Request params. The parent sets sortType, origin and locale; onCreate sets pageSize,
         * picSize and locale; load sets pageNo before each request.
         */
        private Map<String, String> mParams = new HashMap<String, String>();
        /**
         * Next page to request. It starts at 1 and advances only when the server reports
         * hasNextPage.
         */
        private int mPageNum = 1;
        /**
         * When set, the next onActivityCreated reloads from page 1 even if data is already held.
         */
        private boolean mRefresh = false;

        static PropGridFragment newInstance(Bundle b) {
            PropGridFragment f = new PropGridFragment();
            f.setArguments(b);
            return f;
        }

        protected ViewPager getViewPager() {
            return mViewPager;
        }

        public Map<String, String> getParams() {
            return mParams;
        }

        /**
         * Empties the list and requests page 1. The grid is only redrawn when the response
         * arrives, in onListChanged.
         */
        public void refresh() {
            mList.clear();
            mPageNum = 1;
            load();
        }

        /**
         * Shows the progress bar and starts an asynchronous request. The result goes to
         * mDataListener, so the view must exist (mProgressBar) and the fragment must be attached
         * (getActivity).
         */
        private void load() {
            mProgressBar.setVisibility(View.VISIBLE);
            mParams.put("pageNo", String.valueOf(mPageNum));
            mLoader.getData(mUrl, mParams, getActivity()
                    .getApplicationContext(), mDataListener);
        }

        /**
         * Runs when the parent's transaction is executed, after getItem has filled mParams. The
         * locale set here therefore replaces the one getItem put, using the stored spinner
         * position.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ImageResizer mImageWorker = Utils.getImageResizer(getActivity());
            ImageCallback mImageCallback = new ImageCallback(getActivity(),
                    mImageWorker);
            mItemAdapter = new PendantItemAdapter(getActivity(), mList,
                    mImageCallback);
            mItemAdapter.setOnicClicked(mIcClicked);
            mLoader = new DataLoader2();
            mPendantManager = PendantManager.getInstance(getActivity()
                    .getApplicationContext());
            // Page size 30. With the page counter, page n holds items 30·(n−1)+1 to 30·n, for
            // example page 2 holds items 31 to 60.
            mParams.put("pageSize", "30");
            mParams.put("picSize", "160");
            int pos = Config.getSharedPreferences(
                    getActivity().getApplicationContext(), Config.basicConfig)
                    .getInt("Fragment.currentLang", 0);
            String cu = Lang.getLangCodeBySpinnerPosition(
                    getActivity().getApplicationContext(), pos);
            mParams.put("locale", cu);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View layout = inflater.inflate(R.layout.fragment_proppager_grid,
                    container, false);
            mGridView = (GridView) layout.findViewById(R.id.category_grid);
            // Registering this fragment as the scroll listener keeps currentCount updated for the
            // load-more bar.
            mGridView.setOnScrollListener(this);
            mLoadMore = (TextView) layout.findViewById(R.id.loadmore);
            mProgressBar = (ProgressBar) layout
                    .findViewById(R.id.progress);
            mViewPager = (ViewPager) layout
                    .findViewById(R.id.pager_detail);

            return layout;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            mGridView.setAdapter(mItemAdapter);
            // The bar's text selects the action. show_more and any other text load the next page.
            // meiyougengduo only shows a toast with that same string.
            mLoadMore.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String tag = mLoadMore.getText().toString();
                    if (tag.equals(getString(R.string.show_more))) {
                        load();
                    } else if (tag.equals(getString(R.string.meiyougengduo))) {
                        Toast.makeText(getActivity(),
                                getString(R.string.meiyougengduo),
                                Toast.LENGTH_LONG).show();
                    } else {
                        load();
                    }

                }
            });
            // Loads on first display or when refresh is requested. A rebuilt view that already has
            // data just shows the kept list.
            if (mList.size() == 0 || mRefresh) {
                refresh();
            }
        }

        /**
         * Called on every response path except a parse failure. It hides the progress bar and
         * redraws the grid.
         */
        private void onListChanged() {
            mProgressBar.setVisibility(View.GONE);
            mItemAdapter.notifyDataSetChanged();
        }

        /**
         * An icon click opens the detail pager over the whole list, starting at the clicked item,
         * with mOnEvent handling its close actions.
         */
        private PendantItemAdapter.OnIcClicked mIcClicked = new PendantItemAdapter.OnIcClicked() {

            @Override
            public void onIcClicked(View v, int pos) {
                mPagerAdapter = new PropDetailPageAdapter(
                        getFragmentManager(), mList);
                mPagerAdapter.setOnEvent(mOnEvent);
                mViewPager.setAdapter(mPagerAdapter);
                mViewPager.setCurrentItem(pos);
            }
        };

        /**
         * Count of items up to and including the last visible one, as of the latest scroll.
         */
        int currentCount = 0;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Example: the first visible item is 10 and 12 are visible, so currentCount is 22.
            currentCount = firstVisibleItem + visibleItemCount;
        }

        /**
         * Runs on each scroll-state change. It shows the bar when the last item is visible, for
         * example 22 == getCount() of 22, and otherwise hides the bar if it is showing.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Show the load-more bar at the end of the list, hide it elsewhere
            if (currentCount == view.getCount()) {
                mLoadMore.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), R.anim.push_up_in));
                mLoadMore.setVisibility(View.VISIBLE);
            } else if (mLoadMore.getVisibility() == View.VISIBLE) {
                mLoadMore.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), R.anim.push_down_out));
                mLoadMore.setVisibility(View.GONE);
            }
        }

        /**
         * Parses one page of JSON. "total" and "hasNextPage" are required, since getInt and
         * getBoolean throw, while "results" may be missing.
         */
        private DataLoader.DataListener mDataListener = new DataLoader.DataListener() {

            @Override
            public void onFinish(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    int total = json.getInt("total");
                    // Stores the server's total count through PendantManager.
                    PendantManager.setTotalCount(getActivity(), total);
                    mHasNextPage = json.getBoolean("hasNextPage");
                    JSONArray results = json.optJSONArray("results");
                    // Example: after page 4 arrives with hasNextPage true, mPageNum becomes 5 > 4
                    // and the tiezhi_feedback view in PropHouseActivity is shown. It is shown on
                    // every last page as well.
                    if (mHasNextPage) {
                        mPageNum++;
                        if (mPageNum > 4) {
                            Activity activity = getActivity();
                            if (activity instanceof PropHouseActivity) {
                                ((PropHouseActivity) activity)
                                        .findViewById(R.id.tiezhi_feedback)
                                        .setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // No further pages: the bar's text becomes meiyougengduo, so a click only
                        // shows a toast.
                        mLoadMore.setText(R.string.meiyougengduo);
                        Activity activity = getActivity();
                        if (activity instanceof PropHouseActivity) {
                            ((PropHouseActivity) activity)
                                    .findViewById(R.id.tiezhi_feedback)
                                    .setVisibility(View.VISIBLE);
                        }
                    }
                    List<PendantInfo> comingList = mPendantManager
                            .getPendantList(results);
                    // An empty page sets the bar text to meiyoujieguo and shows it, replacing any
                    // text set above.
                    if (comingList.size() <= 0) {
                        onListChanged();
                        mLoadMore.setText(R.string.meiyoujieguo);
                        mLoadMore.setVisibility(View.VISIBLE);
                    } else {
                        // A non-empty page is appended after earlier pages, and the bar is hidden
                        // until the user scrolls to the end again.
                        mLoadMore.setVisibility(View.GONE);
                        mList.addAll(comingList);
                        onListChanged();
                    }
                } catch (Exception e) {
                    // If parsing fails, the list and progress bar are left unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String s) {
                onListChanged();
                if (null != getActivity()) {
                    Toast.makeText(getActivity().getApplicationContext(),
                            getString(R.string.wangluoyichang),
                            Toast.LENGTH_LONG).show();
                }
            }
        };

        /**
         * Close actions from a detail page. Both scroll the grid to the item and clear the pager
         * adapter; download also passes the item to the grid adapter.
         */
        private PropDetailFragment.OnEvent mOnEvent = new PropDetailFragment.OnEvent() {
            @Override
            public void ondownload(PropDetailFragment af,
                                   PendantInfo pi) {
                int p = mList.indexOf(pi);
                // p + 1 != 0 means the item was found in mList (indexOf gives -1 otherwise).
                if (p + 1 != 0) {
                    mGridView.setSelection(p);
                }
                mViewPager.setAdapter(null);
                mItemAdapter.download(pi);
            }

            @Override
            public void oncancel(PropDetailFragment af,
                                 PendantInfo pi) {
                int p = mList.indexOf(pi);
                if (p + 1 != 0) {
                    mGridView.setSelection(p);
                }
                mViewPager.setAdapter(null);
            }
        };

        /**
         * Lets a caller ask for a reload on the next onActivityCreated.
         */
        public void setRefresh(boolean mRefresh) {
            this.mRefresh = mRefresh;
        }
    }

}
