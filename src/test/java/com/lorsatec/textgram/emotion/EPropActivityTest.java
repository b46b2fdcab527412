package com.lorsatec.textgram.emotion;

import static com.lorsatec.textgram.AppFixture.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.pendant.beans.PendantManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import com.lorsatec.textgram.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** Sticker search: local by pinyin initials over the si index, remote search and download, then found locally until deleted. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EPropActivityTest {

	private static EPropActivity open() {
		EPropActivity a = Robolectric.buildActivity(EPropActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** Types the keyword and answers the local result rows. */
	private static LinearLayout searchLocal(EPropActivity a, String keyword) throws Exception {
		((EditText) a.findViewById(R.id.editText1)).setText(keyword);
		LinearLayout rows = (LinearLayout) a.findViewById(R.id.newsLeftLayout);
		await(() -> rows.getChildCount() > 0);
		return rows;
	}

	@Test
	public void localSearchByInitialsThenRemoteDownloadIsFoundLocally() throws Exception {
		localserver.AppServer.ensureStarted();
		EActivityTest.resetPendants();
		EPropActivity a = open();
		LinearLayout rows = searchLocal(a, "xl"); // 笑脸, indexed in the si that ships with the app
		assertEquals(1, rows.getChildCount());
		assertEquals("笑脸", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());

		((EditText) a.findViewById(R.id.editText1)).setText("开心");
		a.findViewById(R.id.prop_search).performClick();
		View remote = a.findViewById(R.id.ll);
		await(() -> remote.findViewById(R.id.prop_download_btn) != null);
		TextView download = (TextView) remote.findViewById(R.id.prop_download_btn);
		download.performClick();
		await(() -> PendantManager.getInstance(a).getRemotePendants().containsKey(101));
		await(() -> EPropSearch.getList(a).size() >= 5);
		assertEquals("使用", download.getText().toString());
		// This screen's index predates the download; updating it from the menu finds the new sticker.
		shadowOf(a).clickMenuItem(3);
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		((EditText) a.findViewById(R.id.editText1)).setText("kx");
		await(() -> ((LinearLayout) a.findViewById(R.id.newsLeftLayout)).getChildCount() == 3);

		assertEquals(List.of("笑脸", "大拇指", "开心"), names(searchLocal(open(), "kx")));

		PendantManager.getInstance(a).deletePendants(new Vector<Integer>(List.of(101))); // as the downloads manager does
		assertEquals(List.of("笑脸", "大拇指"), names(searchLocal(open(), "kx")));
	}

	private static List<String> names(LinearLayout rows) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			names.add(((TextView) rows.getChildAt(i).findViewById(R.id.name)).getText().toString());
		}
		return names;
	}
}
