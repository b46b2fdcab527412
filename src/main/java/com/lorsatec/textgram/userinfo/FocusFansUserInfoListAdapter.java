/*
 * Binds a list of user rows, each showing an avatar, a nickname and a follow button whose look
 * comes from the row model's focusStatus string ("1", "2" or "3"). Tapping the button shows that
 * row's progress bar and posts a focus or delfocus request through DataLoader2. The reply reaches
 * userInfoFocusBtnListener, which on "success" moves the model to its new status, restyles the
 * shared focusButton and calls notifyDataSetChanged so getView rebinds every visible row from the
 * updated models. Any other outcome leaves the model unchanged and shows a toast chosen by the
 * same status. The constructor casts its context to FragmentActivity, and the row click listener
 * must be set before rows are inflated.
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

public class FocusFansUserInfoListAdapter extends BaseAdapter {

    /**
     * One endpoint serves both follow and unfollow; the "method" parameter built in
     * onButtonClickListener selects the action.
     */
    private static final String USER_INFO_FOCUS_URL = Constant.SERVER_HOST + "huotusns/sns/focus";

    protected LayoutInflater inflater;
    protected List<FocusFansUserInfoModel> infos;
    protected Context context;

    protected View.OnClickListener onListViewClickListener;

    protected DataLoader2 dataLoader = new DataLoader2();

    /**
     * Overwritten on every getView call with the button of the row being bound; the reply callback
     * restyles whichever button it holds when the reply arrives.
     */
    protected TextView focusButton;

    /**
     * Like focusButton, this holds the progress bar of the most recently bound row; each click
     * listener keeps its own reference as well.
     */
    protected ProgressBar mProgressBar;

    public FocusFansUserInfoListAdapter(Context context) {
        this(context, null);
    }

    /**
     * A null list becomes an empty ArrayList so getCount and getView work before data arrives; a
     * given list is kept as the same reference, so refreshData and addData also change the
     * caller's list.
     */
    public FocusFansUserInfoListAdapter(Context context, List<FocusFansUserInfoModel> infos) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        if (infos != null) {
            this.infos = infos;
        } else {
            this.infos = new ArrayList<FocusFansUserInfoModel>();
        }

        // The context must be a FragmentActivity or this cast throws; the fetcher is built for 100
        // by 100 images and shares the cache returned by Utils.getCache.
        ImageCache cache = Utils.getCache((FragmentActivity) context);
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
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    private ImageResizer mImageWorker;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when its tag is a ViewHolder; any other tag gets a
        // freshly inflated row, so the binding code below always has a holder.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_user_info_focus_fans, null);
            viewHolder = new ViewHolder();
            viewHolder.item = convertView.findViewById(R.id.people_LL);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.people_header_image);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.people_header_nickName);
            viewHolder.focusButton = (TextView) convertView.findViewById(R.id.user_info_focus_fans_btn);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar_small);
            Tools.ui.fitViewByWidth(context, viewHolder.focusButton, 166, 55, 640);
            Tools.ui.fitViewByWidth(context, viewHolder.imageView, 100, 100, 640);
            // The row click listener is attached only when a row is inflated, so it must be set
            // through setOnListViewClickListener before the list first lays out rows.
            viewHolder.item.setOnClickListener(onListViewClickListener);
            convertView.setTag(viewHolder);
        } else {
            Object tag = convertView.getTag();
            if (tag instanceof ViewHolder) {
                viewHolder = (ViewHolder) tag;
            } else {
                convertView = inflater.inflate(R.layout.item_user_info_focus_fans, null);
                viewHolder = new ViewHolder();
                viewHolder.item = convertView.findViewById(R.id.people_LL);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.people_header_image);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.people_header_nickName);
                viewHolder.focusButton = (TextView) convertView.findViewById(R.id.user_info_focus_fans_btn);
                viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar_small);
                Tools.ui.fitViewByWidth(context, viewHolder.focusButton, 166, 55, 640);
                Tools.ui.fitViewByWidth(context, viewHolder.imageView, 100, 100, 640);
                viewHolder.item.setOnClickListener(onListViewClickListener);
                convertView.setTag(viewHolder);
            }

        }

        if (viewHolder != null) {
            FocusFansUserInfoModel info = infos.get(position);
            focusButton = viewHolder.focusButton;
            // The row view carries its model so the external row click listener can tell which
            // user was tapped.
            viewHolder.item.setTag(info);
            mProgressBar = viewHolder.progressBar;
            // A new listener per bind captures this position's model and progress bar, so a
            // recycled view never sends the request for the user it showed earlier.
            focusButton.setOnClickListener(new onButtonClickListener(info, mProgressBar));
            mImageWorker.setLoadingImage(R.drawable.long_header);
            viewHolder.textView.setText(info.getNickName());

            // For status "1" the button shows the following label with no background and is made
            // unclickable; this has to come after setOnClickListener, because setting a click
            // listener makes the view clickable again. A status other than "1", "2" or "3" leaves
            // whatever styling the recycled view had.
            if (info.getFocusStatus().equals("1")) {

                focusButton.setText(context.getString(R.string.userinfo_page_following));
                focusButton.setTextColor(context.getResources().getColor(R.color.pinglun_content_txtcolor));
                focusButton.setBackgroundDrawable(null);
                focusButton.setClickable(false);
            } else if (info.getFocusStatus().equals("3")) {

                focusButton.setBackgroundResource(R.drawable.user_info_page_following_normal);
                focusButton.setText(context.getString(R.string.userinfo_page_follow));
                focusButton.setTextColor(context
                        .getResources()
                        .getColor(R.color.userinfo_focusbtn_following));
                focusButton.setClickable(true);
            } else if (info.getFocusStatus().equals("2")) {

                focusButton.setBackgroundResource(R.drawable.user_info_page_send_normal);
                focusButton.setText(context.getString(R.string.userinfo_page_follow_message_send));
                focusButton.setTextColor(context
                        .getResources()
                        .getColor(R.color.userinfo_focusbtn_following));
                focusButton.setClickable(true);
            }
            // Your own entry in the list gets no follow button, and the visibility is set on every
            // bind because views are recycled.
            if (isSelf(info.getUserId())) {
                focusButton.setVisibility(View.GONE);
            } else {
                focusButton.setVisibility(View.VISIBLE);
            }

            String uri = info.getHeadPic();
            // For a null or empty head URL no load is started, and the default header is shown.
            if (null != uri && !uri.equals("")) {
                mImageWorker.loadImage(uri, viewHolder.imageView);
            } else {
                viewHolder.imageView.setImageResource(R.drawable.long_header);
            }
        }

        return convertView;
    }

    /**
     * Clears the backing list before adding, so it replaces the rows; addData below appends
     * instead.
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

    static class ViewHolder {
        View item;
        ImageView imageView;
        TextView textView;
        TextView focusButton;
        ProgressBar progressBar;
    }

    /**
     * Compares the decimal string of the logged-in id with the row's id, e.g. 42 becomes "42" and
     * matches "42", but not "042".
     */
    protected boolean isSelf(String userId) {
        int selfUserId = Utils.getUserId(context);
        return String.valueOf(selfUserId).equals(userId);
    }

    /**
     * Chooses the request from the status at click time: "1" or "2" sends delfocus and "3" sends
     * focus. Any other status posts with no method parameter.
     */
    class onButtonClickListener implements View.OnClickListener {

        FocusFansUserInfoModel model;
        ProgressBar progressBar;

        public onButtonClickListener(FocusFansUserInfoModel model, ProgressBar progressBar) {
            this.model = model;
            this.progressBar = progressBar;
        }

        @Override
        public void onClick(View v) {
            if (model != null) {
                progressBar.setVisibility(View.VISIBLE);
                Map<String, String> params = new HashMap<String, String>();
                if (model.getFocusStatus().equals("1") || model.getFocusStatus().equals("2")) {
                    params.put("method", "delfocus");
                } else if (model.getFocusStatus().equals("3")) {
                    params.put("method", "focus");
                }
                params.put("userId", model.getUserId());
                // The callback receives the same model and progress bar, so it updates this row's
                // model and hides this row's bar.
                dataLoader.postData(USER_INFO_FOCUS_URL, params, context, new userInfoFocusBtnListener(model, progressBar));
            }
        }
    }

    /**
     * Receives the server reply for one follow or unfollow request and applies the status change
     * to the model it was built with.
     */
    class userInfoFocusBtnListener implements DataLoader.DataListener {
        FocusFansUserInfoModel model;
        ProgressBar progressBar;

        public userInfoFocusBtnListener(FocusFansUserInfoModel model, ProgressBar progressBar) {
            this.model = model;
            this.progressBar = progressBar;
        }

        @Override
        public void onFinish(String source) {
            try {
                JSONObject jsonObject = new JSONObject(source);
                // A reply without "result" yields "" and takes the failure branch.
                String result = jsonObject.optString("result", "");
                if (result.equals("success")) {
                    // The status changes on success: "1" or "2" becomes "3" (not following); "3"
                    // becomes "1" when privateState is "0", or "2" when it is "1". isFocus is true
                    // only in the "1" case.
                    if (model.getFocusStatus().equals("1") || model.getFocusStatus().equals("2")) {
                        focusButton.setBackgroundResource(R.drawable.user_info_page_following_normal);
                        focusButton.setText(context.getString(R.string.userinfo_page_follow));
                        focusButton.setTextColor(context
                                .getResources()
                                .getColor(R.color.userinfo_focusbtn_following));
                        focusButton.setClickable(true);
                        model.setFocus(false);
                        model.setFocusStatus("3");
                        // Rebinding from the updated models brings each visible button in line
                        // with its model's status, whichever row focusButton last pointed at.
                        FocusFansUserInfoListAdapter.this.notifyDataSetChanged();
                    } else if (model.getFocusStatus().equals("3") && model.getPrivateState().equals("0")) {
                        focusButton.setBackgroundDrawable(null);
                        focusButton.setText(context.getString(R.string.userinfo_page_following));
                        focusButton.setTextColor(context.getResources().getColor(R.color.pinglun_content_txtcolor));
                        focusButton.setClickable(false);
                        model.setFocus(true);
                        model.setFocusStatus("1");
                        FocusFansUserInfoListAdapter.this.notifyDataSetChanged();
                    } else if (model.getFocusStatus().equals("3") && model.getPrivateState().equals("1")) {
                        focusButton.setBackgroundResource(R.drawable.user_info_page_send_normal);
                        focusButton.setText(context.getString(R.string.userinfo_page_follow_message_send));
                        focusButton.setTextColor(context
                                .getResources()
                                .getColor(R.color.userinfo_focusbtn_following));
                        focusButton.setClickable(true);
                        model.setFocus(false);
                        model.setFocusStatus("2");
                        FocusFansUserInfoListAdapter.this.notifyDataSetChanged();
                    }

                } else {
                    // On a non-success reply the model is left unchanged; only a toast is shown,
                    // with the unfollow or follow failure text chosen by the current status.
                    if (model.getFocusStatus().equals("1") || model.getFocusStatus().equals("2")) {
                        Toast.makeText(context, context.getString(R.string.userinfo_page_delfocus_fail), Toast.LENGTH_SHORT).show();
                    } else if (model.getFocusStatus().equals("3") && model.getPrivateState().equals("0")) {
                        Toast.makeText(context, context.getString(R.string.userinfo_page_focus_fail), Toast.LENGTH_SHORT).show();
                    } else if (model.getFocusStatus().equals("3") && model.getPrivateState().equals("1")) {
                        Toast.makeText(context, context.getString(R.string.userinfo_page_focus_fail), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                // An unparseable reply is treated like a failed request, with the same
                // status-based toast.
                e.printStackTrace();
                if (model.getFocusStatus().equals("1") || model.getFocusStatus().equals("2")) {
                    Toast.makeText(context, context.getString(R.string.userinfo_page_delfocus_fail), Toast.LENGTH_SHORT).show();
                } else if (model.getFocusStatus().equals("3") && model.getPrivateState().equals("0")) {
                    Toast.makeText(context, context.getString(R.string.userinfo_page_focus_fail), Toast.LENGTH_SHORT).show();
                } else if (model.getFocusStatus().equals("3") && model.getPrivateState().equals("1")) {
                    Toast.makeText(context, context.getString(R.string.userinfo_page_focus_fail), Toast.LENGTH_SHORT).show();
                }
            }
            // Reached after success, a failure reply or a parse error, so the bar is hidden in
            // each of these cases.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onFail(String msg) {
            // Called when the request itself fails; it shows the same status-based toast and hides
            // the bar, and the model keeps its status.
            if (model.getFocusStatus().equals("1") || model.getFocusStatus().equals("2")) {
                Toast.makeText(context, context.getString(R.string.userinfo_page_delfocus_fail), Toast.LENGTH_SHORT).show();
            } else if (model.getFocusStatus().equals("3") && model.getPrivateState().equals("0")) {
                Toast.makeText(context, context.getString(R.string.userinfo_page_focus_fail), Toast.LENGTH_SHORT).show();
            } else if (model.getFocusStatus().equals("3") && model.getPrivateState().equals("1")) {
                Toast.makeText(context, context.getString(R.string.userinfo_page_focus_fail), Toast.LENGTH_SHORT).show();
            }
            progressBar.setVisibility(View.GONE);
        }
    }

}
