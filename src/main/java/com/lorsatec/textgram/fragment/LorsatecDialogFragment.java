/*
 * Yes/no dialog whose texts and button layout depend on a screen code passed to newInstance;
 * button presses and cancellation go to a LorsaTecDialog.OnLorsatecDailogClickListener.
 * newInstance stores the code, the listener and the network name in static fields, so every
 * instance shares them and the latest call decides how any dialog built afterwards looks and whom
 * it notifies. onCreateView finds the views and then applies getStyle. setMsg must be called
 * before the view is created for the codes that display msg.
 */
package com.lorsatec.textgram.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.utils.LorsaTecDialog;
import com.lorsatec.textgram.utils.Trace;

public class LorsatecDialogFragment extends DialogFragment {
	private TextView message;
	private Button okButton;
	private Button cancleButton;

	/**
	 * Static, so a later newInstance call replaces the listener even for a dialog that is already
	 * showing.
	 */
	private static LorsaTecDialog.OnLorsatecDailogClickListener con;
	private static int activity = 0;
	/**
	 * Only the three-argument newInstance sets this; the two-argument one leaves the previous name
	 * in place.
	 */
	private static String snsname = "";
	private String msg;

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public static LorsatecDialogFragment newInstance(int activitname,
			LorsaTecDialog.OnLorsatecDailogClickListener con) {
		LorsatecDialogFragment.con = con;
		activity = activitname;
		return new LorsatecDialogFragment();
	}

	public static LorsatecDialogFragment newInstance(int activitname,
			LorsaTecDialog.OnLorsatecDailogClickListener con, String name) {
		LorsatecDialogFragment.con = con;
		activity = activitname;
		snsname = name;
		return new LorsatecDialogFragment();
	}

	/**
	 * Expects a FragmentActivity; any other activity makes the cast fail, the exception is only
	 * logged, and no dialog appears.
	 */
	public void showDialog(Activity activity) {
		try {
			show(((FragmentActivity) activity).getSupportFragmentManager(),
					"dialog");
		} catch (Exception e) {
			Trace.log("LorsatecDialog exception...!");
		}

	}

	/**
	 * Screen codes read by getStyle. SAVEANDSHARE has no branch there, and neither does the
	 * default 0, so both keep the layout's own texts.
	 */
	public static final int NEWUSER_ACTIVITY = 1;
	public static final int NEWUSER_ACTIVITY_TAKEPHOTO = 2;
	public static final int LOGIN_ACTIVITY = 3;
	public static final int SHARE_SETTINGS_ACTIVITY = 4;
	public static final int EASUREFOLLOW = 5;
	public static final int SOCIALTIMEACTIVITY = 6;
	public static final int PENDANTACTIVITY = 7;
	public static final int FUNNYGRAMACTIVITY = 8;
	public static final int SAVEANDSHARE = 9;
	public static final int BIND_FAIL = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 第一个参数是style，第二个参数是theme
		int style = DialogFragment.STYLE_NO_TITLE;

		int theme = R.style.dialog;// 设置主题

		setStyle(style, theme);
	}

	/**
	 * Callbacks follow the button, not its label. For the NEWUSER codes cancleButton shows the
	 * login text, so choosing login reports onNegativeClick. For SHARE_SETTINGS_ACTIVITY the
	 * confirming text is also on cancleButton.
	 */
	private final void getStyle(int activity) {
		if (activity == FUNNYGRAMACTIVITY) {
			message.setText(R.string.tuichuhuotu);
		} else if (activity == NEWUSER_ACTIVITY) {
			cancleButton.setText(R.string.new_user_login);
			okButton.setText(R.string.new_user_login_notnow);

			message.setText(R.string.qingxianyongshequdenglu);
		} else if (activity == LOGIN_ACTIVITY) {
			okButton.setVisibility(View.GONE);
			cancleButton.setText(R.string.queding);

			message.setText(R.string.new_user_login_tips);
		} else if (activity == NEWUSER_ACTIVITY_TAKEPHOTO) {
			cancleButton.setText(R.string.new_user_login);
			okButton.setText(R.string.new_user_login_notnow);

			message.setText(R.string.newuser_click_camera);
		} else if (activity == EASUREFOLLOW) {
			cancleButton.setText(R.string.followlater);
			okButton.setText(R.string.follow);

			message
					.setText(R.string.autofollow);
		} else if (activity == SHARE_SETTINGS_ACTIVITY) {
			// A name not listed leaves msg2 empty, so the two message parts end up with two spaces
			// between them.
			String msg2 = "";
			if (snsname.equals("sina")) {
				msg2 = getString(R.string.sina);
			} else if (snsname.equals("qzone")) {
				msg2 = getString(R.string.qqzone);
			} else if (snsname.equals("qq")) {
				msg2 = getString(R.string.tecent);
			} else if (snsname.equals("twitter")) {
				msg2 = getString(R.string.twitter);
			} else if (snsname.equals("facebook")) {
				msg2 = getString(R.string.facebook);
			}
			message.setText(getString(R.string.quedingjiechu1) + " " + msg2
					+ " " + getString(R.string.quedingjiechu2));
			cancleButton.setText(R.string.snsshare_fragment_ok);
			okButton.setText(R.string.quxiao);
		} else if(activity == BIND_FAIL){
			message.setText(msg);			
			okButton.setVisibility(View.GONE);
			cancleButton.setText(R.string.queding);
		} else if (activity == SOCIALTIMEACTIVITY) {
			cancleButton.setVisibility(View.GONE);
			message.setText(msg);
			// The ok button is set to half the screen width, for example 360 pixels on a 720-pixel
			// display.
			DisplayMetrics dm = getActivity().getResources()
					.getDisplayMetrics();

			LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
					dm.widthPixels / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
			okButton.setText(R.string.queding);
			okButton.setLayoutParams(para);
		}else if(activity == PENDANTACTIVITY){
			message.setText(R.string.xianzaifanhui);
			cancleButton.setText(R.string.quxiao);
			okButton.setText(R.string.quedingfanhui);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Cancelling the dialog without pressing a button reports onCancle rather than either
		// button callback.
		dismiss();
		if (con != null) {
			con.onCancle();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_dialog, container, false);

		message = (TextView) v.findViewById(R.id.text);
		okButton = (Button) v.findViewById(R.id.ok_btn);
		cancleButton = (Button) v.findViewById(R.id.cancle_btn);
		// If anything here throws, it is logged and the dialog still shows, with whatever texts
		// were applied before the failure and both buttons wired.
		try {
			Display display = getActivity().getWindowManager()
					.getDefaultDisplay();
			// The message is as wide as the display minus 50 pixels, for example 670 on a
			// 720-pixel display.
			LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
					display.getWidth() - 50, LinearLayout.LayoutParams.WRAP_CONTENT);

			message.setLayoutParams(para);

			getStyle(activity);
		} catch (Exception e) {
			Trace.log("MyDialogFragment.java onCreateView error!");
		}

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses before notifying, so the listener runs while the dialog is already
				// closing.
				LorsatecDialogFragment.this.dismiss();
				if (con != null) {
					con.onPositiveClick();
				}
			}
		});

		cancleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LorsatecDialogFragment.this.dismiss();
				if (con != null) {
					con.onNegativeClick();
				}
			}
		});

		return v;
	}

}
