/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which can't be had. WeChat is not
 * rebuilt: the stand-in answers as a phone without WeChat would, so nothing is ever sent to or
 * received from WeChat and the app takes its own "WeChat not available" path.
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
