/*
 * Shows the find-friends layout with a header whose left button closes this activity; the layout
 * must be set before initHeader looks up that button.
 */
package com.lorsatec.textgram.friends;

import android.os.Bundle;
import android.view.View;

import com.lorsatec.textgram.BaseActivity;
import com.lorsatec.textgram.R;

public class FindFriendsActivity extends BaseActivity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_findfriends);
		initHeader();
	}

	public void initHeader() {
		View headerLeft = findViewById(R.id.header_left);
		headerLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FindFriendsActivity.this.finish();
			}
		});
	}
	
	
}
