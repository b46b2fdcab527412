/*
 * Shows the settings screen and routes taps on its four rows. The push-notification row, the SNS
 * row and the logout row each open a dialog fragment, while the user row starts EditUserActivity.
 * The activity itself is the click handler for all four rows and tells them apart by comparing the
 * tapped view with the fields set in onCreate. The left header view closes the screen.
 */
package com.lorsatec.textgram.newsettings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lorsatec.textgram.BaseActivity;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.fragment.LogoutFragment;

public class NewSettingsActivity extends BaseActivity implements View.OnClickListener {
    View editUser, tuisongLayout, snsLayout, logoutLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_newsettings);
        editUser = findViewById(R.id.edituser_layout);
        tuisongLayout = findViewById(R.id.tuisong_layout);
        snsLayout = findViewById(R.id.sns_layout);
        logoutLayout = findViewById(R.id.logout_layout);
        tuisongLayout.setOnClickListener(this);
        editUser.setOnClickListener(this);
        snsLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        initHeader();
    }
    public void initHeader() {
        View headerLeft = findViewById(R.id.header_left);
        headerLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each dialog is shown under the tag "dialog", and DialogFragment.show commits the
        // transaction it is given.
        if (v == tuisongLayout) {
            FragmentSettingsTuisongTongzhi dialogMarkFragment = new FragmentSettingsTuisongTongzhi();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            dialogMarkFragment.show(ft, "dialog");
        } else if (v == editUser) {
            Intent intent = new Intent(this, EditUserActivity.class);
            startActivity(intent);
        } else if (v == snsLayout) {
            FragmentSettingsSNS dialogMarkFragment = new FragmentSettingsSNS();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            dialogMarkFragment.show(ft, "dialog");
        } else if (v == logoutLayout) {
            LogoutFragment logoutDialog = new LogoutFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            logoutDialog.show(ft, "dialog");
        }
    }
}
