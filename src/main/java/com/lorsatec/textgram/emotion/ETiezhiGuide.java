/*
 * An activity that shows the guide layout and closes when its root view is tapped or Back is
 * pressed.
 */
package com.lorsatec.textgram.emotion;

import android.os.Bundle;
import android.view.View;

import com.lorsatec.textgram.BaseActivity;
import com.lorsatec.textgram.R;

public class ETiezhiGuide extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.etiezhiguide);

        View mView=findViewById(R.id.guide_root);
        // The whole root acts as a dismiss area, so a tap anywhere closes the guide.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ETiezhiGuide.this.finish();

            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }
}
