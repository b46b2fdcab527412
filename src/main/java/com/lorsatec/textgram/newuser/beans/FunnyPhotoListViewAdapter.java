/*
 * Turns a flat list of picture models into list rows, with each row showing columnCount square
 * images side by side and spacer views between them. getCount groups the models into rows, and
 * getView maps a row position onto the slice of models that starts at position * columnCount. Row
 * views are built by createNewLine and reused through a ViewHolder stored as the row's tag.
 * createNewLine reads the size, spacing and click-listener fields only when it builds a row, so
 * those setters affect only rows created after they are called.
 */
package com.lorsatec.textgram.newuser.beans;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.square.bean.PicDetailModel;
import com.wcw.imgcache.ImageResizer;

import java.util.ArrayList;
import java.util.List;

public class FunnyPhotoListViewAdapter extends BaseAdapter {
    /**
     * The constructor makes this non-null. refreshData and addDate change it in place, so a list
     * passed to the constructor is modified along with the adapter.
     */
    List<PicDetailModel> infos;
    LayoutInflater inflater;
    int columnCount;
    int horizontalSpacing;
    int lineSpacing;
    int lineHeight;
    Context context;

    class ViewHolder {
        ImageView[] imageviews;
        View[] items;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    /**
     * Takes an index into the flat model list, not a row position.
     */
    public PicDetailModel getInfoByPosition(int position) {
        return infos.get(position);
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    private View.OnClickListener onImageClickListener;

    public void setOnImageClickListener(View.OnClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    public FunnyPhotoListViewAdapter(Context context, int columnCount) {
        this(context, null, columnCount);
    }

    public FunnyPhotoListViewAdapter(Context context, List<PicDetailModel> infos, int columnCount) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.columnCount = columnCount;
        mImageWorker = Utils.getImageResizer(context);
        if (null != infos) {
            this.infos = infos;
        } else {
            this.infos = new ArrayList<PicDetailModel>();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createNewLine();
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        // Index of the first model in this row. For example, with 3 columns, row 2 shows models 6,
        // 7 and 8.
        int rIndex = position * columnCount;
        ImageView[] imageviews = viewHolder.imageviews;

        int totalInfos = infos.size();
        for (int i = 0; i < columnCount; i++) {

            // Cells past the end of the list (the tail of the last row) get a null tag, so a click
            // handler reading the tag there sees null.
            if (rIndex < totalInfos) {
                PicDetailModel model = infos.get(rIndex++);
                // Clears the bitmap first so a recycled row does not keep showing the previous
                // row's image while the new one loads.
                imageviews[i].setImageBitmap(null);
                imageviews[i].setTag(model);
                String uri = model.getSrcPicUrl();
                // Only URLs starting with "http" are handed to the image loader. Any other URL
                // leaves the cell showing just its loading background.
                if (uri.startsWith("http")) {
                    mImageWorker.loadImage(uri, imageviews[i]);
                }
            } else {
                imageviews[i].setTag(null);
                imageviews[i].setImageBitmap(null);
            }
        }

        return convertView;
    }

    /**
     * 创建新的一行
     */
    private View createNewLine() {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.imageviews = new ImageView[columnCount];

        // Every image is a lineHeight by lineHeight square, so lineHeight must be set before the
        // first row is created.
        LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(lineHeight, lineHeight);

        LinearLayout.LayoutParams itemViewLayoutParams = new LinearLayout.LayoutParams(horizontalSpacing,
                LinearLayout.LayoutParams.MATCH_PARENT);
        final LinearLayout ll = new LinearLayout(context);
        ll.setBackgroundColor(Color.TRANSPARENT);
        ll.setPadding(10, 10, 0, lineSpacing);

        // iIndex advances in step with i and fills imageviews in column order.
        for (int i = 0, iIndex = 0; i < columnCount; i++) {
            ImageView dImageView = new ImageView(context);
            dImageView.setClickable(true);
            dImageView.setFocusable(true);
            // The listener is bound when the row is built. Changing it later does not reach rows
            // that already exist.
            dImageView.setOnClickListener(onImageClickListener);
            dImageView.setBackgroundResource(R.drawable.image_loading);
            dImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ll.addView(dImageView, imageViewLayoutParams);

            viewHolder.imageviews[iIndex++] = dImageView;
            // Breaking after the last image puts spacers only between images, giving columnCount
            // images and columnCount - 1 spacers.
            if (i == columnCount - 1) {
                break;
            }
            // spacer between images
            View itemView = new View(context);
            ll.addView(itemView, itemViewLayoutParams);
        }
        ll.setTag(viewHolder);
        return ll;
    }

    public void refreshData(List<PicDetailModel> infos) {
        // A null or empty list is ignored, so this method cannot clear the adapter.
        if (null != infos && !infos.isEmpty()) {
            this.infos.clear();
            this.infos.addAll(infos);
            notifyDataSetChanged();
        }
    }

    public void addDate(List<PicDetailModel> infos) {
        if (null != infos && !infos.isEmpty()) {
            this.infos.addAll(infos);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Rounds up, so a partly filled last row still counts. For example, 7 models in 3 columns
        // gives (7 + 2) / 3 = 3 rows.
        return (infos.size() + columnCount - 1) / columnCount;
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    private ImageResizer mImageWorker;
}
