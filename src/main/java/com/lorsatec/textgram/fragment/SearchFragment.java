/*
 * Search screen with a keyword field in the header and a results grid that is added under it when
 * needed. The header's right button reads the text and then either creates
 * FeaturedFragment.PropGridFragment once, with keyword and origin params, or reattaches the
 * existing one with the new keyword and a refresh flag. It then hides the field. The left button
 * undoes this while results are showing and otherwise finishes the activity. A non-empty "keyword"
 * argument starts a search automatically once the listeners exist.
 */
package com.lorsatec.textgram.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.view.SearchEditText;
import com.wcw.utlis.Tools;

public class SearchFragment extends Fragment{

    private View mPanelView;
    private SearchEditText mSearchEditText;
    private View mRight;
    private FeaturedFragment.PropGridFragment mPropGridFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search, container, false);
        mPanelView = v.findViewById(R.id.header_panel);
        mSearchEditText = (SearchEditText) v.findViewById(R.id.searchTxt);
        mRight = v.findViewById(R.id.header_right);
        v.findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A hidden field means results are showing; a non-null grid means at least one
                // search has run. If either condition fails, the left button exits the activity.
                if (mPropGridFragment !=null&&mSearchEditText.getVisibility() == View.GONE) {
                    // If the pager has children and is on screen, only its adapter is removed and
                    // the grid stays attached; otherwise the grid fragment is detached, and the
                    // next search reattaches it.
                    if (mPropGridFragment.getViewPager().getChildCount()>0?mPropGridFragment.getViewPager().isShown():false) {
                        mPropGridFragment.getViewPager().setAdapter(null);
                    }else{
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.detach(mPropGridFragment);
                        ft.commit();
                    }
                    mSearchEditText.setVisibility(View.VISIBLE);
                }else{
                    getActivity().finish();
                }
            }
        });
        return v;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Context context = getActivity().getApplicationContext();
        Tools.ui.fitViewByWidth(context, mPanelView, 640d, 99d, 640d);
        int left = Tools.ui.fitPixels(context, 12, 640d);
        int top = Tools.ui.fitPixels(context, 13, 640d);
        int bottom = Tools.ui.fitPixels(context, 15, 640d);
        int right = left;
        mPanelView.setPadding(left, top, right, bottom);
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = mSearchEditText.getText().toString();

                // The bundle stays empty; keyword and origin are passed through getParams instead.
                Bundle bundle = new Bundle();
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // The first search adds the grid into fragment_content12; later searches reuse the
                // same instance, so "origin" is set only once.
                if(mPropGridFragment == null) {
                    mPropGridFragment = FeaturedFragment.PropGridFragment.newInstance(bundle);
                    mPropGridFragment.getParams().put("keyword", key);
                    // The fragment must be created with arguments, because getArguments() is
                    // dereferenced directly here and in onActivityCreated.
                    mPropGridFragment.getParams().put("origin", getArguments().getString("origin"));
                    ft.add(R.id.fragment_content12, mPropGridFragment);
                    ft.commit();
                }else{
                    mPropGridFragment.getParams().put("keyword", key);
                    mPropGridFragment.setRefresh(true);
                    ft.attach(mPropGridFragment);
                    ft.commit();
                }

                // Hiding the field marks the results state that the left button checks.
                mSearchEditText.setVisibility(View.GONE);
            }
        });

        String keyword = getArguments().getString("keyword");
        if (!TextUtils.isEmpty(keyword)) {
            mSearchEditText.setText(keyword);
            // performClick runs the listener set just above, so this must come after
            // setOnClickListener.
            mRight.performClick();
        }
    }
}
