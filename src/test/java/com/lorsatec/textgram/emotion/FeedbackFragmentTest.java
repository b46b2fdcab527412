package com.lorsatec.textgram.emotion;

import static com.lorsatec.textgram.AppFixture.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.lorsatec.textgram.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.lorsatec.textgram.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Feedback from the editor's last emotion entry (type 1) reaches the server. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackFragmentTest {

	private static JSONObject send(String text) throws Exception {
		localserver.AppServer.ensureStarted();
		EActivity a = EActivityTest.open();
		a.findViewById(R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) a.findViewById(R.id.emo_gallery);
		int last = grid.getCount() - 1;
		grid.performItemClick(grid.getChildAt(last), last, last);
		shadowOf(Looper.getMainLooper()).idle();
		View dialog = a.getSupportFragmentManager().findFragmentByTag("").getView();
		((EditText) dialog.findViewById(R.id.editText1)).setText(text);
		int before = localserver.Stickers.feedbacks.size();
		dialog.findViewById(R.id.ok).performClick();
		await(() -> dialog.findViewById(R.id.submit_success).getVisibility() == View.VISIBLE);
		assertEquals(before + 1, localserver.Stickers.feedbacks.size());
		return localserver.Stickers.feedbacks.get(before);
	}

	@Test
	public void feedbackShowsSuccessAndTheServerHoldsTheText() throws Exception {
		JSONObject f = send("想要一个会眨眼的表情");
		assertEquals("想要一个会眨眼的表情", f.getString("content"));
		assertEquals(1, f.getInt("type"));
	}

	@Test
	public void emptyFeedbackSendsTheHintText() throws Exception {
		JSONObject f = send("");
		assertEquals("我想要的表情是：", f.getString("content"));
	}
}
