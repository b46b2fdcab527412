/*
 * Backs a list of activity entries. Each row is inflated from one layout that holds both an
 * ongoing section and a finished section, and the model's status decides which one is filled while
 * the other is hidden. The item list belongs to the adapter: the caller's list if one is passed
 * in, otherwise a fresh empty one. refreshData swaps its contents in place and notifies the view.
 * getViewByModelID builds a standalone row for a given id through the same getView path. Clicks on
 * the visible section or on the join button start ActivitiingPage with the entry's id.
 */
package com.lorsatec.textgram.square;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.huotuactivity.ActivitiingPage;
import com.lorsatec.textgram.view.XImageView;

import java.util.ArrayList;
import java.util.List;

public class ActivityPageAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Never null after construction, because the constructor substitutes an empty list for null.
     * refreshData clears and refills this same object, so a list handed to the constructor is
     * changed along with it.
     */
    private List<ActivityItemModel> infos;

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public Object getItem(int arg0) {
        return infos.get(arg0);
    }

    /**
     * The parameter is an untyped List, so its elements are only cast to ActivityItemModel later,
     * when getView builds a row.
     */
    public void refreshData(List list) {
        infos.clear();
        infos.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int arg0) {
        // Every position reports id 0, so item ids carry no identity in this adapter.
        return 0;
    }

    public ActivityPageAdapter(Context context) {
        // Passes null so the two-argument constructor creates the empty backing list.
        this(context, null);
    }

    public ActivityPageAdapter(Context context, List<ActivityItemModel> infos) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        if (infos != null)
            this.infos = infos;
        else
            this.infos = new ArrayList<ActivityItemModel>();

    }

    /**
     * Parses modelId as an int, scans the items in order and builds a row for the first match, so
     * a duplicate id only ever yields its earliest entry. For example, "12" returns the row for
     * the item whose id is 12. A non-numeric string is caught by the catch block, and any failure
     * or no match returns null.
     */
    public View getViewByModelID(String modelId) {
        if (infos != null) {
            try {
                int idInt = Integer.parseInt(modelId);
                for (int i = 0, infosSize = infos.size(); i < infosSize; i++) {
                    ActivityItemModel info = infos.get(i);
                    if (info.id == idInt) {
                        // Passing null for convertView and parent works because getView ignores
                        // both.
                        return getView(i, null, null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        // A new row is inflated on every call and convertView is never reused, so each call
        // returns a distinct view. With a null root, the layout params of the XML root element are
        // not applied.
        convertView = inflater.inflate(R.layout.activity_page_item, null);

        XImageView activity_ing_image = (XImageView) convertView.findViewById(R.id.activity_ing_image);
        TextView activity_ing_title = (TextView) convertView.findViewById(R.id.activity_ing_title);
        TextView activity_ing_descript = (TextView) convertView.findViewById(R.id.actvitiy_ing_descript);
        TextView activity_ing_des1 = (TextView) convertView.findViewById(R.id.activity_ing_des1);
        TextView activity_ing_des2 = (TextView) convertView.findViewById(R.id.activity_ing_des2);
        TextView activity_ing_joinCount = (TextView) convertView.findViewById(R.id.activity_ing_joinCount);
        View activity_ing_framelayout = convertView.findViewById(R.id.activity_ing_framelayout);

        XImageView activity_done_image = (XImageView) convertView.findViewById(R.id.activity_done_image);
        TextView activity_done_title = (TextView) convertView.findViewById(R.id.activity_done_title);
        TextView activity_done_descript = (TextView) convertView.findViewById(R.id.activity_done_descript);
        View activity_done_frameLayout = convertView.findViewById(R.id.activity_done_framelayout);

        View activity_join_btn = convertView.findViewById(R.id.activity_ing_join_button);

        // Declared final so the click listener below can capture it.
        final ActivityItemModel info = infos.get(position);

        // One listener is shared by whichever section is shown and by the join button. It passes
        // the id as a string extra named "aid".
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, ActivitiingPage.class);
                intent.putExtra("aid", String.valueOf(info.id));
                mContext.startActivity(intent);
            }
        };
        // (info.status == 1) activity_ing
        // else activity_done
        if (info.status == 1) {
            activity_ing_title.setText(info.title);
            activity_ing_descript.setText(info.descript);
            activity_ing_des1.setText(info.des1);
            activity_ing_des2.setText(info.des2);
            activity_ing_joinCount.setText(info.joinCount);
            activity_ing_image.setUrl(info.picUrl);
            activity_ing_image.setBackgroundResource(R.drawable.image_loading);
            // Only the finished section is hidden here, so the ongoing section keeps the
            // visibility it was given in the layout.
            activity_done_frameLayout.setVisibility(View.GONE);
            activity_ing_framelayout.setOnClickListener(onClickListener);

        } else {
            activity_done_title.setText(info.title);
            activity_done_descript.setText(info.descript);
            activity_done_image.setUrl(info.picUrl);
            activity_done_image.setBackgroundResource(R.drawable.image_loading);
            // Only the ongoing section is hidden here, so the finished section stays as the layout
            // defines it.
            activity_ing_framelayout.setVisibility(View.GONE);
            activity_done_frameLayout.setOnClickListener(onClickListener);

        }
        // Attached in both branches, so the join button opens the same page whatever the status.
        activity_join_btn.setOnClickListener(onClickListener);

        return convertView;
    }
}
