/*
 * Logs in through the Facebook SDK session and returns the result to FaceBookSNS by local
 * broadcast. onCreate shows a cancelable progress dialog. If the session is already open it
 * fetches the user at once; otherwise it opens the session, and onSessionStateChange calls
 * getUserInfo once the state is opened. getUserInfo requests "me", broadcasts fb.completed with
 * the token, expiry and user JSON, and then finishes.
 */
package com.lorsatec.textgram.oauth20;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.facebook.FacebookActivity;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.SessionState;
import com.fb20.Util;
import com.lorsatec.textgram.R;

import org.json.JSONObject;

public class FacebookLoginActivity extends FacebookActivity {
	
	/**
	 * Cancelling it finishes the activity without a broadcast, so FaceBookSNS gets no result.
	 */
	ProgressDialog registerBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		registerBar = new ProgressDialog(FacebookLoginActivity.this);
		registerBar.setMessage(getResources().getString(R.string.fb_connect_client));
		registerBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				FacebookLoginActivity.this.finish();
			}
		});

		registerBar.show();

		if (getSession() != null && getSessionState() == SessionState.OPENED) {
			getUserInfo();
		} else {
			openSession();
		}
	}

	// Fetches the user and broadcasts token and user data to FaceBookSNS
	private void getUserInfo() {
		// The callback builds {loginJson:{token, expirationTime in ms}, userJson:{user}}, the
		// exact shape FaceBookSNS's receiver parses.
		Bundle params = new Bundle();
		Request request = new Request(getSession(), "me", params,
				HttpMethod.GET, new Request.Callback() {

					@Override
					public void onCompleted(Response response) {

						try {
							Intent intent = new Intent();
							JSONObject json = new JSONObject();
							JSONObject loginJson = new JSONObject();
							loginJson.put("token", getAccessToken());
							loginJson.put("expirationTime",
									getExpirationDate().getTime());
							JSONObject userJson = new JSONObject();
							userJson.put("user", Util.parseJson(response
									.getGraphObject().getInnerJSONObject()
									.toString()));
							json.put("loginJson", loginJson);
							json.put("userJson", userJson);
							intent.setAction("fb.completed");
							intent.putExtra("data", json.toString());
							LocalBroadcastManager.getInstance(FacebookLoginActivity.this).sendBroadcast(intent);
							FacebookLoginActivity.this.finish();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

		Request.executeBatchAsync(request);
	}

	@Override
	protected void onStop() {

		// Dismissed here so the dialog does not outlive the activity's window.
		if (registerBar != null && registerBar.isShowing()) {
			registerBar.dismiss();
		}

		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSessionStateChange(SessionState state,
			Exception exception) {

		// An error shows a toast and finishes, but the opened check below still runs.
		if (exception != null) {
			Toast.makeText(this, R.string.bangdingshibai, Toast.LENGTH_LONG).show();
			this.finish();
		}
		if (state.isOpened()) {
			getUserInfo();
		}
	}

}
