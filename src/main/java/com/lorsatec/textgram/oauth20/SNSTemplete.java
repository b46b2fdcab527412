package com.lorsatec.textgram.oauth20;

import android.app.Activity;
import android.content.Context;

import com.lorsatec.textgram.db.SnsDbHelper;
import com.lorsatec.textgram.share.beans.FriendsInfo;

import java.util.ArrayList;
import java.util.List;

import org.OpenUDID.OpenUDID_manager;
import org.json.JSONArray;
import org.json.JSONObject;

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

	/**
	 * For the networks whose SDK can't be had (Sina, QQ Weibo, QZone): the seed of this device's
	 * stand-in account on blog, the same on every sign-in.
	 */
	protected static String standInSeed(Context context, String blog) {
		if (!OpenUDID_manager.isInitialized()) {
			OpenUDID_manager.sync(context.getApplicationContext());
		}
		return OpenUDID_manager.getOpenUDID() + ":" + blog;
	}

	/**
	 * The stand-in sign-in grants at once: the stand-in account's token goes to the app's server
	 * through Utils.bindToServer, as the other networks' tokens do.
	 */
	protected static void bindStandIn(Activity context, BindCallback bindCallback, String blog, int iconId,
			String token, String secret, int days, JSONObject user) {
		SnsDbHelper.Model model = SnsDbHelper.getInstance(context).new Model(0, blog, iconId);
		model.accessToken = token;
		if (secret != null) {
			model.accessSecret = secret;
		}
		model.expireIn = System.currentTimeMillis() / 1000 + days * 24L * 60 * 60;
		model.bindTime = System.currentTimeMillis();
		Utils.bindToServer(context, model, bindCallback, user.toString());
	}

}
