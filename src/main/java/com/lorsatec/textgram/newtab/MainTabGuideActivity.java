/*
 * Shows a guide overlay whose image is sized and placed from the "width" and "height" intent
 * extras. Touching the image or the text, or pressing back, stores false under the guide's
 * preference key, returns RESULT_OK to the caller and closes the screen. This records that the
 * guide has been seen.
 */
package com.lorsatec.textgram.newtab;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorsatec.textgram.BaseActivity;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.Config;

public class MainTabGuideActivity extends BaseActivity implements View.OnTouchListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintab_gudie_activity);
		

		View view=findViewById(R.id.text);
		 View text=findViewById(R.id.img);
		int impwidth=getIntent().getIntExtra("width", 0);
		int impheight=getIntent().getIntExtra("height", 0);
		// The params are cast to RelativeLayout.LayoutParams, so the img view must sit directly in
		// a RelativeLayout.
		RelativeLayout.LayoutParams lParams=(RelativeLayout.LayoutParams) text.getLayoutParams();
		System.out.println("guide width:"+impwidth+"        height:"+impheight);
		// With no extras the width defaults to 0 and the layout's own size is kept. For example, a
		// width of 120 and height of 90 give a 120x90 image with a left margin of 240.
		if(impwidth>0){
			lParams.width=impwidth;
			lParams.height=impheight;
			lParams.leftMargin=impwidth*2;
		}
		text.setLayoutParams(lParams);
		text.setOnTouchListener(this);
		view.setOnTouchListener(this);
		
		View rootLayout = findViewById(R.id.guide_root);
		// An alpha of 10 out of 255 leaves the root background almost fully transparent.
		rootLayout.getBackground().setAlpha(10);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The flag is committed before finish, so the caller sees it stored once RESULT_OK
		// arrives.
		Config.getEditor(getApplicationContext(), null).putBoolean("maintab中间菜单引导", false).commit();
		setResult(Activity.RESULT_OK);
		finish();
		return true;
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key returns true, so keys other than back are swallowed and do nothing.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Config.getEditor(getApplicationContext(), null).putBoolean("maintab中间菜单引导", false).commit();
			setResult(Activity.RESULT_OK);
			finish();
		}
		return true;
	}
}
