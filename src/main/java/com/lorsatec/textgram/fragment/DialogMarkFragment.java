/*
 * Shows a no-title dialog with two actions and a checkbox. One action ends the app, and the other
 * opens the app's store page. The checkbox saves "mark_tips" in the basic config, and once that is
 * true, the tip text and checkbox are hidden whenever the dialog is opened again.
 */
package com.lorsatec.textgram.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.Config;
import com.wcw.utlis.Tools;

public class DialogMarkFragment extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mPanel = inflater.inflate(R.layout.dialog_mark, container, false);
		TextView tView3 = (TextView) mPanel.findViewById(R.id.textView3);
		CheckBox cBox = (CheckBox) mPanel.findViewById(R.id.checkBox1);
		// The tip text and checkbox are hidden once "mark_tips" is true.
		if (Config.getSharedPreferences(getActivity(), Config.basicConfig)
				.getBoolean("mark_tips", false)) {
			tView3.setVisibility(View.GONE);
			cBox.setVisibility(View.GONE);
		}
		cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Saved on every change, so unchecking the box writes false again.
				Config.getEditor(getActivity(), Config.basicConfig)
						.putBoolean("mark_tips", isChecked).commit();
			}
		});
		
		mPanel.findViewById(R.id.pendant_tips_none).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Finishes the activity, calls Tools.activityhelper.exit(), then ends the
						// process with System.exit(0).
						getActivity().finish();
						Tools.activityhelper.exit();
						System.exit(0);
					}
				});
		View wuxinzhichi = mPanel.findViewById(R.id.pendant_tips_cancel);
		wuxinzhichi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				{
					try {
						// Tries the market: scheme first. If no activity handles it, the https
						// store page opens instead, and other exceptions are ignored. The dialog
						// is dismissed either way.
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://details?id="
										+ getActivity().getPackageName())));
					} catch (ActivityNotFoundException eNotFoundException) {
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("https://play.google.com/store/apps/details?id="
										+ getActivity().getPackageName())));

					} catch (Exception e) {
					}
				}
				dismiss();
			}
		});
		return mPanel;

	}

}
