/*
 * Lets a user choose a nickname and submits it to the server. onClick first checks the input
 * locally: it must not be blank, must be 2 to 30 characters after trimming, and must pass
 * isNormalName. It then posts the name with the client id and secret from a background thread. On
 * a "success" reply it updates the "digu" database row, updates the login SNS row too if that
 * model had no nickname, saves the public user info, and opens ProductionIntroduceActivity with
 * this activity's extras. A progress dialog is shown at the start of each click and hidden through
 * handler on every path.
 */
package com.lorsatec.textgram;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatec.textgram.db.SnsDbHelper;
import com.lorsatec.textgram.http.HttpUtility;
import com.lorsatec.textgram.http.PostParameter;
import com.lorsatec.textgram.newsettings.CurrentUserInfo;
import com.lorsatec.textgram.oauth20.Digu;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.utils.Constant;
import com.lorsatec.textgram.utils.DiguException;
import com.wcw.utlis.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginNicknameActivity extends BaseActivity implements View.OnClickListener {
	/** 修改昵称URL **/
	private final String LOGIN_NICKNAME_URL = Constant.SERVER_HOST + "huotusns/sns/setnickname";
	private static final int MESSAGE_SHOW = 1;
	private static final int MESSAGE_HIDE = 2;
	ProgressDialog dialog;
	private SnsDbHelper.Model mModel;

	/**
	 * Created on the main thread, so a MESSAGE_HIDE sent from the worker thread dismisses the
	 * dialog on the UI thread.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MESSAGE_SHOW:
				dialog.show();
				break;
			case MESSAGE_HIDE:
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	TextView tips;
	String blog;
	EditText nickNameTxt;
	Button submit;
	TextView nickNameTips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_login_nickname);
		blog = getIntent().getStringExtra("blog");
		oldUserLogin = getIntent().getBooleanExtra("oldUserLogin", false);
		initView();

	}

	private void initView() {
		nickNameTxt = (EditText) findViewById(R.id.login_nickName_txt);
		
		mModel = com.lorsatec.textgram.oauth20.Utils.getLoginSns(this);
		
		// Prefilling depends on blogName being non-empty but copies nickName, which can itself be
		// empty.
		if (mModel !=null && !TextUtils.isEmpty(mModel.blogName)){//已有登录sns时预填其昵称
			nickNameTxt.setText(mModel.nickName);
		}
		
		fitView();
		
		nickNameTips = (TextView) findViewById(R.id.login_nickname_tips);
		
		tips = (TextView) findViewById(R.id.nickname_tips);
		tips.append(getString(R.string.nickname_tips_message1));
		
		submit = (Button) findViewById(R.id.login_nickname_submit_btn);
		submit.setOnClickListener(this);
		
		dialog = new ProgressDialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setMessage(getString(R.string.zhengzaiyanzhengnicheng));
		if (oldUserLogin) {
		}
	}
	
	void fitView(){
		Tools.ui.fitViewByWidth(this, nickNameTxt, 560, 93, 640);
	}

	boolean oldUserLogin;

	@Override
	public void onClick(View v) {
		// Shown before validation, so every failing branch below has to send MESSAGE_HIDE again.
		dialog.show();

		String nickNameStr = nickNameTxt.getText().toString();

		// Whitespace-only input counts as empty.
		if (nickNameStr.trim().equals("")) {
			nickNameTips.setVisibility(View.VISIBLE);
			nickNameTips.setText(getResources().getString(R.string.nickname_is_empty));
			handler.sendMessage(handler.obtainMessage(MESSAGE_HIDE,""));
		} else if (nickNameStr.trim().length() < 2 || nickNameStr.trim().length() > 30) {
			nickNameTips.setVisibility(View.VISIBLE);
			nickNameTips.setText(getResources().getString(R.string.nickname_limit_tips));
			handler.sendMessage(handler.obtainMessage(MESSAGE_HIDE,""));
		} else if (!com.lorsatec.textgram.utils.TextUtils.isNormalName(nickNameStr)) {
			nickNameTips.setVisibility(View.VISIBLE);
			nickNameTips.setText(getResources().getString(R.string.havenonnormalchar));
			handler.sendMessage(handler.obtainMessage(MESSAGE_HIDE,""));
		} else {
			// The request runs off the UI thread; the screen is changed back on it.
			new Thread() {
				@Override
				public void run() {
					// nickNameStr is captured by the anonymous thread, so it must stay effectively
					// final.
					PostParameter nickName = new PostParameter("nickName", nickNameStr);
					PostParameter client_id = new PostParameter("client_id", Digu.getClientID());
					PostParameter client_secret = new PostParameter("client_secret", Digu.getClientSecret());
					PostParameter[] params = { nickName, client_id, client_secret };
					String result = "";
					try {
						result = HttpUtility.openUrl(LoginNicknameActivity.this, LOGIN_NICKNAME_URL, "POST", params);
						// A null or empty reply skips all handling, and only the hide below runs.
						if (result != null && !result.equals("")) {
							JSONObject json = new JSONObject(result);
							if (json.optString("result", "").equals("success")) {
								SnsDbHelper snsDbHelper = SnsDbHelper.getInstance(LoginNicknameActivity.this);
								ContentValues cv = new ContentValues();
								cv.put("nickname", nickNameStr);

								// Updates the current user's "digu" row, keyed by Utils.getUserId.
								snsDbHelper.update(Utils.getUserId(LoginNicknameActivity.this), "digu", cv);
						
								// The second update targets the row named by the login model's
								// blogName, and runs only when that model exists with an empty
								// nickname.
								if (mModel !=null && TextUtils.isEmpty(mModel.nickName)){//登录sns没有昵称时一并填上
									ContentValues updateNickName = new ContentValues();
									updateNickName.put("nickname", nickNameStr);

									snsDbHelper.update(Utils.getUserId(LoginNicknameActivity.this), mModel.blogName, updateNickName);
								}
								CurrentUserInfo.PublicInfo config = CurrentUserInfo.getPublicInfo(LoginNicknameActivity.this);
								config.setNickName(nickNameStr);
								CurrentUserInfo.saveUserInfo(config, LoginNicknameActivity.this);
								// Toast and navigation must run on the UI thread. The new intent
								// copies this activity's extras, so "blog" and "oldUserLogin"
								// carry forward.
								runOnUiThread(new Runnable() {
									public void run() {
										Intent intent = new Intent();
										Toast.makeText(LoginNicknameActivity.this, getString(R.string.login_set_nickname_success), Toast.LENGTH_SHORT).show();
										intent.putExtras(getIntent());
										intent.setClass(LoginNicknameActivity.this, ProductionIntroduceActivity.class);
										startActivity(intent);
										finish();
									}
								});
							} else if (json.optString("errorCode", "").equals("3")) {
								runOnUiThread(new Runnable() {
									public void run() {
										nickNameTips.setVisibility(View.VISIBLE);
										nickNameTips.setText(getResources().getString(R.string.nickname_is_exist));
									}
								});
							}

						}
						// Whatever the reply, an empty one included, the progress dialog is hidden.
						handler.sendMessage(handler.obtainMessage(MESSAGE_HIDE,""));

					} catch (DiguException e) {
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(MESSAGE_HIDE,""));
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(MESSAGE_HIDE,""));
					}
				}
			}.start();
		}
	}

}
