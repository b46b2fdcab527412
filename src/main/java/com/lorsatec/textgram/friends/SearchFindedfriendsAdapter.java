/*
 * Binds a caller-supplied list of found users to rows showing an avatar, nickname, social-network
 * nickname and a follow button drawn from each model's isFocus flag. A tap posts focus or delfocus
 * for that user and, on success, writes the returned focusStatus into the model and redraws.
 * batFriendControl sends a single follow request with no row views and can apply the returned
 * status to every item in the list. The isBat field carries that choice from the call to the
 * response handler.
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

public class SearchFindedfriendsAdapter extends BaseAdapter {

    private static final String url = Constant.SERVER_HOST + "huotusns/sns/focus";
	private List<FindFriendsModel> comments;
	private Context mContext;
	private LayoutInflater mInflater;
	private ImageResizer imageLoader;
	protected DataLoader2 dataLoader = new DataLoader2();
	/**
	 * Set by batFriendControl and read only when the server reply arrives, then reset to false
	 * once it has been applied to every item.
	 */
	private boolean isBat;
	public SearchFindedfriendsAdapter(Context context,List<FindFriendsModel> list) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		imageLoader = Utils.getImageResizer(mContext);
		// The caller's list object is kept as the backing list, so changes the caller makes to it
		// show after the next redraw.
		comments=list;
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
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		FindFriendsModel model = comments.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.findfriends_item, null);
			holder = new ViewHolder();
			holder.nickName = (TextView) convertView.findViewById(R.id.nickname);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.headView = (ImageView) convertView.findViewById(R.id.head_icon);
			holder.control = (Button) convertView.findViewById(R.id.control_btn);
			holder.progress=(View) convertView.findViewById(R.id.progressbar_larger);
			Tools.ui.fitViewByWidth(mContext, holder.control, 116.0, 54.0, 640.0);
			Tools.ui.fitViewByWidth(mContext, holder.headView, 70.0, 68.0, 640.0);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nickName.setText(model.getNickName());
		holder.content.setText(model.getSnsNickName());
		imageLoader.loadImage(model.getHeadPic(), holder.headView);
		// The button style follows only the isFocus field; the focusStatus written after a request
		// is not read here.
		if (model.isFocus) {
			holder.control.setBackgroundResource(R.drawable.friends_focused);
			holder.control.setText(R.string.findfriends_del_focus);
		} else {
			holder.control.setBackgroundResource(R.drawable.friends_normal);
			holder.control.setText(R.string.findfriends_focus);
		}
		
		holder.control.setOnClickListener(new ControlClickListener(holder.control,holder.progress, model));
		return convertView;
	}

	static class ViewHolder {
		public TextView nickName;
		public TextView content;
		public ImageView headView;
		public Button control;
		public View progress;
	}

	class ControlClickListener implements View.OnClickListener {
		FindFriendsModel fri;
		Button btn;
		View view;

		public ControlClickListener(Button btn, View progress,FindFriendsModel model) {
			fri = model;
			this.btn = btn;
			view = progress;
		}

		@Override
		public void onClick(View v) {
			friendControl(btn, view, fri);
		}

	}

	/**
	 * 关注给定 id 的用户；bat 为 true 时结果应用到列表中所有条目。
	 */
	public void batFriendControl(String ids,boolean bat){
		isBat = bat;
		// The temporary model has isFocus false, so this path always sends the focus method, never
		// delfocus; ids is passed through unchanged as the userId parameter.
		FindFriendsModel tmpModel = new FindFriendsModel();
		tmpModel.setFocus(false);
		//关注
		tmpModel.setUserId(ids);
		// Null views skip the button and progress updates, and the reply updates only this
		// temporary model unless bat is true.
		friendControl(null, null, tmpModel);
	}
	
	private void friendControl(final Button btn,final View view,final FindFriendsModel model) {
		boolean isFoucus = model.isFocus();
		Map<String, String> params = new HashMap<String, String>();
		// Example: a model with isFocus true sends delfocus; any other model sends focus.
		String mthString = "focus";
		if (isFoucus) {
			mthString = "delfocus";
		}
		if(btn != null && view != null) {
			btn.setEnabled(false);
			view.setVisibility(View.VISIBLE);
		}
		String userId = model.getUserId();
		params.put("method", mthString);
		params.put("userId", userId);
		// A null or empty id sends nothing.
		if (userId != null && !userId.equals("")) {
			dataLoader.postData(url, params, mContext, new DataLoader.DataListener() {

				@Override
				public void onFinish(String str) {
					// The button is restored before parsing, so a malformed reply leaves it
					// usable; parse errors are only printed, with no toast.
					if(btn != null && view != null) {
						btn.setEnabled(true);
						view.setVisibility(View.GONE);
					}
					try {
						if (str.contains("error")) {
							Toast.makeText(mContext, R.string.common_handle_error, 1000).show();
						} else {
							JSONObject jsb = new JSONObject(str);
							int status = jsb.getInt("focusStatus");
							if(isBat && comments != null) {
								// 调用条件，在批量关注的时候。但是当强制关注的时候，直接替换就行。
								for(FindFriendsModel t : comments ) {
									// Every item gets the same single status from the reply,
									// whatever its previous state.
									t.setFocusStatus(status);
								}
								isBat = false;
							} else {
								model.setFocusStatus(status);
							}
							notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFail(String message) {
					if(btn != null && view != null) {
						btn.setEnabled(true);
						view.setVisibility(View.GONE);
					}
					Toast.makeText(mContext, R.string.common_handle_error, 1000).show();
				}
			});
		}
	}



}
