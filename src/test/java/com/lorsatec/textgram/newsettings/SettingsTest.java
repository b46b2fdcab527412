package com.lorsatec.textgram.newsettings;

import static com.lorsatec.textgram.AppFixture.await;
import static com.lorsatec.textgram.AppFixture.awaitValue;
import static com.lorsatec.textgram.AppFixture.bind;
import static com.lorsatec.textgram.AppFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorsatec.textgram.AppFixture;
import com.lorsatec.textgram.AppTestRunner;
import com.lorsatec.textgram.LoginActivity2;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.WelcomeActivity;
import com.lorsatec.textgram.db.SnsDbHelper;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.push.LorsatecPushReceiver;
import com.lorsatec.textgram.userinfo.NewUserInfoPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import localserver.Store;

/** The settings screen and its dialogs, against the replacement server. */
@RunWith(AppTestRunner.class)
public class SettingsTest {
	private Context context;

	@Before
	public void setUp() {
		context = AppFixture.context();
	}

	@Test
	public void changedNicknameAndIntroduceReachTheServerAndMyPage() throws Exception {
		int me = signIn();
		EditUserActivity edit = editUser();
		String nick = "小明" + me;
		((EditText) edit.findViewById(R.id.nickname_txt)).setText(nick);
		((EditText) edit.findViewById(R.id.introduce_txt)).setText("爱拍照 & 旅行");
		edit.findViewById(R.id.header_right).performClick();
		Store.User u = Store.get().user(me);
		await(() -> nick.equals(u.nickName));
		assertEquals("爱拍照 & 旅行", u.introduce);
		await(() -> nick.equals(CurrentUserInfo.getPublicInfo(context).getNickName()));
		assertFalse(CurrentUserInfo.getPublicInfo(context).getUserPage().isEmpty());

		Intent intent = new Intent(context, NewUserInfoPageActivity.class).putExtra("userId", String.valueOf(me));
		NewUserInfoPageActivity page = Robolectric.buildActivity(NewUserInfoPageActivity.class, intent).setup().get();
		TextView shown = (TextView) page.findViewById(R.id.userinfo_page_nick_name);
		await(() -> nick.equals(shown.getText().toString()));
	}

	@Test
	public void bannedOrShortNicknameIsRefusedWithTheAppsMessage() throws Exception {
		int me = signIn();
		EditUserActivity edit = editUser();
		String[][] cases = {{"火兔小王", edit.getString(R.string.login_nick_name_not_allow)},
				{"a", edit.getString(R.string.nickname_limit_tips)}};
		for (String[] c : cases) {
			((EditText) edit.findViewById(R.id.nickname_txt)).setText(c[0]);
			edit.findViewById(R.id.header_right).performClick();
			DialogFragment tips = dialog(edit);
			assertEquals(c[1], ((TextView) tips.getDialog().findViewById(R.id.tips_content)).getText().toString());
			tips.getDialog().findViewById(R.id.confirm).performClick();
			idle(100);
			// the save button is ready for the corrected name
			assertTrue(edit.findViewById(R.id.header_right).isEnabled());
		}
		assertEquals("", Store.get().user(me).nickName);
	}

	@Test
	public void switchedOffMessageAndQuietTimeReachTheServerAndQuietHoursRaiseNoNotification() throws Exception {
		int me = signIn();
		Store.User u = Store.get().user(me);
		NewSettingsActivity settings = settings();
		settings.findViewById(R.id.tuisong_layout).performClick();
		FragmentSettingsTuisongTongzhi push = (FragmentSettingsTuisongTongzhi) dialog(settings);
		push.getDialog().findViewById(R.id.tog_beizan_layout).performClick();
		await(() -> u.msg[1] == 0);
		assertEquals(1, u.msg[0]);
		assertFalse(SettingsParameters.getInstance(context).getParameters("receive_beizan"));

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		pushMessage();
		assertEquals(1, shadowOf(nm).size());
		nm.cancelAll();

		push.getDialog().findViewById(R.id.tog_quiet_layout).performClick();
		idle(100);
		FragmentSettingsTuisongTongzhiQuiet quiet = (FragmentSettingsTuisongTongzhiQuiet) settings
				.getSupportFragmentManager().findFragmentByTag("dialog");
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		drag(quiet, (SeekBar) quiet.getDialog().findViewById(R.id.startbar), hour); // the shown count, 8 hours, stays
		quiet.getDialog().cancel(); // the back key
		await(() -> u.restStart == hour);
		assertEquals(hour + 8 > 24 ? hour + 8 - 24 : hour + 8, u.restEnd);

		pushMessage();
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void unbindingFacebookClearsItsRowAndItsOwnSwitchOnly() throws Exception {
		int me = signIn();
		NewSettingsActivity settings = settings();
		settings.findViewById(R.id.sns_layout).performClick();
		DialogFragment sns = dialog(settings);
		sns.getDialog().findViewById(R.id.sns_facebook_layout).performClick();
		await(() -> Utils.getSnsById_NAME(context, "facebook").isBind);
		SettingsParameters set = SettingsParameters.getInstance(context);
		assertTrue(set.getParameters("facebook", false));
		assertTrue(Store.get().user(me).blogs.containsKey("facebook"));
		sns.dismiss();
		idle(100);

		settings.findViewById(R.id.row_edit_sharing_settings_facebook).performClick();
		DialogFragment confirm = dialog(settings);
		confirm.getDialog().findViewById(R.id.cancle_btn).performClick(); // the unbind button
		await(() -> !Utils.getSnsById_NAME(context, "facebook").isBind);
		assertFalse(Store.get().user(me).blogs.containsKey("facebook"));
		assertFalse(set.getParameters("facebook", true));
		assertTrue(set.getParameters("sina", false));
		assertTrue(Utils.getSnsById_NAME(context, "sina").isBind);
	}

	@Test
	public void privacyOnMakesTheServerReportPrivateState1() throws Exception {
		int me = signIn();
		NewSettingsActivity settings = settings();
		settings.findViewById(R.id.tog_jiami_layout).performClick();
		DialogFragment confirm = dialog(settings);
		confirm.getDialog().findViewById(R.id.ok).performClick();
		await(() -> Store.get().user(me).privateState == 1);
		await(() -> SettingsParameters.getInstance(context).getParameters("save_jiami_pic", false));
	}

	@Test
	public void privacyNotTakenLeavesTheToggleOff() throws Exception {
		signIn();
		NewSettingsActivity settings = settings();
		CompoundButton toggle = (CompoundButton) settings.findViewById(R.id.tog_jiami);
		// Offline: the tap on the toggle itself is undone at once.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		toggle.performClick();
		assertFalse(toggle.isChecked());
		// Online, but the server doesn't know the token and refuses.
		shadowOf(cm).setActiveNetworkInfo(online);
		Utils.saveIdAccessToken(context, "unknown-" + UUID.randomUUID());
		toggle.performClick();
		dialog(settings).getDialog().findViewById(R.id.ok).performClick();
		await(() -> !toggle.isChecked());
		assertFalse(SettingsParameters.getInstance(context).getParameters("save_jiami_pic", false));
	}

	@Test
	public void aPrivacyDialogRebuiltAfterARotationCloses() throws Exception {
		signIn();
		ActivityController<NewSettingsActivity> c = Robolectric.buildActivity(NewSettingsActivity.class).setup();
		idle(100);
		c.get().findViewById(R.id.tog_jiami_layout).performClick();
		dialog(c.get());
		c.recreate();
		DialogFragment confirm = dialog(c.get());
		confirm.getDialog().findViewById(R.id.ok).performClick();
		idle(100);
		assertFalse(confirm.isAdded());
		assertFalse(((CompoundButton) c.get().findViewById(R.id.tog_jiami)).isChecked());
	}

	@Test
	public void logoutEmptiesTheStoredAccountAndTheNextStartShowsLogin() throws Exception {
		signIn();
		NewSettingsActivity settings = settings();
		settings.findViewById(R.id.logout_layout).performClick();
		DialogFragment logout = dialog(settings);
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			logout.getDialog().findViewById(R.id.ok).performClick();
		} catch (SecurityException expected) {
			// the app ends its process here
		} finally {
			System.setSecurityManager(before);
		}
		assertEquals(0, Utils.getUserId(context));
		assertEquals("", Utils.getIdAccessToken(context));
		assertFalse(Utils.getSnsById_NAME(context, "sina").isBind);

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup();
		c.windowFocusChanged(true);
		WelcomeActivity welcome = c.get();
		Intent next = awaitValue(() -> shadowOf(welcome).getNextStartedActivity());
		assertEquals(LoginActivity2.class.getName(), next.getComponent().getClassName());
	}

	/** A new account signed in through Sina, as the login screen does. */
	private int signIn() throws Exception {
		Utils.saveIdAccessToken(context, "");
		SnsDbHelper.Model m = bind("sina", "2.00" + UUID.randomUUID());
		SnsDbHelper.getInstance(context).insert(m);
		return m.userId;
	}

	private NewSettingsActivity settings() throws Exception {
		NewSettingsActivity a = Robolectric.buildActivity(NewSettingsActivity.class).setup().get();
		idle(100);
		return a;
	}

	private EditUserActivity editUser() throws Exception {
		NewSettingsActivity settings = settings();
		settings.findViewById(R.id.edituser_layout).performClick();
		Intent i = shadowOf(settings).getNextStartedActivity();
		assertEquals(EditUserActivity.class.getName(), i.getComponent().getClassName());
		EditUserActivity a = Robolectric.buildActivity(EditUserActivity.class, i).setup().get();
		// The form is filled again when the server's "me" answer arrives: wait for it before typing.
		AtomicReference<Boolean> ran = new AtomicReference<Boolean>();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> ran.set(true));
		awaitValue(ran::get);
		idle(100);
		return a;
	}

	private static DialogFragment dialog(FragmentActivity a) throws Exception {
		return awaitValue(() -> {
			DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
			return d != null && d.getDialog() != null && d.getDialog().isShowing() ? d : null;
		});
	}

	/** A finger moves the bar to value and lifts. */
	private static void drag(FragmentSettingsTuisongTongzhiQuiet quiet, SeekBar bar, int value) {
		quiet.changeListener.onStartTrackingTouch(bar);
		bar.setProgress(value);
		quiet.changeListener.onStopTrackingTouch(bar);
	}

	/** A Baidu pass-through message of a type that is switched on (new fan). */
	private void pushMessage() throws Exception {
		Intent i = new Intent("com.baidu.android.pushservice.action.MESSAGE")
				.putExtra("message_string", "{\"head\":\"新粉丝\",\"content\":\"有人关注了你\",\"type\":9,\"id\":1}");
		new LorsatecPushReceiver().onReceive(context, i);
		idle(100);
	}
}
