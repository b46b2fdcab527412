package com.lorsatec.textgram.newtab;

import static com.lorsatec.textgram.newtab.SocialFixture.map;
import static com.lorsatec.textgram.newtab.SocialFixture.row;
import static com.lorsatec.textgram.newtab.SocialFixture.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.activity.ActivityModel;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.userinfo.FocusFansUserInfoModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.lorsatec.textgram.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The news tab (friends' activity, my messages) and the fans and following sub-tabs of the friends tab. */
@RunWith(AppTestRunner.class)
public class NewsAndFriendsTabsTest {
	private Context context;
	private SocialFixture f;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		f = new SocialFixture(context);
		NewsModel.deleteBackUp(context);
		ActivityModel.deleteBackUp(context);
	}

	@Test
	public void aLikeOnMyPictureShowsInMyMessagesAndClearsTheCount() throws Exception {
		SocialFixture.Account ann = f.newUser("sina", "Ann" + System.nanoTime());
		int pic = f.postPicture();
		SocialFixture.Account bob = f.newUser("qq", "Bob" + System.nanoTime());
		f.call("huotusns/sns/zan", map("picId", String.valueOf(pic)), true);
		ann.signIn();
		assertEquals(1, tips().getInt("ownNewsNum"));
		Config.getEditor(context, null).putInt("new_ownNewsNum", 1).commit();

		MainTabActivity main = f.launch(102);
		ListView list = rows((ListView) main.findViewById(R.id.listView), 2);
		NewsModel news = (NewsModel) row(list, 1);
		assertEquals(String.valueOf(bob.id), news.getUserId());
		assertEquals(String.valueOf(pic), news.getPicId());
		View item = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
		assertEquals(bob.nickName + " 赞了你的照片", ((TextView) item.findViewById(R.id.content)).getText().toString());
		assertEquals(0, Config.getSharedPreferences(context, null).getInt("new_ownNewsNum", -1));
		assertEquals(0, tips().getInt("ownNewsNum"));
	}

	@Test
	public void aFollowShowsInTheFansAndInTheFollowersFeed() throws Exception {
		SocialFixture.Account ann = f.newUser("sina", "Ann" + System.nanoTime());
		SocialFixture.Account carol = f.newUser("qq", "Carol" + System.nanoTime());
		SocialFixture.Account bob = f.newUser("qq", "Bob" + System.nanoTime());
		carol.follow(bob);
		bob.follow(ann);

		ann.signIn();
		MainTabActivity main = f.launch(104);
		ListView fans = rows((ListView) main.findViewById(R.id.user_info_fans_list_lv), 1);
		assertEquals(String.valueOf(bob.id), ((FocusFansUserInfoModel) row(fans, 0)).getUserId());
		// Ann follows nobody: the following tab's empty state leads to the find-friends tab.
		((RadioButton) main.findViewById(R.id.middle)).performClick();
		SocialFixture.await(() -> main.findViewById(R.id.chakankeneng) != null
				&& main.findViewById(R.id.chakankeneng).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.chakankeneng).performClick();
		SocialFixture.await(() -> ((RadioButton) main.findViewById(R.id.left)).isChecked());

		carol.signIn();
		MainTabActivity carols = f.launch(101);
		ListView feed = rows((ListView) carols.findViewById(R.id.friends_activity_listView1), 2);
		ActivityModel item = (ActivityModel) row(feed, 1);
		assertEquals("1", item.getType());
		assertEquals(String.valueOf(bob.id), item.getUserId());
		View view = feed.getAdapter().getView(feed.getHeaderViewsCount() + 1, null, feed);
		assertTrue(((TextView) view.findViewById(R.id.friends_activity_textview)).getText().toString()
				.startsWith(bob.nickName + " 关注了 " + ann.nickName));
		// The feed id the app keeps is the one the badge count compares with.
		assertEquals(item.getId(), Config.getSharedPreferences(context, null).getInt("last_feedNew", 0));
		assertEquals(item.getId(), tips().getInt("feedNew"));
	}

	/** The badge counts, as message.CountRunnable asks for them. */
	private JSONObject tips() throws Exception {
		return new JSONObject(f.call("huotusns/tips", map("lastFansId", "0"), false));
	}
}
