package com.lorsatec.textgram.share.logic;

import com.lorsatec.textgram.share.beans.FriendsInfo;

/**
 * A friend in a grid, with the icon of the SNS the friend comes from.
 */
public class GridViewItem {

	private int iconId;
	private FriendsInfo friend;

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public void setFriend(FriendsInfo friend) {
		this.friend = friend;
	}
}
