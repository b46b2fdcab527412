package com.lorsatec.textgram.newsettings;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsatec.textgram.R;

/**
 * Two-button dialog. Each button only forwards to the DialogClickListener, and dismissing is left
 * to the listener; without one, a button only closes the dialog.
 */
public class JiamiDialogFragment extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.dialog);
	}
	FragmentSettingsBottomPart.DialogClickListener listener;
	public void setClickLisnter(FragmentSettingsBottomPart.DialogClickListener lis){
		listener=lis;
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mPanel = inflater.inflate(R.layout.jiami_dialog, container, false);
		
		View cancle = mPanel.findViewById(R.id.cancle);
		cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A dialog the system rebuilt, after a rotation for example, has no listener and
				// only closes.
				if (listener == null) {
					dismiss();
				} else {
					listener.cancleClick();
				}
			}
		});
		View ok = mPanel.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener == null) {
					dismiss();
				} else {
					listener.okClick();
				}
			}
		});
		return mPanel;
	}

}
