/*
 * Login screen offering two SNS sign-ins. Each panel click calls bind with a key ("qzone" or
 * "sina"), which finds that SNS's template and starts authorization with bindCallback. On success
 * the callback stores the model through dbHelper and posts it to handler, which then calls
 * ensureFollow. The back key is taken over to ask for confirmation before the whole process exits.
 */
package com.lorsatec.textgram;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.lorsatec.textgram.db.SnsDbHelper;
import com.lorsatec.textgram.fragment.LorsatecDialogFragment;
import com.lorsatec.textgram.oauth20.BindCallback;
import com.lorsatec.textgram.oauth20.SNSTemplete;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.utils.LorsaTecDialog;
import com.wcw.utlis.Tools;

public class LoginActivity2 extends BaseActivity {
	
	SnsDbHelper dbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_layout_login);
		
		// Fetched before any listener is attached, since bindCallback writes through it.
		dbHelper = SnsDbHelper.getInstance(getApplicationContext());
		/**
		 * QQ空间
		 */
		View view = this.findViewById(R.id.facebook);
		fitPanel(view);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bind("qzone");
			}
		});

		/**
		 * 新浪微博
		 */
		view = this.findViewById(R.id.sina);
		fitPanel(view);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bind("sina");
			}
		});

		fitView();
	}

	/**
	 * The success path posts to handler instead of calling ensureFollow directly, so the follow
	 * step runs on the handler's thread, which is the thread that built this activity.
	 */
	BindCallback bindCallback = new BindCallback() {

		@Override
		public void bindSuccess(SnsDbHelper.Model model) {
			super.bindSuccess(model);
			dbHelper.insert(model);

			// what 0 marks a successful bind, and obj carries the stored model.
			handler.sendMessage(Message.obtain(handler, 0, model));

		}

		@Override
		public void bindFail() {
			// A failed bind only calls the base method; this screen shows nothing for it.
			super.bindFail();
		}

	};

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {// success bind

				SnsDbHelper.Model model = (SnsDbHelper.Model) msg.obj;
				com.lorsatec.textgram.oauth20.Utils.ensureFollow(
						LoginActivity2.this, model, true);
			}
		}
	};

	private void bind(String sns) {
		SNSTemplete templete = com.lorsatec.textgram.oauth20.Utils
				.getSnsEntry(sns);
		// An unknown key gives null, and then the click does nothing.
		if (templete != null) {
			templete.doAuthorize(this, bindCallback);
		}
	}

	private void fitView() {
		View view = this.findViewById(R.id.icon_logo);
		// The fit helpers all pass 640 as the last argument, with different sizes: logo 468×243,
		// icons 45×45 and panels 526×93.
		Tools.ui.fitViewByWidth(this.getApplicationContext(), view, 468, 243,
				640);

		view = this.findViewById(R.id.icon_facebook);
		View view2 = this.findViewById(R.id.icon_sina);

		fitIcon(view);
		fitIcon(view2);
	}

	private void fitIcon(View view) {
		Tools.ui.fitViewByWidth(this.getApplicationContext(), view, 45, 45, 640);
	}

	private void fitPanel(View view) {
		Tools.ui.fitViewByWidth(this.getApplicationContext(), view, 526, 93,
				640);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity is not closed by default. A
		// positive answer finishes, calls Tools.activityhelper.exit(), then System.exit(0), which
		// ends the whole process. Other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LorsatecDialogFragment.newInstance(8,
					new LorsaTecDialog.OnLorsatecDailogClickListener() {

						@Override
						public void onPositiveClick() {
							finish();
							Tools.activityhelper.exit();
							System.exit(0);

						}

					}).showDialog(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
