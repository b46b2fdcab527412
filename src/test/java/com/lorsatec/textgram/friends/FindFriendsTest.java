package com.lorsatec.textgram.friends;

import static com.lorsatec.textgram.AppFixture.await;
import static com.lorsatec.textgram.AppFixture.launchMain;
import static com.lorsatec.textgram.AppFixture.load;
import static com.lorsatec.textgram.AppFixture.map;
import static com.lorsatec.textgram.AppFixture.newUser;
import static com.lorsatec.textgram.AppFixture.row;
import static com.lorsatec.textgram.AppFixture.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;

import com.lorsatec.textgram.AppFixture;
import com.lorsatec.textgram.AppFixture.Account;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.friends.focused.XFriendsModel;
import com.lorsatec.textgram.newtab.MainTabActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import com.lorsatec.textgram.AppTestRunner;

/** The find-friends tab and screens: suggestions, search by nickname, friends from contacts, invitations. */
@RunWith(AppTestRunner.class)
public class FindFriendsTest {
	private Context context;

	@Before
	public void setUp() {
		context = AppFixture.context();
	}

	/** Whether the signed-in user follows id, as the server says. */
	private String focusStatus(int id) throws Exception {
		return new JSONObject(load("huotusns/sns/userInfo", map("userId", String.valueOf(id)), false))
				.getJSONObject("user").getString("focusStatus");
	}

	@Test
	public void theSuggestedListFollowsAUser() throws Exception {
		Account dan = newUser("sina", "Dan" + System.nanoTime());
		Account ann = newUser("sina", "Ann" + System.nanoTime());
		MainTabActivity main = launchMain(103);
		ListView list = rows((ListView) main.findViewById(R.id.focusedfriends_result_lv), 3);
		int at = -1;
		for (int i = 2; i < list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
			if (String.valueOf(dan.id).equals(((XFriendsModel) row(list, i)).userId)) {
				at = i;
			}
		}
		assertTrue(at > 1);
		list.getAdapter().getView(list.getHeaderViewsCount() + at, null, list).findViewById(R.id.control_btn).performClick();
		await(() -> {
			for (int i = 0; i < list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
				if (String.valueOf(dan.id).equals(((XFriendsModel) row(list, i)).userId)) {
					return false;
				}
			}
			return true;
		});
		assertEquals("1", focusStatus(dan.id));
		// The header row opens the find-friends screen.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		assertEquals(FindFriendsActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theSuggestedListLoadsAgainAfterARotation() throws Exception {
		newUser("sina", "Dan" + System.nanoTime());
		newUser("sina", "Turn" + System.nanoTime());
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class,
				new Intent(context, MainTabActivity.class).putExtra("toWhere", 103)).setup();
		rows((ListView) main.get().findViewById(R.id.focusedfriends_result_lv), 1);
		main.recreate();
		rows((ListView) main.get().findViewById(R.id.focusedfriends_result_lv), 1);
	}

	@Test
	public void aNicknameSearchFindsAUserByPartOfTheName() throws Exception {
		String tail = "小熊+" + System.nanoTime(); // the '+' and the Chinese characters are sent encoded
		Account xy = newUser("qq", "Xy" + tail);
		newUser("qq", "Seeker" + System.nanoTime());
		SearchFriendsByNameActivity search = Robolectric.buildActivity(SearchFriendsByNameActivity.class).setup().get();
		((EditText) search.findViewById(R.id.searchTxt)).setText(tail);
		ListView list = rows((ListView) search.findViewById(R.id.square_public_listview), 1);
		SearchFriendsModel found = (SearchFriendsModel) row(list, 0);
		assertEquals(xy.nickName, found.getNickName());
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.control_btn).performClick();
		await(() -> found.getFocusStatus() == 1);
		assertEquals("1", focusStatus(xy.id));
	}

	/** The phone's contacts: one person, Ann's number written the way phones do. */
	public static class Contacts extends ContentProvider {
		static String number;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] {1, "老同学", number});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void theContactsResultListsAUserWhosePhoneIsInTheContactsAndFollowsAll() throws Exception {
		String mobile = "139" + String.valueOf(System.nanoTime()).substring(0, 8);
		Account ann = newUser("sina", "Ann" + System.nanoTime());
		load("huotusns/sns/setselfinfo", map("mobile", mobile), true);
		newUser("qq", "Me" + System.nanoTime());
		Contacts.number = "+86 " + mobile.substring(0, 3) + "-" + mobile.substring(3, 7) + "-" + mobile.substring(7);
		ProviderInfo info = new ProviderInfo();
		info.authority = ContactsContract.AUTHORITY;
		Robolectric.buildContentProvider(Contacts.class).create(info);

		FindFriendsResultActivity result = Robolectric.buildActivity(FindFriendsResultActivity.class,
				new Intent(context, FindFriendsResultActivity.class).putExtra("type", 4)).setup().get();
		ListView list = rows((ListView) result.findViewById(R.id.findfriends_result_lv), 1);
		FindFriendsModel found = (FindFriendsModel) row(list, 0);
		assertEquals(ann.nickName, found.getNickName());
		assertEquals("老同学", found.getSnsNickName());
		assertFalse(found.isFocus());

		result.findViewById(R.id.header_right).performClick();
		await(() -> ((FindFriendsModel) row(list, 0)).isFocus());
		assertEquals("1", focusStatus(ann.id));
	}

	@Test
	public void theInviteDialogsSmsCarriesThePageLink() throws Exception {
		Account ann = newUser("sina", "Ann" + System.nanoTime());
		FindFriendsActivity screen = Robolectric.buildActivity(FindFriendsActivity.class).setup().get();
		screen.findViewById(R.id.invite_friends).performClick();
		await(() -> screen.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog");
		await(() -> dialog.getView() != null);
		dialog.getView().findViewById(R.id.invite_sms).performClick();

		Intent sms = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		String body = sms.getStringExtra("sms_body");
		assertTrue(body, body.contains(ann.nickName));
		String link = body.substring(body.indexOf("http://"));
		assertTrue(link, link.endsWith("userId=" + ann.id));
		// The link is the user's page on the server.
		assertTrue(new String(new java.net.URL(link).openStream().readAllBytes(), "UTF-8").contains(ann.nickName));
	}
}
