/*
 * Hosts three tabs chosen by a radio group and swaps the matching child fragment into
 * R.id.content. A checked button yields a tag, getItem finds or creates the fragment for that tag,
 * and changeTab detaches the previous tab and adds or attaches the new one in one transaction.
 * Fragments are cached in mTabs, and the fragment manager is also searched by tag so that
 * fragments restored by the system are reused. The host must be MainTabActivity, whose toWhere
 * chooses the first tab, and refresh forwards to whichever fragment mCurrentTag names.
 */
package com.lorsatec.textgram.newtab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.friends.FriendsTalentFragment;
import com.lorsatec.textgram.huotuactivity.ActivityPageFragment;

import java.util.HashMap;
import java.util.Map;

public class ActivityHomeFragment extends Fragment {
    private Map<String, Fragment> mTabs;
    private Fragment mLastTab;
    private RadioGroup mGroup;
    private RadioButton mLeft, mRight, mMiddle;
    /**
     * Tag of the shown tab, read by refresh, so it must be one of the three tags that getItem
     * recognizes.
     */
    public String mCurrentTag = "\u6d3b\u52a8\u6d3b\u52a8";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTabs = new HashMap<String, Fragment>();
    }

    public void dismisLeft() {
        mLeft.setCompoundDrawables(null, null, null, null);
    }

    public void dismisRight() {
        mRight.setCompoundDrawables(null, null, null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activityhomefragment, container, false);
        mGroup = (RadioGroup)view.findViewById(R.id.radioGroup1);
        mLeft = (RadioButton)view.findViewById(R.id.left);
        mRight = (RadioButton)view.findViewById(R.id.right);
        mMiddle = (RadioButton)view.findViewById(R.id.middle);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
        // A value of 104 selects the right button, and any other value, 103 included, selects the
        // left. The listener is set just above so that this check already loads the tab.
        int flag = ((MainTabActivity)getActivity()).toWhere;
        if(flag == 103){
        	mLeft.setChecked(true);
        }else if(flag == 104){
        	mRight.setChecked(true);
        }else{
        	mLeft.setChecked(true);
        }
       
    }

    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The left tag is the default, and the middle and right checks override it.
            String tag = "\u6d3b\u52a8\u6d3b\u52a8";
            if (mLeft.getId() == checkedId) {
                tag = "\u6d3b\u52a8\u6d3b\u52a8";
            }
            if (mMiddle.getId() == checkedId) {
                tag = "\u6d3b\u52a8\u5e7f\u573a";
            }
            else if (mRight.getId() == checkedId) {
                tag = "\u63a8\u8350";
            }

            changeTab(tag);
        }
    };


    private void changeTab(String tag) {
        mCurrentTag = tag;
        Fragment newTab = getItem(tag);

        // A different tab is swapped in; the same tab picked again is detached and attached, which
        // rebuilds its view.
        if (mLastTab != newTab) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager()
                    .beginTransaction();
            // On the first switch mLastTab is null, so every fragment still registered under one
            // of the three tags, for example after a restore, is detached instead.
            if (mLastTab != null) {
                ft.detach(mLastTab);
            } else {
                for (String t : new String[] {"\u6d3b\u52a8\u6d3b\u52a8", "\u6d3b\u52a8\u5e7f\u573a", "\u63a8\u8350"}) {
                    // The shown tab is detached too: attaching it again below puts a restored view
                    // back in this screen.
                    Fragment old = getFragmentManager().findFragmentByTag(t);
                    if (old != null) {
                        ft.detach(old);
                    }
                }
            }
            if (newTab != null) {
                // A fragment not yet in the manager is added under its tag, which later lookups by
                // tag rely on.
                if (getFragmentManager().findFragmentByTag(tag) == null) {
                    ft.add(R.id.content, newTab, tag);
                } else {
                    ft.attach(newTab);
                }
            }

            mLastTab = newTab;
            ft.commit();
        }
        else {
            FragmentTransaction ft = getActivity().getSupportFragmentManager()
                    .beginTransaction();
            ft.detach(newTab);
            ft.attach(newTab);
            ft.commit();
        }
    }

    public Fragment getItem(String tag) {
        Fragment fragment = mTabs.get(tag);
        // Searches the cache first and then the fragment manager, so a restored fragment is reused
        // rather than a second one being created under the same tag.
        if (fragment == null && getFragmentManager() != null) {
            fragment = getFragmentManager().findFragmentByTag(tag);
            if (fragment != null) {
                mTabs.put(tag, fragment);
            }
        }


        if (fragment == null) {
            if (tag.equals("\u6d3b\u52a8\u5e7f\u573a")) {
                fragment = new HotPicFragment();
            }
            else if (tag.equals("\u63a8\u8350")) {
                fragment = new FriendsTalentFragment();
            }
            else if (tag.equals("\u6d3b\u52a8\u6d3b\u52a8")) {
                fragment = new ActivityPageFragment();
            }

            // An unrecognized tag caches null. changeTab then only detaches the last tab and shows
            // nothing.
            mTabs.put(tag, fragment);
        }
        return fragment;
    }

    public void refresh() {

        // The casts below depend on each tag always mapping to the fragment type that getItem
        // creates for it.
        Fragment temp = getItem(mCurrentTag);

        if (mCurrentTag.equals("\u6d3b\u52a8\u5e7f\u573a")) {
            ((HotPicFragment)temp).refresh();
        }
        else if (mCurrentTag.equals("\u63a8\u8350")) {
            ((FriendsTalentFragment)temp).refresh();
        }
        else if (mCurrentTag.equals("\u6d3b\u52a8\u6d3b\u52a8")) {
            ((ActivityPageFragment)temp).refresh();
        }

    }

    /**
     * Loads the left tab through the checked-change listener, but only when that button is not
     * already checked.
     */
    public void gotozhaohaoyou(){
        mLeft.setChecked(true);
    }

}
