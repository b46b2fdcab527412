/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which can't be had. WeChat is not
 * rebuilt: the stand-in answers as a phone without WeChat would, so nothing is ever sent to or
 * received from WeChat and the app takes its own "WeChat not available" path.
 * The handle the app talks to WeChat through: WeChat is not installed, so every request is
 * refused.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public class IWXAPI {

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
		return false;
	}

	/** Nothing can be sent: WeChat is not installed. */
	public boolean sendReq(BaseReq req) {
		return false;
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
