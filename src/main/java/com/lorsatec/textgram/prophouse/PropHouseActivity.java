/*
 * Hosts the prop house tabs and passes launch arguments from the intent to the tab fragments.
 * onCreate builds one argument bundle and registers it in the TabFragment params under "defalut"
 * and, when given, under the requested tab name. onStart then builds the TabManager and selects a
 * tab. onSaveInstanceState stores the current tag for onCreate to read back under "tab".
 */
package com.lorsatec.textgram.prophouse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.lorsatec.textgram.BaseActivity;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.emotion.FeedbackFragment;
import com.lorsatec.textgram.fragment.TabFragment;
import com.lorsatec.textgram.fragment.TabManager;
import com.lorsatec.textgram.utils.Lorsatec;
import com.umeng.analytics.MobclickAgent;

public class PropHouseActivity extends BaseActivity {

	private View tiezhiFeedbackView;
	private TabManager tabManager;
	private TabFragment tabFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_prop);
		tiezhiFeedbackView = findViewById(R.id.tiezhi_feedback);
		// Shows FeedbackFragment with argument 4 as a dialog.
		tiezhiFeedbackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FeedbackFragment df = new FeedbackFragment(4);
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				df.show(ft, "");
			}
		});

		tabFragment = (TabFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_prophouse_tab);
		if (savedInstanceState != null) {
			savedInstanceStatetag = savedInstanceState
					.getString("tab");
		}
		Intent intent = getIntent();
		String origin = intent.getStringExtra("origin");
		String url = intent.getStringExtra("url");
		// Callers put origin inside the "featured" bundle extra.
		Bundle featured = intent.getBundleExtra("featured");
		if (TextUtils.isEmpty(origin) && featured != null) {
			origin = featured.getString("origin");
		}
		// A fixed origin is used when neither the intent nor the featured bundle supplies one.
		if (TextUtils.isEmpty(origin)) {
			origin = "道具屋";
		}
		Bundle bundle = new Bundle();
		bundle.putString("origin", origin);
		// classId is -1 when the intent has none. url is added only when non-empty, so otherwise
		// the bundle has no url key.
		bundle.putInt("classId", intent.getIntExtra("classId", -1));
		bundle.putString("topSeclectTab", intent.getStringExtra("topSeclectTab"));
		// SearchFragment runs a search for this keyword at once.
		bundle.putString("keyword", intent.getStringExtra("keyword"));
		if( !TextUtils.isEmpty(url)){
			bundle.putString("url", url);
		}
		tab = intent.getStringExtra("prophouse_tab");
		// Launches with origin "tongzhilan" send an analytics event carrying the intent's long id,
		// which is 0 when absent.
		if (!TextUtils.isEmpty(origin) && origin.equals("tongzhilan")) {
			long id = getIntent().getLongExtra("id", 0);
			MobclickAgent.onEvent(this, Lorsatec.click.notify_to_where, String.valueOf(id));
		}
		// An empty intent tab skips the named entry, leaving only the "defalut" one.
		if(!TextUtils.isEmpty(tab)){
			tabFragment.getParams().put(tab,bundle);
		}
		tabFragment.getParams().put("defalut", bundle);
	}
	
	private String tab;
	private String savedInstanceStatetag;

	@Override
	protected void onStart() {
		super.onStart();
		// A new TabManager is built on every start. The tab is chosen in order: saved or current
		// tag, then intent tab, then "featured".
		if (tabManager != null) {
			savedInstanceStatetag = tabFragment.getCurrentTag();
		}
		tabManager = new TabManager(this, tabFragment, R.id.prop_content);
		if(savedInstanceStatetag != null){
			tabFragment.setCurrentTab(savedInstanceStatetag);
		}else if (!TextUtils.isEmpty(tab)) {			
			tabFragment.setCurrentTab(tab);
		} else {
			tabFragment.setCurrentTab("featured");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tab", tabFragment.getCurrentTag());
	}
}
