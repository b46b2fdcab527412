/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which can't be had. WeChat is not
 * rebuilt: the stand-in answers as a phone without WeChat would, so nothing is ever sent to or
 * received from WeChat and the app takes its own "WeChat not available" path.
 * Sending a message to a chat (session) or to the moments (timeline).
 */
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {

	public static class Req extends BaseReq {

		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
		}
	}
}
