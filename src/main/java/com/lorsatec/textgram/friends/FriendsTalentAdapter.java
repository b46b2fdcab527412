/*
 * Binds recommended-user models to talent_activity_item rows and handles following and unfollowing
 * from each row. getView fills in the avatar, nickname, reason text, up to three pictures and a
 * follow button styled by the model's focusStatus. It also attaches listeners tied to that row's
 * own model and views. A button click posts to the focus URL, and the response listener writes the
 * returned status back into the model, restyles the same button and calls notifyDataSetChanged.
 * The model list is owned here and refreshData replaces its contents in place.
 */
package com.lorsatec.textgram.friends;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.userinfo.NewUserInfoPageActivity;
import com.lorsatec.textgram.utils.Constant;
import com.lorsatec.textgram.view.XImageView;
import com.wcw.utlis.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 好友模式 取得创意界面adapter，负责显示推荐用户及加关注/取消关注
 */
public class FriendsTalentAdapter extends BaseAdapter {
	
	/**
	 * 关注取消关注网址
	 */
	private static final String USER_INFO_FOCUS_URL = Constant.SERVER_HOST + "huotusns/sns/focus";
	protected Context mContext;
	protected LayoutInflater inflater;
	
	/**
	 * Rows served by getCount and getView; never null, because the constructor swaps a null list
	 * for an empty one and refreshData only changes its contents.
	 */
	protected List<FriendsTalentModel> infos;
	
	protected DataLoader2 dataLoader = new DataLoader2();
	
	/**
	 * Point at the button and spinner of the row bound last; each click listener captures its own
	 * row's views, so later rows overwriting these fields do not redirect a pending response.
	 */
	protected TextView focusButton;
	protected ProgressBar mProgressBar;
	
	/**
	 * Width and height in pixels given to each of the three picture views; horizontalSpacing below
	 * is their top and right margin. Both are read only when a row is inflated, so set them before
	 * the first getView.
	 */
	protected int lineHeight;
	
	protected int horizontalSpacing;
	
	public FriendsTalentAdapter(Context context, List<FriendsTalentModel> infos) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		if (infos != null)
		{
			this.infos = infos;
		}
		else 
		{
			this.infos = new ArrayList<FriendsTalentModel>();
		}
	}
	
	/**
	 * 设置图片行高
	 */
	public void setLineHeight(int height){
		this.lineHeight = height;
	}
	
	/**
	 * 设置图片列间距
	 */
	public void setHorizontalSpacing(int horizontalSpacing) {
		this.horizontalSpacing = horizontalSpacing;
	}
	public FriendsTalentAdapter(Context context){
		this(context, null);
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
		return 0;
	}

	/**
	 * A row is inflated and its picture sizes applied only when no view is recycled; a recycled
	 * view keeps the sizes it was built with and only has its contents rebound.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.talent_activity_item, null);
			viewHolder = new ViewHolder();
			viewHolder.headerImageView = (XImageView) convertView.findViewById(R.id.people_header_image);
			
			viewHolder.headerNickname = (TextView) convertView.findViewById(R.id.people_header_nickName);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			viewHolder.focusButton = (TextView) convertView.findViewById(R.id.user_info_focus_fans_btn);
			viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar_small);
			viewHolder.imageView = new XImageView[3];
			viewHolder.imageView[0] = (XImageView) convertView.findViewById(R.id.talent_item_imageview1);
			viewHolder.imageView[1] = (XImageView) convertView.findViewById(R.id.talent_item_imageview2);
			viewHolder.imageView[2] = (XImageView) convertView.findViewById(R.id.talent_item_imageview3);
			// size the image views by the line height and space them horizontally
			for (int i = 0;i<3;i++) {
				LinearLayout.LayoutParams paramsTemp = (LinearLayout.LayoutParams) viewHolder.imageView[i].getLayoutParams();
				paramsTemp.width = lineHeight;
				paramsTemp.height = lineHeight;
				paramsTemp.setMargins(0, horizontalSpacing, horizontalSpacing, 0);
				viewHolder.imageView[i].setLayoutParams(paramsTemp);
			}
			Tools.ui.fitViewByWidth(mContext, viewHolder.focusButton, 116.0, 54.0, 640.0);
			Tools.ui.fitViewByWidth(mContext, viewHolder.headerImageView, 100.0, 100.0, 640.0);
						
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		if (viewHolder != null)
		{
			final FriendsTalentModel info = infos.get(position);
			focusButton = viewHolder.focusButton;
			mProgressBar = viewHolder.progressBar;
			
			//click listener for follow
			focusButton.setOnClickListener(new onButtonClickListener(info,mProgressBar,focusButton));
			// hide the imageviews.
			for (int i = 0;i<3;i++) {
				viewHolder.imageView[i].setVisibility(View.GONE);
			}	
			viewHolder.headerNickname.setText(info.nickName);
			
			// Statuses "1" and "2" both read as followed with different backgrounds, and "3" as
			// not followed; any other value leaves the button's text and background as they were.
			if (info.focusStatus.equals("1"))
			{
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
			//hide the button if the item is the logged-in user
			if(isSelf(info.userId)){
				focusButton.setVisibility(View.GONE);
			}else {
				focusButton.setVisibility(View.VISIBLE);
			}
			
			String uri = info.headPic;
			// A null or empty headPic leaves the avatar view's URL unchanged.
			if (uri != null && !uri.equals(""))
			{
				viewHolder.headerImageView.setUrl(uri);
			}

			String userTag = info.reason;
			viewHolder.content.setText(userTag);
			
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
				for (int i=0; i < max; i++)
				{
					viewHolder.imageView[i].setVisibility(View.VISIBLE);
					viewHolder.imageView[i].setUrl(info.talentPicList.get(i).funnyPicUrl);
					viewHolder.imageView[i].setBackgroundResource(R.drawable.image_loading);
				}
			}
			
			// Tapping the avatar opens NewUserInfoPageActivity with this row's userId under the
			// key "userId".
			viewHolder.headerImageView.setOnClickListener(new View.OnClickListener() 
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
		}
		return convertView;
	}
	
	/**
	 * whether the given user is the logged-in user
	 */
	protected boolean isSelf(String id){
		// The logged-in id is an int compared as its decimal string, so user 42 matches only the
		// exact text "42" and not "042"; a match hides the follow button.
		int userId = Utils.getUserId(mContext);
		return (String.valueOf(userId).equals(id));
	}
	
	static class ViewHolder
	{
		XImageView headerImageView;
		TextView headerNickname;
		TextView content;
		TextView focusButton;
		ProgressBar progressBar;
		XImageView[] imageView;
	}
	/**
	 * listener for button
	 */
	class onButtonClickListener implements View.OnClickListener{
		FriendsTalentModel model;
		ProgressBar progressBar;
		TextView focusButton;
		public onButtonClickListener(FriendsTalentModel model,ProgressBar progressbar,TextView focusBtn){
			this.model = model;
			this.progressBar = progressbar;
			this.focusButton = focusBtn;
		}
		/**
		 * Statuses "1" or "2" send method delfocus and "3" sends focus; any other status posts
		 * without a method parameter. The spinner is shown before the request and hidden by the
		 * response listener.
		 */
		@Override
		public void onClick(View v) {
			if (model != null )
			{			
				progressBar.setVisibility(View.VISIBLE);
				Map<String, String> params = new HashMap<String, String>();
				
				if (model.focusStatus.equals("1") || model.focusStatus.equals("2"))
				{
					params.put("method", "delfocus");
				}
				else if (model.focusStatus.equals("3"))
				{
					params.put("method", "focus");
				}
				
				params.put("userId", model.userId);
				params.put("origin", "\u597d\u53cb\u52a0\u5173\u6ce8");
				dataLoader.postData(USER_INFO_FOCUS_URL, params, mContext, new userInfoFocusBtnListener(model,progressBar,focusButton));
			}
		}	
	}
	
	class userInfoFocusBtnListener implements DataLoader.DataListener 
	{
		FriendsTalentModel model ;
		ProgressBar progressBar ;
		TextView focusButton ;
		public userInfoFocusBtnListener(FriendsTalentModel model,ProgressBar progressbar,TextView focusBtn){
			this.model = model;
			this.progressBar = progressbar;
			this.focusButton = focusBtn;
		}
		@Override
		public void onFinish(String source)
		{
			try 
			{
				// On result "success" the model takes the server's new status, so the next getView
				// and the next click use it, and the button is restyled with the same mapping as
				// getView; any other result changes nothing.
				JSONObject json = new JSONObject(source);
				if (json.optString("result", "").equals("success"))
				{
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
					
					notifyDataSetChanged();
				}
				
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			// Reached after success, a non-success reply and a parse error alike; onFail hides the
			// spinner too.
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onFail(String msg)
		{
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 更新集合
	 */
	public void refreshData(List list){
		// Replaces the contents of the existing list, not the reference; list must not be null,
		// since addAll throws on null.
		infos.clear();
		infos.addAll(list);
		notifyDataSetChanged();
	}
}
