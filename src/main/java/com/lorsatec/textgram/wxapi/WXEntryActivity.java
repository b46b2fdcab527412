package com.lorsatec.textgram.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorsatec.textgram.WelcomeActivity;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.ConstantsAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The activity WeChat starts: with its answer to a picture the app sent, or with its request for
 * a picture. A request starts the app from its welcome screen; the extras below travel on with
 * every screen's extras (Welcome, MainTab, EActivity) so that EActivity can answer WeChat.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String APP_ID = "WX_APP_ID_PLACEHOLDER";

	private IWXAPI api;

	/**
	 * True when the activity's screen was reached from WeChat asking the app for a picture.
	 */
	public static boolean startByWeixin(Activity activity) {
		Intent intent = activity.getIntent();
		return intent != null && intent.getBooleanExtra("startByWeixin", false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.registerApp(APP_ID);
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		Intent intent = new Intent(this, WelcomeActivity.class);
		if (getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
		}
		if (req.getType() == ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX) {
			intent.putExtra("startByWeixin", true);
			intent.putExtra("weixin_transaction", req.transaction);
		}
		startActivity(intent);
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// The callers of WXFragment.setImage already told the user what they could; WeChat's
		// answer only closes this screen.
		finish();
	}
}
