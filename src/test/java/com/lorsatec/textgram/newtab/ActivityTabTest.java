package com.lorsatec.textgram.newtab;

import static com.lorsatec.textgram.AppFixture.await;
import static com.lorsatec.textgram.AppFixture.awaitValue;
import static com.lorsatec.textgram.AppFixture.find;
import static com.lorsatec.textgram.AppFixture.idle;
import static com.lorsatec.textgram.AppFixture.load;
import static com.lorsatec.textgram.AppFixture.map;
import static com.lorsatec.textgram.AppFixture.newUser;
import static com.lorsatec.textgram.AppFixture.picture;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorsatec.textgram.AppFixture;
import com.lorsatec.textgram.AppTestRunner;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.data.Data;
import com.lorsatec.textgram.draft.CImageView;
import com.lorsatec.textgram.emotion.EActivity;
import com.lorsatec.textgram.http.PostParameter;
import com.lorsatec.textgram.huotuactivity.ActivitiingPage;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.square.bean.PicDetailModel;
import com.lorsatec.textgram.utils.Constant;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Tab 4 of the main screen (campaigns, hot pictures, recommended users) and the "get a picture" dialog. */
@RunWith(AppTestRunner.class)
public class ActivityTabTest {
	private Context context;

	@Before
	public void setUp() {
		context = AppFixture.context();
	}

	@Test
	public void campaignListShowsTheServersCampaignsAndOpensTheirPage() throws Exception {
		MainTabActivity a = launchTab();
		LinearLayout rows = a.findViewById(R.id.ll);
		await(() -> rows.getChildCount() > 0);
		assertEquals(2, rows.getChildCount());
		assertEquals("晒晒年夜饭", text(rows.getChildAt(0), R.id.activity_ing_title));
		assertEquals("假期去哪儿", text(rows.getChildAt(1), R.id.activity_done_title));
		assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.activity_ing_framelayout).getVisibility());
		assertEquals(2, Config.getSharedPreferences(a, null).getInt("last_newActivityNum", 0));

		rows.getChildAt(0).findViewById(R.id.activity_ing_join_button).performClick();
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivitiingPage.class.getName(), page.getComponent().getClassName());
		assertEquals("1", page.getStringExtra("aid"));
	}

	@Test
	public void campaignPageLinkOpensTheTemplateGridAndTheEditor() throws Exception {
		ActivitiingPage page = Robolectric.buildActivity(ActivitiingPage.class,
				new Intent(context, ActivitiingPage.class).putExtra("aid", "1")).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(Constant.SERVER_HOST + "huotusns/square/activityDetail?") && url.contains("&aid=1&"));
		String html;
		try (InputStream in = new URL(url).openStream()) { // what the WebView would load
			html = new String(in.readAllBytes(), "UTF-8");
		}
		Matcher more = Pattern.compile("href=\"(local://fgactivity\\?[^\"]*type=3)\"").matcher(html);
		assertTrue(html, more.find());
		page.breakTo(more.group(1));

		ViewGroup grid = awaitValue(() -> {
			ViewGroup g = page.findViewById(R.id.newsLeftLayout);
			return g != null && g.getChildCount() > 0 && ((ViewGroup) g.getChildAt(0)).getChildCount() > 0 ? g : null;
		});
		assertEquals(3, ((ViewGroup) grid.getChildAt(0)).getChildCount() + ((ViewGroup) grid.getChildAt(1)).getChildCount());
		assertEquals(View.GONE, page.findViewById(R.id.web_view).getVisibility());
		shadowOf(page).clearNextStartedActivities();
		((ViewGroup) grid.getChildAt(0)).getChildAt(0).findViewById(R.id.cart_item_image).performClick();
		Intent editor = awaitValue(() -> shadowOf(page).getNextStartedActivity());
		assertEquals(EActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals("1", editor.getStringExtra("activityId"));
		assertEquals("#晒晒年夜饭#", editor.getStringExtra("activityName"));
		assertTrue(new File(editor.getStringExtra("photoUrl")).length() > 0);
	}

	@Test
	public void leavingThePictureWallBeforeItsPicturesArriveIsQuiet() throws Exception {
		ActivitiingPage page = Robolectric.buildActivity(ActivitiingPage.class,
				new Intent(context, ActivitiingPage.class).putExtra("aid", "1")).setup().get();
		page.breakTo("local://fgactivity?aid=1&tn=x&type=3");
		page.getSupportFragmentManager().executePendingTransactions(); // the wall asks for its pictures
		page.getSupportFragmentManager().popBackStackImmediate(); // and the user goes back at once
		AtomicReference<Boolean> answered = new AtomicReference<Boolean>();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> answered.set(true));
		awaitValue(answered::get); // the reply is handed to the listener of the left wall
		idle(100);
		assertNull(page.getSupportFragmentManager().findFragmentById(R.id.activity_page_root));
	}

	@Test
	public void choosingALabelShowsOnlyItsPictures() throws Exception {
		newUser("sina", "label" + UUID.randomUUID().toString().substring(0, 6));
		String funny = post("1");
		post("2");
		MainTabActivity a = launchTab();
		((RadioButton) a.findViewById(R.id.middle)).setChecked(true);
		View label = awaitValue(() -> find(a.getWindow().getDecorView(), "搞笑"));
		ListView list = a.findViewById(R.id.square_public_listview);
		ListAdapter photos = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		label.performClick();
		await(() -> photos.getCount() == 1 && funny.equals(String.valueOf(((PicDetailModel) photos.getItem(0)).getSrcPicId())));
		ViewGroup row = (ViewGroup) photos.getView(0, null, list);
		assertEquals(funny, ((CImageView) row.getChildAt(0)).getPicId());
		assertEquals(View.INVISIBLE, row.getChildAt(1).getVisibility());
	}

	@Test
	public void followingARecommendedUserShowsOnTheServer() throws Exception {
		String ann = "ann" + UUID.randomUUID().toString().substring(0, 6);
		int annId = newUser("sina", ann).id;
		post("");
		Utils.saveIdAccessToken(context, "");
		int bobId = newUser("sina", "bob" + UUID.randomUUID().toString().substring(0, 6)).id;
		MainTabActivity a = launchTab();
		((RadioButton) a.findViewById(R.id.right)).setChecked(true);
		View row = awaitValue(() -> find(a.getWindow().getDecorView(), ann));
		while (row.findViewById(R.id.user_info_focus_fans_btn) == null) {
			row = (View) row.getParent();
		}
		TextView follow = row.findViewById(R.id.user_info_focus_fans_btn);
		follow.performClick();
		await(() -> context.getString(R.string.talent_has_focus).equals(follow.getText().toString()));
		String page = load("huotusns/sns/snsPeopel", map("method", "fans", "userId", String.valueOf(annId)), false);
		assertTrue(page, new JSONObject(page).getJSONArray("data").getJSONObject(0).getInt("userId") == bobId);
	}

	@Test
	public void albumPickReachesTheEditorWithThePicturesPath() throws Exception {
		MainTabActivity a = launchTab();
		a.getIntent().putExtra("startByWeixin", true); // the chat app asked for a picture: the dialog must not end the app
		((ViewGroup) a.findViewById(android.R.id.tabs)).getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
		dialog.getView().findViewById(R.id.select_local).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(a).clearNextStartedActivities();

		File picked = picture("picked.png", 0x3366cc);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent editor = shadowOf(a).getNextStartedActivity();
		assertEquals(EActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(Data.getImgTempPathFromData(), editor.getStringExtra("photoUrl"));
		assertArrayEquals(Files.readAllBytes(picked.toPath()),
				Files.readAllBytes(new File(editor.getStringExtra("photoUrl")).toPath()));
	}

	// ---- set-up through the app's own classes ----

	private MainTabActivity launchTab() {
		Intent intent = new Intent(context, MainTabActivity.class).putExtra("tab", context.getString(R.string.activity_huodong));
		MainTabActivity a = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(a).clearNextStartedActivities();
		return a;
	}

	/** Posts a picture with the tag classes given; answers its id. */
	private String post(String tagIds) throws Exception {
		return String.valueOf(AppFixture.post("图", new PostParameter("tagIds", tagIds)).getInt("picId"));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
