package com.lorsatec.textgram.emotion;

import static com.lorsatec.textgram.AppFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.SocialTimeInputActivity;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.pendant.beans.PendantDB;
import com.lorsatec.textgram.pendant.beans.PendantInfo;
import com.lorsatec.textgram.pendant.beans.PendantManager;
import com.lorsatec.textgram.share.SendFunnyPicApi;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lorsatec.textgram.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The photo editor: emotion lines from the bundled database, stickers from the panel, edited lines, "create". */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EActivityTest {

	static EActivity open() throws Exception {
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		resetPendants();
		Config.getEditor(ctx, "lorsatec_sp").putBoolean("isFirstUseEmotionGuide", false)
				.putBoolean("isFirstUseTiezhiGuide", false).commit();
		Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		File f = new File(ctx.getFilesDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(f);
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Intent i = new Intent(ctx, EActivity.class).putExtra("photoUrl", f.getPath());
		ActivityController<EActivity> c = Robolectric.buildActivity(EActivity.class, i).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	/** PendantManager is a singleton: drop the one an earlier test built on its own application. */
	static void resetPendants() {
		org.robolectric.util.ReflectionHelpers.setStaticField(com.lorsatec.textgram.pendant.beans.PendantManager.class,
				"instance", null);
	}

	static EView tapEmotion(EActivity a, int position) {
		a.findViewById(R.id.button1).performClick(); // shows the emotion strip
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) a.findViewById(R.id.emo_gallery);
		grid.performItemClick(grid.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
		return (EView) a.findViewById(R.id.main_pendanteview);
	}

	@Test
	public void emotionAddsALineFromTheDatabaseAndCreateRenders640() throws Exception {
		EActivity a = open();
		EView view = tapEmotion(a, 1); // 生气
		Sentences sen = view.getCurrentBox().getGoods().getSentence();
		assertNotNull(sen);
		assertEquals("2", new PendantDB(a).querySentencesById(sen.id, -1).get(0).emotionId);

		a.findViewById(R.id.imageView2).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SocialTimeInputActivity.class.getName(), next.getComponent().getClassName());
		SendFunnyPicApi api = SendFunnyPicApi.getInstance(a);
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(api.getPhotoUrl(), o);
		assertEquals(640, o.outWidth);
		assertEquals("image/jpeg", o.outMimeType);
		// the selected layer's ids reach the upload
		assertEquals(String.valueOf(sen.id), api.getUseTextId());
		assertEquals("2", api.getUseEmotionsId());
	}

	@Test
	public void stickerTappedInThePanelBecomesALayer() throws Exception {
		EActivity a = open();
		a.findViewById(R.id.pendantIV).performClick();
		await(() -> a.findViewById(R.id.decal_gridview_item_icon) != null);
		View item = a.findViewById(R.id.decal_gridview_item_icon);
		item.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		EView view = (EView) a.findViewById(R.id.main_pendanteview);
		assertNotNull(view.getCurrentBox().getGoods().getPendantInfo());
		int id = ((PendantInfo) item.getTag()).id;
		assertEquals(id, view.getCurrentBox().getGoods().getPendantInfo().id);

		// A sticker deleted as the downloads manager deletes it leaves the panel.
		PendantManager.getInstance(a).deletePendants(new Vector<Integer>(List.of(id)));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(id, ((PendantInfo) a.findViewById(R.id.decal_gridview_item_icon).getTag()).id);
		resetPendants();
	}

	@Test
	public void editedLineComesBackIntoTheLayer() throws Exception {
		EActivity a = open();
		EView view = tapEmotion(a, 0);
		a.findViewById(R.id.imageView6).performClick(); // 对白
		Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
		EEditSentencesActivity e = Robolectric.buildActivity(EEditSentencesActivity.class, edit).setup().get();
		// suggested lines of the emotion from the database
		assertTrue(((android.widget.ListView) e.findViewById(R.id.edit_taici_tuijian_lv)).getAdapter().getCount() >= 2);
		((android.widget.EditText) e.findViewById(R.id.edit_taici_et)).setText("我改过的台词");
		e.findViewById(R.id.header_right).performClick();
		assertEquals(4, shadowOf(e).getResultCode());
		shadowOf(a).receiveResult(edit, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("我改过的台词", view.getCurrentBox().getGoods().getSentence().content);
	}
}
