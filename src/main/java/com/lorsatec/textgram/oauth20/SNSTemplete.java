package com.lorsatec.textgram.oauth20;

import android.app.Activity;
import android.content.Context;

import com.lorsatec.textgram.share.beans.FriendsInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Base of the SNS entries that Utils.getSnsEntry hands out. A name without an entry of its own
 * gets this class as it is: no authorization and no friends.
 */
public class SNSTemplete {

	/**
	 * Subclasses call this first, then run their own authorization, ending in
	 * bindCallback.bindSuccess or bindFail.
	 */
	public void doAuthorize(Activity context, BindCallback bindCallback) {
	}

	/**
	 * The friends on this network, for the @-friend list. Never null.
	 */
	public List<FriendsInfo> getFriends(Context context) {
		return new ArrayList<FriendsInfo>();
	}

	/**
	 * Same as getFriends(Context); refresh only tells a network with its own cache to bypass it.
	 */
	public List<FriendsInfo> getFriends(Context context, boolean refresh) {
		return getFriends(context);
	}

	/**
	 * The friends as [{"id":..., "name":...}], for finding them on the app's server. Never null.
	 */
	public JSONArray getAllFriendsIds(Context context) {
		return new JSONArray();
	}

}
