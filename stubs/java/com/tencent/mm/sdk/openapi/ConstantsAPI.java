/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which can't be had. WeChat is not
 * rebuilt: the stand-in answers as an installed WeChat that takes what the app sends it (the last
 * request is kept in IWXAPI), reaches no network and never starts the app itself.
 * The request type codes.
 */
package com.tencent.mm.sdk.openapi;

public interface ConstantsAPI {

	int COMMAND_SENDMESSAGE_TO_WX = 2;
	int COMMAND_GETMESSAGE_FROM_WX = 3;
}
