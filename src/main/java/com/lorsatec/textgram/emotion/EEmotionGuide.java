/*
 * Shows a full-screen guide that closes on any tap on its root view. The back key instead checks a
 * first-use flag in the "lorsatec_sp" preferences. On the first back press it clears the flag and
 * opens ETiezhiGuide, forwarding the two heights it received in its launching intent.
 */
package com.lorsatec.textgram.emotion;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.lorsatec.textgram.BaseActivity;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.Config;

/**
 * 贴纸使用说明
 * */
public class EEmotionGuide extends BaseActivity {
	/**底部导航的高度*/
	private int gridHeight=0;
	/**编辑区的高度*/
	private int editPanelHeight=0;
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eemotionguide);
	
		View mView=(View) this.findViewById(R.id.guide_root);
		
		Bundle extras2 = this.getIntent().getExtras();
		gridHeight = extras2.getInt("gridHeight");
		editPanelHeight = extras2.getInt("editPanelHeight");
		
		mView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EEmotionGuide.this.finish();					
			}
		});
	}	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) 
		{
			case android.view.KeyEvent.KEYCODE_BACK:
				boolean isFirstUseTiezhiGuide=Config.getSharedPreferences(getApplicationContext(),"lorsatec_sp").getBoolean("isFirstUseTiezhiGuide", true);
				if(isFirstUseTiezhiGuide)
				{
					Config.getEditor(this,"lorsatec_sp").putBoolean("isFirstUseTiezhiGuide", false).commit();
					Intent mIntent=new Intent();
					mIntent.setClass(EEmotionGuide.this, ETiezhiGuide.class);
					mIntent.putExtra("editPanelHeight", editPanelHeight);
					// The grid height is forwarded under the key "bottomHeight", not "gridHeight".
					mIntent.putExtra("bottomHeight", gridHeight);
					startActivity(mIntent);
				}		
				this.finish();							
				break;						
		}
		// Returns true for every key, so keys other than back are consumed with no effect.
		return true;
	}
	
}
