package com.lorsatec.textgram.oauth20;

import static com.lorsatec.textgram.AppFixture.bind;
import static com.lorsatec.textgram.AppFixture.load;
import static com.lorsatec.textgram.AppFixture.picture;
import static com.lorsatec.textgram.AppFixture.upload;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorsatec.textgram.AppFixture;
import com.lorsatec.textgram.AppTestRunner;
import com.lorsatec.textgram.db.SnsDbHelper;
import com.lorsatec.textgram.http.PostParameter;
import com.lorsatec.textgram.newtab.TimelineItem2;
import com.lorsatec.textgram.userinfo.FocusFansUserInfoModel;
import com.lorsatec.textgram.userinfo.SelfUserInfoModel;
import com.lorsatec.textgram.userinfo.UserInfoPicInfoModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Accounts, pictures and follows against the replacement server, through the app's own classes. */
@RunWith(AppTestRunner.class)
public class AppServerAccountsPicturesTest {
	private Context context;

	@Before
	public void setUp() {
		context = AppFixture.context();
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
		JSONObject me = new JSONObject(load("huotusns/sns/userInfo", params, true));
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
		JSONObject sent = upload(params);
		assertEquals("success", sent.getString("result"));
		assertTrue(sent.getBoolean("isReco"));

		Map<String, String> page = new HashMap<String, String>();
		page.put("method", "orgPicList");
		page.put("pageId", "1");
		page.put("pageSize", "12");
		JSONObject wall = new JSONObject(load("huotusns/sns/picList", page, false));
		List<UserInfoPicInfoModel> pics = UserInfoPicInfoModel.parseToListFromJSONArray(wall.getJSONArray("pic"));
		assertEquals(1, pics.size());
		assertEquals("年夜饭", pics.get(0).getContent());
		try (InputStream in = new URL(pics.get(0).getFunnyPicUrl()).openStream()) {
			assertArrayEquals(Files.readAllBytes(funny.toPath()), in.readAllBytes());
		}

		TimelineItem2 detail = TimelineItem2.parse(new JSONObject(load(
				"huotusns/sns/picdetail?picId=" + pics.get(0).getPicId() + "&picwidth=480", null, false)));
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
		assertEquals("success", new JSONObject(load("huotusns/sns/focus", follow, true))
				.getString("result"));

		bind("sina", annToken);
		Map<String, String> fans = new HashMap<String, String>();
		fans.put("method", "fans");
		fans.put("userId", String.valueOf(ann));
		fans.put("pageid", "1");
		fans.put("pageSize", "20");
		JSONObject page = new JSONObject(load("huotusns/sns/snsPeopel", fans, false));
		List<FocusFansUserInfoModel> list = FocusFansUserInfoModel.parseToListFromJSONArray(page.getJSONArray("data"));
		assertEquals(1, list.size());
		assertEquals(String.valueOf(bob), list.get(0).getUserId());
		assertEquals("3", list.get(0).getFocusStatus());
	}
}
