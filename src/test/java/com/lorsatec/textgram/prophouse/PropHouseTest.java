package com.lorsatec.textgram.prophouse;

import static com.lorsatec.textgram.AppFixture.await;
import static com.lorsatec.textgram.AppFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.pendant.beans.PendantDB;
import com.lorsatec.textgram.pendant.beans.PendantInfo;
import com.lorsatec.textgram.pendant.beans.PendantManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import com.lorsatec.textgram.AppFixture;
import com.lorsatec.textgram.AppTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/** The sticker store (prop house) against the replacement server's catalogue. */
@RunWith(AppTestRunner.class)
public class PropHouseTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = AppFixture.context();
		// The manager is per process; each test has its own app data.
		Field f = PendantManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	@Test
	public void featuredListsStickersByLanguageAndDetailDownloadsOne() throws Exception {
		PropHouseActivity a = open("featured", null);
		// The device speaks English: stickers for all languages, most downloaded first; 106 is Chinese only.
		List<Integer> en = Arrays.asList(104, 105, 101, 301, 102, 103, 302);
		// Settled: the spinner's first selection (on layout) reloads once more.
		await(() -> ids(a).equals(en));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		await(() -> ids(a).equals(en) && !a.findViewById(R.id.progress).isShown());
		Spinner lang = (Spinner) a.findViewById(R.id.spinner_local);
		lang.setSelection(0, false); // 中文简体, told on the next layout as a tap would
		await(() -> ids(a).equals(Arrays.asList(104, 105, 101, 301, 102, 106, 103, 302)));

		grid(a).getChildAt(0).findViewById(R.id.pendant_item_icon).performClick();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager_detail);
		await(() -> page(pager, "墨镜") != null);
		page(pager, "墨镜").findViewById(R.id.pendant_info_download).performClick();

		PendantManager pm = PendantManager.getInstance(context);
		await(() -> pm.isPendantDownloaded(104));
		PendantInfo pd = pm.getRemotePendants().get(104);
		assertTrue(new File(PendantManager.getIconPath(context, pd.smallPath)).isFile());
		assertTrue(new File(PendantManager.getBigPath(context, pd.bigPath)).isFile());
		assertTrue(new PendantDB(context).selectAll(new PendantDB(context).getReadableDatabase(), 1).containsKey(104));
		// The editor's sticker panel lists it.
		assertTrue(pm.getPendants(PendantManager.TAB_XUANTIEZHI).containsKey(104));
	}

	@Test
	public void aDetailPageRebuiltAfterARotationShowsItsSticker() throws Exception {
		ActivityController<PropHouseActivity> c = Robolectric.buildActivity(PropHouseActivity.class,
				intent("featured", null)).setup();
		await(() -> ids(c.get()).size() > 0 && ids(c.get()).get(0) == 104);
		grid(c.get()).getChildAt(0).findViewById(R.id.pendant_item_icon).performClick();
		await(() -> page((ViewPager) c.get().findViewById(R.id.pager_detail), "墨镜") != null);
		c.recreate();
		idle(100);
		assertNotNull(AppFixture.find(c.get().getWindow().getDecorView(), R.id.pendant_info_name, "墨镜"));
	}

	@Test
	public void categoryShowsOnlyItsStickers() throws Exception {
		PropHouseActivity a = open("category", null);
		ListView list = (ListView) a.findViewById(R.id.category_list);
		await(() -> list.getChildCount() == 5);
		View decor = list.getChildAt(2);
		assertEquals("装饰", ((TextView) decor.findViewById(R.id.pendant_type_item_name)).getText().toString());
		assertEquals("3个", ((TextView) decor.findViewById(R.id.pendant_type_item_count)).getText().toString());
		list.performItemClick(decor, 2, 2);
		await(() -> ids(a).equals(Arrays.asList(104, 105, 106)));
	}

	@Test
	public void searchFindsStickersByKeyword() throws Exception {
		PropHouseActivity a = open("search", null);
		((TextView) a.findViewById(R.id.searchTxt)).setText("心");
		a.findViewById(R.id.header_right).performClick();
		await(() -> ids(a).equals(Arrays.asList(105, 101)));
	}

	@Test
	public void openingWithKeywordRunsThatSearch() throws Exception {
		PropHouseActivity a = open("search", "墨镜");
		await(() -> ids(a).equals(Arrays.asList(104)));
		assertEquals("墨镜", ((TextView) a.findViewById(R.id.searchTxt)).getText().toString());
	}

	@Test
	public void deletingADownloadedStickerRemovesFileAndRow() throws Exception {
		PropHouseActivity a = open("featured", null);
		await(() -> ids(a).size() > 0 && ids(a).get(0) == 104);
		grid(a).getChildAt(0).findViewById(R.id.pendant_item_downbtn).performClick();
		PendantManager pm = PendantManager.getInstance(context);
		await(() -> pm.isPendantDownloaded(104));
		PendantInfo pd = pm.getRemotePendants().get(104);
		File small = new File(PendantManager.getIconPath(context, pd.smallPath));
		File big = new File(PendantManager.getBigPath(context, pd.bigPath));

		a.findViewById(R.id.downloads).performClick();
		await(() -> grid(a).getAdapter() instanceof PendantManagerItemAdapter && ids(a).get(0) == 104); // newest first
		grid(a).getChildAt(0).findViewById(R.id.pendant_item_downbtn).performClick();
		a.findViewById(R.id.header_right).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> !ids(a).contains(104));

		assertFalse(pm.isPendantDownloaded(104));
		assertFalse(pm.getPendants(PendantManager.TAB_XUANTIEZHI).containsKey(104));
		assertFalse(small.exists() || big.exists());
		assertFalse(new PendantDB(context).selectAll(new PendantDB(context).getReadableDatabase(), 1).containsKey(104));
	}

	@Test
	public void uploadTabOpensAndCloses() throws Exception {
		PropHouseActivity a = open("upload", null);
		await(() -> a.findViewById(R.id.header_right) != null);
		a.findViewById(R.id.header_right).performClick();
		assertTrue(a.isFinishing());
	}

	/** Opens the store as the news tab, campaign links and the editor do. */
	private PropHouseActivity open(String tab, String keyword) {
		return Robolectric.buildActivity(PropHouseActivity.class, intent(tab, keyword)).setup().get();
	}

	private Intent intent(String tab, String keyword) {
		Intent i = new Intent(context, PropHouseActivity.class);
		Bundle b = new Bundle();
		b.putString("origin", "wap页");
		b.putInt("classId", -1);
		i.putExtra("featured", b);
		i.putExtra("prophouse_tab", tab);
		if (keyword != null) {
			i.putExtra("keyword", keyword);
		}
		return i;
	}

	private static GridView grid(PropHouseActivity a) {
		return (GridView) a.findViewById(R.id.category_grid);
	}

	/** The sticker ids the shown grid lists, in order. */
	private static List<Integer> ids(PropHouseActivity a) {
		List<Integer> ids = new ArrayList<Integer>();
		GridView g = grid(a);
		Adapter ad = g == null ? null : g.getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			ids.add(((PendantInfo) ad.getItem(i)).id);
		}
		return ids;
	}

	/** The detail page in the pager showing that sticker name, or null. */
	private static View page(ViewPager pager, String name) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View p = pager.getChildAt(i);
			TextView t = (TextView) p.findViewById(R.id.pendant_info_name);
			if (t != null && name.equals(t.getText().toString())) {
				return p;
			}
		}
		return null;
	}
}
