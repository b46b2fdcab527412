package com.lorsatec.textgram.oauth20;

import android.app.Activity;
import android.content.Context;

import com.lorsatec.textgram.R;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ Zone. Tencent's SDK is not in the tree and can't be had, so the sign-in is a stand-in
 * authorization (standInUser) that grants at once the same stand-in account on every sign-in from
 * this device; the token, with the openid as its secret, then goes to the app's server through
 * Utils.bindToServer as the other networks do.
 */
public class Qzone extends SNSTemplete {

	@Override
	public void doAuthorize(Activity context, BindCallback bindCallback) {
		super.doAuthorize(context, bindCallback);
		try {
			JSONObject user = standInUser(context);
			String token = UUID.nameUUIDFromBytes(
					("qzone:token:" + user.getString("openid")).getBytes()).toString()
					.replace("-", "").toUpperCase();
			bindStandIn(context, bindCallback, "qzone", R.drawable.share_qzone, token,
					user.getString("openid"), 90, user);
		} catch (JSONException e) {
			bindCallback.bindFail();
		}
	}

	/**
	 * Stand-in for Tencent's authorization and get_user_info: the stand-in account of this
	 * device.
	 */
	private static JSONObject standInUser(Context context) throws JSONException {
		String seed = standInSeed(context, "qzone");
		JSONObject user = new JSONObject();
		user.put("openid", UUID.nameUUIDFromBytes(seed.getBytes()).toString()
				.replace("-", "").toUpperCase());
		user.put("nickname", "QQ空间用户" + (seed.hashCode() & 0x7fffffff) % 10000);
		return user;
	}

}
