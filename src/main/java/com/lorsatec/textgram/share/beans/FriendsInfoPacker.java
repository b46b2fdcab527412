/*
 * Wraps several friends in one entry so that a list shows them as a single row. It overrides three
 * getters: the nick becomes the sole member's nick or a count, and atName and the remark are built
 * from the members.
 */
package com.lorsatec.textgram.share.beans;

import com.lorsatec.textgram.LorsatecApplication;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.share.oauth.OauthManager;

import java.util.List;

/**
 * 
 *数据包裹类，用于存储相同昵称好友数据
 */
public class FriendsInfoPacker extends FriendsInfo {

	private List<FriendsInfo> friendsInfo = null;

	private String tag = "sharehistory";

	public FriendsInfoPacker(List<FriendsInfo> friendsInfo) {
		this.friendsInfo = friendsInfo;
	}

	public List<FriendsInfo> getFriendsInfo() {
		return friendsInfo;
	}

	@Override
	public String getNick() {
		// One member gives that member's nick; otherwise the member count is followed by the
		// people string resource, e.g. 3 members give "3" plus that string.
		int i = friendsInfo.size();
		return i == 1 ? friendsInfo.get(0).getNick() : String.valueOf(i) + LorsatecApplication.context.getString(R.string.people);
	}

	@Override
	public String getAtName() {
		StringBuffer sb = new StringBuffer();
		boolean f = true;
		for (FriendsInfo fri : friendsInfo) {
			if (f) {
				sb.append(fri.getAtName());
				f = false;
			} else {
				sb.append(",").append(fri.getAtName());
			}
		}
		return sb.toString();
	}

	@Override
	public String getBeizhuName() {
		StringBuffer sb = new StringBuffer();
		// 备注
		int len = friendsInfo.size();
		// A single member shows its atName when its weiboName is "contacts", otherwise the text
		// OauthManager.getZhByEn returns for that weiboName; several members give their nicks
		// joined by commas.
		if (len == 1) {
			FriendsInfo fi = friendsInfo.get(0);
			String weiboType = fi.getWeiboName();
			if (weiboType.equals("contacts")) {
				sb.append(fi.getAtName());
			} else {
				sb.append(OauthManager.getZhByEn(LorsatecApplication.context,
						weiboType));
			}
		} else if (len > 1) {
			boolean f = true;
			for (FriendsInfo fri : friendsInfo) {
				 
				if (f) {
					sb.append(fri.getNick());
					f = false;
				} else {
					sb.append(",").append(fri.getNick());
				}
			}
		}
		return sb.toString();
	}
}
