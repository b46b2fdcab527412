package com.lorsatec.textgram.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.newtab.MainTabActivity;
import com.lorsatec.textgram.prophouse.PropHouseActivity;
import com.lorsatec.textgram.sns.NewYearPicdetail;
import com.lorsatec.textgram.userinfo.NewUserInfoPageActivity;
import com.lorsatec.textgram.utils.Trace;

import java.util.Date;

public class AndroidNotify implements Notify {

	private Context context;

	Intent getIntent(Message mes) {// 页面跳转
		Intent intent = null;
		if (mes == null) {
			return intent;
		}
		intent = new Intent();
		MessageType type = mes.getType();
		intent.putExtra("id", mes.getId());
		intent.putExtra("origin", "tongzhilan");
		intent.putExtra("type", type);
		if (type != null && mes.getUrl() != null) {
			switch (type) {
			case INFO_INVITEME:
				intent.putExtra("url", mes.getUrl());
				intent.setClass(context, NewYearPicdetail.class);
				break;
			case INFO_ZAN:
				setIntentContent(intent, mes, context, 102, "", -1);
				break;
			case INFO_NEAR:
				setIntentContent(intent, mes, context, 102, "near", 3);
				break;
			case INFO_FOCUS:
				setIntentContent(intent, mes, context, 104, "", -1);
				break;
			case INFO_MSGCENTER:
				setIntentContent(intent, mes, context, 102, "", -1);
				break;
			case INFO_FOCUSPASS:// 关注传递
				intent.putExtra("userId", obtUserId(mes.getUrl()));
				intent.setClass(context, NewUserInfoPageActivity.class);
				break;
			case INFO_LORSATEC_NOTIFY:
				setIntentContent(intent, mes, context, 102, "", -1);
				break;
			case INFO_ORIGINAL_TAG:
				intent.putExtra("url", mes.getUrl());
				intent.setClass(context, NewYearPicdetail.class);
				break;
			case INFO_ORIGINAL_COMMENT:
				intent.putExtra("url", mes.getUrl());
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.setClass(context, NewYearPicdetail.class);
				// 评论单发过去可以先把小红点打开
				Intent broadcastIntent = new Intent(
						"com.customer.hasnewcomment");
				context.sendBroadcast(broadcastIntent);
				break;
			case INFO_REPLAY_COMMENTS:
				intent.putExtra("url", mes.getUrl());
				intent.setClass(context, NewYearPicdetail.class);
				break;
			case INFO_FRIENDS_UPDATE:
				intent.putExtra("url", mes.getUrl());
				intent.setClass(context, NewYearPicdetail.class);
				break;
			case NEW_PENDANTS:
				intent.putExtra("url", mes.getUrl());
				intent.setClass(context, PropHouseActivity.class);
				break;
			case NEW_VERSION:
			case ACTIVITY_REMIND:
				Uri content_url = Uri.parse(mes.getUrl());
				intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(content_url);
				break;
			case INFO_FOCUS_INVITE:
				setIntentContent(intent, mes, context, 102, "", -1);
				break;
			case INFO_FIND_FRIENDS:// 发现好友
				setIntentContent(intent, mes, context, 103, "", -1);
				break;
			case INFO_TOHOT:
				setIntentContent(intent, mes, context, 102, "", -1);
				break;
			default:
				break;
			}

		}
		return intent;
	}

	private final String obtUserId(String string) {
		String s = "";
		if (!TextUtils.isEmpty(string)) {
			int index = string.lastIndexOf("/");
			if (index != -1) {
				return string.substring(index + 1);
			}
		}

		return s;

	}

	/**
	 * 
	 * @param intent
	 * @param mes
	 * @param ctx
	 * @param toWhere
	 *            MainTabActivity index
	 * @param action
	 * @param mesType
	 */
	private void setIntentContent(Intent intent, Message mes, Context ctx,
			int toWhere, String action, int mesType) {
		if (mes != null) {
			intent.putExtra("url", mes.getUrl());
		}
		if (!TextUtils.isEmpty(action)) {
			intent.setAction(action);
		}
		if (mesType != -1) {
			intent.putExtra("msgType", mesType);
		}

		switch (toWhere) {
		case 100:
			intent.putExtra("tab", context.getResources()
					.getString(R.string.home));
			break;
		case 101:
			intent.putExtra("tab", context.getResources().getString(
					R.string.setting));
			break;
		case 102:
			intent.putExtra("tab", context.getResources().getString(
					R.string.setting));
			break;
		case 103:
			intent.putExtra("tab",
					context.getResources().getString(R.string.user));
			break;
		case 104:
			intent.putExtra("tab",
					context.getResources().getString(R.string.user));
			break;

		default:
			break;
		}
		intent.putExtra("toWhere", toWhere);

		intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		intent.setClass(context, MainTabActivity.class);
	}

	// 效果
	Notification getNotification(Message mes) {
		Notification notification = null;
		if (mes == null) {

			return notification;
		}
		notification = new Notification();
		MessageType type = mes.getType();
		notification.icon = R.drawable.icon_2;
		if (type != null) {
			switch (type) {
			default:
				break;
			}
		}
		notification.tickerText = mes.getHead();
		notification.defaults = Notification.DEFAULT_SOUND;
		return notification;
	}

	private boolean needQuiet() {

		boolean status = true;
		if (context != null) {
			int startTime = Config.getSharedPreferences(context, null).getInt(
					"startTime", 0);
			int countTime = Config.getSharedPreferences(context, null).getInt(
					"countTime", 0);
			Date d = new Date();
			int hours = d.getHours();
			int endTime = startTime + countTime;
			if (countTime == 0) {
				status = false;
			} else if (endTime > 24) {
				if (hours >= (endTime - 24) && hours < startTime) {
					status = false;
				}
			} else if (hours < startTime) {
				status = false;
			} else if (hours >= (startTime + countTime)) {
				status = false;
			}

		}
		return status;

	}

	@Override
	public void notify(Context context, Message mes) {
		try {
			this.context = context;
			// Nothing is shown in the quiet hours set in the push settings.
			if (needQuiet())
				return;
			Notification notification = getNotification(mes);
			Intent intent = getIntent(mes);
			// One request code per notification id, so each keeps its own target.
			PendingIntent pi = PendingIntent.getActivity(context, mes.getType().getCode(), intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, mes.getHead(),
					mes.getContent(), pi);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			((NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE)).notify(mes
					.getType().getCode(), notification);
			mes.setNotified(true);
		} catch (Exception e) {
			Trace.log("AndroidNotify notify fail~~~");
			e.printStackTrace();
		}

	}
}
