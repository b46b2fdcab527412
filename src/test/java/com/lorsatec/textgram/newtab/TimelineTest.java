package com.lorsatec.textgram.newtab;

import static com.lorsatec.textgram.AppFixture.await;
import static com.lorsatec.textgram.AppFixture.find;
import static com.lorsatec.textgram.AppFixture.launchMain;
import static com.lorsatec.textgram.AppFixture.load;
import static com.lorsatec.textgram.AppFixture.newUser;
import static com.lorsatec.textgram.AppFixture.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.fragment.DialogDeleteFragment;
import com.lorsatec.textgram.fragment.DialogMoreFragment;
import com.lorsatec.textgram.sns.NewYearPicdetail;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import com.lorsatec.textgram.AppTestRunner;

import java.util.Map;
import java.util.UUID;

/** Tab 0 of the main screen: the pictures of the people I follow and my own. */
@RunWith(AppTestRunner.class)
public class TimelineTest {
	@Test
	public void followedUsersPictureShowsAndALikeFromItsRowReachesTheServer() throws Exception {
		String bob = "bob" + UUID.randomUUID().toString().substring(0, 6);
		int bobId = newUser("sina", bob).id;
		int pic = post("年夜饭").getInt("picId");
		String ann = "ann" + UUID.randomUUID().toString().substring(0, 6);
		newUser("sina", ann);
		load("huotusns/sns/focus", Map.of("method", "focus", "userId", String.valueOf(bobId)), true);

		MainTabActivity a = launch();
		View decor = a.getWindow().getDecorView();
		await(() -> find(decor, R.id.nickname, bob) != null);
		View row = row(find(decor, R.id.nickname, bob));
		assertEquals("年夜饭", ((TextView) row.findViewById(R.id.content)).getText().toString());

		row.findViewById(R.id.ti_zan).performClick();
		await(() -> find(decor, R.id.zan, ann) != null);
		assertEquals(1, detail(pic).getInt("zantimes"));
		assertEquals("hasZan", ((TextView) row(find(decor, R.id.zan, ann)).findViewById(R.id.ti_zan_state)).getText());
	}

	@Test
	@Config(qualifiers = "h2000dp")
	public void twoLikesInQuickSuccessionEachRefreshTheirOwnRow() throws Exception {
		String bob = "bob" + UUID.randomUUID().toString().substring(0, 6);
		int bobId = newUser("sina", bob).id;
		post("甲");
		post("乙");
		String ann = "ann" + UUID.randomUUID().toString().substring(0, 6);
		newUser("sina", ann);
		load("huotusns/sns/focus", Map.of("method", "focus", "userId", String.valueOf(bobId)), true);

		MainTabActivity a = launch();
		View decor = a.getWindow().getDecorView();
		await(() -> find(decor, R.id.content, "甲") != null && find(decor, R.id.content, "乙") != null);
		row(find(decor, R.id.content, "甲")).findViewById(R.id.ti_zan).performClick();
		row(find(decor, R.id.content, "乙")).findViewById(R.id.ti_zan).performClick();
		await(() -> find(row(find(decor, R.id.content, "甲")), R.id.zan, ann) != null
				&& find(row(find(decor, R.id.content, "乙")), R.id.zan, ann) != null);
	}

	@Test
	public void deletingMyPictureRemovesItsRow() throws Exception {
		newUser("sina", "me" + UUID.randomUUID().toString().substring(0, 6));
		int pic = post("删掉我").getInt("picId");
		MainTabActivity a = launch();
		View decor = a.getWindow().getDecorView();
		await(() -> find(decor, R.id.content, "删掉我") != null);

		row(find(decor, R.id.content, "删掉我")).findViewById(R.id.ti_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment more = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
		assertTrue(more instanceof DialogMoreFragment);
		more.getView().findViewById(R.id.picDetail_del_rep).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment delete = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
		assertTrue(delete instanceof DialogDeleteFragment);
		delete.getView().findViewById(R.id.picDetail_delete_ok).performClick();

		await(() -> find(decor, R.id.content, "删掉我") == null);
		assertEquals(1, ((TimelineFragment) a.getTabFragmentByTag(a.getString(R.string.home))).mAdapter.getCount());
		assertFalse(detail(pic).has("funnyPicId"));
	}

	@Test
	public void pictureDeletedInItsDetailLeavesItsRowAtOnce() throws Exception {
		newUser("sina", "me" + UUID.randomUUID().toString().substring(0, 6));
		post("删掉我");
		MainTabActivity a = launch();
		View decor = a.getWindow().getDecorView();
		await(() -> find(decor, R.id.content, "删掉我") != null);
		row(find(decor, R.id.content, "删掉我")).findViewById(R.id.comments).performClick();
		ShadowActivity.IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
		NewYearPicdetail detail = Robolectric.buildActivity(NewYearPicdetail.class, open.intent).setup().get();
		await(() -> find(detail.getWindow().getDecorView(), R.id.newyear_like, "0") != null);
		detail.findViewById(R.id.newyear_share_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("dialog")).getView()
				.findViewById(R.id.picDetail_del_rep).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("dialog")).getView()
				.findViewById(R.id.picDetail_delete_ok).performClick();
		await(detail::isFinishing);

		shadowOf(a).receiveResult(open.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(find(decor, R.id.content, "删掉我"));
	}

	@Test
	public void emptyTimelineShowsTheEmptyState() throws Exception {
		newUser("sina", "new" + UUID.randomUUID().toString().substring(0, 6));
		MainTabActivity a = launch();
		View decor = a.getWindow().getDecorView();
		await(() -> find(decor, R.id.renmen, a.getString(R.string.remen)) != null);
		assertNotNull(decor.findViewById(R.id.chakankeneng));
		assertNull(decor.findViewById(R.id.ti_zan));
	}

	private MainTabActivity launch() {
		MainTabActivity a = launchMain(-1);
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static JSONObject detail(int picId) throws Exception {
		return new JSONObject(load("huotusns/sns/picdetail", Map.of("picId", String.valueOf(picId)), false));
	}

	/** The timeline row holding v. */
	private static View row(View v) {
		while (v.findViewById(R.id.ti_zan) == null) {
			v = (View) v.getParent();
		}
		return v;
	}
}
