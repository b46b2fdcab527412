package com.lorsatec.textgram;

import static com.lorsatec.textgram.AppFixture.await;
import static com.lorsatec.textgram.AppFixture.load;
import static com.lorsatec.textgram.AppFixture.map;
import static com.lorsatec.textgram.AppFixture.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatec.textgram.AppFixture.Account;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.db.SnsDbHelper;
import com.lorsatec.textgram.friends.FirstFindFriendsActivity;
import com.lorsatec.textgram.friends.FindFriendsTest;
import com.lorsatec.textgram.newtab.MainTabActivity;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.view.RecordableTextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import localserver.Store;

/** The first-login steps (address book, phone number, found friends), the old login screen and the feed offer. */
@RunWith(AppTestRunner.class)
public class FirstLoginTest {
	private Context context;

	@Before
	public void setUp() {
		context = AppFixture.context();
	}

	/** Two contacts: one a user of the server, one not. */
	public static class TwoContacts extends FindFriendsTest.Contacts {
		static String friend, stranger;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] {1, "老同学", friend});
			c.addRow(new Object[] {2, "表哥", stranger});
			return c;
		}
	}

	/**
	 * Ann is on the server with her phone number; a new sina user, whose sina row has no token, opens the address
	 * book and gives his number: the screen must go on to the found friends.
	 */
	private Intent phoneStep(Account ann) throws Exception {
		String mobile = "139" + String.valueOf(System.nanoTime()).substring(0, 8);
		ann.signIn();
		load("huotusns/sns/setselfinfo", map("mobile", mobile), true);
		newUser("sina", "Me" + System.nanoTime());
		SnsDbHelper.Model login = SnsDbHelper.getInstance(context).new Model(Utils.getUserId(context), "sina", 0);
		login.isLogin = true;
		login.isBind = true;
		login.accessToken = "";
		SnsDbHelper.getInstance(context).insert(login);
		TwoContacts.friend = "+86 " + mobile;
		TwoContacts.stranger = "138" + String.valueOf(System.nanoTime()).substring(0, 8);
		ProviderInfo info = new ProviderInfo();
		info.authority = ContactsContract.AUTHORITY;
		Robolectric.buildContentProvider(TwoContacts.class).create(info);

		LoginOpenABActivity ab = Robolectric.buildActivity(LoginOpenABActivity.class).setup().get();
		ab.findViewById(R.id.login_nickname_submit_btn).performClick();
		Intent next = shadowOf(ab).getNextStartedActivity();
		assertEquals(LoginWriteMobileActivity.class.getName(), next.getComponent().getClassName());
		LoginWriteMobileActivity phone = Robolectric.buildActivity(LoginWriteMobileActivity.class, next).setup().get();
		((EditText) phone.findViewById(R.id.login_write_mobile_txt)).setText("13000000000");
		phone.findViewById(R.id.login_write_mobile_submit_btn).performClick();
		await(phone::isFinishing);
		return shadowOf(phone).getNextStartedActivity();
	}

	@Test
	public void thePhoneStepWithConsentPostsTheContacts() throws Exception {
		Account ann = newUser("qq", "Ann" + System.nanoTime());
		Intent next = phoneStep(ann);
		assertEquals(FirstFindFriendsActivity.class.getName(), next.getComponent().getClassName());
		// The server matched Ann by the number in the contacts; the reply waits for the next screen.
		JSONObject found = new JSONObject(Config.getSharedPreferences(context, "lorsatec_sp").getString("LoginFriends", ""))
				.getJSONArray("data").getJSONObject(0);
		assertEquals(String.valueOf(ann.id), found.getString("userId"));
		assertEquals("老同学", found.getString("snsNickName"));
		synchronized (Store.get()) {
			assertEquals("13000000000", Store.get().user(Utils.getUserId(context)).mobile);
		}
	}

	@Test
	public void foundFriendsAreListedTheOthersInvitedAndTheCheckedOneFollowed() throws Exception {
		Account ann = newUser("qq", "Ann" + System.nanoTime());
		FirstFindFriendsActivity found = Robolectric.buildActivity(FirstFindFriendsActivity.class, phoneStep(ann))
				.setup().get();
		ListView list = (ListView) found.findViewById(R.id.findfriends_result_lv);
		// Found: title, Ann; invite: title, the cousin (the schoolmate is Ann, so not invited again).
		assertEquals(4, list.getCount());
		List<FirstFindFriendModel> rows = new java.util.ArrayList<FirstFindFriendModel>();
		for (int i = 0; i < 4; i++) {
			rows.add((FirstFindFriendModel) list.getItemAtPosition(i));
		}
		assertEquals(ann.nickName, rows.get(1).getNickName());
		assertEquals("表哥", rows.get(3).getNickName());
		list.getAdapter().getView(1, null, list).findViewById(R.id.control_btn).performClick();
		list.getAdapter().getView(3, null, list).findViewById(R.id.control_btn).performClick();
		found.findViewById(R.id.header_right_txt).performClick();
		await(() -> shadowOf(found).peekNextStartedActivity() != null);
		Intent sms = shadowOf(found).getNextStartedActivity();
		assertEquals("smsto:" + TwoContacts.stranger, sms.getDataString());
		synchronized (Store.get()) {
			assertEquals("1", Store.get().focusStatus(Store.get().user(Utils.getUserId(context)), ann.id));
		}
	}

	@Test
	public void aRebuiltFoundFriendsScreenListsTheSameRows() throws Exception {
		Account ann = newUser("qq", "Ann" + System.nanoTime());
		ActivityController<FirstFindFriendsActivity> found = Robolectric
				.buildActivity(FirstFindFriendsActivity.class, phoneStep(ann)).setup();
		found.recreate(); // a rotation
		assertEquals(4, ((ListView) found.get().findViewById(R.id.findfriends_result_lv)).getCount());
	}

	@Test
	public void withNoFriendsFoundDoneGoesOnToTheTalentScreen() throws Exception {
		newUser("qq", "Alone" + System.nanoTime());
		FirstFindFriendsActivity found = Robolectric.buildActivity(FirstFindFriendsActivity.class).setup().get();
		found.findViewById(R.id.header_right_txt).performClick();
		Intent next = shadowOf(found).getNextStartedActivity();
		assertEquals(LoginTalentActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aBlankPhoneNumberIsRefused() throws Exception {
		newUser("qq", "Blank" + System.nanoTime());
		LoginWriteMobileActivity phone = Robolectric.buildActivity(LoginWriteMobileActivity.class).setup().get();
		((EditText) phone.findViewById(R.id.login_write_mobile_txt)).setText("   ");
		phone.findViewById(R.id.login_write_mobile_submit_btn).performClick();
		TextView tips = (TextView) phone.findViewById(R.id.no_mobile_tips);
		assertEquals(View.VISIBLE, tips.getVisibility());
		assertEquals(context.getString(R.string.write_mobile_error_tips), tips.getText().toString());
		assertTrue(!phone.dialog.isShowing());
		assertNull(shadowOf(phone).getNextStartedActivity());
	}

	@Test
	public void theOldLoginScreenShowsItsTips() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(context, LoginActivity.class).putExtra("needshowdialog", true)).setup().get();
		await(() -> login.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		Fragment dialog = login.getSupportFragmentManager().findFragmentByTag("dialog");
		assertEquals(context.getString(R.string.new_user_login_tips),
				((TextView) dialog.getView().findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void theTickedBoxPostsTheFeed() throws Exception {
		Account me = newUser("sina", "Feeder" + System.nanoTime());
		SendFeedsActivity send = Robolectric.buildActivity(SendFeedsActivity.class,
				new Intent(context, SendFeedsActivity.class).putExtra("blog", "sina")).setup().get();
		((CheckBox) send.findViewById(R.id.checkBox1)).setChecked(true);
		send.findViewById(R.id.button1).performClick();
		assertEquals(MainTabActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
		await(send::isFinishing);
		synchronized (Store.get()) {
			assertEquals(1, ((List<?>) Store.get().feeds).stream()
					.filter(o -> o.toString().matches(".*\"userId\":" + me.id + "[,}].*") && o.toString().contains("\"sina")).count());
		}
	}

	@Test
	public void theBareTestScreenStarts() {
		assertTrue(!Robolectric.buildActivity(com.lorsatec.textgram.share.Test.class).setup().get().isFinishing());
	}

	@Test
	public void aRecordableTextViewReadsItsOwnColourAndDraws() {
		RecordableTextView v = new RecordableTextView(context,
				Robolectric.buildAttributeSet().addAttribute(android.R.attr.textColor, "#ff0000")
						.addAttribute(R.attr.recordcolor, "#ff00ff00").build());
		android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888));
		v.draw(canvas);
		assertEquals(0xffff0000, v.getCurrentTextColor());
		v.setRecorded(true);
		v.draw(canvas);
		assertEquals(0xff00ff00, v.getCurrentTextColor());
		assertTrue(v.getBackground() != null);
	}
}
