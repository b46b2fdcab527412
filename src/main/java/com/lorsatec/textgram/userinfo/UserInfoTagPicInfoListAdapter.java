/*
 * Turns UserInfoTagPicInfoModel rows into list items showing an avatar, a picture, a time label
 * and text in which <user ...>name</user> tags become tappable names. The owning activity sets
 * lineHeight and then fills rows through refreshData or addData, and each of these triggers a
 * redraw. getView reuses a ViewHolder per item view, clears its images and loads the avatar and
 * picture through two ImageFetchers that share one cache. It also wires taps to open a user page
 * or the picture detail screen. The context passed in must be a FragmentActivity, because the
 * cache is obtained from it.
 */
package com.lorsatec.textgram.userinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.sns.NewYearPicdetail;
import com.wcw.imgcache.ImageCache;
import com.wcw.imgcache.ImageFetcher;
import com.wcw.imgcache.ImageResizer;
import com.wcw.utlis.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 新雷人馆
 *
 */
public class UserInfoTagPicInfoListAdapter extends BaseAdapter {

    protected Context context;

    protected LayoutInflater inflater;

    protected List<UserInfoTagPicInfoModel> infos;

    protected View.OnClickListener onListViewClickListener;

    protected ImageView headPicIV;

    protected ImageView funnyPicIV;

    /**
     * Picture side in pixels. It is read only when an item view is inflated, so it must be set
     * before the first getView.
     */
    protected int lineHeight;

    /**
     * Loads row pictures, while a second worker loads avatars; getView sets each worker's own
     * loading placeholder.
     */
    private ImageResizer mImageWorker;

    private ImageResizer mImageHeadWorker;

    public int getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public UserInfoTagPicInfoListAdapter(Context context) {
        this(context, null);
    }

    public UserInfoTagPicInfoListAdapter(Context context, List<UserInfoTagPicInfoModel> infos) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // A passed list is kept by reference, not copied, so refreshData and addData also change
        // the caller's list.
        if (infos != null) {
            this.infos = infos;
        } else {
            this.infos = new ArrayList<UserInfoTagPicInfoModel>();
        }
        // This cast throws ClassCastException unless the context is a FragmentActivity.
        ImageCache cache = Utils.getCache((FragmentActivity) context);
        mImageWorker = new ImageFetcher(context, 100, 100);
        mImageWorker.setImageCache(cache);
        mImageHeadWorker = new ImageFetcher(context, 100, 100);
        mImageHeadWorker.setImageCache(cache);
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
        // Every row reports the same id, 0.
        return 0;
    }

    /*
     * （非Java文档）
     *
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new item view is built only when there is none to recycle; its ViewHolder is
            // stored as the tag for later reuse.
            convertView = inflater.inflate(R.layout.item_user_info_tag_pic, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.headView = (ImageView) (convertView.findViewById(R.id.user_info_tag_pic_headPic));
            viewHolder.textView = (TextView) (convertView.findViewById(R.id.user_info_tag_pic_content));
            viewHolder.funnyPicView = (ImageView) (convertView.findViewById(R.id.user_info_tag_pic_funnyPic));
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            Tools.ui.fitViewByWidth(context, viewHolder.headView, 100, 100, 640);
            // Sizes are applied only at inflation, so a recycled view keeps the lineHeight it was
            // created with.
            Tools.ui.fitViewByWidth(context, viewHolder.funnyPicView, lineHeight, lineHeight, 640);
            convertView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (viewHolder != null) {
            viewHolder.textView.setText("");
            final UserInfoTagPicInfoModel info = infos.get(position);
            // Recycled views still hold the previous row's bitmaps; clearing them stops a stale
            // image from showing while the new one loads or when this row has no picture.
            viewHolder.headView.setImageBitmap(null);
            viewHolder.funnyPicView.setImageBitmap(null);
            final String headPicUri = info.getPicHeadPicKey();
            final String funnyPicUri = info.getFunnyPicUrl();
            final String userId = info.getPicUserId();
            final String picId = info.getPicId();

            String content = info.getContent();
            String picContent = info.getPicContent();
            // Content and picture text are joined and parsed as one string, so a user tag in
            // either one becomes a tappable name.
            parse(viewHolder.textView, content + picContent);

            mImageHeadWorker.setLoadingImage(R.drawable.long_header);
            mImageWorker.setLoadingImage(R.drawable.image_loading);
            // An empty avatar key falls back to the default header drawable, while an empty
            // picture URL leaves the picture blank.
            if (headPicUri != null && !headPicUri.equals("")) {
                mImageHeadWorker.loadImage(headPicUri, viewHolder.headView);
            } else {
                viewHolder.headView.setImageResource(R.drawable.long_header);
            }
            if (funnyPicUri != null && !funnyPicUri.equals("")) {
                mImageWorker.loadImage(funnyPicUri, viewHolder.funnyPicView);
            }

            // Listeners are replaced on each bind, so a recycled view opens the current row's
            // user, captured through the final locals.
            viewHolder.headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(context, NewUserInfoPageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", userId);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });

            viewHolder.funnyPicView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The detail screen receives the picture id as a path; for example, picId 42
                    // gives "/42".
                    intent.putExtra("url", "/" + picId);
                    intent.setClass(context, NewYearPicdetail.class);
                    context.startActivity(intent);
                }
            });

            //add时间
            viewHolder.time.setText(" " + info.getTime());
            // setCompoundDrawables draws using the drawable's bounds, so the bounds are set to 17
            // by 17 pixels first.
            Drawable drawable = context.getResources().getDrawable(R.drawable.iconattime);
            drawable.setBounds(0, 0, 17, 17);
            viewHolder.time.setCompoundDrawables(drawable, null, null, null);


        }
        return convertView;
    }

    static class ViewHolder {

        ImageView headView;

        TextView textView;

        ImageView funnyPicView;

        TextView time;
    }

    /**
     * Replaces every row; the activity only ever passes non-empty lists.
     */
    public void refreshData(List list) {
        infos.clear();
        infos.addAll(list);
        notifyDataSetChanged();
    }

    public void addData(List list) {
        infos.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnListViewClickListener(View.OnClickListener onListViewClickListener) {
        this.onListViewClickListener = onListViewClickListener;
    }

    /**
     * Walks each tag match in order. It appends the plain text before the match, then the tag's
     * inner text as a clickable span carrying the tag's attribute text, and at the end the text
     * after the last match. For example, "hi <user id=7>Bob</user>!" appends "hi ", a span "Bob"
     * with params "id=7", then "!". The lazy groups keep two tags in one string as separate
     * matches, and since '.' does not match a line break, a tag split across lines stays plain
     * text.
     */
    public void parse(TextView textView, String str) {
        textView.setText("");
        String regex = "<user\\s(.+?)>(.+?)</user>";
        Pattern pt = Pattern.compile(regex);
        Matcher mc = pt.matcher(str);
        int rStart = 0;
        while (mc.find()) {
            String params = mc.group(1);
            textView.append(str.substring(rStart, mc.start()));
            rStart = mc.end();
            String con = mc.group(2);
            SpannableString spStr = new SpannableString(con);
            ClickableSpan clickSpan = new NoLineClickSpan(con, params);
            spStr.setSpan(clickSpan, 0, con.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.append(spStr);
        }
        textView.append(str.substring(rStart));
        // Without LinkMovementMethod, taps would not reach the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Span for a tagged name: drawn in the nickname colour without underline, and a tap opens that
     * user's page.
     */
    private class NoLineClickSpan extends ClickableSpan {

        String nickName;

        String userId;

        String params;

        public NoLineClickSpan(String nickName, String params) {
            this.nickName = nickName;
            this.params = params;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(R.color.sns_nickname_txtcolor));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // params must contain '='. The piece after the first '=' is used as the user id, so
            // "id=7" gives "7".
            String[] temp = params.split("=");
            Intent intent = new Intent(context, NewUserInfoPageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("userId", temp[1]);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }
}
