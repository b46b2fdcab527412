/*
 * Untitled dialog that shows a tip with cancel and OK buttons. Callers set the text and an
 * optional listener before the dialog is shown. Either button dismisses the dialog, saves
 * noneedShowSocialSynTips as true, and then forwards the choice to the listener.
 */
package com.lorsatec.textgram.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.sns.NewYearPicdetail;

public class SocialTipsFragment extends DialogFragment implements View.OnClickListener {

    private TextView contentTxt;
    private Button cancle;
    private Button ok;
    private String content;

    private NewYearPicdetail.PicdetailAlarmListener listener;

    /**
     * The text is copied into the view only in onCreateView, so it must be set before the dialog
     * is shown.
     */
    public void setContent(String content) {
        this.content = content;
    }
    public void setAlarmClickListener(NewYearPicdetail.PicdetailAlarmListener lis) {
        this.listener = lis;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View mPanel = inflater.inflate(R.layout.dialog_social_tips, container,false);
        contentTxt = (TextView) mPanel.findViewById(R.id.dialog_content);
        contentTxt.setText(content);
        cancle  = (Button) mPanel.findViewById(R.id.cancle);
        ok  = (Button) mPanel.findViewById(R.id.ok);

        cancle.setOnClickListener(this);
        ok.setOnClickListener(this);

        return mPanel;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // The flag is saved for both buttons, so the tip counts as seen whichever one is pressed.
        Config.getEditor(getActivity(), null).putBoolean("noneedShowSocialSynTips", true).commit();
        // Without a listener a click only dismisses the dialog and saves the flag.
        if (v==cancle) {
            if (listener!=null) {
                listener.cancleClick();
            }
        }else if(v==ok){
            if (listener!=null) {
                listener.okClick();
            }
        }
    }

}
