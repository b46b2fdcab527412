package com.lorsatec.textgram.newtab;

import static com.lorsatec.textgram.AppFixture.await;
import static com.lorsatec.textgram.AppFixture.launchMain;
import static com.lorsatec.textgram.AppFixture.load;
import static com.lorsatec.textgram.AppFixture.map;
import static com.lorsatec.textgram.AppFixture.newUser;
import static com.lorsatec.textgram.AppFixture.post;
import static com.lorsatec.textgram.AppFixture.row;
import static com.lorsatec.textgram.AppFixture.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorsatec.textgram.AppFixture;
import com.lorsatec.textgram.AppFixture.Account;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.activity.ActivityModel;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.userinfo.FocusFansUserInfoModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.lorsatec.textgram.AppTestRunner;

/** The news tab (friends' activity, my messages) and the fans and following sub-tabs of the friends tab. */
@RunWith(AppTestRunner.class)
public class NewsAndFriendsTabsTest {
	private Context context;

	@Before
	public void setUp() {
		context = AppFixture.context();
		NewsModel.deleteBackUp(context);
		ActivityModel.deleteBackUp(context);
	}

	@Test
	public void aLikeOnMyPictureShowsInMyMessagesAndClearsTheCount() throws Exception {
		Account ann = newUser("sina", "Ann" + System.nanoTime());
		int pic = post("看我").getInt("picId");
		Account bob = newUser("qq", "Bob" + System.nanoTime());
		load("huotusns/sns/zan", map("picId", String.valueOf(pic)), true);
		ann.signIn();
		assertEquals(1, tips().getInt("ownNewsNum"));
		Config.getEditor(context, null).putInt("new_ownNewsNum", 1).commit();

		MainTabActivity main = launchMain(102);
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
		Account ann = newUser("sina", "Ann" + System.nanoTime());
		Account carol = newUser("qq", "Carol" + System.nanoTime());
		Account bob = newUser("qq", "Bob" + System.nanoTime());
		carol.follow(bob);
		bob.follow(ann);

		ann.signIn();
		MainTabActivity main = launchMain(104);
		ListView fans = rows((ListView) main.findViewById(R.id.user_info_fans_list_lv), 1);
		assertEquals(String.valueOf(bob.id), ((FocusFansUserInfoModel) row(fans, 0)).getUserId());
		// Ann follows nobody: the following tab's empty state leads to the find-friends tab.
		((RadioButton) main.findViewById(R.id.middle)).performClick();
		await(() -> main.findViewById(R.id.chakankeneng) != null
				&& main.findViewById(R.id.chakankeneng).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.chakankeneng).performClick();
		await(() -> ((RadioButton) main.findViewById(R.id.left)).isChecked());

		carol.signIn();
		MainTabActivity carols = launchMain(101);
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
		return new JSONObject(load("huotusns/tips", map("lastFansId", "0"), false));
	}
}
