package com.lorsatec.textgram.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Shows the fragment of the tab picked in a TabFragment strip inside one container view. Each
 * tab's fragment is built once from its TabInfo and then detached and attached as the selection
 * moves. A new manager may be built for the same activity at any time (PropHouseActivity builds
 * one on every start): fragments already in the FragmentManager are found again by their tag.
 */
public class TabManager implements TabFragment.OnItemSelected {

	private final FragmentActivity mActivity;
	private final TabFragment mTabFragment;
	private final int mContainerId;

	public TabManager(FragmentActivity activity, TabFragment tabFragment, int containerId) {
		mActivity = activity;
		mTabFragment = tabFragment;
		mContainerId = containerId;
		// Registered at once: callers pick the first tab right after building the manager.
		mTabFragment.setOnItemSelected(this);
	}

	@Override
	public void onItemSelected(String tag) {
		TabFragment.TabInfo info = mTabFragment.get(tag);
		// A tab view without a TabInfo shows nothing new.
		if (info == null) {
			return;
		}
		FragmentManager fm = mActivity.getSupportFragmentManager();
		if (info.fragment == null) {
			info.fragment = fm.findFragmentByTag(info.tag);
		}
		// The fragment attached in the container is the current tab, whichever manager showed it.
		Fragment current = fm.findFragmentById(mContainerId);
		if (current != null && current == info.fragment) {
			return;
		}
		FragmentTransaction ft = fm.beginTransaction();
		if (current != null) {
			ft.detach(current);
		}
		if (info.fragment == null) {
			info.fragment = Fragment.instantiate(mActivity, info.clss.getName(), info.args);
			ft.add(mContainerId, info.fragment, info.tag);
		} else {
			ft.attach(info.fragment);
		}
		ft.commit();
	}
}
