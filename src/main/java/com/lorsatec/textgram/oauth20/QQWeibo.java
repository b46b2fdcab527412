package com.lorsatec.textgram.oauth20;

import android.app.Activity;
import android.content.Context;

import com.lorsatec.textgram.R;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tencent Weibo ("qq"). Tencent's SDK is not in the tree and can't be had, so the sign-in is a
 * stand-in authorization (standInUser) that grants at once the same stand-in account on every
 * sign-in from this device; the token, with the openid as its secret, then goes to the app's
 * server through Utils.bindToServer as the other networks do.
 */
public class QQWeibo extends SNSTemplete {

	@Override
	public void doAuthorize(Activity context, BindCallback bindCallback) {
		super.doAuthorize(context, bindCallback);
		try {
			JSONObject user = standInUser(context);
			String token = UUID.nameUUIDFromBytes(
					("qq:token:" + user.getString("openid")).getBytes()).toString().replace("-", "");
			bindStandIn(context, bindCallback, "qq", R.drawable.share_tecent, token,
					user.getString("openid"), 30, user);
		} catch (JSONException e) {
			bindCallback.bindFail();
		}
	}

	/**
	 * Stand-in for Tencent's authorization and user/info: the stand-in account of this device.
	 */
	private static JSONObject standInUser(Context context) throws JSONException {
		String seed = standInSeed(context, "qq");
		JSONObject user = new JSONObject();
		user.put("openid", UUID.nameUUIDFromBytes(seed.getBytes()).toString()
				.replace("-", "").toUpperCase());
		user.put("name", "qq" + (seed.hashCode() & 0x7fffffff));
		user.put("nick", "腾讯微博用户" + (seed.hashCode() & 0x7fffffff) % 10000);
		return user;
	}

}
