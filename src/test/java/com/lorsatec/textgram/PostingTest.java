package com.lorsatec.textgram;

import static com.lorsatec.textgram.AppFixture.answerInto;
import static com.lorsatec.textgram.AppFixture.await;
import static com.lorsatec.textgram.AppFixture.awaitValue;
import static com.lorsatec.textgram.AppFixture.bind;
import static com.lorsatec.textgram.AppFixture.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatec.textgram.db.FriendDbHelper;
import com.lorsatec.textgram.db.SnsDbHelper;
import com.lorsatec.textgram.draft.SendListActivity;
import com.lorsatec.textgram.fragment.DialogSendToWXFragment;
import com.lorsatec.textgram.friends.FindFriendsTest;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.service.SendPicService;
import com.lorsatec.textgram.share.ContactsActivity;
import com.lorsatec.textgram.share.SendFunnyPicApi;
import com.lorsatec.textgram.share.beans.FriendsInfo;
import com.lorsatec.textgram.sns.NewYearPicdetail;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import localserver.Store;

/** Posting a picture: text and labels, @friends, send, drafts, sharing again, WeChat. */
@RunWith(AppTestRunner.class)
public class PostingTest {
	private Application context;
	private int me;

	@Before
	public void setUp() throws Exception {
		context = (Application) AppFixture.context();
		me = bind("sina", "2.00" + UUID.randomUUID()).userId;
	}

	@Test
	public void textWithLabelIsSentAndRecommendedUsersOpen() throws Exception {
		File funny = created("f.png");
		SocialTimeInputActivity input = Robolectric.buildActivity(SocialTimeInputActivity.class).setup().get();
		ViewGroup labels = input.findViewById(R.id.labels_linear);
		await(() -> find(labels, "美食") != null);
		find(labels, "美食").performClick();
		assertEquals("年夜饭#美食# ", ((EditText) input.findViewById(R.id.share_send_edittext3)).getText().toString());
		input.findViewById(R.id.share_to_sns).performClick();

		Intent sent = sendFromPublishScreen(shadowOf(input).getNextStartedActivity());
		assertEquals(AfterSendTalentActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
		Store.Pic pic = runSendAndAwaitPicture(sent);
		assertEquals("年夜饭#美食# ", pic.content);
		assertEquals("3", pic.tagIds);
		assertArrayEquals(Files.readAllBytes(funny.toPath()), Store.get().file(pic.funnyPath).bytes);
	}

	@Test
	public void pickedFriendIsStoredAndTheSendCarriesIt() throws Exception {
		Store.User friend = Store.get().newUser();
		friend.nickName = "小明";
		Store.get().setFollow(me, friend.id, 1);
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("last_snsname_which_at_friends", "lorsatec").commit();
		created("f.png");
		SocialTimeActivity publish = Robolectric.buildActivity(SocialTimeActivity.class).setup().get();
		publish.findViewById(R.id.linearLayout1).performClick();
		Intent pick = shadowOf(publish).getNextStartedActivity();
		SocialTimeFriendListActivity list = Robolectric.buildActivity(SocialTimeFriendListActivity.class, pick).setup().get();
		ListView friends = list.findViewById(R.id.friends_list_lv);
		await(() -> friends.getAdapter().getCount() == 4); // pull header, title row, 小明, footer
		friends.performItemClick(null, 2, 2);
		list.findViewById(R.id.header_right).performClick();

		List<FriendsInfo> selected = new FriendDbHelper(context).getSelectedFriendsList(false);
		assertEquals(1, selected.size());
		assertEquals(String.valueOf(friend.id), selected.get(0).getAtName());
		shadowOf(publish).receiveResult(pick, 200, shadowOf(list).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("小明", ((TextView) publish.findViewById(R.id.sns_friends)).getText().toString());
		publish.findViewById(R.id.header_right).performClick();
		Store.Pic pic = runSendAndAwaitPicture(shadowOf(context).getNextStartedService());
		assertEquals(1, pic.tags.size());
		assertEquals(friend.id, pic.tags.get(0).userId);
	}

	@Test
	public void pickedContactsGoOutWithTheirNumbersAndARemovedOneDoesNot() throws Exception {
		ProviderInfo info = new ProviderInfo();
		info.authority = ContactsContract.AUTHORITY;
		Robolectric.buildContentProvider(Phonebook.class).create(info);
		created("f.png");
		SocialTimeActivity publish = Robolectric.buildActivity(SocialTimeActivity.class).setup().get();
		ContactsActivity picker = openPicker(publish);
		pick(picker, "王小明");
		pick(picker, "李雷");
		closePicker(publish, picker);
		publish.findViewById(R.id.header_right).performClick();
		assertEquals("王小明:13800138000|李雷:13900139000", shadowOf(context).getNextStartedService().getStringExtra("nameTel"));

		created("f.png");
		publish = Robolectric.buildActivity(SocialTimeActivity.class).setup().get();
		picker = openPicker(publish);
		pick(picker, "2" + context.getString(R.string.people)); // the two sent last time, in one row
		closePicker(publish, picker);
		picker = openPicker(publish);
		ViewGroup chips = picker.findViewById(R.id.linearLayout);
		find(chips, "王小明").performClick();
		find(chips, "李雷").performClick();
		closePicker(publish, picker);
		publish.findViewById(R.id.header_right).performClick();
		assertNull(shadowOf(context).getNextStartedService().getStringExtra("nameTel"));
	}

	/** The phone's contacts for the SMS picker: a person and a number each, the numbers with the country code. */
	public static class Phonebook extends FindFriendsTest.Contacts {
		static final String[][] people = { { "王小明", "+8613800138000" }, { "李雷", "+8613900139000" } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "display_name", "has_phone_number", "data1" });
			for (int i = 0; i < people.length; i++) {
				if (selection == null || selection.endsWith(" " + (i + 1))) { // a person's phones: "contact_id = N"
					c.addRow(new Object[] { i + 1, people[i][0], 1, people[i][1] });
				}
			}
			return c;
		}
	}

	/** Taps the SMS row of the publish screen and waits for the picker's list. */
	private ContactsActivity openPicker(SocialTimeActivity publish) throws Exception {
		publish.findViewById(R.id.linearLayout2).performClick();
		Intent open = shadowOf(publish).getNextStartedActivity();
		ContactsActivity picker = Robolectric.buildActivity(ContactsActivity.class, open).setup().get();
		ListView list = picker.findViewById(R.id.friends_list_lv);
		await(() -> list.getAdapter().getCount() > 2 && find(list, "李雷") != null);
		return picker;
	}

	private static void pick(ContactsActivity picker, String nick) {
		ListView list = picker.findViewById(R.id.friends_list_lv);
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof FriendsInfo && nick.equals(((FriendsInfo) list.getItemAtPosition(i)).getNick())) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(nick + " is not listed");
	}

	private static void closePicker(SocialTimeActivity publish, ContactsActivity picker) {
		picker.findViewById(R.id.header_right).performClick();
		shadowOf(publish).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void refusedSendIsKeptAsDraftAndResent() throws Exception {
		created("f.png");
		Intent sent = sendFromPublishScreen(null);
		String token = Utils.getIdAccessToken(context);
		Utils.saveIdAccessToken(context, "expired"); // the server refuses an unknown caller
		Robolectric.buildService(SendPicService.class, sent).create().startCommand(0, 1);
		File drafts = new File(context.getExternalCacheDir(), "draft");
		await(() -> drafts.list((d, n) -> n.endsWith(".draft")).length == 1);
		Intent open = shadowOf(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(4).contentIntent).getSavedIntent();
		assertEquals(SendListActivity.class.getName(), open.getComponent().getClassName());

		Utils.saveIdAccessToken(context, token);
		SendListActivity box = Robolectric.buildActivity(SendListActivity.class, open).setup().get();
		ViewGroup rows = box.findViewById(R.id.listView1);
		await(() -> rows.getChildCount() == 1);
		rows.getChildAt(0).findViewById(R.id.resend_btn).performClick();
		await(() -> !Store.get().picsOf(me).isEmpty() && rows.getChildCount() == 0);
		assertEquals("年夜饭", Store.get().picsOf(me).get(0).content);
		assertEquals(0, drafts.list().length);
	}

	@Test
	public void pictureIsSharedAgain() throws Exception {
		Store.Pic pic = Store.get().newPic(Store.get().user(me));
		AtomicReference<String> answer = new AtomicReference<String>();
		Utils.share(context, String.valueOf(pic.id), "sina", "", answerInto(answer));
		await(() -> answer.get() != null);
		assertTrue(answer.get().contains("success"));
		assertEquals(1, pic.shares.size());
		assertTrue(pic.shares.get(0).startsWith(me + ":sina:"));
	}

	@Test
	public void pictureIsSharedAgainThroughThePostingScreensWithItsTextAndSns() throws Exception {
		bind("qzone", "q" + UUID.randomUUID());
		int pic = AppFixture.post("年夜饭").getInt("picId");
		NewYearPicdetail detail = Robolectric.buildActivity(NewYearPicdetail.class,
				new Intent(context, NewYearPicdetail.class).putExtra("url", "/" + pic)).setup().get();
		await(() -> find(detail.getWindow().getDecorView(), R.id.newyear_like, "0") != null);
		detail.findViewById(R.id.newyear_share_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("dialog")).getView()
				.findViewById(R.id.picDetail_SNS_share).performClick();
		SocialTimeInputActivity input = Robolectric.buildActivity(SocialTimeInputActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		((EditText) input.findViewById(R.id.share_send_edittext3)).setText("再分享一次");
		input.findViewById(R.id.share_to_sns).performClick();
		SocialTimeActivity publish = Robolectric.buildActivity(SocialTimeActivity.class,
				shadowOf(input).getNextStartedActivity()).setup().get();
		GridView tiles = publish.findViewById(R.id.snslist_gridview);
		for (int i = 0; i < tiles.getChildCount(); i++) {
			if ("qzone".equals(((SnsDbHelper.Model) tiles.getItemAtPosition(i)).blogName)) {
				tiles.getChildAt(i).findViewById(R.id.snslist_item).performClick(); // QZone off
			}
		}
		publish.findViewById(R.id.header_right).performClick();

		assertEquals("/" + pic, shadowOf(context).getNextStartedActivity().getStringExtra("url"));
		Intent service = awaitValue(() -> shadowOf(context).getNextStartedService());
		Robolectric.buildService(SendPicService.class, service).create().startCommand(0, 1);
		Store.Pic shared = Store.get().pic(String.valueOf(pic));
		await(() -> !shared.shares.isEmpty());
		assertEquals(List.of(me + ":lorsatec:再分享一次"), shared.shares);

		// the share of a picture that is gone ends its progress with the failure notice
		NotificationManager notices = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notices.cancelAll();
		Robolectric.buildService(SendPicService.class, new Intent(service).putExtra("picId", "-1")).create().startCommand(0, 1);
		await(() -> shadowOf(notices).getNotification(5) != null);
		assertNull(shadowOf(notices).getNotification(1));
	}

	@Test
	public void weixinGetsTheSavedPicture() throws Exception {
		File funny = created("f.png");
		SocialTimeInputActivity input = Robolectric.buildActivity(SocialTimeInputActivity.class).setup().get();
		input.findViewById(R.id.share_to_weixin).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DialogSendToWXFragment dialog = (DialogSendToWXFragment) input.getSupportFragmentManager().findFragmentByTag("dialog");
		dialog.getView().findViewById(R.id.send_to_wx_friend).performClick();

		File weixin = new File(Environment.getExternalStoragePublicDirectory("Pictures/"), "Lorsatec/shared/weixin.jpg");
		assertArrayEquals(Files.readAllBytes(funny.toPath()), Files.readAllBytes(weixin.toPath()));
		SendMessageToWX.Req req = (SendMessageToWX.Req) IWXAPI.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals(weixin.getPath(), ((WXImageObject) req.message.mediaObject).imagePath);
		assertNotNull(req.message.thumbData);
		assertNull(ShadowToast.getTextOfLatestToast()); // no "no WeChat" toast

		shadowOf(Looper.getMainLooper()).idle();
		input.findViewById(R.id.share_to_weixin).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		dialog.getView().findViewById(R.id.send_to_wx_timeline).performClick();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) IWXAPI.lastReq).scene);
	}

	@Test
	public void textOverTheLimitCountsBelowZero() throws Exception {
		created("f.png");
		SocialTimeInputActivity input = Robolectric.buildActivity(SocialTimeInputActivity.class).setup().get();
		((EditText) input.findViewById(R.id.share_send_edittext3)).setText(new String(new char[150]).replace('\0', '图'));
		assertEquals("-10", ((TextView) input.findViewById(R.id.max_size)).getText().toString());
	}

	/** The editor's "create": the picture and its original in the draft folder, the post's data in SendFunnyPicApi. */
	private File created(String name) throws Exception {
		File dir = new File(context.getExternalCacheDir(), "draft");
		dir.mkdirs();
		String key = me + "_" + System.currentTimeMillis();
		File funny = new File(dir, key + "_result.jpg");
		File original = new File(dir, key + "_ogiginal.jpg");
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		img.setRGB(1, 1, 0xcc6633);
		ImageIO.write(img, "png", funny);
		ImageIO.write(img, "png", original);
		SendFunnyPicApi api = SendFunnyPicApi.getInstance(context);
		api.setPhotoUrl(funny.getPath());
		api.setOriginalphoto(original.getPath());
		api.setDraftKey(key);
		api.setPlocalid("L" + UUID.randomUUID());
		api.setContent("年夜饭");
		return funny;
	}

	/** Opens the publish screen (from the started intent, or afresh) and presses send: the SendPicService intent. */
	private Intent sendFromPublishScreen(Intent started) {
		Activity publish = Robolectric.buildActivity(SocialTimeActivity.class, started).setup().get();
		publish.findViewById(R.id.header_right).performClick();
		Intent service = shadowOf(context).getNextStartedService();
		assertEquals(SendPicService.class.getName(), service.getComponent().getClassName());
		return service;
	}

	private Store.Pic runSendAndAwaitPicture(Intent service) throws Exception {
		Robolectric.buildService(SendPicService.class, service).create().startCommand(0, 1);
		await(() -> !Store.get().picsOf(me).isEmpty());
		return Store.get().picsOf(me).get(0);
	}
}
