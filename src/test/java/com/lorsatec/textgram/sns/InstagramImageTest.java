package com.lorsatec.textgram.sns;

import static com.lorsatec.textgram.AppFixture.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.lorsatec.textgram.AppFixture;
import com.lorsatec.textgram.AppTestRunner;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.emotion.EActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;


/** Importing from Instagram: sign in through the stand-in, the account's pictures listed, a tap opens the editor. */
@RunWith(AppTestRunner.class)
public class InstagramImageTest {
	@Test
	public void signInListsThePicturesAndATapOpensTheEditor() throws Exception {
		AppFixture.context();
		Intent start = new Intent().putExtra("activityId", "7").putExtra("activityName", "年夜饭");
		InstagramImageActivity screen = Robolectric.buildActivity(InstagramImageActivity.class, start).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		// The sign-in page: Robolectric's WebView loads nothing, so the test is the browser that follows the redirect.
		DialogFragment auth = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog");
		WebView web = auth.getView().findViewById(R.id.auth_webview);
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));

		ListView list = screen.findViewById(R.id.square_public_listview);
		await(() -> list.getAdapter().getCount() == 1); // three pictures, one row of three
		ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
		row.getChildAt(0).performClick();
		await(() -> shadowOf(screen).peekNextStartedActivity() != null);

		Intent editor = shadowOf(screen).getNextStartedActivity();
		assertEquals(EActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals("7", editor.getStringExtra("activityId"));
		Bitmap picture = BitmapFactory.decodeFile(editor.getStringExtra("photoUrl"));
		assertEquals(306, picture.getWidth());
		assertEquals(0xE0, (picture.getPixel(150, 150) >> 16) & 0xff, 8);
	}
}
