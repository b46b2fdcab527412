/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which can't be had. WeChat is not
 * rebuilt: the stand-in answers as an installed WeChat that takes what the app sends it (the last
 * request is kept in IWXAPI), reaches no network and never starts the app itself.
 * The app's answer when WeChat asks it for content.
 */
package com.tencent.mm.sdk.openapi;

public final class GetMessageFromWX {

	public static class Resp extends BaseResp {

		public WXMediaMessage message;

		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX;
		}
	}
}
