/*
 * Turns a list of XFriendsModel into list rows, choosing each row's layout from the model's
 * itemType: one shared header view for type 0, a newly inflated title row for type 1, and a
 * recyclable person row for any other type. Person rows show the avatar, the name, and either
 * where the person was found or their introduction. Tapping the avatar opens that user's info
 * page. The control button posts a follow request through DataLoader2 and flips model.isFocus on
 * success; the ignore button saves the user id in XFriendsModel's local ignore list. Both buttons
 * then report the model through the SuccessListener, so setSuccessListener must be called before
 * any row button can be clicked.
 */
package com.lorsatec.textgram.friends.focused;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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

/**
 * 推荐关注的adapter
 */
public class FocusedFriendsAdapter extends BaseAdapter {
	/**
	 * Values of XFriendsModel.itemType that getView switches on: 0 is the header, 1 is a title
	 * row, and any other value is a person row, where 3 hides the buttons and 5 shows the source
	 * line.
	 */
	public static final int TYPE_SEPARATOR = 1;
	public static final int TYPE_ITEM_FOCUSED = 3;
	public static final int TYPE_ITEM_MAYBE = 5;
	public static final int TYPE_FUNNY_FIRST = 0;
	public static final int TYPE_MAX_COUNT = TYPE_FUNNY_FIRST + 2;

	private Context mContext;
	private LayoutInflater inflater;
	private DataLoader2 dataLoader;
	/**
	 * Used for both follow and unfollow: the request carries no focus state, so the server decides
	 * and the client only checks for success.
	 */
	private static final String url = Constant.SERVER_HOST + "huotusns/sns/focus";// 关注

	/**
	 * Created once in the constructor and changed in place by refershData, so the list instance is
	 * never replaced.
	 */
	ArrayList<XFriendsModel> data;

	/**
	 * Clears the list before adding, so afterwards it holds exactly the items of dat in their
	 * order.
	 */
	public void refershData(List<XFriendsModel> dat) {
		if (data != null)
			data.clear();
		data.addAll(dat);
		notifyDataSetChanged();
	}

	/**
	 * Hold the most recently inflated title row; each title row bound in getView overwrites them.
	 */
	private View titleView;
	private TextView titleTxt;
	/**
	 * One instance serves every type-0 row, so the header is never inflated again after
	 * construction.
	 */
	private View headerView;
	/** 头像图片加载 */
	private ImageResizer mImageWorker;

	/**
	 * The context is cast to BaseActivity to get the image loader, so it must be a BaseActivity.
	 */
	public FocusedFriendsAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		dataLoader = new DataLoader2();
		data = new ArrayList<XFriendsModel>();
		mImageWorker = Utils.getImageResizer((BaseActivity) mContext);

		// The header takes its height from a dimension resource and its width from the full screen
		// width in pixels, so a 720 px wide screen gives a header 720 px wide.
		final int mYourFirstHeight = context.getResources()
				.getDimensionPixelSize(R.dimen.headerheight);
		final int mYourFirstWidth = context.getResources()
				.getDisplayMetrics().widthPixels;
		AbsListView.LayoutParams separatorParams = new AbsListView.LayoutParams(
				mYourFirstWidth, mYourFirstHeight);
		// It is inflated without a parent, so AbsListView layout params are set on it explicitly.
		headerView = inflater.inflate(R.layout.findfriends_title_layout, null);
		headerView.setLayoutParams(separatorParams);
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data != null ? data.get(position) : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The row kind comes from the model and not from getItemViewType, so a recycled
		// convertView may have any of the three layouts; the tag check below deals with that.
		final XFriendsModel model = data.get(position);
		int type = model.itemType;
		ViewHolder holder = null;
		// view reuse
		switch (type) {
		case TYPE_FUNNY_FIRST:
			convertView = headerView;
			break;
		// A new title row is inflated on every call and shows the model's nickName as its title.
		case TYPE_SEPARATOR:
			titleView = inflater.inflate(
					R.layout.focused_friends_item_title, null);
			titleTxt = (TextView) titleView
					.findViewById(R.id.focused_item_title);
			Tools.ui.fitViewByWidth(mContext, titleTxt, 640, 49, 640);
			titleTxt.setText(model.getNickName());
			convertView = titleView;
			break;
		// Person rows build a ViewHolder or reuse one that a recycled view already carries.
		default: 
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.focused_friends_item, null);
				holder.headIcon = (ImageView) convertView.findViewById(R.id.head_icon);
				holder.nickName = (TextView) convertView.findViewById(R.id.nickname);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.ignore = (Button) convertView.findViewById(R.id.ignore_btn);
				holder.control = (Button) convertView.findViewById(R.id.control_btn);
				holder.progress = (View) convertView.findViewById(R.id.progressbar_small);
				Tools.ui.fitViewByWidth(mContext, holder.ignore, 116, 54, 640);
				Tools.ui.fitViewByWidth(mContext, holder.control, 116, 54, 640);
				Tools.ui.fitViewByWidth(mContext, holder.headIcon, 100, 100, 640);
				convertView.setTag(holder);
			} else {
				// A recycled header or title row has no ViewHolder tag, so a new person row is
				// inflated instead of reusing that view.
				Object tag = convertView.getTag();
				if (tag instanceof ViewHolder) {
					holder = (ViewHolder) tag;
				} else {
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.focused_friends_item, null);
					holder.headIcon = (ImageView) convertView.findViewById(R.id.head_icon);
					holder.nickName = (TextView) convertView.findViewById(R.id.nickname);
					holder.content = (TextView) convertView.findViewById(R.id.content);
					holder.ignore = (Button) convertView.findViewById(R.id.ignore_btn);
					holder.control = (Button) convertView.findViewById(R.id.control_btn);
					holder.progress = (View) convertView.findViewById(R.id.progressbar_small);
					Tools.ui.fitViewByWidth(mContext, holder.ignore, 116, 54, 640);
					Tools.ui.fitViewByWidth(mContext, holder.control, 116, 54, 640);
					Tools.ui.fitViewByWidth(mContext, holder.headIcon, 100, 100, 640);
					convertView.setTag(holder);
				}
			}
			// Recycled rows keep their old visibility, so the else branch has to set both buttons
			// back to VISIBLE.
			if (type == TYPE_ITEM_FOCUSED) {// 已关注的条目不显示操作按钮
				if (holder.ignore != null) {
					holder.ignore.setVisibility(View.GONE);
				}
				if (holder.control != null) {
					holder.control.setVisibility(View.GONE);
				}
			} else {
				if (holder.ignore != null) {
					holder.ignore.setVisibility(View.VISIBLE);
					// A new listener on every bind makes the click act on the model shown now, not
					// the model from when the view was created.
					holder.ignore.setOnClickListener(new IgnoreListener(model));
				}

				if (holder.control != null) {
					holder.control.setVisibility(View.VISIBLE);
					// The label names the action a click will take: the unfollow text while
					// followed, the follow text otherwise.
					if (model.isFocus) {
						holder.control
								.setBackgroundResource(R.drawable.friends_focused);
						holder.control.setText(R.string.findfriends_del_focus);
					} else {
						holder.control
								.setBackgroundResource(R.drawable.friends_normal);
						holder.control.setText(R.string.findfriends_focus);
					}
					// The progress view and the button are passed along so the request can show
					// progress and disable the button until a reply arrives.
					holder.control.setOnClickListener(new ControlClickListener2(model,
							holder.progress, holder.control));
				}
			}
			if (holder.headIcon != null) {
				String headUrl = model.headPic;
				// A null or empty headPic falls back to a built-in avatar; otherwise the image
				// worker loads it by URL.
				if (TextUtils.isEmpty(headUrl)) {
					holder.headIcon.setImageResource(R.drawable.long_header);
				} else {
					mImageWorker.loadImage(data.get(position).headPic,
							holder.headIcon);
				}
				// 点击头像进入个人信息页
				holder.headIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								NewUserInfoPageActivity.class);
						intent.putExtra("userId", model.userId);
						mContext.startActivity(intent);

					}
				});
			}
			// Rows of type 5 show the source: model.type 1 to 4 select the Sina, Facebook, Twitter
			// or phone string. Any other type leaves the prefix empty, so snsNickName "bob" shows
			// as ":bob".
			if (type == TYPE_ITEM_MAYBE) {
				if (holder.nickName != null) {
					holder.nickName.setText(model.getNickName());
				}
				if (holder.content != null) {
					String contentStr = "";
					switch (model.type) {
					case 1:
						contentStr = mContext.getString(R.string.friends_on_sina);
						break;
					case 2:
						contentStr = mContext
								.getString(R.string.friends_on_facebook);
						break;
					case 3:
						contentStr = mContext
								.getString(R.string.friends_on_twitter);
						break;
					case 4:
						contentStr = mContext.getString(R.string.friends_on_phone);
						break;
					default:
						break;
					}
					holder.content.setText(contentStr + ":" + model.getSnsNickName());
				}
			} else {
				if (holder.nickName != null) {
					holder.nickName.setText(model.getNickName());
				}
				if (holder.content != null) {
					holder.content.setText(model.getIntroduce());
				}
			}
			break;
		}
		return convertView;
	}

	/**
	 * 给textview添加对应的sns标识
	 * 
	 * @param view
	 * @param type
	 */
	public void drawSnsIcon(TextView view, int type) {
		// iconid stays 0 for types other than 1 to 3, which is why the check below skips
		// getDrawable for them.
		int iconid = 0;
		if (type == 1) {
			iconid = R.drawable.share_sina;
		} else if (type == 2) {
			iconid = R.drawable.share_facebook;
		} else if (type == 3) {
			iconid = R.drawable.share_twitter;
		}
		if (type == 1 || type == 2 || type == 3) {
			Drawable draw = mContext.getResources().getDrawable(iconid);
			if (draw != null) {
				// setCompoundDrawables draws nothing without bounds, so the intrinsic size is
				// applied before the icon is placed on the left.
				draw.setBounds(0, 0, draw.getIntrinsicWidth(),
						draw.getIntrinsicHeight());
				view.setCompoundDrawables(draw, null, null, null);
			}
		}
	}

	public static class ViewHolder {
		public ImageView headIcon;
		public TextView nickName;
		public TextView content;
		public Button control;
		public Button ignore;
		public View progress;
	}

	/**
	 * Keeps the model, the button and its progress view from bind time for focus_delFocus.
	 */
	class ControlClickListener2 implements View.OnClickListener {

		XFriendsModel model;
		View handleView, handleProgress;

		public ControlClickListener2(XFriendsModel model, View progressbar,
				View view) {
			this.model = model;
			handleView = view;
			handleProgress = progressbar;

		}

		@Override
		public void onClick(View arg0) {
			focus_delFocus(model, handleProgress, handleView);
		}
	}

	private void focus_delFocus(final XFriendsModel model, final View handleProgress,
			final View handleView) {
		// isFocus is read before the request, so on success the model is set to the opposite of
		// its state at click time.
		final boolean focus = model.isFocus;
		final String userId = model.userId;

		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "focus");
		params.put("userId", userId);
		handleProgress.setVisibility(View.VISIBLE);
		handleView.setEnabled(false);
		if (userId != null && !userId.equals(""))
			dataLoader.postData(url, params, mContext, new DataLoader.DataListener() {

				@Override
				public void onFinish(String source) {
					// Any reply containing "success", in any letter case, counts as done; every
					// other reply shows the error toast.
					if (source.toLowerCase().contains("success")) {
						if (data != null) {
							// Only the model changes here; the button label updates when getView
							// binds this row again.
							model.isFocus = !focus;
						}
						handleProgress.setVisibility(View.GONE);
						handleView.setEnabled(true);
						successLis.success(model);
					} else {
						handleProgress.setVisibility(View.GONE);
						handleView.setEnabled(true);
						Toast.makeText(mContext, R.string.common_handle_error,
								1000).show();
					}
				}

				@Override
				public void onFail(String msg) {
					handleProgress.setVisibility(View.GONE);
					handleView.setEnabled(true);
					Toast.makeText(mContext, R.string.common_handle_error, 1000)
							.show();
				}
			});
	}

	class IgnoreListener implements View.OnClickListener {

		XFriendsModel model;

		public IgnoreListener(XFriendsModel model) {
			this.model = model;
		}

		@Override
		public void onClick(View v) {
			// Ignoring is stored only on the device, with no server call, and the success toast is
			// always shown.
			XFriendsModel.ignoreUser(model.userId, mContext);
			successLis.success(model);
			Toast.makeText(mContext, R.string.userinfo_page_ignore_success,
					1000).show();
		}
	}

	/**
	 * Called by both button paths without a null check, so the owner must set it before rows
	 * become clickable.
	 */
	SuccessListener successLis;

	public void setSuccessListener(SuccessListener l) {
		successLis = l;
	}

	public interface SuccessListener {
		public void success(XFriendsModel mode);

		public void fail();
	}

}
