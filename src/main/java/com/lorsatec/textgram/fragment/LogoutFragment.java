/*
 * Confirmation dialog for quitting: quxiao only dismisses it, while ok clears all cached data
 * through Utils.cleanAllCache and then shuts the app down.
 */
package com.lorsatec.textgram.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.oauth20.Utils;
import com.wcw.utlis.Tools;

public class LogoutFragment extends DialogFragment{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 第一个参数是style，第二个参数是theme
		int style = DialogFragment.STYLE_NO_TITLE;

		int theme = R.style.dialog;// 设置主题

		setStyle(style, theme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mPanel = inflater.inflate(R.layout.logout_dialog, container,false);
		mPanel.findViewById(R.id.quxiao).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mPanel.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cache is cleared first, then the activity finishes and
				// Tools.activityhelper.exit runs. System.exit(0) ends the process last, so nothing
				// placed after it would run.
				Utils.cleanAllCache(getActivity());
				getActivity().finish();
				Tools.activityhelper.exit();
				System.exit(0);
			}
		});
		return mPanel;
	}
}
