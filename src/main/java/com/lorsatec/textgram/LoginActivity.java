/*
 * Shows the login layout without a title bar. When the launching intent carries "needshowdialog"
 * as true, it opens a tips dialog, and cancelling that dialog closes this activity.
 */
package com.lorsatec.textgram;

import android.os.Bundle;
import android.view.Window;

import com.lorsatec.textgram.fragment.LorsatecDialogFragment;
import com.lorsatec.textgram.utils.LorsaTecDialog;

public class LoginActivity extends BaseActivity {

    /**
     * Cancelling runs the base handling first, then finish(), so the user leaves this screen
     * instead of staying on it.
     */
    LorsaTecDialog.OnLorsatecDailogClickListener dialogClickListener = new LorsaTecDialog.OnLorsatecDailogClickListener() {
        @Override
        public void onCancle() {
            super.onCancle();
            finish();
        }
    };

    private boolean needShowdialog;
    private LorsatecDialogFragment tipsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android rejects the request
        // once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login);
        fitView();
        // Defaults to false when the extra is absent, so no dialog is shown.
        needShowdialog = getIntent().getBooleanExtra("needshowdialog", false);
        if (needShowdialog) {
            tipsDialog = LorsatecDialogFragment
                    .newInstance(
                            3,
                            dialogClickListener);
            tipsDialog.showDialog(this);
        }
    }

    private final void fitView() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
