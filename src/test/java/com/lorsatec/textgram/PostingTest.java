package com.lorsatec.textgram;

import static com.lorsatec.textgram.AppFixture.answerInto;
import static com.lorsatec.textgram.AppFixture.await;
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
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatec.textgram.db.FriendDbHelper;
import com.lorsatec.textgram.draft.SendListActivity;
import com.lorsatec.textgram.fragment.DialogSendToWXFragment;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.service.SendPicService;
import com.lorsatec.textgram.share.SendFunnyPicApi;
import com.lorsatec.textgram.share.beans.FriendsInfo;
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
		assertEquals(List.of(me + ":sina"), pic.shares);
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
