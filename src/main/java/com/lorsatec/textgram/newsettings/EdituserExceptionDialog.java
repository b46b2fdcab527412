package com.lorsatec.textgram.newsettings;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsatec.textgram.R;

/**
 * Tells why the profile can't be saved. Confirming closes it and hands back to the listener, which
 * sends the user to the nickname field.
 */
public class EdituserExceptionDialog extends DialogFragment {

	private String content;

	private EditUserActivity.EditUserInfoListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.dialog);
	}

	public void setEditUserInfoListener(EditUserActivity.EditUserInfoListener listener) {
		this.listener = listener;
	}

	/**
	 * Must be called before the dialog is shown.
	 */
	public void setContent(String content) {
		this.content = content;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mPanel = inflater.inflate(R.layout.edituser_exception_dialog, container, false);
		((TextView) mPanel.findViewById(R.id.tips_content)).setText(content);
		mPanel.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.submit();
				}
			}
		});
		return mPanel;
	}

}
