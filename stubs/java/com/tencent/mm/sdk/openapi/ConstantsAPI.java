/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which can't be had. WeChat is not
 * rebuilt: the stand-in answers as a phone without WeChat would, so nothing is ever sent to or
 * received from WeChat and the app takes its own "WeChat not available" path.
 * The request type codes.
 */
package com.tencent.mm.sdk.openapi;

public interface ConstantsAPI {

	int COMMAND_SENDMESSAGE_TO_WX = 2;
	int COMMAND_GETMESSAGE_FROM_WX = 3;
}
