/*
 * Backs a list of followed users or followers on the user detail page. Each row shows an avatar,
 * nickname, introduction and an action button drawn from its model's focus status: "1" followed,
 * "2" private message, "3" not followed. A tap on the button posts focus or delfocus to the server
 * through DataLoader2. The inner result listener then updates the model's status, and
 * notifyDataSetChanged redraws every row from its model. Rows are recycled through ViewHolder
 * tags, and avatars load through a cache-backed ImageFetcher.
 */
package com.lorsatec.textgram.userinfo;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.utils.Constant;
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
 * 用户详情页关注和粉丝的适配器
 */
public class FansListAdapter extends BaseAdapter {

    /**
     * Endpoint for both follow and unfollow; the "method" parameter picks the action.
     */
    private static final String USER_INFO_FOCUS_URL = Constant.SERVER_HOST + "huotusns/sns/focus";
    /**
     * One loader is shared by every row's button, so each click issues its own request through the
     * same instance.
     */
    protected DataLoader2 dataLoader = new DataLoader2();

    /**
     * Backing rows; after construction it is never null, and refreshData, addData and clean all
     * change it in place.
     */
    protected List<FocusFansUserInfoModel> infos;
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Attached to each row's item view only when that row is inflated, so it must be set before
     * the list first draws or existing rows keep the old listener.
     */
    protected View.OnClickListener onListViewClickListener;
    /**
     * Overwritten on every getView call, so it holds the button of the row bound most recently;
     * the result listener writes to this field.
     */
    protected TextView focusButton;
    protected String type;// type为focus（关注）时不显示focusButton
    /**
     * Created once per adapter and shared by all rows; the loading image is set on it before each
     * load.
     */
    private ImageResizer mImageWorker;

    public FansListAdapter(Context context, String type) {
        this(context, null, type);
    }

    /**
     * The context must be a FragmentActivity, because it is cast to one to get the image cache.
     */
    public FansListAdapter(Context context, List<FocusFansUserInfoModel> infos,
            String type) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        if (infos != null) {
            this.infos = infos;
        } else {
            this.infos = new ArrayList<FocusFansUserInfoModel>();
        }
        this.type = type;
        ImageCache cache = Utils.getCache((FragmentActivity) context);
        // Avatars are requested at 100 by 100, matching the 100x100 size the image view is fitted
        // to in getView.
        mImageWorker = new ImageFetcher(context, 100, 100);
        mImageWorker.setImageCache(cache);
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
        // Every position reports id 0, so the list cannot tell rows apart by id.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // No view to recycle, so a row is inflated and its holder is stored as the view's tag for
        // later reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_user_info_focus_fans, null);
            viewHolder = new ViewHolder();
            viewHolder.item = convertView.findViewById(R.id.people_LL);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.people_header_image);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.people_header_nickName);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.content);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar_small);
            viewHolder.focusButton = (TextView) convertView.findViewById(R.id.user_info_focus_fans_btn);
            Tools.ui.fitViewByWidth(context, viewHolder.focusButton, 166d, 55d, 640d);
            Tools.ui.fitViewByWidth(context, viewHolder.imageView, 100d, 100d, 640d);
            viewHolder.item.setOnClickListener(onListViewClickListener);
            convertView.setTag(viewHolder);
        } else {
            // A recycled view whose tag is not a ViewHolder cannot be reused; the row is inflated
            // again exactly as for a null view.
            Object tag = convertView.getTag();
            if (tag instanceof ViewHolder) {
                viewHolder = (ViewHolder) tag;
            } else {
                convertView = inflater.inflate(R.layout.item_user_info_focus_fans, null);
                viewHolder = new ViewHolder();
                viewHolder.item = convertView.findViewById(R.id.people_LL);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.people_header_image);
                viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar_small);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.people_header_nickName);
                viewHolder.contentView = (TextView) convertView.findViewById(R.id.content);
                viewHolder.focusButton = (TextView) convertView.findViewById(R.id.user_info_focus_fans_btn);
                Tools.ui.fitViewByWidth(context, viewHolder.focusButton, 166d, 55d, 640d);
                Tools.ui.fitViewByWidth(context, viewHolder.imageView, 100d, 100d, 640d);
                viewHolder.item.setOnClickListener(onListViewClickListener);
                convertView.setTag(viewHolder);
            }
        }
        // viewHolder is assigned on every path above, so this branch always binds the row.
        if (viewHolder != null) {
            final FocusFansUserInfoModel info = infos.get(position);
            focusButton = viewHolder.focusButton;
            // The row's model is stored on the item view, so the shared list click listener can
            // read the tapped user from the view's tag.
            viewHolder.item.setTag(info);
            //设置加载中的默认头像
            mImageWorker.setLoadingImage(R.drawable.long_header);
            //添加关注按钮的点击事件
            focusButton
                    .setOnClickListener(new onButtonClickListener(info, viewHolder.progressBar));
            //设置关注页面昵称文本显示
            viewHolder.textView.setText(info.getNickName());
            //设置关注页面简介文本显示
            viewHolder.contentView.setText(info.getIntroduce());
            //如果当前请求的是关注的人，那么就不显示，焦点按钮
            if (type.equals("focus")) {
                // Only the "focus" list hides the button; any other type, such as the fans list,
                // shows it. type must not be null, since equals is called on it.
                focusButton.setVisibility(View.GONE);
            } else {
                focusButton.setVisibility(View.VISIBLE);
            }
            //1为已关注
            if (info.getFocusStatus().equals("1")) {
                // Status "1" leaves the button plain and unclickable. setClickable(false) holds
                // only because it runs after setOnClickListener, which marks the view clickable
                // again. A status other than "1", "2" or "3" leaves the recycled view's old look
                // in place.
                focusButton.setBackgroundDrawable(null);
                //设置跟随按钮显示已经关注
                focusButton.setText(context
                        .getString(R.string.userinfo_page_following));
                focusButton.setTextColor(context.getResources().getColor(
                        R.color.pinglun_content_txtcolor));
                focusButton.setClickable(false);
            } else if (info.getFocusStatus().equals("3")) {//3未关注
                // 设置背景为未关注
                focusButton
                        .setBackgroundResource(R.drawable.user_info_page_following_normal);
                focusButton.setText(context
                        .getString(R.string.userinfo_page_follow));
                focusButton.setTextColor(context.getResources().getColor(
                        R.color.userinfo_focusbtn_following));
                // Status "3" shows the follow background and keeps the button active, so a tap
                // sends "focus".
                focusButton.setClickable(true);
            } else if (info.getFocusStatus().equals("2")) {//2私信

                // 信封按钮
                focusButton
                        .setBackgroundResource(R.drawable.user_info_page_send_normal);
                focusButton.setText(context
                        .getString(R.string.userinfo_page_follow_message_send));
                focusButton.setTextColor(context.getResources().getColor(
                        R.color.userinfo_focusbtn_following));
                // Status "2" shows the envelope background with send-message text, and a tap on it
                // sends "delfocus".
                focusButton.setClickable(true);
            }
            // Each row requests its own picture; ImageFetcher fills the image view, or the default
            // header shows when there is no picture.
            String uri = info.getHeadPic();
            // A null or empty head picture skips the load and shows the default header.
            if (uri != null && !uri.equals("")) {
                mImageWorker.loadImage(uri, viewHolder.imageView);
            } else {
                viewHolder.imageView.setImageResource(R.drawable.long_header);
            }
        }
        return convertView;
    }

    /**
     * Replaces all rows with the given list and redraws. The list is unchecked, so its elements
     * must be FocusFansUserInfoModel or getView fails on the cast.
     */
    public void refreshData(List list) {
        infos.clear();
        infos.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends a page of rows after the existing ones, for example 20 rows plus 10 loaded makes
     * getCount 30.
     */
    public void addData(List list) {
        infos.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Empties the rows and redraws the list with nothing in it.
     */
    public void clean() {
        if (infos != null) {
            infos.clear();
        }
        notifyDataSetChanged();
    }

    public void setOnListViewClickListener(
            View.OnClickListener onListViewClickListener) {
        this.onListViewClickListener = onListViewClickListener;
    }

    /**
     * Caches a row's child views so a recycled row is bound without repeated findViewById calls.
     */
    static class ViewHolder {
        View item;
        ImageView imageView;
        TextView textView;
        TextView contentView;
        TextView focusButton;
        ProgressBar progressBar;
    }

    /**
     * Handles the server reply for one tapped row, keeping that row's model and progress bar so it
     * can update the status and hide the spinner.
     */
    class userInfoFocusBtnListener implements DataLoader.DataListener {
        FocusFansUserInfoModel model;
        ProgressBar progressBar;

        public userInfoFocusBtnListener(FocusFansUserInfoModel model,
                ProgressBar bar) {
            this.model = model;
            this.progressBar = bar;
        }

        @Override
        public void onFinish(String result) {
            try {
                // Text that is not JSON throws here and goes to the catch, which still shows the
                // failure toast and hides the progress bar.
                JSONObject resultObj = new JSONObject(result);
                String res = resultObj.optString("result", "");
                // Only the exact value "success" counts; a missing "result" key becomes "" and
                // takes the failure path.
                if (res.equals("success")) {
                    // Moves the status by the request just sent. 1 or 2 goes to 3 after an
                    // unfollow. 3 goes to 1 when privateState is "0", or to 2 when it is "1". For
                    // example, status "3" with privateState "1" and reply {"result":"success"}
                    // becomes "2" and the row redraws with the envelope.
                    if (model.getFocusStatus().equals("1")
                            || model.getFocusStatus().equals("2")) {
                        //如果当前已经是关注状态
                        //更改文本还有背景图片
                        focusButton
                                .setBackgroundResource(R.drawable.user_info_page_following_normal);
                        focusButton.setText(context
                                .getString(R.string.userinfo_page_follow));
                        focusButton
                                .setTextColor(context.getResources().getColor(R.color.userinfo_focusbtn_following));
                        model.setFocus(false);
                        focusButton.setClickable(true);
                        model.setFocusStatus("3");
                        // Redraws the list so each row is bound again from its model; the direct
                        // button changes above only affect the row held in focusButton.
                        notifyDataSetChanged();
                    } else if (model.getFocusStatus().equals("3")
                            && model.getPrivateState().equals("0")) {
                        //点击未关注的用户设置关注
                        focusButton.setBackgroundDrawable(null);
                        // 设置关注
                        focusButton.setText(context
                                .getString(R.string.userinfo_page_following));
                        focusButton.setTextColor(context.getResources().getColor(
                                R.color.pinglun_content_txtcolor));
                        focusButton.setClickable(false);
                        model.setFocus(true);
                        model.setFocusStatus("1");
                        notifyDataSetChanged();
                    } else if (model.getFocusStatus().equals("3")
                            && model.getPrivateState().equals("1")) {
                        //已经关注并开启私信
                        focusButton
                                .setBackgroundResource(R.drawable.user_info_page_send_normal);
                        focusButton.setText(context
                                .getString(R.string.userinfo_page_follow_message_send));
                        focusButton.setTextColor(context.getResources().getColor(
                                R.color.userinfo_focusbtn_following));
                        model.setFocus(false);
                        focusButton.setClickable(true);
                        // With private state "1", a follow ends in status "2", which offers
                        // sending a message instead of a plain followed label.
                        model.setFocusStatus("2");
                        notifyDataSetChanged();
                    }
                } else {
                    // A failed unfollow shows the delete-focus error, and a failed follow shows
                    // the focus error; the model keeps its old status, so the button is unchanged.
                    if (model.getFocusStatus().equals("1")
                            || model.getFocusStatus().equals("2")) {
                        Toast.makeText(
                                context,
                                context.getString(R.string.userinfo_page_delfocus_fail),
                                Toast.LENGTH_SHORT).show();
                    } else if (model.getFocusStatus().equals("3")
                            && model.getPrivateState().equals("0")) {
                        Toast.makeText(context,
                                context.getString(R.string.userinfo_page_focus_fail),
                                Toast.LENGTH_SHORT).show();
                    } else if (model.getFocusStatus().equals("3")
                            && model.getPrivateState().equals("1")) {
                        Toast.makeText(context,
                                context.getString(R.string.userinfo_page_focus_fail),
                                Toast.LENGTH_SHORT).show();

                    }
                }
                // The spinner is hidden after either reply, once the status handling above has
                // finished.
                progressBar.setVisibility(View.GONE);
            } catch (JSONException e) {
                // Bad JSON is treated as a failed request, with the same toasts chosen by the
                // current status.
                e.printStackTrace();
                if (model.getFocusStatus().equals("1")
                        || model.getFocusStatus().equals("2")) {
                    Toast.makeText(context,
                            context.getString(R.string.userinfo_page_delfocus_fail),
                            Toast.LENGTH_SHORT).show();
                } else if (model.getFocusStatus().equals("3")
                        && model.getPrivateState().equals("0")) {
                    Toast.makeText(context,
                            context.getString(R.string.userinfo_page_focus_fail),
                            Toast.LENGTH_SHORT).show();
                } else if (model.getFocusStatus().equals("3")
                        && model.getPrivateState().equals("1")) {
                    Toast.makeText(context,
                            context.getString(R.string.userinfo_page_focus_fail),
                            Toast.LENGTH_SHORT).show();

                }
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFail(String errorMessage) {
            // A failed request, such as a network error, leaves the model as it was and shows the
            // same status-based message as a failed reply.
            if (model.getFocusStatus().equals("1")
                    || model.getFocusStatus().equals("2")) {
                Toast.makeText(context,
                        context.getString(R.string.userinfo_page_delfocus_fail),
                        Toast.LENGTH_SHORT).show();
            } else if (model.getFocusStatus().equals("3")
                    && model.getPrivateState().equals("0")) {
                Toast.makeText(context,
                        context.getString(R.string.userinfo_page_focus_fail),
                        Toast.LENGTH_SHORT).show();
            } else if (model.getFocusStatus().equals("3")
                    && model.getPrivateState().equals("1")) {
                Toast.makeText(context,
                        context.getString(R.string.userinfo_page_focus_fail),
                        Toast.LENGTH_SHORT).show();

            }
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Created fresh for each bound row, so the click always acts on the model that row showed when
     * it was last bound.
     */
    class onButtonClickListener implements View.OnClickListener {
        FocusFansUserInfoModel model;
        ProgressBar progressBar;

        public onButtonClickListener(FocusFansUserInfoModel model,
                ProgressBar bar) {
            this.model = model;
            this.progressBar = bar;
        }

        @Override
        public void onClick(View view) {
            if (model != null) {
                // The spinner shows until one of the result listener's paths hides it.
                progressBar.setVisibility(View.VISIBLE);
                Map<String, String> params = new HashMap<String, String>();
                // The current status chooses the action: "1" or "2" unfollows with delfocus, and
                // "3" follows with focus.
                if (model.getFocusStatus().equals("1")
                        || model.getFocusStatus().equals("2")) {
                    params.put("method", "delfocus");
                } else if (model.getFocusStatus().equals("3")) {
                    params.put("method", "focus");
                }
                // The target user's id is sent with the method; the request is a POST to the focus
                // endpoint.
                params.put("userId", model.getUserId());
                dataLoader.postData(USER_INFO_FOCUS_URL, params,
                        context, new userInfoFocusBtnListener(model, progressBar));
            }
        }
    }

}
