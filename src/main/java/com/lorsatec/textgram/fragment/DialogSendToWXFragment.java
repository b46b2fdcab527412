/*
 * Shows a two-option sharing dialog whose friend and timeline buttons run click listeners supplied
 * by the caller, while the cancel button only closes it. The listeners must be set before the view
 * is created, because onCreateView attaches whatever is stored at that moment. Setting a listener
 * later does not change the buttons already shown.
 */
package com.lorsatec.textgram.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsatec.textgram.R;
import com.wcw.utlis.Tools;

public class DialogSendToWXFragment extends DialogFragment {
    View LLView;
    View sendtoWxCancel;
    View sendtoWxFriend;
    View sendtoWxTimeline;


    /**
     * If a listener is null, its button gets no click handler. This class never dismisses on these
     * two buttons, so the caller's listener decides whether the dialog closes.
     */
    private View.OnClickListener onSendtoWxFriendClickListener;
    private View.OnClickListener onSendtoWxTimelineClickListener;


    public void setOnSendtoWxFriendClickListener(View.OnClickListener onSendtoWxFriendClickListener) {
        this.onSendtoWxFriendClickListener = onSendtoWxFriendClickListener;
    }

    public void setOnSendtoWxTimelineClickListener(View.OnClickListener onSendtoWxTimelineClickListener) {
        this.onSendtoWxTimelineClickListener = onSendtoWxTimelineClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style is set before the window is built, giving an untitled dialog with the app's
        // dialog theme.
        int style = DialogFragment.STYLE_NO_TITLE;
        int theme = R.style.dialog;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mPanel = inflater.inflate(R.layout.dialog_sendto_wx, container,
                false);
        LLView = mPanel.findViewById(R.id.dialog_sendto_wx_dialog);
        sendtoWxFriend = mPanel.findViewById(R.id.send_to_wx_friend);
        sendtoWxTimeline =mPanel.findViewById(R.id.send_to_wx_timeline);
        sendtoWxCancel = mPanel.findViewById(R.id.sendto_wx_cancel);

        Tools.ui.fitViewByWidth(getActivity().getApplicationContext(), LLView, 529,514, 640);
        Tools.ui.fitViewByWidth(getActivity().getApplicationContext(), sendtoWxFriend, 408, 86, 640);
        Tools.ui.fitViewByWidth(getActivity().getApplicationContext(), sendtoWxTimeline, 408, 86, 640);
        Tools.ui.fitViewByWidth(getActivity().getApplicationContext(), sendtoWxCancel, 408, 86, 640);

        // Cancel is the only button whose behaviour the dialog defines itself.
        sendtoWxCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();

            }
        });

        // The stored reference is read here, so the order of calls matters: set the listeners
        // first, then show the dialog.
        sendtoWxFriend.setOnClickListener(onSendtoWxFriendClickListener);

        sendtoWxTimeline.setOnClickListener(onSendtoWxTimelineClickListener);

        return mPanel;
    }

}
