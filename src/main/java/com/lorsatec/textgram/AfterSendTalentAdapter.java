/*
 * Binds a list of LoginTalentModel entries to rows that show a user's avatar, a clickable
 * nickname, a reason text, a follow toggle and up to three picture thumbnails. getView inflates
 * talent_activity_item only for new views and caches its children in a ViewHolder, then rebinds
 * every field from the model at the given position. Avatars and thumbnails load through one
 * ImageFetcher backed by the activity's ImageCache, so the context passed in must be a
 * FragmentActivity. Tapping the follow button posts to the focus endpoint. The reply listener
 * writes the new focusStatus back into the model and calls notifyDataSetChanged, so later binds
 * match the server.
 */
package com.lorsatec.textgram;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.sns.NewYearPicdetail;
import com.lorsatec.textgram.userinfo.NewUserInfoPageActivity;
import com.lorsatec.textgram.utils.Constant;
import com.lorsatec.textgram.view.XImageView;
import com.wcw.imgcache.ImageCache;
import com.wcw.imgcache.ImageFetcher;
import com.wcw.imgcache.ImageResizer;
import com.wcw.utlis.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 为发送后提供的适配器
 */
public class AfterSendTalentAdapter extends BaseAdapter
{
    /**
     * Endpoint for both follow and unfollow; the request's method parameter picks which one.
     */
    private static final String USER_INFO_FOCUS_URL = Constant.SERVER_HOST + "huotusns/sns/focus";

    protected LayoutInflater inflater;
    protected Context mContext;

    protected List<LoginTalentModel> infos;

    /**
     * One loader shared by the follow clicks of every row.
     */
    protected DataLoader2 dataLoader = new DataLoader2();

    protected ProgressBar mProgressBar;

    /**
     * Overwritten on each getView with the views of the row being bound; click handlers are given
     * their own row's views rather than reading these fields.
     */
    protected TextView focusButton;

    /**
     * Side length in pixels for each of the three thumbnails, applied only when a row view is
     * first inflated, so it must be set before rows are built; recycled views keep the size they
     * were created with.
     */
    protected int lineHeight;
    
    

    /**
     * Decodes to a square of a third of the screen width and loads both avatars and thumbnails.
     */
    private ImageResizer mImageWorker;
    
    public void setLineHeight(int lineHeight)
    {
        this.lineHeight = lineHeight;
    }

    /**
     * Top and right margin of each thumbnail; like lineHeight, it only affects newly inflated
     * rows.
     */
    protected int horizontalSpacing;

    public void setHorizontalSpacing(int horizontalSpacing)
    {
        this.horizontalSpacing = horizontalSpacing;
    }

    public AfterSendTalentAdapter(Context context)
    {
        this(context, null);
    }

    /**
     * A null list becomes an empty ArrayList, so getCount and refreshData never see null; a
     * non-null list is held by reference, not copied.
     */
    public AfterSendTalentAdapter(Context context, List<LoginTalentModel> info)
    {
        mContext = context;
        inflater = LayoutInflater.from(context);
        if (info != null)
        {
            infos = info;
        }
        else
        {
            infos = new ArrayList<LoginTalentModel>();
        }
    
        // The cast requires the context to be a FragmentActivity; any other context throws
        // ClassCastException here.
        ImageCache cache = Utils.getCache((FragmentActivity) mContext);
        
        // Square decode target, e.g. a screen 1080 px wide gives 360 by 360.
        int defaultWidth = (int) mContext.getResources().getDisplayMetrics().widthPixels/3;
        int defaultHeight = defaultWidth;
        mImageWorker = new ImageFetcher(mContext, defaultWidth, defaultHeight);
        mImageWorker.setImageCache(cache);
    }

    @Override
    public int getCount()
    {
        return infos.size();
    }

    @Override
    public Object getItem(int position)
    {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        ViewHolder viewHolder = null;
        // Inflation and sizing happen only for a new view; a recycled view gets its holder back
        // from the tag.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.talent_activity_item, null);
            viewHolder = new ViewHolder();

            viewHolder.headerLL = (LinearLayout) convertView.findViewById(R.id.head_ll);
            viewHolder.headerImageView = (XImageView) convertView.findViewById(R.id.people_header_image);
            viewHolder.headerNickname = (TextView) convertView.findViewById(R.id.people_header_nickName);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            viewHolder.focusButton = (TextView) convertView.findViewById(R.id.user_info_focus_fans_btn);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar_small);
            viewHolder.imageView = new XImageView[3];

            viewHolder.imageView[0] = (XImageView) convertView.findViewById(R.id.talent_item_imageview1);
            viewHolder.imageView[1] = (XImageView) convertView.findViewById(R.id.talent_item_imageview2);
            viewHolder.imageView[2] = (XImageView) convertView.findViewById(R.id.talent_item_imageview3);

            // Each thumbnail becomes a lineHeight square with horizontalSpacing above and to the
            // right, and shows a loading background until its image arrives.
            for (int i = 0; i < 3; i++)
            {
                LinearLayout.LayoutParams paramsTemp = (LinearLayout.LayoutParams) viewHolder.imageView[ i ].getLayoutParams();
                paramsTemp.width = lineHeight;
                paramsTemp.height = lineHeight;
                paramsTemp.setMargins(0, horizontalSpacing, horizontalSpacing, 0);

                viewHolder.imageView[ i ].setLayoutParams(paramsTemp);
                viewHolder.imageView[ i ].setBackgroundResource(R.drawable.image_loading);

            }

            Tools.ui.fitViewByWidth(mContext, viewHolder.focusButton, 116, 54, 640);
            Tools.ui.fitViewByWidth(mContext, viewHolder.headerImageView, 100, 100, 640);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (viewHolder != null)
        {
            final LoginTalentModel info = infos.get(position);

            // Listeners are reattached on every bind, so a recycled view opens the profile of the
            // user it now shows, not the one it was built for.
            viewHolder.headerLL.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent();
                    intent.setClass(mContext, NewUserInfoPageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", info.userId);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });

            focusButton = viewHolder.focusButton;
            mProgressBar = viewHolder.progressBar;
            // The listener captures this row's model, spinner and button, so the reply updates the
            // right row even after scrolling.
            focusButton.setOnClickListener(new onButtonClickListener(info, mProgressBar, focusButton));

            XImageView[] imView = viewHolder.imageView;
            mImageWorker.setLoadingImage(R.drawable.long_header);
            // All thumbnails are hidden first and only slots with pictures are shown again below,
            // so a recycled row never keeps another user's images.
            for (int i = 0; i < 3; i++)
            {
                imView[ i ].setVisibility(View.GONE);
            }

            String nickName = info.nickName;
            // The span covers the whole nickname, so tapping anywhere in the text opens the
            // profile through NoLineClickSpan.
            SpannableString  spStr = new SpannableString(nickName);
            ClickableSpan clickSpan = new NoLineClickSpan(info.userId);
            spStr.setSpan(clickSpan, 0, nickName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            
            viewHolder.headerNickname.setText(spStr);

            // 判断关注状态按钮
            if (info.focusStatus.equals("1"))
            {
                // Status "1" gets the followed label and background; "2" shares this label with a
                // different background, "3" shows the follow label, and any other value leaves
                // whatever the recycled button last showed.
                focusButton.setText(mContext.getString(R.string.talent_has_focus));
                focusButton.setBackgroundResource(R.drawable.talent_has_focused);

            }
            else if (info.focusStatus.equals("3"))
            {
                focusButton.setBackgroundResource(R.drawable.talent_focus);
                focusButton.setText(mContext.getString(R.string.talent_focus));
            }
            else if (info.focusStatus.equals("2"))
            {
                focusButton.setBackgroundResource(R.drawable.user_info_page_send_normal);
                focusButton.setText(mContext.getString(R.string.talent_has_focus));
            }

            // The follow button is hidden on the signed-in user's own row.
            if (isSelf(info.userId))
            {
                focusButton.setVisibility(View.GONE);
            }
            else
            {
                focusButton.setVisibility(View.VISIBLE);
            }

            String uri = info.headPic;
            // A null or empty head url skips loading and shows the default header.
            if (uri != null && !uri.equals(""))
            {
               
                mImageWorker.loadImage(uri, viewHolder.headerImageView);
            }
            else
            {
                viewHolder.headerImageView.setImageResource(R.drawable.long_header);
            }

            String userTag = info.reason;
            viewHolder.content.setText(userTag);

            // At most three pictures are shown: a list of five fills all three slots, while a list
            // of two fills two and leaves the third GONE.
            if (info.talentPicList != null && info.talentPicList.size() > 0)
            {
                int max;
                if (info.talentPicList.size() > 3)
                {
                    max = 3;
                }
                else
                {
                    max = info.talentPicList.size();
                }

                for (int i = 0; i < max; i++)
                {
                    XImageView xImageView = imView[ i ];
                    xImageView.setVisibility(View.VISIBLE);

                    mImageWorker.loadImage(info.talentPicList.get(i).funnyPicUrl, xImageView);

                    // goToDeClickListener reads this picture id from the tag to open the detail
                    // page.
                    xImageView.setTag(info.talentPicList.get(i).funnyPicId);

                    xImageView.setOnClickListener(goToDeClickListener);
                }
            }
        }

        return convertView;
    }

    /**
     * Span that draws the nickname in sns_nickname_txtcolor with no underline and opens the
     * profile of the stored user id.
     */
    private class NoLineClickSpan extends ClickableSpan {     
                 
        String params;
        
        public NoLineClickSpan(String tag) {     
            super();     
            params = tag;
        } 
        
        @Override     
        public void updateDrawState(TextPaint ds) {      
            int linkColor = mContext.getResources().getColor(R.color.sns_nickname_txtcolor); 
            ds.setColor(linkColor);     
            ds.setUnderlineText(false);     
        }     
     
        @Override     
        public void onClick(View widget) {   
            Intent intent = new Intent(mContext, NewUserInfoPageActivity.class);
            intent.putExtra("userId", params);
            // NEW_TASK lets startActivity work from a non-activity context; CLEAR_TOP removes
            // activities above an existing profile instance in the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);
        }   
                 
    }
    
    /**
     * Compares the signed-in id, turned into text, with the row's id string, e.g. 42 becomes "42";
     * a null userId gives false.
     */
    protected boolean isSelf(String userId)
    {
        int selfUserId = Utils.getUserId(mContext);
        if (String.valueOf(selfUserId).equals(userId))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Holds a row's child views in the row's tag, so findViewById runs only once per inflated
     * view.
     */
    static class ViewHolder
    {
        LinearLayout headerLL;
        XImageView headerImageView;
        TextView headerNickname;
        TextView content;
        TextView focusButton;
        ProgressBar progressBar;
        XImageView[] imageView;
    }

    /**
     * Handles the focus endpoint's reply for one row's model and views.
     */
    class userInfoFocusBtnListener implements DataLoader.DataListener
    {
        LoginTalentModel model;
        ProgressBar progressBar;
        TextView focusButton;

        public userInfoFocusBtnListener(LoginTalentModel model, ProgressBar progressBar, TextView focusButton)
        {
            super();
            this.model = model;
            this.progressBar = progressBar;
            this.focusButton = focusButton;
        }

        @Override
        public void onFinish(String source)
        {
            
            try
            {
                JSONObject json = new JSONObject(source);
                String result = json.optString("result", "");
                // Only a "success" result updates the model and button; any other result, or a
                // reply that does not parse, just hides the spinner.
                if (result.equals("success"))
                { // 根据返回值修改关注状态
                    // Writing into the model keeps both the next click's choice of focus or
                    // delfocus and later rebinds in step with the server.
                    model.focusStatus = json.optString("focusStatus");
                    if (json.optString("focusStatus").equals("1"))
                    {
                        focusButton.setText(mContext.getString(R.string.talent_has_focus));
                        focusButton.setBackgroundResource(R.drawable.talent_has_focused);
                    }
                    else if (json.optString("focusStatus").equals("3"))
                    {
                        focusButton.setBackgroundResource(R.drawable.talent_focus);
                        focusButton.setText(mContext.getString(R.string.talent_focus));
                    }
                    else if (json.optString("focusStatus").equals("2"))
                    {
                        focusButton.setBackgroundResource(R.drawable.user_info_page_send_normal);
                        focusButton.setText(mContext.getString(R.string.talent_has_focus));
                    }

                    AfterSendTalentAdapter.this.notifyDataSetChanged();
                }
                
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // Runs after both success and a parse error, so the spinner never stays visible once a
            // reply arrives.
            progressBar.setVisibility(View.GONE);

        }

        @Override
        public void onFail(String msg)
        {
            progressBar.setVisibility(View.GONE);
        }
    }

    class onButtonClickListener implements View.OnClickListener
    {
        LoginTalentModel model;
        ProgressBar progressBar;
        TextView focusButton;

        public onButtonClickListener(LoginTalentModel model, ProgressBar progressBar, TextView focusButton)
        {
            super();
            this.model = model;
            this.progressBar = progressBar;
            this.focusButton = focusButton;
        }

        @Override
        public void onClick(View v)
        {

            // Shows the spinner before posting; both onFinish and onFail hide it again.
            if (model != null)
            {
                progressBar.setVisibility(View.VISIBLE);

                Map<String, String> params = new HashMap<String, String>();
                // A status other than "1", "2" or "3" sends no method parameter.
                if (model.focusStatus.equals("1") || model.focusStatus.equals("2"))
                { // 已关注或互相关注时取消关注
                    params.put("method", "delfocus");
                }
                else if (model.focusStatus.equals("3"))
                { // 未关注时加关注
                    params.put("method", "focus");
                }

                 params.put("userId", model.userId);
                params.put("origin", "发送加关注");

                // The reply goes to a listener holding this same model and views, which applies
                // the new status.
                dataLoader.postData(USER_INFO_FOCUS_URL, params, mContext, new userInfoFocusBtnListener(model, progressBar, focusButton));

            }

        }
    }

    /**
     * Clears and refills the held list in place. Because the constructor keeps the caller's list,
     * that list changes too, and passing the held list itself leaves it empty after clear.
     */
    public void refreshData(List list)
    {
        infos.clear();
        infos.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Opens NewYearPicdetail for a tapped thumbnail, passing "/" plus the picture id from the tag,
     * e.g. tag 57 gives url "/57"; views without a non-empty tag are ignored.
     */
    private View.OnClickListener goToDeClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            if (v instanceof XImageView && v.getTag() != null)
            {
                String tagString = v.getTag().toString();
                if (!TextUtils.isEmpty(tagString))
                {
                    Intent intent = new Intent();
                    intent.setClass(mContext, NewYearPicdetail.class);
                    intent.putExtra("url", "/" + tagString);
                    mContext.startActivity(intent);
                }
            }
        }
    };

}
