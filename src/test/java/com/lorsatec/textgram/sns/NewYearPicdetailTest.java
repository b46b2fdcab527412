package com.lorsatec.textgram.sns;

import static com.lorsatec.textgram.AppFixture.await;
import static com.lorsatec.textgram.AppFixture.find;
import static com.lorsatec.textgram.AppFixture.load;
import static com.lorsatec.textgram.AppFixture.newUser;
import static com.lorsatec.textgram.AppFixture.post;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lorsatec.textgram.AppFixture;
import com.lorsatec.textgram.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lorsatec.textgram.AppTestRunner;

import java.util.Map;
import java.util.UUID;

/** The picture detail screen, as the timeline opens it. */
@RunWith(AppTestRunner.class)
public class NewYearPicdetailTest {

	@Test
	public void commentAddedInTheDetailIsListed() throws Exception {
		String bob = "bob" + UUID.randomUUID().toString().substring(0, 6);
		newUser("sina", bob);
		int pic = post("看这里").getInt("picId");
		newUser("sina", "ann" + UUID.randomUUID().toString().substring(0, 6));

		NewYearPicdetail a = Robolectric.buildActivity(NewYearPicdetail.class,
				new Intent(AppFixture.context(), NewYearPicdetail.class).putExtra("url", "/" + pic)).setup().get();
		View decor = a.getWindow().getDecorView();
		await(() -> find(decor, R.id.newyear_nickname, bob) != null && find(decor, R.id.newyear_like, "0") != null);
		EditText input = a.findViewById(R.id.pinglun_content_edittext);
		input.requestFocus();
		shadowOf(a).setCurrentFocus(input); // Robolectric's Activity keeps its own current focus
		input.setText("真好笑");
		a.findViewById(R.id.send_pinglun_content).performClick();

		await(() -> find(decor, R.id.detail_adapter_content, "真好笑") != null);
		assertEquals("", input.getText().toString());
		JSONObject list = new JSONObject(load("huotusns/sns/comment",
				Map.of("method", "list", "picId", String.valueOf(pic), "lastId", "0"), false));
		assertEquals("真好笑", list.getJSONArray("commentList").getJSONObject(0).getString("content"));
	}
}
