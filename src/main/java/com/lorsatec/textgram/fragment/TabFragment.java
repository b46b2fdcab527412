/*
 * Base tab bar shared by subclasses. Subclasses fill tabs with views in display order and mTabs
 * with a TabInfo per tag, tagging each view with its name under R.integer.key. onClick turns a
 * click on a tab view into currentTag plus an OnItemSelected callback, and setCurrentTab drives
 * the same path from code. mParams holds per-tab Bundles that callers fill through getParams and
 * that subclasses read when building TabInfo.
 */
package com.lorsatec.textgram.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.prophouse.PropHouseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabFragment extends Fragment implements View.OnClickListener{

    protected final Map<String, TabInfo> mTabs = new HashMap<String, TabInfo>();
    protected final List<View> tabs = new ArrayList<View>();
    /**
     * Callers must fill this through getParams before the subclass's onActivityCreated, because
     * PropTabFragment reads it there to build each TabInfo.
     */
    protected Map<String, Bundle> mParams = new HashMap<String, Bundle>();

    protected final int key = R.integer.key;

    protected String currentTag;
    protected OnItemSelected onItemSelected;

    public Map<String, Bundle> getParams() {
        return mParams;
    }

    public void setOnItemSelected(OnItemSelected onItemSelected) {
        this.onItemSelected = onItemSelected;
    }
    public String getTabTagByPosition(int position) {
        // The position must index tabs and the view must carry a tag under key; otherwise get or
        // toString throws.
        return tabs.get(position).getTag(key).toString();
    }
    public TabInfo get(String tag) {
        return mTabs.get(tag);
    }
    public View getTabViewByPosition(int position) {
        return tabs.get(position);
    }


    @Override
    public void onClick(View v) {

        // Clicks on views that are not registered tabs change nothing.
        if (tabs.contains(v)) {
            String tag = v.getTag(key).toString();
            currentTag = tag;
            if (onItemSelected != null) {
                onItemSelected.onItemSelected(tag);
            }

            Activity mActivity = getActivity();
            // Inside PropHouseActivity every tab switch also hides the tiezhi_feedback view.
            if (mActivity instanceof PropHouseActivity) {
                ((PropHouseActivity) mActivity).findViewById(R.id.tiezhi_feedback).setVisibility(View.GONE);
            }
        }
    }


    public void setCurrentTab(String tag){
        // The tag must already be in mTabs, which subclasses fill in onActivityCreated; an unknown
        // tag gives a null info and a NullPointerException.
        TabInfo info = mTabs.get(tag);
        onClick(info.view);
    }


    public String getCurrentTag() {
        return currentTag;
    }


    /**
     * The constructor sets view, tag, class and args; fragment starts null.
     */
    public class TabInfo{

        public View view;
        public String tag;
        public Class<?> clss;
        public Bundle args;
        public Fragment fragment;
        public TabInfo(String _tag,View v,Class<?> _class,Bundle _args){
            tag = _tag;
            view = v;
            clss = _class;
            args = _args;
        }
    }

    public static interface OnItemSelected{
        void onItemSelected(String tag);
    }
}
