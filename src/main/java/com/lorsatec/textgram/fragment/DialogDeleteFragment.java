/*
 * Shows a no-title dialog that confirms deleting a picture. Cancel dismisses it; OK posts the
 * picture id as "id" to the delPic endpoint and dismisses at once. setPicId, and
 * setmDataLoaderListener to receive the server reply, must be called before OK is tapped.
 */
package com.lorsatec.textgram.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.utils.Constant;

import java.util.HashMap;
import java.util.Map;

public class DialogDeleteFragment extends DialogFragment {
	private String picId;

	private static final String DELETE_PIC_URL = Constant.SERVER_HOST
			+ "huotusns/sns/delPic";

	public void setPicId(String picId) {
		this.picId = picId;
	}

	/**
	 * @return the picId
	 */
	public String getPicId() {
		return picId;
	}

	/**
	 * Passed to DataLoader2.postData; it is null unless set.
	 */
	private DataLoader.DataListener mDataLoaderListener;

	/**
	 * @return the mDataLoaderListener
	 */
	public DataLoader.DataListener getmDataLoaderListener() {
		return mDataLoaderListener;
	}

	/**
	 * @param mDataLoaderListener the mDataLoaderListener to set
	 */
	public void setmDataLoaderListener(DataLoader.DataListener mDataLoaderListener) {
		this.mDataLoaderListener = mDataLoaderListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mPanel = inflater.inflate(R.layout.dialog_delete, container, false);
		View deleteCancel = mPanel.findViewById(R.id.picDetail_delete_cancel);
		View deleteOk = mPanel.findViewById(R.id.picDetail_delete_ok);
		deleteCancel.setOnClickListener(deleteCancelListener);
		deleteOk.setOnClickListener(deleteOkListener);
		// The minimum width is set to the screen width, so the dialog spans the display.
		int edgeLen = getActivity().getResources().getDisplayMetrics().widthPixels;
		mPanel.setMinimumWidth(edgeLen);
		return mPanel;
	}

	private View.OnClickListener deleteCancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	private View.OnClickListener deleteOkListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A new loader is made for each tap. The dialog is dismissed without waiting for the
			// result, so only mDataLoaderListener sees the reply.
			DataLoader2 dataLoader = new DataLoader2();
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", picId);
			dataLoader.postData(DELETE_PIC_URL, params,
						getActivity().getApplicationContext(), mDataLoaderListener);
				dismiss();
		}
	};
}
