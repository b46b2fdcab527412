package com.lorsatec.textgram.userinfo;

import static com.lorsatec.textgram.AppFixture.await;
import static com.lorsatec.textgram.AppFixture.load;
import static com.lorsatec.textgram.AppFixture.map;
import static com.lorsatec.textgram.AppFixture.picture;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatec.textgram.AppFixture;
import com.lorsatec.textgram.AppFixture.Account;
import com.lorsatec.textgram.AppTestRunner;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.fragment.DialogUpdateHeadPicFragment;
import com.lorsatec.textgram.http.PostParameter;
import com.lorsatec.textgram.newsettings.CurrentUserInfo;
import com.lorsatec.textgram.sns.NewYearPicdetail;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** A user's page and the lists it opens, against the replacement server, through the app's own screens. */
@RunWith(AppTestRunner.class)
public class UserPagesTest {
	private Context context;

	@Before
	public void setUp() {
		context = AppFixture.context();
	}

	@Test
	public void otherUsersPageShowsTheirPicturesAndFollowingThemChangesButtonAndServer() throws Exception {
		int ann = signIn("ann").id;
		int picId = post("年夜饭", null);
		signIn("bob");
		NewUserInfoPageActivity page = page(ann);
		await(() -> wallCells(page.mYfLinearLayout) == 1);
		assertEquals("ann" + ann, ((TextView) page.findViewById(R.id.userinfo_page_nick_name)).getText().toString());
		assertEquals("0", page.userInfoFansSum.getText().toString());

		page.userInfoFocusBtn.performClick();
		await(() -> "已关注".equals(page.userInfoFocusBtn.getText().toString()));
		assertEquals("1", page.userInfoFansSum.getText().toString());
		JSONObject user = userInfo(ann);
		assertEquals("1", user.getString("focusStatus"));
		assertEquals(1, user.getInt("fansSum"));

		cell(page.mYfLinearLayout).performClick();
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(NewYearPicdetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("/" + picId, detail.getStringExtra("url"));
	}

	@Test
	public void myNewHeadPictureReachesTheServerAndShows() throws Exception {
		int me = signIn("me").id;
		NewUserInfoPageActivity page = page(me);
		await(() -> page.userInfoFansSum.getText().length() > 0);
		page.userInfoHeadPicView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DialogUpdateHeadPicFragment dialog = (DialogUpdateHeadPicFragment) page.getSupportFragmentManager()
				.findFragmentByTag("dialog");
		dialog.getView().findViewById(R.id.user_info_page_album).performClick();
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

		File picked = picture("head.png", 0x22aa44);
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		await(() -> CurrentUserInfo.getPublicInfo(context).getHeadPicUrl().contains("/static/head/")
				&& !CurrentUserInfo.getPublicInfo(context).getHeadPicUrl().contains("a102c741cc394e8abff5babb7ca88e920008"));
		String url = CurrentUserInfo.getPublicInfo(context).getHeadPicUrl();
		assertEquals(url, userInfo(me).getString("headPic"));
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(Files.readAllBytes(picked.toPath()), in.readAllBytes());
		}
		await(() -> page.userInfoHeadPicView.getDrawable() != null);
	}

	@Test
	public void fansListOfAFollowedUserListsMe() throws Exception {
		int ann = signIn("ann").id;
		int bob = signIn("bob").id;
		NewUserInfoPageActivity page = page(ann);
		await(() -> page.userInfoFocusBtn.getVisibility() == View.VISIBLE);
		page.userInfoFocusBtn.performClick();
		await(() -> "1".equals(page.userInfoFansSum.getText().toString()));

		page.findViewById(R.id.userinfo_page_fansSum_ll).performClick();
		UserInfoFocusFansListActivity fans = Robolectric.buildActivity(UserInfoFocusFansListActivity.class,
				shadowOf(page).getNextStartedActivity()).setup().get();
		ListView list = fans.findViewById(R.id.user_info_fans_list_lv);
		await(() -> fans.mAdapter.getCount() == 1);
		assertEquals("粉丝", ((TextView) fans.findViewById(R.id.header_middle_txt)).getText().toString());
		assertEquals(String.valueOf(bob), ((FocusFansUserInfoModel) fans.mAdapter.getItem(0)).getUserId());
		View row = fans.mAdapter.getView(0, null, list);
		assertEquals("bob" + bob, ((TextView) row.findViewById(R.id.people_header_nickName)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.user_info_focus_fans_btn).getVisibility());
	}

	@Test
	public void tagListShowsThePictureTaggedWithMe() throws Exception {
		Account bobAccount = signIn("bob");
		int bob = bobAccount.id;
		int ann = signIn("ann").id;
		int picId = post("一起过年", "{\"lorsatec\":\"" + bob + "|bob" + bob + "\"}");
		assertEquals(bob, bobAccount.signIn().id);
		NewUserInfoPageActivity page = page(bob);
		await(() -> "1".equals(page.userInfoTagSum.getText().toString()));

		page.findViewById(R.id.userinfo_page_tagSum_ll).performClick();
		UserInfoTagListActivity tags = Robolectric.buildActivity(UserInfoTagListActivity.class,
				shadowOf(page).getNextStartedActivity()).setup().get();
		await(() -> tags.mAdapter.getCount() == 1);
		View row = tags.mAdapter.getView(0, null, (ListView) tags.findViewById(R.id.user_info_tag_pic_list_lv));
		assertEquals("ann" + ann + "：一起过年",
				((TextView) row.findViewById(R.id.user_info_tag_pic_content)).getText().toString());
		row.findViewById(R.id.user_info_tag_pic_funnyPic).performClick();
		assertEquals("/" + picId, shadowOf(tags).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void likedPicturesWallShowsAPictureILiked() throws Exception {
		signIn("ann");
		int picId = post("灯笼", null);
		int bob = signIn("bob").id;
		assertEquals("success", new JSONObject(load("huotusns/sns/zan", map("picId", String.valueOf(picId)), true))
				.getString("result"));
		NewUserInfoPageActivity page = page(bob);
		await(() -> "1".equals(page.userInfoZanSum.getText().toString()));

		page.findViewById(R.id.userinfo_page_zanSum_ll).performClick();
		UserInfoZanPLActivity liked = Robolectric.buildActivity(UserInfoZanPLActivity.class,
				shadowOf(page).getNextStartedActivity()).setup().get();
		await(() -> wallCells(liked.mYfLinearLayout) == 1);
		UserInfoZanPicInfoModel cell = (UserInfoZanPicInfoModel) cell(liked.mYfLinearLayout).getTag();
		assertEquals(String.valueOf(picId), cell.getPicId());
		assertTrue(cell.getFunnyPicUrl().startsWith("http://"));
	}

	// ---- set-up through the app's own classes ----

	private NewUserInfoPageActivity page(int userId) {
		Intent intent = new Intent(context, NewUserInfoPageActivity.class).putExtra("userId", String.valueOf(userId));
		return Robolectric.buildActivity(NewUserInfoPageActivity.class, intent).setup().get();
	}

	private static int wallCells(UserInfoLinearLayout wall) {
		int n = 0;
		for (int i = 0; i < wall.getChildCount(); i++) {
			n += ((LinearLayout) wall.getChildAt(i)).getChildCount();
		}
		return n;
	}

	private static View cell(UserInfoLinearLayout wall) {
		return ((LinearLayout) wall.getChildAt(0)).getChildAt(0).findViewById(R.id.cart_item_image);
	}

	/** A new account (signed out first, so the bind makes a new user) with nickname name+id. */
	private Account signIn(String name) throws Exception {
		Account a = new Account("sina").signIn();
		assertEquals("success", new JSONObject(load("huotusns/sns/setnickname", map("nickName", name + a.id), true))
				.getString("result"));
		return a;
	}

	/** Posts a picture as the signed-in user, with optional tags (tagname JSON); answers its id. */
	private int post(String content, String tagname) throws Exception {
		return AppFixture.post(content, new PostParameter("tagname", tagname == null ? "" : tagname)).getInt("picId");
	}

	private JSONObject userInfo(int userId) throws Exception {
		return new JSONObject(load("huotusns/sns/userInfo", map("method", "otherUser", "userId", String.valueOf(userId)), true))
				.getJSONObject("user");
	}
}
