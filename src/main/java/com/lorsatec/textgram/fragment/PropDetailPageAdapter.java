/*
 * Pager adapter that makes one PropDetailFragment per PendantInfo and acts as every page's
 * OnEvent, passing presses on to the listener set through setOnEvent. The list given to the
 * constructor is kept and grown in place by add.
 */
package com.lorsatec.textgram.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.lorsatec.textgram.pendant.beans.PendantInfo;

import java.util.List;

public class PropDetailPageAdapter extends FragmentStatePagerAdapter implements PropDetailFragment.OnEvent {
	List<PendantInfo> list;
	PropDetailFragment.OnEvent mOnEvent;
	public void setOnEvent(PropDetailFragment.OnEvent onEvent){
		this.mOnEvent = onEvent;
	}
	public PropDetailPageAdapter(FragmentManager fm,List<PendantInfo> list) {
		super(fm);
		this.list = list;
	}

	public void add(List<PendantInfo> list){
		// Appends to the stored list, which is the caller's own list object; notifyDataSetChanged
		// then makes the pager read getCount again.
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		return super.instantiateItem(container, position);
	}

	@Override
	public Fragment getItem(int position) {
		// Pages restored from saved state do not pass through here, so only pages built here get
		// this adapter as their listener.
		PendantInfo pi = list.get(position);
		PropDetailFragment propDetailFragment = PropDetailFragment.newIntance(pi);
		propDetailFragment.setOnEvent(this);
		return propDetailFragment;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public void oncancel(PropDetailFragment propDetailFragment, PendantInfo pi) {
		if(mOnEvent != null){
			mOnEvent.oncancel(propDetailFragment, pi);
		}
	}

	@Override
	public void ondownload(PropDetailFragment propDetailFragment,PendantInfo pi) {
		if(mOnEvent != null){
			mOnEvent.ondownload(propDetailFragment, pi);
		}
	}
}
