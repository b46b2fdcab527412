package com.lorsatec.textgram.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

/**
 * Headless fragment, added with the tag "weixin", through which a picture file goes to WeChat:
 * sent to a chat or to the moments, or handed back as the answer to WeChat's own request when
 * WeChat started the app (the request's extras are this fragment's arguments).
 */
public class WXFragment extends Fragment {

	private static final String APP_ID = "WX_APP_ID_PLACEHOLDER";
	/** Longest side of the thumbnail sent with the picture. */
	private static final int THUMB_SIZE = 150;

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getApi(getActivity());
	}

	/**
	 * Sends the picture at imagePath to a WeChat chat ("weixin_session") or to the moments
	 * ("weixin_timeline"). False when WeChat is not installed or did not take the picture.
	 */
	public boolean setImage(Context context, String imagePath, String sendType) {
		IWXAPI wxApi = getApi(context);
		if (!wxApi.isWXAppInstalled() || imagePath == null) {
			return false;
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "img" + System.currentTimeMillis();
		req.message = buildMessage(imagePath);
		req.scene = "weixin_timeline".equals(sendType) ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		return wxApi.sendReq(req);
	}

	/**
	 * Answers WeChat's request for content with the picture at imagePath. The request's
	 * transaction comes from the arguments (the extras WXEntryActivity passed on).
	 */
	public void respImage(Activity activity, String imagePath) {
		GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
		Bundle args = getArguments();
		resp.transaction = args == null ? null : args.getString("weixin_transaction");
		resp.message = buildMessage(imagePath);
		getApi(activity).sendResp(resp);
	}

	private IWXAPI getApi(Context context) {
		if (api == null) {
			api = WXAPIFactory.createWXAPI(context, APP_ID);
			api.registerApp(APP_ID);
		}
		return api;
	}

	private WXMediaMessage buildMessage(String imagePath) {
		WXImageObject imgObj = new WXImageObject();
		imgObj.setImagePath(imagePath);
		WXMediaMessage msg = new WXMediaMessage(imgObj);
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
		if (bitmap != null) {
			float scale = (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
			Bitmap thumb = Bitmap.createScaledBitmap(bitmap,
					Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			msg.setThumbImage(thumb);
			if (thumb != bitmap) {
				bitmap.recycle();
			}
		}
		return msg;
	}
}
