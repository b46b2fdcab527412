/*
 * Binds find results to rows that each have a follow button, and sends follow or unfollow requests
 * to the focus endpoint. A row click goes through ControlClickListener to friendControl, which
 * picks focus or delfocus from the model. friendControl disables the row's button during the
 * request and, on reply, stores the returned focusStatus in the model and redraws.
 * batFriendControl reuses the same path with many ids at once and flags the request as a batch. A
 * batch reply goes to the FocusAllListener set by the activity instead of touching any row.
 */
package com.lorsatec.textgram.friends;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.utils.Constant;
import com.wcw.imgcache.ImageResizer;
import com.wcw.utlis.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FindfriendsAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Rows shown, held by reference and not copied.
     */
    private List<FindFriendsModel> comments;
    private Context mContext;
    private ImageResizer imageLoader;
    protected DataLoader2 dataLoader = new DataLoader2();
    private static final String url = Constant.SERVER_HOST+"huotusns/sns/focus";
    private static final int FOCUS_STATUS_FOCUSED = 1;
    private static final int FOCUS_STATUS_REQUESTING = 2;
    /**
     * Set by batFriendControl and cleared when a reply or failure is handled in batch mode; that
     * outcome then goes to focusAllListener.
     */
    private boolean isBat;
    FocusAllListener focusAllListener;
    public FindfriendsAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        imageLoader = Utils.getImageResizer(context);
    }

    public void refresh(List<FindFriendsModel> list) {
        // The previous list is emptied before the new one is adopted by reference.
        if (comments != null) {
            comments.clear();
        }
        comments = list;
        notifyDataSetChanged();
    }

    public void addData(List<FindFriendsModel> list) {
        // New rows come first: the old rows are appended to the given list, which is changed in
        // place. Example: old [a, b] and new [c] give [c, a, b].
        if (comments != null && list != null) {
            list.addAll(comments);
        }
        comments = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments != null ? comments.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return comments != null ? comments.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        final FindFriendsModel fri = comments.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.findfriends_item, null);
            mHolder = new ViewHolder();
            mHolder.nickName = (TextView) convertView.findViewById(R.id.nickname);
            mHolder.content = (TextView) convertView.findViewById(R.id.content);
            mHolder.headView = (ImageView) convertView.findViewById(R.id.head_icon);
            mHolder.control = (Button) convertView.findViewById(R.id.control_btn);
            mHolder.progress = convertView.findViewById(R.id.progressbar_small);
            Tools.ui.fitViewByWidth(mContext, mHolder.control, 116, 54, 640);
            Tools.ui.fitViewByWidth(mContext, mHolder.headView, 70, 68, 640);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        mHolder.nickName.setText(fri.getNickName());
        mHolder.content.setText(fri.getSnsNickName());
        imageLoader.loadImage(fri.getHeadPic(), mHolder.headView);
        // The label follows focusStatus, which the find reply and each follow reply set (and
        // isFocus with it).
        int status = fri.getFocusStatus();
        // Example: status 2 shows the normal background with the request-sent text. A status of 0,
        // or any value other than 1 and 2, shows the follow text.
        if(status == FOCUS_STATUS_FOCUSED){
            mHolder.control.setBackgroundResource(R.drawable.friends_focused);
            mHolder.control.setText(R.string.findfriends_del_focus);
        }else if(status == FOCUS_STATUS_REQUESTING){
            mHolder.control.setBackgroundResource(R.drawable.friends_normal);
            mHolder.control.setText(R.string.userinfo_page_follow_message_send);
        }else{
            mHolder.control.setBackgroundResource(R.drawable.friends_normal);
            mHolder.control.setText(R.string.findfriends_focus);
        }
        // A new listener on every bind ties a recycled button to the current row's model, not the
        // model it showed before.
        mHolder.control.setOnClickListener(new ControlClickListener(mHolder.control, mHolder.progress, fri));
        return convertView;
    }
    
    public void setFocusAllListener(FocusAllListener listener){
        focusAllListener = listener;
    }
    
    /**
     * All ids go as one comma-joined "userId" value. isFocus is false, so the method is always
     * "focus". isBat is reset when the batch reply arrives, so later row clicks act on their row.
     */
    public void batFriendControl(String ids, boolean bat){
        // The flag is set before the request starts so that the reply is routed to
        // focusAllListener.
        isBat = bat;
        FindFriendsModel tmpModel = new FindFriendsModel();
        tmpModel.setFocus(false);
        tmpModel.setUserId(ids);
        // A null button and view skip the row's enable and progress handling, since a batch is
        // tied to no row.
        friendControl(null,null, tmpModel);
    }
    
    /**
     * The method comes from isFocus, which setFocusStatus keeps in step with the reply.
     */
    private void friendControl(final Button btn, final View view, final FindFriendsModel model){
        boolean focus = model.isFocus();
        final String userId = model.getUserId();
        String mthString = "focus";
        if (focus) {  //如果加过关注的话
            mthString = "delfocus";
        }
        // Row clicks disable the button and show the row's progress until a reply or failure
        // re-enables it.
        if(btn != null && view != null){
            btn.setEnabled(false);
            view.setVisibility(View.VISIBLE);
        }
        // No request is sent for a null or empty id.
        if (userId == null || userId.equals("")) {
            return ;
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("method", mthString);
            params.put("userId", userId);
            params.put("method", mthString);
            dataLoader.postData(url, params, mContext, new DataLoader.DataListener() {

                @Override
                public void onFinish(final String json) {
                    if(btn != null && view != null){
                        btn.setEnabled(true);
                        view.setVisibility(View.GONE);
                    }
                    try {
                        // Any reply whose text contains "error" counts as a failure, whatever its
                        // structure.
                        if(json.contains("error")){
                            Toast.makeText(mContext, R.string.common_handle_error, 1000).show();
                            if(isBat){
                                isBat = false;
                                focusAllListener.focusAllFail();
                            }
                        }else{
                            // In batch mode no model is updated here; the activity's listener
                            // reloads the find instead.
                            if(isBat && comments!=null){
                               isBat = false;
                               focusAllListener.focusAllCompleted();
                            }else{
                                // getInt throws when the reply lacks focusStatus, and the catch
                                // below only logs it, leaving the row as it was. Example:
                                // {"focusStatus":1} sets isFocus true and the label to unfollow,
                                // so the next click sends delfocus.
                                int status = new JSONObject(json).getInt("focusStatus");
                                model.setFocusStatus(status);
                                notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(String url_s) {
                    if(btn != null && view != null){
                        btn.setEnabled(true);
                        view.setVisibility(View.GONE);
                    }
                    // Failure leaves the model untouched, so the row keeps its old label.
                    Toast.makeText(mContext, R.string.common_handle_error, 1000).show();
                    if(isBat){
                        isBat = false;
                        focusAllListener.focusAllFail();
                    }
                }
            });

        }
    }
    
    /**
     * Holds the button, progress view and model captured when the row was bound.
     */
    class ControlClickListener implements View.OnClickListener{
      FindFriendsModel fri;
      Button btn;
      View view;
      public ControlClickListener(Button btn, View progress, FindFriendsModel fModel){
          fri = fModel;
          this.btn = btn;
          view = progress;
      }
        @Override
        public void onClick(View v) {
            friendControl(btn, view, fri);
        }
        
    }

    static class ViewHolder {
        public TextView nickName;
        public TextView content;
        public ImageView headView;
        public Button control;
        public View progress;
    }
    
    /**
     * Reports the outcome of a batch request to the activity.
     */
    interface FocusAllListener{
        void focusAllCompleted();
        void focusAllFail();
    }
}
