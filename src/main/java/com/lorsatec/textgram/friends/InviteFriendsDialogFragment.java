/*
 * Shows a small untitled dialog with two ways to invite friends, by SMS or by email, each
 * pre-filled with the current user's nickname and profile page link. onCreateView inflates the
 * panel and wires both buttons; each logs an analytics event, opens the messaging or mail app and
 * dismisses the dialog. onActivityCreated then sizes the panel relative to the screen.
 */
package com.lorsatec.textgram.friends;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.newsettings.CurrentUserInfo;
import com.umeng.analytics.MobclickAgent;

/**
 * 邀请好友页面的提示框。
 */
public class InviteFriendsDialogFragment extends DialogFragment {

    private View mPanel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPanel = inflater.inflate(R.layout.invitefriends_dialog, container, false);
        // Read once when the view is built; both click handlers capture this object, so they use
        // the profile as it was at that moment.
        final CurrentUserInfo.PublicInfo user = CurrentUserInfo.getPublicInfo(getActivity());

        mPanel.findViewById(R.id.invite_sms).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "短信");

                Uri smsToUri = Uri.parse("smsto:");
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                // The nickname is passed to String.format over the invite template, and the
                // profile page link is appended after the formatted text.
                sendIntent.putExtra("sms_body", String.format(getString(R.string.invite_by_sms), user.getNickName())
                        + user.getUserPage());

                startActivity(sendIntent);
                dismiss();
            }
        });

        mPanel.findViewById(R.id.invite_email).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "邮件");
                // 设定邮件
                Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
                intent.setType("text/html");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_by_email_subject));
                intent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.invite_by_email), user.getNickName()) + user.getUserPage()
                        + getString(R.string.invite_by_email_tips2));
                dismiss();
                startActivity(intent);

            }
        });

        return mPanel;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after super, which places mPanel in the dialog so it has layout params to
        // change. Example: on a 1080x1920 screen the panel becomes 1040 px wide and 640 px high.
        ViewGroup.LayoutParams lp = mPanel.getLayoutParams();
        lp.width = getActivity().getResources().getDisplayMetrics().widthPixels - 40;
        lp.height = getActivity().getResources().getDisplayMetrics().heightPixels / 3;
        mPanel.setLayoutParams(lp);
    }

}
