/*
 * An activity that shows a bitmap decoded from the "bmp" byte-array extra, closes on any touch of
 * the image and recycles the bitmap when destroyed.
 */
package com.lorsatec.textgram.emotion;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lorsatec.textgram.BaseActivity;
import com.lorsatec.textgram.R;

public class EYulanActivity extends BaseActivity implements View.OnTouchListener {

    Bitmap resultBmp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eyulan);

        try {

            byte[] bmps = this.getIntent().getByteArrayExtra("bmp");
            // Without the extra, nothing is shown and no touch listener is attached, so only Back
            // leaves the screen.
            if (bmps != null) {
                ImageView imgView = (ImageView) findViewById(R.id.yulan_img);
                imgView.setOnTouchListener(this);
                resultBmp = BitmapFactory.decodeByteArray(bmps, 0, bmps.length);
                imgView.setImageBitmap(resultBmp);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {

        // decodeByteArray returns null for undecodable bytes, so the check keeps recycle from
        // running on a failed decode or a bitmap already recycled.
        if (resultBmp != null && !resultBmp.isRecycled()) {
            resultBmp.recycle();
        }

        super.onDestroy();

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Closes on the first touch event, which is usually the down, and consumes it.
        finish();
        return true;
    }

}
