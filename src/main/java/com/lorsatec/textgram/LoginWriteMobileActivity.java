package com.lorsatec.textgram;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.db.SnsDbHelper;
import com.lorsatec.textgram.friends.FindFriendsModel;
import com.lorsatec.textgram.friends.FirstFindFriendsActivity;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.newsettings.CurrentUserInfo;
import com.lorsatec.textgram.oauth20.SNSTemplete;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.utils.Constant;
import com.wcw.utlis.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen shown after login for entering a mobile number. Submitting posts the number, then gathers
 * friend ids from the logged-in SNS and, if "isOpenAB" is set, the phone contacts. It then moves
 * on to FirstFindFriendsActivity or LoginTalentActivity.
 */
public class LoginWriteMobileActivity extends BaseActivity {
	EditText writeMobileTxt;
	private SnsDbHelper.Model mModel;
	private TextView noMobileTxt; 
	Button mButton;
	private TextView mHeaderRightTV;
	ProgressDialog dialog;
	private List<FindFriendsModel> list;
	
	protected static final String SET_MOBILE_URL = Constant.SERVER_HOST+ "huotusns/sns/setselfinfo";
	protected static final String FIND_FRIENDS_URL = Constant.SERVER_HOST+ "huotusns/sns/friends";
	/**
	 * Holds the last fetched friend id list as JSON text. It stays "" until a fetch returns a
	 * non-null array, and is reused as is when a later fetch returns null.
	 */
	String friendIdsStr = "";
	/**
	 * Hands the id string from the background task to getData on the main thread; msg.obj must be
	 * a String.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			getData((String) msg.obj);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_login_write_mobile_activity);
		initView();
	}
	private void initView(){
		writeMobileTxt = (EditText)findViewById(R.id.login_write_mobile_txt);
		noMobileTxt = (TextView)findViewById(R.id.no_mobile_tips);
		CurrentUserInfo.PrivateInfo pi = CurrentUserInfo.getPrivateInfo(this);
		if(null != pi){
			// Prefills the field only when a stored phone is non-empty.
			if(!pi.getPhone().equals("")){
				writeMobileTxt.setText(pi.getPhone());
			}
		}
		
		mButton = (Button)findViewById(R.id.login_write_mobile_submit_btn);
		mHeaderRightTV=(TextView)findViewById(R.id.header_right_txt);
		
		dialog=new ProgressDialog(this);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setMessage(getString(R.string.dialog_prompt_message2));
		
		// The header action skips posting a number and goes straight to the friend lookup.
		mHeaderRightTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.show();
				getIdAndNameStr();
			}
		});
		
		
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Blank or whitespace-only input shows the tip and sends nothing.
				if(writeMobileTxt.getText().toString().trim().equals("")){
					noMobileTxt.setText(LoginWriteMobileActivity.this.getString(R.string.write_mobile_error_tips));
					noMobileTxt.setVisibility(View.VISIBLE);
				}else{
					noMobileTxt.setVisibility(View.GONE);
					dialog.show();
					postMobile();
					// The number is stored locally as soon as the request starts, whatever the
					// server answers.
					Config.getEditor(getApplicationContext(), Config.basicConfig).putString("mobile", writeMobileTxt.getText().toString().trim())
					.commit();
					
				}
			}
		});
		
		fitView();
	}
	/**
	 * Success and failure both continue to the friend lookup, so the flow moves on even if the
	 * number is rejected. The profile phone is updated only on success.
	 */
	private void postMobile(){
		DataLoader2 dl = new DataLoader2();
		Map<String, String> p = new HashMap<String, String>();
		p.put("mobile", writeMobileTxt.getText().toString().trim());
		dl.postData(SET_MOBILE_URL, p, this, new DataLoader.DataListener() {
			@Override
			public void onFinish(String source) {
				CurrentUserInfo.PrivateInfo pi = CurrentUserInfo.getPrivateInfo(LoginWriteMobileActivity.this);
				if (pi != null) {
					pi.setPhone(writeMobileTxt.getText().toString().trim());
					CurrentUserInfo.saveUserInfo(pi, LoginWriteMobileActivity.this);
				}
				getIdAndNameStr();
			}

			@Override
			public void onFail(String msg) {
				getIdAndNameStr();
			}
		});
		
	}
	/**
	 * getSnsType must run first because it reloads mModel, which the next lines read. The returned
	 * string is whatever friendIdsStr holds at call time, not the result of the task started here.
	 * With no known SNS, "" is sent straight to getData.
	 */
	private final String getIdAndNameStr() {
		if (getSnsType() != 0){
			final SNSTemplete sns = Utils.getSnsEntry(mModel.blogName);
			SnsDbHelper.Model model = Utils.getSnsById_NAME(this, mModel.blogName);
			if (!TextUtils.isEmpty(model.accessToken)) {
				new AsyncTask<String, Integer, JSONArray>() {

					@Override
					protected JSONArray doInBackground(String... params) {
						return sns.getAllFriendsIds(LoginWriteMobileActivity.this);
					}

					@Override
					protected void onPostExecute(JSONArray result) {
						super.onPostExecute(result);
						if (result != null) {
							friendIdsStr = result.toString();
						}
						handler.sendMessage(Message.obtain(handler, 0, friendIdsStr));
					}

				}.execute("");
			} else {
				handler.sendMessage(Message.obtain(handler, 0, friendIdsStr));
			}
		}else{
			handler.sendMessage(Message.obtain(handler, 0, ""));
		}
		return friendIdsStr;
	}
	/**
	 * Maps the login blog name to a type: "sina" 1, "facebook" 2, "twitter" 3. Any other name, or
	 * no login, gives 0. It also refreshes mModel as a side effect.
	 */
	private int getSnsType(){
		int type = 0;
		mModel = Utils.getLoginSns(this);
		
		if (mModel != null && mModel.blogName != null) {
			if (mModel.blogName.equals("sina")) {//新浪
				type = 1;
				
			} else if (mModel.blogName.equals("facebook")) {//facebook
				type = 2;
				
			} else if (mModel.blogName.equals("twitter")) {//twitter
				type = 3;
				
			}
		}
		return type;
	}
	/**
	 * Always sends method=loginfind. type and snsUserIds are added only for a known SNS. Contacts
	 * go in "mobiles" only when "isOpenAB" is true, and the same JSON is cached under
	 * "LoginContactsJson".
	 */
	private void getData(String snsUserIds){
		DataLoader2 dl = new DataLoader2();
		Map<String, String> p = new HashMap<String, String>();
		p.put("method","loginfind");
		int type = getSnsType();
		if (type != 0){
			p.put("type", String.valueOf(type));
			p.put("snsUserIds", snsUserIds);
			// Builds an array like [{"name":"Ann","mobile":"123"}], one entry per contact phone
			// row.
			if (Config.getSharedPreferences(getApplicationContext(), "lorsatec_sp").getBoolean("isOpenAB", false)) {
				List<Person> persons = getContacts();
				JSONArray jarray = new JSONArray();
				try {
					int perLen = persons.size();
					for (int i = 0; i < perLen; i++) {
						JSONObject json = new JSONObject();
						json.put("name", persons.get(i).name);
						json.put("mobile", persons.get(i).phoneNum);
						jarray.put(i, json);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				p.put("mobiles", jarray.toString());
				Config.getEditor(getApplicationContext(), "lorsatec_sp").putString("LoginContactsJson", jarray.toString()).commit();
			}
		} else {
			if (Config.getSharedPreferences(getApplicationContext(), "lorsatec_sp").getBoolean("isOpenAB", false)) {
				List<Person> persons = getContacts();
				JSONArray jarray = new JSONArray();
				try {
					int perLen = persons.size();
					for (int i = 0; i < perLen; i++) {
						JSONObject json = new JSONObject();
						json.put("name", persons.get(i).name);
						json.put("mobile", persons.get(i).phoneNum);
						jarray.put(i, json);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				p.put("mobiles", jarray.toString());
				Config.getEditor(getApplicationContext(), "lorsatec_sp").putString("LoginContactsJson", jarray.toString()).commit();
			}
		}
		dl.postData(FIND_FRIENDS_URL, p, this, new DataLoader.DataListener() {
			@Override
			public void onFinish(String source) {
				// Dismiss only while the activity is alive and the dialog is still up.
				if (!isFinishing() && dialog.isShowing()) {
					dialog.dismiss();
				}
				list=parseJson(source);
				// An empty or unparseable reply routes by "isOpenAB", exactly as a failed request
				// does.
				if(list==null||list.size()<=0){
					if (Config.getSharedPreferences(getApplicationContext(), "lorsatec_sp").getBoolean("isOpenAB", false)) {
						Intent i = new Intent();
						i.putExtras(getIntent());
						i.setClass(LoginWriteMobileActivity.this, FirstFindFriendsActivity.class);
						startActivity(i);
						LoginWriteMobileActivity.this.finish();
					} else {
						Intent i = new Intent();
						i.putExtras(getIntent());
						i.setClass(LoginWriteMobileActivity.this, LoginTalentActivity.class);
						// If LoginTalentActivity is already in the task, the activities above it
						// are closed instead of stacking a new copy.
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						LoginWriteMobileActivity.this.finish();
					}
					
				}else{
					// The raw reply is cached under "LoginFriends" for the next screen to read.
					Config.getEditor(getApplicationContext(),"lorsatec_sp").putString("LoginFriends", source).commit();
					Intent i = new Intent();
					i.putExtras(getIntent());
					i.setClass(LoginWriteMobileActivity.this, FirstFindFriendsActivity.class);
					startActivity(i);
					LoginWriteMobileActivity.this.finish();
				}
				
			}

			@Override
			public void onFail(String msg) {
				if (!isFinishing() && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (Config.getSharedPreferences(getApplicationContext(), "lorsatec_sp").getBoolean("isOpenAB", false)) {
					Intent i = new Intent();
					i.putExtras(getIntent());
					i.setClass(LoginWriteMobileActivity.this, FirstFindFriendsActivity.class);
					startActivity(i);
					LoginWriteMobileActivity.this.finish();
				} else {
					Intent i = new Intent();
					i.putExtras(getIntent());
					i.setClass(LoginWriteMobileActivity.this, LoginTalentActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					LoginWriteMobileActivity.this.finish();
				}
			}
		});
	}
	
	void fitView(){
		Tools.ui.fitViewByWidth(this, writeMobileTxt, 560.0, 93, 640.0 );
		
	}
	
	/**
	 * Returns one Person per phone row, so a contact with two numbers appears twice. Rows are
	 * sorted by display name with locale collation. A null number becomes the text "null" through
	 * String.valueOf.
	 */
	public List<Person> getContacts(){
		List<Person> list = new ArrayList<Person>();
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		// 获得联系人Id,名字,电话号码
		String[] projection = { ContactsContract.CommonDataKinds.Phone._ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER };
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
				+ " COLLATE LOCALIZED ASC";
		Cursor phoneCursor = managedQuery(uri, projection, selection,
				selectionArgs, sortOrder);
		while (phoneCursor.moveToNext()) {
			String id = phoneCursor.getString(phoneCursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
			String name = phoneCursor
					.getString(phoneCursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			String phoneNum = phoneCursor
					.getString(phoneCursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			Person man = new Person();
			man.setId(id);
			man.setName(name);
			man.setPhoneNum(String.valueOf(phoneNum));
			list.add(man);
		}
		phoneCursor.close();
		return list;
	}


	/**
	 * One contacts row: row id, display name and number.
	 */
	class Person {
		private String id;
		private String name;
		private String phoneNum;

		@Override
		public String toString() {
			return "Person [id=" + id + ", name=" + name + ", phoneNum="
					+ phoneNum + "]";
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPhoneNum() {
			return phoneNum;
		}

		public void setPhoneNum(String phoneNum) {
			this.phoneNum = phoneNum;
		}
	}
	   /**
	    * Expects {"data":[{...}]}. Missing fields become "" or false. On a JSON error it keeps the
	    * entries parsed so far, so the result may be empty but is never null.
	    */
	   public List<FindFriendsModel> parseJson(String data){
		   List<FindFriendsModel> list = new ArrayList<FindFriendsModel>();
			try {
				JSONObject object=new JSONObject(data);
				JSONArray jsonArray=object.getJSONArray("data");
				int arrayLen = jsonArray.length();
				for (int i = 0; i < arrayLen; i++) {
					FindFriendsModel friend=new FindFriendsModel();
					JSONObject jobj = jsonArray.getJSONObject(i);
					friend.setUserId(jobj.optString("userId"));
					friend.setNickName(jobj.optString("nickName"));
					friend.setSnsNickName(jobj.optString("snsNickName"));
					friend.setHeadPic(jobj.optString("headPic"));
					friend.setFocus(jobj.optBoolean("isFocus"));
					list.add(friend);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return list;
		}
}
