package com.lorsatec.textgram.friends;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsatec.textgram.R;

/**
 * Asks before the phone contacts are matched against the server; on ok it opens the result
 * screen for contacts (type 4).
 */
public class GetContactsDialogFragment extends DialogFragment implements View.OnClickListener {

    private View mPanel;

    private View cancle;

    private View ok;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPanel = inflater.inflate(R.layout.getfriends_dialog, container, false);
        ((TextView) mPanel.findViewById(R.id.dialog_title)).setText(R.string.findfriends_contacts_dialog_title);
        ((TextView) mPanel.findViewById(R.id.dialog_content)).setText(R.string.findfriends_contacts_dialog_content);
        cancle = mPanel.findViewById(R.id.cancle);
        ok = mPanel.findViewById(R.id.ok);
        cancle.setOnClickListener(this);
        ok.setOnClickListener(this);
        return mPanel;
    }

    @Override
    public void onClick(View v) {
        if (v == ok) {
            Intent intent = new Intent(getActivity(), FindFriendsResultActivity.class);
            intent.putExtra("type", 4);
            startActivity(intent);
        }
        dismiss();
    }

}
