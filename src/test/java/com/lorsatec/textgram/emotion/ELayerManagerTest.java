package com.lorsatec.textgram.emotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lorsatec.textgram.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ELayerManagerTest {

	@Test
	public void layersAreAddedSelectedRemovedAndRendered() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EView view = new EView(activity, null);
		ELayerManager manager = new ELayerManager(activity.getApplicationContext());
		view.setLayerManager(manager);
		activity.setContentView(view);
		Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		manager.loadBitmap(photo);
		shadowOf(Looper.getMainLooper()).idle();

		// the landscape photo fills the view's width and is centred vertically
		assertEquals(0, view.getBitmapX());
		int top = view.getBitmapY();
		assertEquals((view.getHeight() - view.getWidth() * 600 / 800) / 2, top);

		Emotions emotion = new Emotions();
		emotion.id = 1;
		view.addPendant(emotion, null, sentence(1, "你好"), 20, top + 20);
		view.addPendant(emotion, null, sentence(2, "再见"), 20, top + 150);
		assertEquals(2, manager.getSize());
		assertEquals(1, manager.containBox());

		// touching the first layer selects it
		float[] center = manager.getLayerList().get(0).getCenter();
		tap(view, center[0], center[1]);
		assertEquals(0, manager.containBox());
		assertEquals("你好", view.getCurrentBox().getGoods().getText());

		// its delete button sits at the top-left corner of the box
		ELayer selected = view.getCurrentBox().getGoods();
		tap(view, selected.getX(), selected.getY());
		assertEquals(1, manager.getSize());
		assertEquals(-1, manager.containBox());
		assertEquals("再见", manager.getLayerList().get(0).getText());

		Bitmap result = manager.generatePhoto(640);
		assertEquals(640, result.getWidth());
		assertEquals(480, result.getHeight());
		assertEquals(Color.RED, result.getPixel(630, 5));
		// the remaining line is drawn where it sits on the photo
		ELayer left = manager.getLayerList().get(0);
		float scale = 640f / view.getWidth();
		boolean drawn = false;
		for (float x = left.getX(); x < left.getX() + left.getWidth(); x++) {
			float y = left.getY() + left.getHeight() / 2;
			drawn |= result.getPixel((int) (x * scale), (int) ((y - top) * scale)) != Color.RED;
		}
		assertTrue(drawn);
	}

	@Test
	public void aLineNarrowerThanOneCharacterStillTakesOneCharacterALine() {
		ELayer layer = new ELayer(Robolectric.buildActivity(Activity.class).setup().get());
		assertEquals(java.util.Arrays.asList("a", "我", "我"), layer.getP(1, "a我我").lines);
	}

	private static Sentences sentence(int id, String content) {
		Sentences sen = new Sentences();
		sen.id = id;
		sen.content = content;
		return sen;
	}

	private static void tap(EView view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
