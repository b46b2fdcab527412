/*
 * Offers two choices and stores the answer as the boolean "isOpenAB" in the "lorsatec_sp"
 * preferences: the header's right-hand text stores false, and the main button stores true. Either
 * choice then forwards to LoginWriteMobileActivity with the same extras and finishes this
 * activity.
 */
package com.lorsatec.textgram;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lorsatec.textgram.data.Config;

public class LoginOpenABActivity extends BaseActivity {
	private Button mButton01;
	private TextView mHeaderRightTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_login_openab_activity);
		
		initView();
	}

	private void initView() {
		mButton01 = (Button) findViewById(R.id.login_nickname_submit_btn);
		mHeaderRightTV = (TextView) findViewById(R.id.header_right_txt);
		
		mHeaderRightTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit() writes synchronously, so the value is saved before the next activity
				// starts and reads "lorsatec_sp".
				Config.getEditor(getApplicationContext(), "lorsatec_sp")
						.putBoolean("isOpenAB", false).commit();
				Intent intent = new Intent();
				// Copying the extras passes everything this activity received on to the next
				// screen.
				intent.putExtras(getIntent());
				intent.setClass(LoginOpenABActivity.this, LoginWriteMobileActivity.class);
				startActivity(intent);
				finish();
			}
		});
		mButton01.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses commit() for the same reason as the other choice, so the stored value is
				// visible as soon as LoginWriteMobileActivity starts.
				Config.getEditor(LoginOpenABActivity.this, "lorsatec_sp")
						.putBoolean("isOpenAB", true).commit();
				Intent intent = new Intent();
				intent.putExtras(getIntent());
				intent.setClass(LoginOpenABActivity.this, LoginWriteMobileActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
	}
}
