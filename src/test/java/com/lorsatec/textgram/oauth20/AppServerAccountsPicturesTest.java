package com.lorsatec.textgram.oauth20;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lorsatec.textgram.db.SnsDbHelper;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.http.PostParameter;
import com.lorsatec.textgram.newtab.TimelineItem2;
import com.lorsatec.textgram.share.utils.DataUploader;
import com.lorsatec.textgram.userinfo.FocusFansUserInfoModel;
import com.lorsatec.textgram.userinfo.SelfUserInfoModel;
import com.lorsatec.textgram.userinfo.UserInfoPicInfoModel;
import com.lorsatec.textgram.utils.Constant;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.lorsatec.textgram.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import localserver.AppServer;

/** Accounts, pictures and follows against the replacement server, through the app's own classes. */
@RunWith(AppTestRunner.class)
public class AppServerAccountsPicturesTest {
	private Context context;

	@Before
	public void setUp() {
		AppServer.ensureStarted();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void snsAccountBindsAndTheAppKeepsTheToken() throws Exception {
		SnsDbHelper.Model model = bind("sina", "2.00" + UUID.randomUUID());

		String token = Utils.getIdAccessToken(context);
		assertFalse(token.isEmpty());
		assertTrue(model.isBind);
		assertEquals(model.userId, Utils.getUserId(context));
		assertEquals(token, Utils.getSnsById_NAME(context, "lorsatec").accessToken);
		// The server knows the caller by that token.
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "me");
		JSONObject me = new JSONObject(load(Constant.SERVER_HOST + "huotusns/sns/userInfo", params, true));
		assertEquals(String.valueOf(model.userId),
				SelfUserInfoModel.parseToModelFromJSONObject(me.getJSONObject("user")).getUserId());
	}

	@Test
	public void postedPictureShowsInTheWallAndTheDetail() throws Exception {
		SnsDbHelper.Model model = bind("sina", "2.00" + UUID.randomUUID());
		File original = picture("o.png", 0x3366cc);
		File funny = picture("f.png", 0xcc6633);
		PostParameter[] params = {new PostParameter("localId", "L" + UUID.randomUUID()),
				new PostParameter("content", "年夜饭"), new PostParameter("issquare", 0), new PostParameter("x", "0"),
				new PostParameter("pic", "images:" + original + "|funyimages:" + funny)};
		AtomicReference<String> answer = new AtomicReference<String>();
		new DataUploader().upload(params, context, listener(answer));
		await(() -> answer.get() != null);
		JSONObject sent = new JSONObject(answer.get());
		assertEquals("success", sent.getString("result"));
		assertTrue(sent.getBoolean("isReco"));

		Map<String, String> page = new HashMap<String, String>();
		page.put("method", "orgPicList");
		page.put("pageId", "1");
		page.put("pageSize", "12");
		JSONObject wall = new JSONObject(load(Constant.SERVER_HOST + "huotusns/sns/picList", page, false));
		List<UserInfoPicInfoModel> pics = UserInfoPicInfoModel.parseToListFromJSONArray(wall.getJSONArray("pic"));
		assertEquals(1, pics.size());
		assertEquals("年夜饭", pics.get(0).getContent());
		try (InputStream in = new URL(pics.get(0).getFunnyPicUrl()).openStream()) {
			assertArrayEquals(Files.readAllBytes(funny.toPath()), in.readAllBytes());
		}

		TimelineItem2 detail = TimelineItem2.parse(new JSONObject(load(Constant.SERVER_HOST
				+ "huotusns/sns/picdetail?picId=" + pics.get(0).getPicId() + "&picwidth=480", null, false)));
		assertEquals("年夜饭", detail.content);
		assertEquals(model.userId, detail.user.userId);
		assertEquals(pics.get(0).getFunnyPicUrl(), detail.funnyPicBigUrl);
		assertEquals(48, detail.height);
	}

	@Test
	public void followShowsInTheOtherUsersFans() throws Exception {
		String annToken = "2.00" + UUID.randomUUID();
		int ann = bind("sina", annToken).userId;
		Utils.saveIdAccessToken(context, ""); // signed out, so the next bind makes a new user
		int bob = bind("qq", "qq" + UUID.randomUUID()).userId;

		Map<String, String> follow = new HashMap<String, String>();
		follow.put("method", "focus");
		follow.put("userId", String.valueOf(ann));
		assertEquals("success", new JSONObject(load(Constant.SERVER_HOST + "huotusns/sns/focus", follow, true))
				.getString("result"));

		bind("sina", annToken);
		Map<String, String> fans = new HashMap<String, String>();
		fans.put("method", "fans");
		fans.put("userId", String.valueOf(ann));
		fans.put("pageid", "1");
		fans.put("pageSize", "20");
		JSONObject page = new JSONObject(load(Constant.SERVER_HOST + "huotusns/sns/snsPeopel", fans, false));
		List<FocusFansUserInfoModel> list = FocusFansUserInfoModel.parseToListFromJSONArray(page.getJSONArray("data"));
		assertEquals(1, list.size());
		assertEquals(String.valueOf(bob), list.get(0).getUserId());
		assertEquals("3", list.get(0).getFocusStatus());
	}

	/** Binds an SNS account as the sign-in screens do, and waits for the answer. */
	private SnsDbHelper.Model bind(String blog, String snsToken) throws Exception {
		SnsDbHelper.Model model = SnsDbHelper.getInstance(context).new Model(0, blog, 0);
		model.accessToken = snsToken;
		model.refreshToken = "";
		model.accessSecret = "";
		model.expireIn = -1;
		AtomicReference<SnsDbHelper.Model> bound = new AtomicReference<SnsDbHelper.Model>();
		Utils.bindToServer(context, model, new BindCallback() {
			@Override
			public void bindSuccess(SnsDbHelper.Model m) {
				bound.set(m);
			}
		}, "");
		await(() -> bound.get() != null);
		assertTrue(bound.get().userId > 0);
		return bound.get();
	}

	private String load(String url, Map<String, String> params, boolean post) throws Exception {
		AtomicReference<String> answer = new AtomicReference<String>();
		DataLoader.DataListener l = new DataLoader.DataListener() {
			@Override
			public void onFinish(String jsonData) {
				answer.set(jsonData);
			}

			@Override
			public void onFail(String tips) {
				answer.set("");
			}
		};
		if (post) {
			new DataLoader2().postData(url, params, context, l);
		} else {
			new DataLoader2().getData(url, params, context, l);
		}
		await(() -> answer.get() != null);
		assertNotNull(answer.get());
		return answer.get();
	}

	private static DataUploader.UploadListener listener(AtomicReference<String> answer) {
		return new DataUploader.UploadListener() {
			@Override
			public void onFinish(String response) {
				answer.set(response);
			}

			@Override
			public void onFail(String msg) {
				answer.set("");
			}
		};
	}

	private File picture(String name, int rgb) throws Exception {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, rgb);
		File f = new File(context.getCacheDir(), name);
		ImageIO.write(img, "png", f);
		return f;
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}
}
