/*
 * Shows a first-run list of suggested people to follow and phone contacts to invite, then moves on
 * to LoginTalentActivity. onCreate wires the views and calls getData. getData parses two JSON
 * strings saved in the lorsatec_sp preferences into one row list and hands it to the adapter, so
 * the activity and adapter share the same list and model objects. Check buttons in the adapter set
 * each model's selected flag. The header's right button reads those flags, the adapter then
 * follows the chosen users and opens an SMS invite with request code 7, and onActivityResult
 * continues from there. Typing in the search box swaps in a second list of filtered rows.
 */
package com.lorsatec.textgram.friends;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatec.textgram.BaseActivity;
import com.lorsatec.textgram.FirstFindFriendModel;
import com.lorsatec.textgram.LoginTalentActivity;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.share.oauth.OauthManager;
import com.lorsatec.textgram.utils.Lorsatec;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补打开推荐好友
 */
public class FirstFindFriendsActivity extends BaseActivity implements View.OnClickListener{

	private ListView resultListview;
	private ListView searchResultListView;
	private TextView mMiddleTextView;
	private TextView mRightTextView;
	/**
	 * Rows in display order, header models and person models together. Once refreshed into the
	 * adapter, this same instance is the adapter's data, so selection changes made there are
	 * visible here.
	 */
	private List<FirstFindFriendModel> list;
	private FirstFindFriendsAdapter adapter;
	/**
	 * Filtered rows for the search box, rebuilt on every non-empty keystroke.
	 */
	private List<FirstFindFriendModel> searchResult;
	private FirstFindFriendsAdapter searchAdapter;

	private OauthManager manager;
	private EditText searchEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_first_findfriends);

		resultListview = (ListView)findViewById(R.id.findfriends_result_lv);
		searchResultListView = (ListView)findViewById(R.id.friends_list_search_list);
		searchEdit = (EditText) findViewById(R.id.searchTxt);
		
		searchEdit.addTextChangedListener(textWatcher);
		mMiddleTextView = (TextView) findViewById(R.id.header_middle_txt);
		mRightTextView = (TextView) findViewById(R.id.header_right_txt);
		mMiddleTextView.setText(getString(R.string.faxianhaoyou_title));
		mRightTextView.setOnClickListener(mHomeButtonListener);
		
		adapter = new FirstFindFriendsAdapter(FirstFindFriendsActivity.this);
		resultListview.setAdapter(adapter);

		manager = OauthManager.getInstance();

		getData();

	}
	/** 取出数据 */
	private final void getData(){
		// Found friends come first under one header, then contacts under a second header. A
		// section with no rows gets no header.
		list = new ArrayList<FirstFindFriendModel>();
		List<FirstFindFriendModel> tmpList = new ArrayList<FirstFindFriendModel>();
		// Both strings default to empty. The parsers below then fail on the first parse step and
		// return an empty list.
		String source = Config.getSharedPreferences(this.getApplicationContext(), "lorsatec_sp").
				getString("LoginFriends", "");
		
		String contractSource = Config.getSharedPreferences(this.getApplicationContext(), "lorsatec_sp").
				getString("LoginContactsJson", "");

		List<FirstFindFriendModel> findFriendList = parseJson(source);

		// Header rows are built with 2 and 3, the item types getView draws as section titles.
		FirstFindFriendModel title1 = new FirstFindFriendModel(this.getString(R.string.faxianhaoyou), 2);
		FirstFindFriendModel title2 = new FirstFindFriendModel(this.getString(R.string.yaoqinghaoyou), 3);

		List<FirstFindFriendModel> removeList = new ArrayList<FirstFindFriendModel>();

		if(findFriendList != null && findFriendList.size() > 0){
			list.add(title1);
			for (FirstFindFriendModel info : findFriendList) {
				list.add(info);

				// For a friend found by phone (type 4), a contact-shaped twin is built so that
				// removeAll can drop that person from the contact rows. The twin is type 5, takes
				// its name from snsNickName and leaves the other fields blank. Whether a contact
				// is actually dropped depends on FirstFindFriendModel's equals.
				FirstFindFriendModel model = new FirstFindFriendModel();
				if(info.getType() == 4) {
					model.setUserId("");
					model.setNickName(info.getSnsNickName());
					model.setSnsNickName("");
					model.setHeadPic("");
					model.setType(5);
					model.setIsSelected(info.getIsSelected());

					removeList.add(model);
				}
			}
		}

		List<FirstFindFriendModel> addList = getSearchFriendsModelFromContacts(contractSource);

		if(addList != null && addList.size() > 0){

			if(removeList != null && removeList.size() > 0){
				addList.removeAll(removeList);
			}

			// removeAll may have emptied the contact rows, so their header is added only if rows
			// remain.
			if(addList != null && addList.size() > 0){
				list.add(title2);
				for (FirstFindFriendModel info : addList) {
					list.add(info);
				}
			}
		}


		// With no rows the adapter is never refreshed. It keeps its null list and reports a count
		// of 0.
		if(list != null && list.size() > 0){
			adapter.refresh(list);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both stored values are cleared once the screen is left, so opening it again shows no
		// rows until they are stored anew, while a screen rebuilt after a rotation reads them again.
		if (isFinishing()) {
			Config.getEditor(getApplicationContext(), "lorsatec_sp").putString("LoginFriends", "").commit();
			Config.getEditor(getApplicationContext(), "lorsatec_sp").putString("LoginContactsJson", "").commit();
		}
	}

	/**
	 * Handles the header's right button. A selected row that is not a contact contributes its
	 * userId. A selected contact (type 5) contributes snsNickName, which holds its mobile number.
	 * Example: selected ids 12 and 34 and mobiles m1 and m2 reach batFriendControl as "12,34" and
	 * "m1;m2".
	 */
	View.OnClickListener mHomeButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			//批量关注
			int selectedMobileNum = 0;
			if(list != null && !list.isEmpty()){
				
				int arrayLen = list.size();

				List<String> id = new ArrayList<String>();
				List<String> mobile = new ArrayList<String>();

				for(int i = 0 ; i < arrayLen ; i++){
					FirstFindFriendModel per = list.get(i);

					if(per.getIsSelected() == 1 && per.getType() != 5){
						id.add(per.getUserId());
					}else if(per.getIsSelected() == 1 && per.getType() == 5){
						mobile.add(per.getSnsNickName());
						selectedMobileNum+=1;
					}
				}
				
				//记录一个事件
				MobclickAgent.onEvent(FirstFindFriendsActivity.this, Lorsatec.click.sms_done, String.valueOf(selectedMobileNum));
				adapter.batFriendControl(TextUtils.join(",",id.toArray()), TextUtils.join(";",mobile.toArray()));
			}else{
				// Nothing to follow or invite: go on to the next screen.
				showSendFeedsActivity();
			}
		}
	};

	/** 显示发件页面 */
	private void showSendFeedsActivity(){
		// Passes this screen's extras on and starts LoginTalentActivity with
		// FLAG_ACTIVITY_CLEAR_TOP. If that activity already exists in the task, the activities
		// above it are closed. This screen then finishes itself.
		Intent intent = new Intent();
		intent.putExtras(getIntent());
		intent.setClass(this, LoginTalentActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Parses an object whose "data" array holds found friends. Missing keys become empty strings,
	 * or type 0. Every row starts unselected as a normal item (item type 1) and stores the full
	 * and initial pinyin of both names. A parse error stops the loop and returns the rows read so
	 * far, so empty or malformed input yields an empty list.
	 */
	public List<FirstFindFriendModel> parseJson(String source){

		List<FirstFindFriendModel> list = new ArrayList<FirstFindFriendModel>();
		try {
			JSONObject obj = new JSONObject(source);
			JSONArray jsonArray = obj.getJSONArray("data");

			int arrayLen = jsonArray.length();
			for(int i = 0 ; i < arrayLen ; i++){
				FirstFindFriendModel friend = new FirstFindFriendModel();
				JSONObject jobj = jsonArray.getJSONObject(i);
				friend.setUserId(jobj.optString("userId"));
				friend.setNickName(jobj.optString("nickName"));
				friend.setSnsNickName(jobj.optString("snsNickName"));
				friend.setHeadPic(jobj.optString("headPic"));
				friend.setType(jobj.optInt("type"));

				friend.setIsSelected(0);
				friend.setItemType(1);

				
				friend.setNickNamePinYin(com.lorsatec.textgram.utils.TextUtils.getPingYin(jobj.optString("nickName")));
				friend.setSnsNickNamePinYin(com.lorsatec.textgram.utils.TextUtils.getPingYin(jobj.optString("snsNickName")));
				
				friend.setNickNameFirstPin(com.lorsatec.textgram.utils.TextUtils.getPinYinHeadChar(jobj.optString("nickName")));
				friend.setSnsNickNameFirstPin(com.lorsatec.textgram.utils.TextUtils.getPinYinHeadChar(jobj.optString("snsNickName")));

				
				list.add(friend);
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return list;

	}
	
	/**
	 * Parses a top-level array of name/mobile objects into invite rows of type 5 with no user id
	 * or picture. The mobile is stored in snsNickName, where the header button and getView read
	 * it. Parse errors are handled as in parseJson.
	 */
	public List<FirstFindFriendModel> getSearchFriendsModelFromContacts(String source){

		List<FirstFindFriendModel> list = new ArrayList<FirstFindFriendModel>();
		try {
			JSONArray jsonArray = new JSONArray(source);

			int arrayLen = jsonArray.length();
			for(int i = 0 ; i < arrayLen ; i++){
				FirstFindFriendModel friend = new FirstFindFriendModel();
				JSONObject jobj = jsonArray.getJSONObject(i);
				friend.setUserId("");
				friend.setNickName(jobj.optString("name"));
				friend.setSnsNickName(jobj.optString("mobile"));
				friend.setHeadPic("");
				friend.setType(5);

				friend.setIsSelected(0);
				friend.setItemType(1);

				friend.setNickNamePinYin(com.lorsatec.textgram.utils.TextUtils.getPingYin(jobj.optString("name")));
				friend.setSnsNickNamePinYin(com.lorsatec.textgram.utils.TextUtils.getPingYin(jobj.optString("mobile")));

				friend.setNickNameFirstPin(com.lorsatec.textgram.utils.TextUtils.getPinYinHeadChar(jobj.optString("name")));
				friend.setSnsNickNameFirstPin(com.lorsatec.textgram.utils.TextUtils.getPinYinHeadChar(jobj.optString("mobile")));

				list.add(friend);
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return list;

	}

	/**
	 * Each non-empty change runs the search over the full row list and installs a fresh adapter
	 * built with the list constructor. Clearing the box shows the full list again.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			String newKeyword = s.toString();
			if (TextUtils.isEmpty(newKeyword)) {
				showListView(false);
			} else {
				searchResult = manager.searchFirstFindFriends(list, s.toString());
				searchAdapter = new FirstFindFriendsAdapter(FirstFindFriendsActivity.this, searchResult);


				searchResultListView.setAdapter(searchAdapter);
				showListView(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Shows one list and hides the other with INVISIBLE, so the hidden list keeps its layout
	 * space.
	 */
	private void showListView(boolean isSearching) {
		if (isSearching) {
			searchResultListView.setVisibility(View.VISIBLE);
			resultListview.setVisibility(View.INVISIBLE);
		} else {
			searchResultListView.setVisibility(View.INVISIBLE);
			resultListview.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Request code 7 is the SMS invite started by the adapter. Whatever the result code, the
		// flow goes on to the next screen.
		switch (requestCode) {
		case 7:
			showSendFeedsActivity();
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
