/*
 * Concrete tab bar for the prop house, with five tabs, each bound to its own content fragment
 * class. onCreateView adds the tab views to the inherited tabs list, tags each one with its name
 * under R.integer.key and routes its clicks here. onActivityCreated then builds one TabInfo per
 * name into the inherited mTabs map. A click first restyles the tabs, then goes on to
 * TabFragment.onClick, which records the tag and notifies the listener.
 */
package com.lorsatec.textgram.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsatec.textgram.R;
import com.wcw.utlis.Tools;

public class PropTabFragment extends TabFragment{

    private View panel;

    private View featured;
    private View category;
    private View search;
    private View upload;
    private View downloads;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_prophouse_tab, container, false);
        panel = v;
        featured = v.findViewById(R.id.featured);
        category = v.findViewById(R.id.category);
        search = v.findViewById(R.id.search);
        upload = v.findViewById(R.id.upload);
        downloads = v.findViewById(R.id.downloads);

        // The order of these adds fixes the positions used by getTabTagByPosition and
        // getTabViewByPosition: 0 is featured, 1 category, 2 search, 3 upload and 4 downloads.
        tabs.add(featured);
        tabs.add(category);
        tabs.add(search);
        tabs.add(upload);
        tabs.add(downloads);

        // These tag strings must match the mTabs keys set in onActivityCreated, because
        // TabFragment.setCurrentTab looks tabs up by that string.
        featured.setTag(R.integer.key, "featured");
        category .setTag(R.integer.key, "category");
        search.setTag(R.integer.key, "search");
        upload .setTag(R.integer.key, "upload");
        downloads .setTag(R.integer.key, "downloads");

        for (View v_ : tabs) {
            v_.setOnClickListener(this);
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Tools.ui.fitViewByWidth(getActivity().getApplicationContext(), panel, 640d, 113d, 640d);

        // Each tab's Bundle comes from mParams under its own name and falls back to the "defalut"
        // entry; for example, with no "search" entry the search tab gets mParams.get("defalut"),
        // and with neither entry args is null.
        TabFragment.TabInfo f = new TabInfo("featured",featured,
                FeaturedFragment.class,
                mParams.get("featured")==null?mParams.get("defalut"):mParams.get("featured"));
        TabFragment.TabInfo c = new TabInfo("category",category,CategoryFragment.class,mParams.get("category")==null?mParams.get("defalut"):mParams.get("category"));
        TabFragment.TabInfo s = new TabInfo("search",search,SearchFragment.class,mParams.get("search")==null?mParams.get("defalut"):mParams.get("search"));
        TabFragment.TabInfo u = new TabInfo("upload",upload,UploadFragment.class,mParams.get("upload")==null?mParams.get("defalut"):mParams.get("upload"));
        // The downloads tab opens PropManagerFragment, the deletable pendant grid.
        TabFragment.TabInfo d = new TabInfo("downloads",downloads,PropManagerFragment.class,mParams.get("downloads")==null?mParams.get("defalut"):mParams.get("downloads"));

        mTabs.put("featured", f);
        mTabs.put("category", c);
        mTabs.put("search", s);
        mTabs.put("upload", u);
        mTabs.put("downloads", d);
    }

    @Override
    public void onClick(View v) {

        // Only registered tab views are restyled: the clicked one gets the pressed background and
        // every other tab gets the normal one.
        if (tabs.contains(v)) {
            v.setSelected(true);

            for (View view : tabs) {
                if (v != view) {
                    view.setBackgroundResource(R.drawable.icon_prop_tab_bg);
                }
            }
            v.setBackgroundResource(R.drawable.icon_prop_tab_bg_press);
        }

        // The base handler runs after the restyling and for any view; it ignores views that are
        // not tabs.
        super.onClick(v);
    }
}
