package com.lorsatec.textgram.oauth20;

import android.app.Activity;
import android.content.Context;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.db.SnsDbHelper;

import java.util.UUID;

import org.OpenUDID.OpenUDID_manager;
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
			SnsDbHelper.Model model = SnsDbHelper.getInstance(context).new Model(0,
					"qzone", R.drawable.share_qzone);
			model.accessToken = UUID.nameUUIDFromBytes(
					("qzone:token:" + user.getString("openid")).getBytes()).toString()
					.replace("-", "").toUpperCase();
			model.accessSecret = user.getString("openid");
			model.expireIn = System.currentTimeMillis() / 1000 + 90L * 24 * 60 * 60;
			model.bindTime = System.currentTimeMillis();
			Utils.bindToServer(context, model, bindCallback, user.toString());
		} catch (JSONException e) {
			bindCallback.bindFail();
		}
	}

	/**
	 * Stand-in for Tencent's authorization and get_user_info: the stand-in account of this
	 * device.
	 */
	private static JSONObject standInUser(Context context) throws JSONException {
		if (!OpenUDID_manager.isInitialized()) {
			OpenUDID_manager.sync(context.getApplicationContext());
		}
		String seed = OpenUDID_manager.getOpenUDID() + ":qzone";
		JSONObject user = new JSONObject();
		user.put("openid", UUID.nameUUIDFromBytes(seed.getBytes()).toString()
				.replace("-", "").toUpperCase());
		user.put("nickname", "QQ空间用户" + (seed.hashCode() & 0x7fffffff) % 10000);
		return user;
	}

}
