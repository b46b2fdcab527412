/*
 * Shows an upload screen whose header left and right buttons both finish the host activity. Once
 * the activity exists, the header panel's size and padding are computed through Tools.ui from
 * fixed figures paired with 640.0.
 */
package com.lorsatec.textgram.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsatec.textgram.R;
import com.wcw.utlis.Tools;

public class UploadFragment extends Fragment {
	private View panelView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_upload, container, false);

		panelView = view.findViewById(R.id.header_panel);
		view.findViewById(R.id.header_right).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});
		view.findViewById(R.id.header_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Needs panelView from onCreateView, which the fragment lifecycle runs before this
		// callback.
		Context context = getActivity().getApplicationContext();

		// panel
		Tools.ui.fitViewByWidth(context, panelView, 640.0, 99.0, 640.0);
		int panelRightPadding = Tools.ui.fitPixels(context, 12, 640.0);
		int panelTopPadding = Tools.ui.fitPixels(context, 13, 640.0);
		int panelBottomPadding = Tools.ui.fitPixels(context, 15, 640.0);
		// setPadding takes left, top, right and bottom in that order, so the value computed from
		// 12 is used on both sides, while top and bottom come from 13 and 15.
		panelView.setPadding(panelRightPadding, panelTopPadding,
				panelRightPadding, panelBottomPadding);
	}

}
