/*
 * Shows a list of square picture cells from UserInfoPicInfoModel rows, each cell an XImageView
 * given the row's picture URL. Each cell's width and height come from lineHeight, applied only
 * when the cell is inflated, so setLineHeight must be called before the list lays out cells.
 * Clicking a cell opens NewYearPicdetail with a "url" extra built from the picture id. If a
 * listener was set through setImageClickListener, that listener receives the click instead.
 */
package com.lorsatec.textgram.userinfo;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.sns.NewYearPicdetail;
import com.lorsatec.textgram.view.XImageView;

import java.util.ArrayList;
import java.util.List;

public class NewUserInfoPicAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<UserInfoPicInfoModel> infos;
    /**
     * Width and height of each cell, passed to the layout params as-is; left at its default of 0
     * until setLineHeight is called.
     */
    protected int lineHeight;
    /**
     * Optional click override; it is read at click time, so setting it later also affects cells
     * already bound.
     */
    View.OnClickListener listener;
    private Context mContext;

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public NewUserInfoPicAdapter(Context context) {
        this(context, null);
    }

    /**
     * A null list becomes an empty ArrayList; a given list is kept as the same reference, so
     * refreshData also changes the caller's list.
     */
    public NewUserInfoPicAdapter(Context context, List<UserInfoPicInfoModel> infos) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        if (infos != null) {
            this.infos = infos;
        } else {
            this.infos = new ArrayList<UserInfoPicInfoModel>();
        }


    }

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every cell reports id 0, so ids cannot tell cells apart.
        return 0;
    }

    /**
     * Replaces all rows by clearing the backing list and adding the new items, then redraws.
     */
    public void refreshData(List list) {
        infos.clear();
        infos.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.user_info_zan_pic_item, null);
            viewHolder = new ViewHolder();

            viewHolder.cartItemImageView = (XImageView) convertView.findViewById(R.id.cart_item_image);
            // Square cell sized from lineHeight at inflate time only; a recycled view keeps the
            // size it was built with even if lineHeight changes later.
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(lineHeight, lineHeight);
            viewHolder.cartItemImageView.setLayoutParams(imageParams);
            convertView.setTag(viewHolder);
        } else {
            Object tag = convertView.getTag();
            if (tag instanceof ViewHolder) {
                viewHolder = (ViewHolder) tag;
            } else {
                convertView = inflater.inflate(R.layout.user_info_zan_pic_item, null);
                viewHolder = new ViewHolder();
                viewHolder.cartItemImageView = (XImageView) convertView.findViewById(R.id.cart_item_image);
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(lineHeight, lineHeight);
                viewHolder.cartItemImageView.setLayoutParams(imageParams);
                convertView.setTag(viewHolder);
            }
        }

        if (viewHolder != null) {
            UserInfoPicInfoModel info = infos.get(position);
            viewHolder.cartItemImageView.setUrl(info.getFunnyPicUrl());
            // The model is stored on the image view so the click handler can read the picture id
            // from the clicked view alone.
            viewHolder.cartItemImageView.setTag(info);
            viewHolder.cartItemImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        UserInfoPicInfoModel x = (UserInfoPicInfoModel) v.getTag();
                        Intent intent = new Intent();
                        // The extra is the picture id with a leading slash, e.g. picId "123" gives
                        // "/123".
                        intent.putExtra("url", "/" + x.getPicId());
                        intent.setAction("com.lorsatec.txtgram.fromdetail");
                        intent.setClass(mContext, NewYearPicdetail.class);
                        mContext.startActivity(intent);
                    } else {
                        listener.onClick(v);
                    }
                }
            });

        }
        return convertView;
    }

    public void setImageClickListener(View.OnClickListener lis) {
        this.listener = lis;
    }

    static class ViewHolder {

        XImageView cartItemImageView;
    }


}
