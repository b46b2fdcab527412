package com.lorsatec.textgram.picdetail;

import static com.lorsatec.textgram.AppFixture.await;
import static com.lorsatec.textgram.AppFixture.find;
import static com.lorsatec.textgram.AppFixture.load;
import static com.lorsatec.textgram.AppFixture.newUser;
import static com.lorsatec.textgram.AppFixture.post;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.lorsatec.textgram.AppFixture;
import com.lorsatec.textgram.R;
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
		newUser("sina", "bob" + UUID.randomUUID().toString().substring(0, 6));
		String pic = post("赞我").getString("picId");
		String ann = "ann" + UUID.randomUUID().toString().substring(0, 6);
		int annId = newUser("sina", ann).id;
		load("huotusns/sns/zan", Map.of("picId", pic, "blognames", ""), true);

		PicHasZanListActivity a = Robolectric.buildActivity(PicHasZanListActivity.class,
				new Intent(AppFixture.context(), PicHasZanListActivity.class).putExtra("picId", pic)).setup().get();
		View decor = a.getWindow().getDecorView();
		await(() -> find(decor, R.id.people_header_nickName, ann) != null);
		((View) find(decor, R.id.people_header_nickName, ann).getParent()).performClick();
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(NewUserInfoPageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(String.valueOf(annId), page.getStringExtra("userId"));
	}
}
