/*
 * Static helpers that build SNS model lists and grid items through the shared Utils lookups.
 */
package com.lorsatec.textgram.share.logic;

import android.content.Context;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.db.SnsDbHelper;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.share.beans.FriendsInfo;
import com.lorsatec.textgram.share.oauth.OauthManager;

import java.util.ArrayList;

public class TwoB {

	/**
	 * The two arrays are parallel: the name at index i is paired with the icon at index i, so both
	 * must keep the same order and length when entries are added or removed.
	 */
	public static ArrayList<SnsDbHelper.Model> getSnsTempleteList(Context context) {
		String[] sns_name = { OauthManager.NAME_SINA,
				OauthManager.NAME_QZONE, OauthManager.NAME_QQ,
				OauthManager.NAME_TWITTER, OauthManager.NAME_FACEBOOK };
	
		int[] sns_icon = { R.drawable.share_sina, R.drawable.share_qzone,
				R.drawable.share_tecent,
				R.drawable.share_twitter, R.drawable.share_facebook };

		ArrayList<SnsDbHelper.Model> ret = Utils.getModel(context, sns_name, sns_icon);
		return ret;
	}


	public static GridViewItem getGridViewItemObject(Context context,FriendsInfo mFriendsInfo) {
		GridViewItem gridViewItem = new GridViewItem();
		// The grid icon comes from the stored SNS model whose name matches the friend's weibo
		// name.
		SnsDbHelper.Model model = Utils.getSnsById_NAME(context, mFriendsInfo.getWeiboName());
		int iconId = model.iconId;
		gridViewItem.setIconId(iconId);
		gridViewItem.setFriend(mFriendsInfo);
		return gridViewItem;
	}

}
