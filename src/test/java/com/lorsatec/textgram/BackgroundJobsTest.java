package com.lorsatec.textgram;

import static com.lorsatec.textgram.AppFixture.await;
import static com.lorsatec.textgram.AppFixture.launchMain;
import static com.lorsatec.textgram.AppFixture.load;
import static com.lorsatec.textgram.AppFixture.map;
import static com.lorsatec.textgram.AppFixture.newUser;
import static com.lorsatec.textgram.AppFixture.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.lorsatec.textgram.AppFixture.Account;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.fragment.DialogUpdateSentencesFragment;
import com.lorsatec.textgram.message.MessageCenter;
import com.lorsatec.textgram.message.CountRunnable;
import com.lorsatec.textgram.message.RecordableObtainBehaviour;
import com.lorsatec.textgram.newtab.MainTabActivity;
import com.lorsatec.textgram.pendant.beans.PendantDB;
import com.lorsatec.textgram.sns.NewYearPicdetail;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashSet;
import java.util.Set;

import localserver.Background;
import localserver.Store;

/** The jobs that run without a screen: message poll, badge counts, push, sentence pack, install report. */
@RunWith(AppTestRunner.class)
public class BackgroundJobsTest {
	private Context context;
	private ShadowNotificationManager notifications;
	private final String n = Long.toString(System.nanoTime() % 100000);

	@Before
	public void setUp() {
		context = AppFixture.context();
		notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void commentOnMyPictureBecomesOneNotificationOnce() throws Exception {
		Account me = newUser("sina", "图主" + n);
		int pic = post("看我").getInt("picId");
		newUser("qq", "路人" + n);
		load("huotusns/sns/comment", map("method", "save", "picId", String.valueOf(pic), "content", "真好看"), true);
		me.signIn();

		// The welcome screen starts the service, as at every start of the app.
		Robolectric.buildActivity(WelcomeActivity.class).setup().windowFocusChanged(true);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(NewMessageService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(NewMessageService.class, started).create().startCommand(0, 1);
		await(() -> notifications.size() == 1);
		Notification shown = notifications.getAllNotifications().get(0);
		assertTrue(shadowOf(shown).getContentText().toString().contains("真好看"));
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(NewYearPicdetail.class.getName(), tap.getComponent().getClassName());
		assertTrue(tap.getStringExtra("url").endsWith("/" + pic));

		// The next poll, once the poll gap has passed, reaches the server again and brings nothing twice.
		MessageCenter center = MessageCenter.getMessageCenter(context.getApplicationContext());
		int held = center.getMessageList().size();
		((RecordableObtainBehaviour) center.getObtainBehaviour()).setRecordTime(0);
		center.forceGet();
		assertNotEquals(0, ((RecordableObtainBehaviour) center.getObtainBehaviour()).getRecordTime());
		assertEquals(held, center.getMessageList().size());
		assertEquals(1, notifications.size());
		center.stop();
	}

	@Test
	public void newPictureOfAFollowedUserSetsTheTimelineBadge() throws Exception {
		Account friend = newUser("sina", "好友" + n);
		Account me = newUser("qq", "我" + n);
		me.follow(friend);
		int mine = post("看我").getInt("picId");
		MainTabActivity main = launchMain(-1);
		SharedPreferences config = Config.getSharedPreferences(context, null);
		await(() -> config.getInt("last_timeLineNew", 0) == mine);
		View badge = ((ViewGroup) main.findViewById(android.R.id.tabs)).getChildAt(0).findViewById(R.id.notify);
		assertNotEquals(View.VISIBLE, badge.getVisibility());

		friend.signIn();
		post("看我");
		me.signIn();
		NewsCountService service = Robolectric.buildService(NewsCountService.class).create().get();
		int[] starts = {0};
		await(() -> {
			if (starts[0]++ % 25 == 0) {
				service.onStartCommand(null, 0, starts[0]); // a later start wakes the loop: it polls while a screen is open
			}
			return badge.getVisibility() == View.VISIBLE;
		});
		CountRunnable.getCountRunnable(context.getApplicationContext()).stop();
	}

	@Test
	public void pushedMessageBecomesANotification() throws Exception {
		Account me = newUser("sina", "推送" + n);
		// The welcome screen binds to push; the ids come back to the receiver and go to the server.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		await(() -> Background.pushIds.containsKey(me.id));

		Intent push = new Intent("com.baidu.android.pushservice.action.MESSAGE").setPackage(context.getPackageName());
		push.putExtra("message_string", "{\"id\":9,\"type\":7,\"head\":\"赞提醒\",\"content\":\"有人赞了你的照片\",\"url\":\"/pic/1\"}");
		context.sendBroadcast(push);
		await(() -> notifications.size() == 1);
		Notification shown = notifications.getAllNotifications().get(0);
		assertEquals("赞提醒", shadowOf(shown).getContentTitle().toString());
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(MainTabActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(context.getString(R.string.setting), tap.getStringExtra("tab"));

		// A follow's notification, posted while the like's is up, leaves the like's target as it was.
		push.putExtra("message_string", "{\"id\":10,\"type\":9,\"head\":\"关注\",\"content\":\"有人关注了你\",\"url\":\"/user/1\"}");
		context.sendBroadcast(push);
		await(() -> notifications.size() == 2);
		tap = shadowOf(notifications.getNotification(7).contentIntent).getSavedIntent();
		assertEquals(context.getString(R.string.setting), tap.getStringExtra("tab"));
	}

	@Test
	public void newerSentencePackIsOfferedOnTheMainScreenAndWritten() throws Exception {
		newUser("sina", "台词" + n);
		Config.getEditor(context, null).putBoolean("maintab中间菜单引导", false).commit(); // the guide was closed before
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		await(() -> Config.getSharedPreferences(context, null).getBoolean("needupdate__", false));

		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		DialogUpdateSentencesFragment dialog = (DialogUpdateSentencesFragment) main.getSupportFragmentManager()
				.findFragmentByTag("dialog");
		assertNotNull(dialog);
		dialog.getView().findViewById(R.id.dialog_ok).performClick();
		await(() -> dialog.getView().findViewById(R.id.querenLL).getVisibility() == View.VISIBLE);

		JSONArray pack = Store.get().catalogue().getJSONObject("sentencePack").getJSONArray("sentences");
		Set<String> expected = new HashSet<String>();
		for (int i = 0; i < pack.length(); i++) {
			expected.add(pack.getJSONObject(i).getString("content"));
		}
		Set<String> stored = new HashSet<String>();
		try (Cursor c = new PendantDB(context).getReadableDatabase().rawQuery("select content from sentences", null)) {
			while (c.moveToNext()) {
				stored.add(c.getString(0));
			}
		}
		assertEquals(expected, stored);
	}

	@Test
	public void installReportReachesTheServerOnce() throws Exception {
		BaseActivity.start_status = 0; // a new process
		int before = Background.installReports.size();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		await(() -> BaseActivity.start_status == 1);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Thread.sleep(300);
		assertEquals(before + 1, Background.installReports.size());
	}
}
