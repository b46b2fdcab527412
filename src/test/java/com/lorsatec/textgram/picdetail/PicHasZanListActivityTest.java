package com.lorsatec.textgram.picdetail;

import static com.lorsatec.textgram.newtab.TimelineFixture.await;
import static com.lorsatec.textgram.newtab.TimelineFixture.find;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.newtab.TimelineFixture;
import com.lorsatec.textgram.userinfo.NewUserInfoPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lorsatec.textgram.AppTestRunner;

import java.util.Map;
import java.util.UUID;

/** Who liked a picture. */
@RunWith(AppTestRunner.class)
public class PicHasZanListActivityTest {

	@Test
	public void likersListShowsWhoLikedAndOpensHisPage() throws Exception {
		TimelineFixture f = new TimelineFixture();
		f.signIn("bob" + UUID.randomUUID().toString().substring(0, 6));
		String pic = f.post("赞我").getString("picId");
		String ann = "ann" + UUID.randomUUID().toString().substring(0, 6);
		int annId = f.signIn(ann);
		f.load("huotusns/sns/zan", Map.of("picId", pic, "blognames", ""), true);

		PicHasZanListActivity a = Robolectric.buildActivity(PicHasZanListActivity.class,
				new Intent(f.context, PicHasZanListActivity.class).putExtra("picId", pic)).setup().get();
		View decor = a.getWindow().getDecorView();
		await(() -> find(decor, R.id.people_header_nickName, ann) != null);
		((View) find(decor, R.id.people_header_nickName, ann).getParent()).performClick();
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(NewUserInfoPageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(String.valueOf(annId), page.getStringExtra("userId"));
	}
}
