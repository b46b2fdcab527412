/*
 * Binds a list of user search results to rows showing an avatar, nickname, introduction and a
 * follow button styled by each user's follow status. Tapping the button posts a follow or unfollow
 * request to the server, stores the returned status in the row's model and redraws the list;
 * tapping the avatar opens that user's profile page. The adapter keeps one backing list that the
 * list methods clear, append to, replace or prepend to, each followed by a redraw.
 */
package com.lorsatec.textgram.friends;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatec.textgram.BaseActivity;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.userinfo.NewUserInfoPageActivity;
import com.lorsatec.textgram.utils.Constant;
import com.wcw.imgcache.ImageResizer;
import com.wcw.utlis.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NewSearchfriendsAdapter extends BaseAdapter {
	private static final String url = Constant.SERVER_HOST + "huotusns/sns/focus";

	private List<SearchFriendsModel> comments;
	protected Context mContext;
	protected LayoutInflater mInflater;
	private ImageResizer imageLoader;
	protected DataLoader2 dataLoader = new DataLoader2();
	/**
	 * Follow status values as they arrive in the server's focusStatus field; any other value is
	 * drawn as not followed.
	 */
	private static final int FOCUS_STATUS_REQUESTING = 2;
	private static final int FOCUS_STATUS_FOCUSED = 1;

	public NewSearchfriendsAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		// The context is cast to BaseActivity, so the adapter must be created with an activity of
		// that type.
		imageLoader = Utils.getImageResizer((BaseActivity) context);
		comments = new ArrayList<SearchFriendsModel>();
	}

	public void clean() {
		if (comments != null) {
			comments.clear();
		}
		notifyDataSetChanged();
	}

	public void add(List<SearchFriendsModel> list) {
		if (comments != null) {
			comments.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * The old list object is emptied in place before the reference is swapped, so anyone still
	 * holding the previous list sees it cleared.
	 */
	public void refresh(List<SearchFriendsModel> list) {
		if (comments != null) {
			comments.clear();
		}
		comments = list;
		notifyDataSetChanged();
	}

	/**
	 * Prepends: the current items are appended to the new list, which then becomes the backing
	 * list. Example: current [A, B] with new [C] gives [C, A, B]. A null list leaves the adapter
	 * empty, since getCount treats null as zero rows.
	 */
	public void addData(List<SearchFriendsModel> list) {
		if (comments != null&&list!=null) {
			list.addAll(comments);
		}
		comments = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return comments == null ? 0 : comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments == null ? null : comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final SearchFriendsModel model = comments.get(position);
		if (convertView == null) {
			// Views are looked up and resized only when a row is first inflated; recycled rows
			// reuse the holder stored as the tag.
			convertView = mInflater.inflate(R.layout.findfriends_item, null);
			holder = new ViewHolder();
			holder.nickName = (TextView) convertView.findViewById(R.id.nickname);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.headView = (ImageView) convertView.findViewById(R.id.head_icon);
			holder.control = (Button) convertView.findViewById(R.id.control_btn);
			holder.controlBar=(View) convertView.findViewById(R.id.progressbar_small);
			Tools.ui.fitViewByWidth(mContext, holder.control, 166.0, 55.0, 640.0);
			Tools.ui.fitViewByWidth(mContext, holder.headView, 100.0, 100.0, 640.0);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		imageLoader.setLoadingImage(R.drawable.long_header);
		holder.nickName.setText(model.getNickName());
		holder.content.setText(model.getIntroduce());
		imageLoader.loadImage(model.getHeadPic(), holder.headView);
		// Example: status 1 shows the following style, 2 shows the request-sent style, and 0 or
		// any other value shows the white-text follow style.
		int focusStatus = model.getFocusStatus();
		if(focusStatus == FOCUS_STATUS_FOCUSED) {
			holder.control.setBackgroundResource(R.drawable.user_info_page_following_normal);
			holder.control.setText(R.string.userinfo_page_following);
			holder.control.setTextColor(mContext.getResources().getColor(R.color.userinfo_focusbtn_following));
		} else if(focusStatus == FOCUS_STATUS_REQUESTING) {
			holder.control.setBackgroundResource(R.drawable.user_info_page_send_normal);
			holder.control.setText(R.string.userinfo_page_follow_message_send);
			holder.control.setTextColor(mContext.getResources().getColor(R.color.userinfo_focusbtn_following));
		} else {
			holder.control.setBackgroundResource(R.drawable.user_info_page_follow_nromal);
			holder.control.setText(R.string.userinfo_page_follow);
			holder.control.setTextColor(Color.WHITE);
		}
		// 设置是否为本人。
		if (isSelf(model.getUserId())){
			holder.control.setVisibility(View.GONE);
		} else {
			holder.control.setVisibility(View.VISIBLE);
		}
		// A new listener is made on every bind, so a recycled button always acts on the model of
		// the row it now shows.
		holder.control.setOnClickListener(new ControlClickListener(holder.controlBar, holder.control,model));
		holder.headView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, NewUserInfoPageActivity.class);
				intent.putExtra("userId", model.userId);
				mContext.startActivity(intent);

			}
		});
		return convertView;
	}

	static class ViewHolder {
		public TextView nickName;
		public TextView content;
		public ImageView headView;
		public Button control;
		public View controlBar;
	}

	class ControlClickListener implements View.OnClickListener {
		SearchFriendsModel fri;
		View view;
		Button controlBtn;

		public ControlClickListener(View progress, Button btn,final SearchFriendsModel model) {
			fri = model;
			this.view = progress;
			controlBtn = btn;
		}

		@Override
		public void onClick(View v) {
			friendControl( view,controlBtn,fri);
		}

	}

	
	/**
	 * The button stays disabled and the progress bar visible until the server replies; both views
	 * are touched only when neither is null.
	 */
	private void friendControl(final View bar, final Button btn, final SearchFriendsModel model) {
		int focusStatus = model.getFocusStatus();
		if(bar != null && btn != null) {
			bar.setVisibility(View.VISIBLE);
			btn.setEnabled(false);
		}
		Map<String, String> params = new HashMap<String, String>();
		// 确定是关注还是取消关注。
		boolean isFoucus = (focusStatus == FOCUS_STATUS_FOCUSED 
				|| focusStatus == FOCUS_STATUS_REQUESTING);
		// A pending request counts as followed, so tapping a request-sent button also sends
		// delfocus.
		if(isFoucus){
			params.put("method", "delfocus");
		} else {
			params.put("method", "focus");
		}
		String userId = model.getUserId();
		params.put("userId", userId);
		// No request is made for a missing or empty user id.
		if(userId!=null&&!userId.equals("")){
			dataLoader.postData(url, params, mContext, new DataLoader.DataListener() {
				
				@Override
				public void onFinish(String str) {
					try {
						// Parsing comes first, so a body that is not JSON goes to the catch block,
						// which restores the button and shows the error toast.
						JSONObject jsb = new JSONObject(str);
						if(bar != null && btn != null) {
							bar.setVisibility(View.GONE);
							btn.setEnabled(true);
						}
						// Any response text containing the word error is treated as failure, even
						// if it parsed as JSON.
						if(str.contains("error")){
							Toast.makeText(mContext, R.string.common_handle_error, Toast.LENGTH_SHORT).show();
						}else{
							// The server's focusStatus replaces the local one, and the redraw
							// picks the matching button style in getView.
							model.setFocusStatus(jsb.getInt("focusStatus"));
							model.setFocus(true);
							notifyDataSetChanged();
						}
						
					} catch (Exception e) {
						if(bar != null && btn != null) {
							bar.setVisibility(View.GONE);
							btn.setEnabled(true);
						}
						Toast.makeText(mContext, R.string.common_handle_error, Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
				@Override
				public void onFail(String message) {
					if(bar != null && btn != null) {
						bar.setVisibility(View.GONE);
						btn.setEnabled(true);
					}
					Toast.makeText(mContext, R.string.common_handle_error, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * 判定是否为本人
	 */
	protected boolean isSelf(String userId) {
		// The logged-in user's numeric id is turned into a string and compared with the row's id,
		// so a null userId yields false.
		int user = Utils.getUserId(mContext);
		   if(String.valueOf(user).equals(userId)){
			   return true;
		   }else{
			   return false;
		   }
	}

}
