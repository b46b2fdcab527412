package com.lorsatec.textgram.square;

import static com.lorsatec.textgram.AppFixture.await;
import static com.lorsatec.textgram.AppFixture.newUser;
import static com.lorsatec.textgram.AppFixture.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.lorsatec.textgram.AppFixture;
import com.lorsatec.textgram.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import com.lorsatec.textgram.AppTestRunner;

import java.io.File;
import java.util.UUID;

/** The full-screen picture: download, zoom controls, save. */
@RunWith(AppTestRunner.class)
public class FullScreenPicDetailActivityTest {

	@Test
	public void savingPutsThePictureInPicturesLorsatec() throws Exception {
		newUser("sina", "me" + UUID.randomUUID().toString().substring(0, 6));
		String url = post("大图").getString("funnyPicUrl");

		FullScreenPicDetailActivity a = Robolectric.buildActivity(FullScreenPicDetailActivity.class,
				new Intent(AppFixture.context(), FullScreenPicDetailActivity.class).putExtra("picUrl", url)).setup().get();
		await(() -> a.findViewById(R.id.zoomCtrl).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.progress_large).getVisibility());

		a.findViewById(R.id.header_right).performClick();
		await(a::isFinishing);
		File dir = new File(Environment.getExternalStoragePublicDirectory("Pictures/"), "Lorsatec");
		File[] saved = dir.listFiles((d, name) -> name.matches("\\d{4}_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.jpg"));
		assertEquals(1, saved.length);
		assertTrue(saved[0].length() > 0);
	}

	@Test
	public void savingBeforeThePictureHasLoadedSaysItFailed() throws Exception {
		FullScreenPicDetailActivity a = Robolectric.buildActivity(FullScreenPicDetailActivity.class,
				new Intent(AppFixture.context(), FullScreenPicDetailActivity.class)
						.putExtra("picUrl", "http://image-host.example/missing-" + UUID.randomUUID() + ".jpg")).setup().get();
		a.findViewById(R.id.header_right).performClick();
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(a.getString(R.string.baocunshibai), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}
}
