/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which can't be had. WeChat is not
 * rebuilt: the stand-in answers as a phone without WeChat would, so nothing is ever sent to or
 * received from WeChat and the app takes its own "WeChat not available" path.
 * An answer between the app and WeChat.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {

	public String transaction;

	public abstract int getType();
}
