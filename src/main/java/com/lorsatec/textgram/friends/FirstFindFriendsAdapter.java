/*
 * Binds the first-run friend rows to a ListView and performs the follow-and-invite step. getView
 * draws item types 2 and 3 as header rows. It draws item type 1 as a person row with avatar,
 * source label and a check button whose listener flips the model's selected flag. batFriendControl
 * posts the comma-joined user ids to the focus endpoint. Whether or not that post works, it then
 * either opens an SMS composer for the semicolon-joined mobiles with request code 7, or goes
 * straight to LoginTalentActivity, using the Activity it was given.
 */
package com.lorsatec.textgram.friends;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatec.textgram.FirstFindFriendModel;
import com.lorsatec.textgram.LoginTalentActivity;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.newsettings.CurrentUserInfo;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.utils.Constant;
import com.wcw.imgcache.ImageCache;
import com.wcw.imgcache.ImageFetcher;
import com.wcw.imgcache.ImageResizer;
import com.wcw.utlis.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirstFindFriendsAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private Activity mContext;
	/**
	 * Rows being shown. After refresh this is the caller's list itself, so the caller sees
	 * selection changes.
	 */
	private List<FirstFindFriendModel> comments;
	private static final String url =  Constant.SERVER_HOST+ "huotusns/sns/focus";
	protected DataLoader2 dataLoader = new DataLoader2();
	private TextView titleTxt;
	/**
	 * The last header view inflated. It is overwritten on every header bind.
	 */
	private View titleView;
	/**
	 * Busy dialog for the follow request. Only the one-argument constructor creates it.
	 */
	private ProgressDialog handle;
	
	private ImageResizer mImageWorker;

	/**
	 * Builds an adapter over a given list without a progress dialog; the search box builds its
	 * adapters this way.
	 */
	public FirstFindFriendsAdapter(Activity context , List<FirstFindFriendModel> list) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.comments = list;
		
		// The Activity passed in must be a FragmentActivity, or this cast throws
		// ClassCastException.
		ImageCache mImageCache = Utils.getCache((FragmentActivity) mContext);

		mImageWorker = new ImageFetcher(context, 100, 100);
		mImageWorker.setImageCache(mImageCache);
	}
	
	/**
	 * Builds the main-list adapter with no rows yet; the rows arrive later through refresh.
	 */
	public FirstFindFriendsAdapter(Activity context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		handle = new ProgressDialog(mContext);
		handle.setMessage(mContext.getResources().getString(R.string.tijiaozhong));
		
		ImageCache mImageCache = Utils.getCache((FragmentActivity) mContext);

		mImageWorker = new ImageFetcher(context, 100, 100);
		mImageWorker.setImageCache(mImageCache);
	}

	/**
	 * Empties the previously held list in place, then adopts the new one and redraws.
	 */
	public void refresh(List<FirstFindFriendModel> list) {
		if (comments != null) {
			comments.clear();
		}
		comments = list;
		notifyDataSetChanged();
	}

	/**
	 * Appends only when both lists exist, but redraws in every case.
	 */
	public void addData(List<FirstFindFriendModel> list) {
		if (comments != null && list != null) {
			comments.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		if (comments != null) {
			count = comments.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {

		Object result = null;

		if (comments != null) {
			result = comments.get(position);
		}

		return result;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		final FirstFindFriendModel friend = comments.get(position);
		int type = friend.getItemType();
		
		// Header rows are inflated anew on every call and never tagged, so they are not recycled.
		// A header view later passed in as convertView fails the ViewHolder check below and is
		// replaced by a fresh row view.
		if(type == 2 || type == 3){
			titleView = mInflater.inflate(R.layout.focused_friends_item_title, null);
			titleTxt = (TextView)titleView.findViewById(R.id.focused_item_title);
			Tools.ui.fitViewByWidth(mContext, titleTxt, 640.0, 49.0, 640.0);
			titleTxt.setText(friend.getTitleName());
			
			convertView = titleView;
		}
		else if(type == 1){
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.findfriends_item, null);

				viewHolder = new ViewHolder();
				viewHolder.nickName = (TextView) convertView.findViewById(R.id.nickname);
				viewHolder.content = (TextView) convertView
						.findViewById(R.id.content);
				viewHolder.headView = (ImageView) convertView
						.findViewById(R.id.head_icon);
				viewHolder.control = (Button) convertView.findViewById(R.id.control_btn);
				
				Tools.ui.fitViewByWidth(mContext, viewHolder.control, 65.0, 65.0, 640.0);
				Tools.ui.fitViewByWidth(mContext, viewHolder.headView, 100.0, 100.0, 640.0);

				convertView.setTag(viewHolder);

			} else {
				Object tag = convertView.getTag();
				if (tag instanceof ViewHolder) {
					viewHolder = (ViewHolder) tag;
				} else {
					convertView = mInflater.inflate(R.layout.findfriends_item, null);

					viewHolder = new ViewHolder();
					viewHolder.nickName = (TextView) convertView.findViewById(R.id.nickname);
					viewHolder.content = (TextView) convertView
							.findViewById(R.id.content);
					viewHolder.headView = (ImageView) convertView
							.findViewById(R.id.head_icon);
					viewHolder.control = (Button) convertView.findViewById(R.id.control_btn);
					
					Tools.ui.fitViewByWidth(mContext, viewHolder.control, 65.0, 65.0, 640.0);
					Tools.ui.fitViewByWidth(mContext, viewHolder.headView, 100.0, 100.0, 640.0);
					
					convertView.setTag(viewHolder);
				}
			}

			// Both branches above tag the view, so this re-read always yields a holder.
			viewHolder = (ViewHolder) convertView.getTag();

			// The content line is rebuilt from empty each bind: a source label for types 1 to 4,
			// then snsNickName. For a type 4 row whose snsNickName is Bob, it reads the phone
			// label, a colon, then Bob.
			viewHolder.content.setText("");
			mImageWorker.setLoadingImage(R.drawable.long_header);

			viewHolder.nickName.setText(friend.getNickName());

			if(friend.getType() == 1){
				viewHolder.content.append(mContext.getString(R.string.friends_on_sina) + ":");
			}else if(friend.getType() == 2){
				viewHolder.content.append(mContext.getString(R.string.friends_on_facebook) + ":");
			}else if(friend.getType() == 3){
				viewHolder.content.append(mContext.getString(R.string.friends_on_twitter) + ":");
			}else if(friend.getType() == 4){
				viewHolder.content.append(mContext.getString(R.string.friends_on_phone)+ ":");
			}

			// Contact rows (type 5) have no picture. Their avatar is hidden and the content shows
			// only the mobile number.
			if(friend.getType() == 5){
				viewHolder.headView.setVisibility(View.GONE);
			}else{
				viewHolder.headView.setVisibility(View.VISIBLE);

				mImageWorker.loadImage(friend.getHeadPic(), viewHolder.headView);

			}
			viewHolder.content.append(friend.getSnsNickName());

			if(friend.getIsSelected() == 0){
				viewHolder.control.setBackgroundResource(R.drawable.btn_check_buttonless_off);
				viewHolder.control.setText("");
			}else{
				viewHolder.control.setBackgroundResource(R.drawable.btn_check_buttonless_on);
				viewHolder.control.setText("");
			}

			// A new listener per bind ties the button to this position's model, so a recycled row
			// never toggles the model it showed before.
			viewHolder.control.setOnClickListener(new ControlClickListener(friend));
		}

		return convertView;
	}

	
	/**
	 * Packs the comma-joined ids into a throwaway model's userId, so friendControl sends them all
	 * in one request.
	 */
	public void batFriendControl(String ids, String mobiles){
		final FirstFindFriendModel tmpModel = new FirstFindFriendModel();
		tmpModel.setUserId(ids);
		friendControl(tmpModel, mobiles);
	}
	
	private void friendControl(final FirstFindFriendModel model, final String mobiles){
		String id = model.getUserId();
		
		String method = "focus";

		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("userId", id);
		// With no ids the request is skipped and the flow goes straight to the invite step.
		if(!id.equals("") && id != null){
			handle.show();
			dataLoader.postData(url, params, mContext, new DataLoader.DataListener(){

				@Override
				public void onFinish(String source) {
					handle.dismiss();
					// A response containing "error" only shows a toast. This path and onFail both
					// still move on to the invite step.
					if (source.contains("error")) {
						Toast.makeText(mContext, mContext.getResources().getString(R.string.common_handle_error), Toast.LENGTH_SHORT).show();
					} 
					showSendFeedsActivity(mobiles);
				}

				@Override
				public void onFail(String msg) {
					handle.dismiss();
					Toast.makeText(mContext, mContext.getResources().getString(R.string.common_handle_error), Toast.LENGTH_SHORT).show();
					showSendFeedsActivity(mobiles);
				}

			});
		}else {
			showSendFeedsActivity(mobiles);
		}
	}
	
	/** 显示发件页面 */
	private void showSendFeedsActivity(String mobile){
		// A non-empty value is the semicolon-joined number list and becomes one smsto: URI. The
		// body is the invite text, followed by the user's page link (or a single space when there
		// is none), then two spaces.
		if(!mobile.equals("")){
			Uri smsToUri = Uri.parse("smsto:"+mobile);
			Intent mIntent = new Intent( android.content.Intent.ACTION_SENDTO,smsToUri);
			
			String linkSource = " ";
			CurrentUserInfo.PublicInfo publicInfo = CurrentUserInfo.getPublicInfo(mContext);
			if(null != publicInfo && !publicInfo.getUserPage().equals("")){
				linkSource = publicInfo.getUserPage();
			}
			mIntent.putExtra("address", mobile);
			mIntent.putExtra("sms_body", mContext.getString(R.string.invite_sms_body)+linkSource+"  ");
			// Request code 7 is what the activity's onActivityResult waits for before going to the
			// next screen.
			mContext.startActivityForResult(mIntent, 7);
		}else{
			// With no numbers it goes to LoginTalentActivity directly, in the same way as the
			// activity's own helper.
			Intent intent = new Intent();
    		intent.putExtras(mContext.getIntent());
    		intent.setClass(mContext, LoginTalentActivity.class);
    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		mContext.startActivity(intent);
    		mContext.finish();
		}
	}
	
	
	static class ViewHolder {
		public TextView nickName;
		public TextView content;
		public ImageView headView;
		public Button control;

	}

	class ControlClickListener implements View.OnClickListener{
		FirstFindFriendModel model;

		public ControlClickListener(FirstFindFriendModel model) {
			super();
			this.model = model;
		}

		/**
		 * Flips between unselected (0) and selected (1). It changes only this button's background
		 * and does not notify the adapter.
		 */
		@Override
		public void onClick(View v) {
			int type = model.getIsSelected();
			if(type == 0){
				model.setIsSelected(1);
				v.setBackgroundResource(R.drawable.btn_check_buttonless_on);
			}else{
				model.setIsSelected(0);
				v.setBackgroundResource(R.drawable.btn_check_buttonless_off);
			}
		}

	}
	/**
	 * Treats an img tag's source string as a decimal drawable resource id and sizes the drawable
	 * to its intrinsic bounds. A non-numeric source throws NumberFormatException.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		 //根据资源id获取图片  
        public Drawable getDrawable(String source) {  
            int id=Integer.parseInt(source);  
            Drawable d= mContext.getResources().getDrawable(id);  
            d.setBounds(0,0,d.getIntrinsicWidth(),d.getIntrinsicHeight());  
            return d;  
        }  
    };  

}
