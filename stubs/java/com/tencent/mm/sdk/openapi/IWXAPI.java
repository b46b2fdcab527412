/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which can't be had. WeChat is not
 * rebuilt: the stand-in answers as an installed WeChat that takes what the app sends it (the last
 * request is kept in IWXAPI), reaches no network and never starts the app itself.
 * The handle the app talks to WeChat through: WeChat is installed and takes every request.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public class IWXAPI {

	/** The last request the app sent to WeChat (null before the first). */
	public static BaseReq lastReq;

	private String appId;

	IWXAPI(String appId) {
		this.appId = appId;
	}

	/** Remembers the app id; registering needs no WeChat, so it answers true. */
	public boolean registerApp(String appId) {
		this.appId = appId;
		return true;
	}

	public boolean isWXAppInstalled() {
		return true;
	}

	/** WeChat takes the request: it is kept as lastReq. */
	public boolean sendReq(BaseReq req) {
		lastReq = req;
		return true;
	}

	/** Nothing can be answered: WeChat never asked. */
	public boolean sendResp(BaseResp resp) {
		return false;
	}

	/** An intent never comes from WeChat here, so no handler is called. */
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		return false;
	}
}
