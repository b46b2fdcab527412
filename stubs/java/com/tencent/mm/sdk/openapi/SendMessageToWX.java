/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which can't be had. WeChat is not
 * rebuilt: the stand-in answers as an installed WeChat that takes what the app sends it (the last
 * request is kept in IWXAPI), reaches no network and never starts the app itself.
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
