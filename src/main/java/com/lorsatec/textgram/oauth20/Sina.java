package com.lorsatec.textgram.oauth20;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorsatec.textgram.R;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sina Weibo. One shared entry (getInstance), since every activity result passes through it.
 * Weibo's own SDK is not in the tree and can't be had, so the sign-in is a stand-in authorization
 * (standInUser) that grants at once the same stand-in account on every sign-in from this device;
 * the token then goes to the app's server through Utils.bindToServer as the other networks do.
 */
public class Sina extends SNSTemplete {

	private static Sina instance;

	public static Sina getInstance() {
		if (instance == null) {
			instance = new Sina();
		}
		return instance;
	}

	@Override
	public void doAuthorize(Activity context, BindCallback bindCallback) {
		super.doAuthorize(context, bindCallback);
		try {
			JSONObject user = standInUser(context);
			// Weibo OAuth 2 tokens start with "2.00", so bindToServer sends version 2.0.
			String token = "2.00" + UUID.nameUUIDFromBytes(
					("sina:token:" + user.getString("idstr")).getBytes()).toString().replace("-", "");
			bindStandIn(context, bindCallback, "sina", R.drawable.share_sina, token,
					null, 30, user);
		} catch (JSONException e) {
			bindCallback.bindFail();
		}
	}

	/**
	 * Weibo's sign-in would answer here through onActivityResult. The stand-in authorization
	 * starts no activity, so no result is Sina's and every one is left alone.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Stand-in for Weibo's authorization and users/show: the stand-in account of this device.
	 */
	private static JSONObject standInUser(Context context) throws JSONException {
		long uid = 1000000000L + (standInSeed(context, "sina").hashCode() & 0x7fffffffL);
		JSONObject user = new JSONObject();
		user.put("id", uid);
		user.put("idstr", String.valueOf(uid));
		user.put("screen_name", "新浪用户" + uid % 10000);
		user.put("name", "新浪用户" + uid % 10000);
		return user;
	}

}
