/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which can't be had. WeChat is not
 * rebuilt: the stand-in answers as an installed WeChat that takes what the app sends it (the last
 * request is kept in IWXAPI), reaches no network and never starts the app itself.
 * An answer between the app and WeChat.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {

	public String transaction;

	public abstract int getType();
}
