/*
 * Two-button dialog whose message and labels come from setters and whose presses go to a
 * NewYearPicdetail.PicdetailAlarmListener. The setters are read only in onCreateView, so they must
 * be called before the dialog is shown.
 */
package com.lorsatec.textgram.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.sns.NewYearPicdetail;

public class PicdetailAlarmFragment extends DialogFragment implements View.OnClickListener{
	private TextView contentTxt;
	private Button cancle;
	private String cancleStr;
	private Button ok;
	private String okStr;
	private String content;
	private NewYearPicdetail.PicdetailAlarmListener listener;

	public void setContent(String content) {
		this.content = content;
	}
	
	public void setOkStr(String okStr){
		this.okStr = okStr;
	}
	
	public void setCancleStr(String cancleStr){
		this.cancleStr = cancleStr;
	}
	
	public void setAlarmClickListener(NewYearPicdetail.PicdetailAlarmListener lis){
		this.listener = lis;
	}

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
		View mPanel = inflater.inflate(R.layout.dialog_picdetail_alarm,
				container, false);
		contentTxt = (TextView) mPanel.findViewById(R.id.dialog_content);
		contentTxt.setText(content);
		cancle = (Button) mPanel.findViewById(R.id.cancle);
		ok = (Button) mPanel.findViewById(R.id.ok);
		// An empty or unset label keeps the text defined in the layout.
		if(!TextUtils.isEmpty(okStr)){
			ok.setText(okStr);
		}
		if(!TextUtils.isEmpty(cancleStr)){
			cancle.setText(cancleStr);
		}
		cancle.setOnClickListener(this);
		ok.setOnClickListener(this);
		return mPanel;
	}

	@Override
	public void onClick(View v) {
		// Every click dismisses the dialog, even when no listener is set; the two buttons are told
		// apart by identity.
		dismiss();
		if(v == cancle){
			if(listener != null){
				listener.cancleClick();
			}
		}else if(v == ok){
			if(listener != null){
				listener.okClick();
			}
		}
	}

}
