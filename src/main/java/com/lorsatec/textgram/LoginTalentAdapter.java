/*
 * Binds recommended users into rows that each hold an avatar, a nickname, a reason line, a follow
 * button and up to three square thumbnails. Thumbnail size and spacing come from setLineHeight and
 * setHorizontalSpacing, but they are applied only when a row is inflated, so the setters must be
 * called before the first getView. A click on the follow button posts focus or delfocus to the
 * focus endpoint, depending on the model's focusStatus. The response listener writes the new
 * status back into the same model held in infos and restyles that row's button. The codes "1", "2"
 * and "3" map to identical button styles in getView and in the listener.
 */
package com.lorsatec.textgram;

import android.content.Context;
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
 * 类名称：LoginTalentAdapter
 **/
public class LoginTalentAdapter extends BaseAdapter
{
	private static final String USER_INFO_FOCUS_URL = Constant.SERVER_HOST + "huotusns/sns/focus";

	/**
	 * 添加关注按钮
	 */
	protected TextView focusButton;

	/**
	 * 图片的边长
	 */
	protected int lineHeight;
	/**
	 * 图片之间的间距
	 */
	protected int horizontalSpacing;

	/**
	 * Overwritten on every getView, so it refers to the last bound row; click listeners keep their
	 * own row's spinner instead.
	 */
	protected ProgressBar mProgressBar;

	protected DataLoader2 dataLoader = new DataLoader2();

	/**
	 * Never null after construction; refreshData replaces its contents in place rather than
	 * swapping the list.
	 */
	protected List<LoginTalentModel> infos;
	protected LayoutInflater inflater;
	protected Context mContext;

	public LoginTalentAdapter(Context context, List<LoginTalentModel> infos)
	{
		mContext = context;
		inflater = LayoutInflater.from(context);
		// A null list becomes an empty one, so getCount and refreshData work without checks.
		if (infos != null)
		{
			this.infos = infos;
		} else
		{
			this.infos = new ArrayList<LoginTalentModel>();
		}
	}
	/**
	 * 设置图片的边长
	 */
	public void setLineHeight(int lineHeight)
	{
		this.lineHeight = lineHeight;
	}
	/**
	 * 设置图片之间的间距
	 */
	public void setHorizontalSpacing(int horizontalSpacing)
	{
		this.horizontalSpacing = horizontalSpacing;
	}
	public LoginTalentAdapter(Context context)
	{
		this(context, null);
	}
	@Override
	public int getCount()
	{
		return infos.size();

	}
	@Override
	public Object getItem(int arg0)
	{
		return infos.get(arg0);
	}
	@Override
	public long getItemId(int arg0)
	{
		// Every item reports id 0.
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;

		// New rows are inflated and sized once and tagged with a ViewHolder; reused rows only look
		// up the tag.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.talent_activity_item, null);
			holder = new ViewHolder();
			holder.headerImageView = (XImageView) convertView.findViewById(R.id.people_header_image);
			holder.headerNickname = (TextView) convertView.findViewById(R.id.people_header_nickName);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.focusButton = (TextView) convertView.findViewById(R.id.user_info_focus_fans_btn);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar_small);
			holder.imageView = new XImageView[3];
			holder.imageView[0] = (XImageView) convertView.findViewById(R.id.talent_item_imageview1);
			holder.imageView[1] = (XImageView) convertView.findViewById(R.id.talent_item_imageview2);
			holder.imageView[2] = (XImageView) convertView.findViewById(R.id.talent_item_imageview3);
			for (int i = 0; i < 3; i++)
			{
				// The cast needs each thumbnail's parent to be a LinearLayout, otherwise it throws
				// ClassCastException.
				LinearLayout.LayoutParams paramsTemp = (LinearLayout.LayoutParams) holder.imageView[i].getLayoutParams();
				paramsTemp.width = lineHeight;
				paramsTemp.height = lineHeight;
				// Each thumbnail gets top and right margins equal to horizontalSpacing and is
				// lineHeight square.
				paramsTemp.setMargins(0, horizontalSpacing, horizontalSpacing, 0);
				holder.imageView[i].setLayoutParams(paramsTemp);
			}
			Tools.ui.fitViewByWidth(mContext, holder.focusButton, 116, 54, 640);
			Tools.ui.fitViewByWidth(mContext, holder.headerImageView, 100, 100, 640);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// A reused view without a ViewHolder tag gives null here, and the row is returned without
		// binding.
		if (holder != null)
		{
			final LoginTalentModel model = infos.get(position);
			focusButton = holder.focusButton;
			mProgressBar = holder.progressBar;
			// A fresh listener on each bind captures this row's model, spinner and button, so a
			// reused row never acts for an older item.
			focusButton.setOnClickListener(new onButtonClickListener(model, mProgressBar, focusButton));
			// All three slots are hidden first so a reused row shows no stale thumbnails; the loop
			// below shows only as many as there are pictures.
			for(int i = 0; i<3; i++)
			{
				holder.imageView[i].setVisibility(View.GONE);
			}
			holder.headerNickname.setText(model.nickName);
			// "1" and "2" both read as followed but use different backgrounds, and "3" reads as
			// follow; any other value leaves the button's previous text and background.
			if (model.focusStatus.equals("1"))
			{
				focusButton.setText(mContext.getString(R.string.talent_has_focus));
				focusButton.setBackgroundResource(R.drawable.talent_has_focused);
			}
			else if (model.focusStatus.equals("3"))
			{
				focusButton.setBackgroundResource(R.drawable.talent_focus);
				focusButton.setText(mContext.getString(R.string.talent_focus));

			}
			else if (model.focusStatus.equals("2"))
			{
				focusButton.setBackgroundResource(R.drawable.user_info_page_send_normal);
				focusButton.setText(mContext.getString(R.string.talent_has_focus));
			}
			// The current user's own entry gets no follow button.
			if (isSelf(model.userId))
			{
				focusButton.setVisibility(View.GONE);
			} else
			{
				focusButton.setVisibility(View.VISIBLE);
			}
			String uri = model.headPic;
			// A null or empty headPic leaves the header view's URL unchanged.
			if (uri != null && !uri.equals(""))
			{
				holder.headerImageView.setUrl(uri);
			}
			String userTag = model.reason;
			holder.content.setText(userTag);
			if(model.talentPicList != null && model.talentPicList.size() > 0)
			{
				int count =0;
				// Capped at the three slots; for example 5 pictures fill slots 0 to 2, and 2
				// pictures fill slots 0 and 1.
				if(model.talentPicList.size() > 3)
				{
					count = 3;
				}else
				{
					count = model.talentPicList.size();
				}
				for(int i = 0; i<count; i++)
				{
					holder.imageView[i].setVisibility(View.VISIBLE);
					holder.imageView[i].setUrl(model.talentPicList.get(i).funnyPicUrl);
					// Placeholder background shown while each thumbnail loads.
					holder.imageView[i].setBackgroundResource(R.drawable.image_loading);
				}
			}
		}
		return convertView;
	}
	/**
	 * Compares the stored int user id, converted to a string, with the model's string id.
	 */
	protected boolean isSelf(String userIdOnComment) {
		int userId = Utils.getUserId(mContext);
		return String.valueOf(userId).equals(userIdOnComment);
	}
	/**
	 * infos2 must not be null, since addAll throws NullPointerException on null; observers are
	 * notified after the swap.
	 */
	public void refreshData(List infos2)
	{
		infos.clear();
		infos.addAll(infos2);
		this.notifyDataSetChanged();
	}

	/**
	 * Caches one row's views; imageView always has exactly three slots.
	 */
	static class ViewHolder
	{
		XImageView headerImageView;
		TextView headerNickname;
		TextView content;
		TextView focusButton;
		ProgressBar progressBar;
		XImageView[] imageView;
	}

	class onButtonClickListener implements View.OnClickListener
	{
		LoginTalentModel model;
		ProgressBar progressBar;
		TextView focusButton;


		public onButtonClickListener(LoginTalentModel model, ProgressBar progressBar, TextView focusButton)
		{
			this.model = model;
			this.progressBar = progressBar;
			this.focusButton = focusButton;
		}

		@Override
		public void onClick(View v)
		{
			// With a null model the click does nothing and no spinner appears.
			if (model != null)
			{
				progressBar.setVisibility(View.VISIBLE);
				Map<String, String> params = new HashMap<String, String>();
				// "1" or "2" sends delfocus and "3" sends focus; any other status sends no method
				// parameter, but the request still goes out.
				if (model.focusStatus.equals("1") || model.focusStatus.equals("2"))
				{
					params.put("method", "delfocus");
				} else if (model.focusStatus.equals("3"))
				{
					params.put("method", "focus");
				}
				params.put("userId", model.userId);
				params.put("origin","\u6ce8\u518c\u52a0\u5173\u6ce8");
				// The listener gets the same model object, so its update is seen by later getView
				// calls.
				dataLoader.postData(USER_INFO_FOCUS_URL, params, mContext, new userInfoFocusBtnListener(model,progressBar,focusButton));
			}
		}

	}
	class userInfoFocusBtnListener implements DataLoader.DataListener
	{
		LoginTalentModel model;
		ProgressBar progressBar;
		TextView focusButton;


		public userInfoFocusBtnListener(LoginTalentModel model, ProgressBar progressBar, TextView focusButton)
		{
			this.model = model;
			this.progressBar = progressBar;
			this.focusButton = focusButton;
		}

		@Override
		public void onFinish(String info)
		{
			try
			{
				JSONObject object = new JSONObject(info);
				// Only a "success" result changes the model or the button; any other reply just
				// hides the spinner.
				if(object.optString("result", "").equals("success"))
				{
					// Mutates the model shared with infos, so a later rebind shows the new status
					// without a reload.
					model.focusStatus = object.optString("focusStatus");
					if(object.optString("focusStatus").equals("1"))
					{
						focusButton.setText(mContext.getString(R.string.talent_has_focus));
						focusButton.setBackgroundResource(R.drawable.talent_has_focused);
					}
					else if(object.optString("focusStatus").equals("3"))
					{
						focusButton.setBackgroundResource(R.drawable.talent_focus);
						focusButton.setText(mContext.getString(R.string.talent_focus));
					}
					else if(object.optString("focusStatus").equals("2"))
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
			// Hidden after both a handled reply and a parse failure.
			progressBar.setVisibility(View.GONE);
		}
		@Override
		public void onFail(String info)
		{
			// On failure the model and button keep their old state.
			progressBar.setVisibility(View.GONE);
		}
	}
}
