package com.lorsatec.textgram.newtab;

import static com.lorsatec.textgram.newtab.TimelineFixture.await;
import static com.lorsatec.textgram.newtab.TimelineFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.fragment.DialogDeleteFragment;
import com.lorsatec.textgram.fragment.DialogMoreFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lorsatec.textgram.AppTestRunner;

import java.util.Map;
import java.util.UUID;

/** Tab 0 of the main screen: the pictures of the people I follow and my own. */
@RunWith(AppTestRunner.class)
public class TimelineTest {
	private TimelineFixture f;

	@Before
	public void setUp() {
		f = new TimelineFixture();
	}

	@Test
	public void followedUsersPictureShowsAndALikeFromItsRowReachesTheServer() throws Exception {
		String bob = "bob" + UUID.randomUUID().toString().substring(0, 6);
		int bobId = f.signIn(bob);
		int pic = f.post("年夜饭").getInt("picId");
		String ann = "ann" + UUID.randomUUID().toString().substring(0, 6);
		f.signIn(ann);
		f.load("huotusns/sns/focus", Map.of("method", "focus", "userId", String.valueOf(bobId)), true);

		MainTabActivity a = launch();
		View decor = a.getWindow().getDecorView();
		await(() -> find(decor, R.id.nickname, bob) != null);
		View row = row(find(decor, R.id.nickname, bob));
		assertEquals("年夜饭", ((TextView) row.findViewById(R.id.content)).getText().toString());

		row.findViewById(R.id.ti_zan).performClick();
		await(() -> find(decor, R.id.zan, ann) != null);
		assertEquals(1, f.detail(pic).getInt("zantimes"));
		assertEquals("hasZan", ((TextView) row(find(decor, R.id.zan, ann)).findViewById(R.id.ti_zan_state)).getText());
	}

	@Test
	public void deletingMyPictureRemovesItsRow() throws Exception {
		f.signIn("me" + UUID.randomUUID().toString().substring(0, 6));
		int pic = f.post("删掉我").getInt("picId");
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
		assertFalse(f.detail(pic).has("funnyPicId"));
	}

	@Test
	public void emptyTimelineShowsTheEmptyState() throws Exception {
		f.signIn("new" + UUID.randomUUID().toString().substring(0, 6));
		MainTabActivity a = launch();
		View decor = a.getWindow().getDecorView();
		await(() -> find(decor, R.id.renmen, a.getString(R.string.remen)) != null);
		assertNotNull(decor.findViewById(R.id.chakankeneng));
		assertNull(decor.findViewById(R.id.ti_zan));
	}

	private MainTabActivity launch() {
		MainTabActivity a = Robolectric.buildActivity(MainTabActivity.class,
				new Intent(f.context, MainTabActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** The timeline row holding v. */
	private static View row(View v) {
		while (v.findViewById(R.id.ti_zan) == null) {
			v = (View) v.getParent();
		}
		return v;
	}
}
