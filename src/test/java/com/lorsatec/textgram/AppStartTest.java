package com.lorsatec.textgram;

import static com.lorsatec.textgram.AppFixture.await;
import static com.lorsatec.textgram.AppFixture.awaitValue;
import static com.lorsatec.textgram.AppFixture.bind;
import static com.lorsatec.textgram.AppFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsatec.textgram.newtab.MainTabActivity;
import com.lorsatec.textgram.newtab.MainTabGuideActivity;
import com.lorsatec.textgram.oauth20.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import localserver.Store;

/**
 * The start of the app, as the launcher starts it, against the replacement server. Run alone
 * (mvn -B test -Dtest=AppStartTest) it is the start command: every screen it reaches is written
 * to target/screens/ as a PNG.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStartTest {
	private static final File SCREENS = new File("target/screens");
	private Context context;

	@Before
	public void setUp() throws Exception {
		// Native graphics look up their JNI classes on the first decode of a file. Done on the
		// test's thread: a first decode on an interrupted image-loader thread aborts the JVM.
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "warm.png");
		ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "png", png);
		BitmapFactory.decodeFile(png.getPath());
		context = AppFixture.context();
	}

	@Test
	public void freshInstallGoesThroughLoginAndOnboardingToTheMainScreen() throws Exception {
		seedTalent();
		WelcomeActivity welcome = launchWelcome("start-01-welcome");

		LoginActivity2 login = next(LoginActivity2.class, welcome);
		snap("start-02-login", login);
		login.findViewById(R.id.sina).performClick();
		DialogFragment follow = awaitValue(() -> (DialogFragment) login.getSupportFragmentManager()
				.findFragmentByTag("dialog"));
		snap("start-03-follow", login, follow.getDialog());
		follow.getView().findViewById(R.id.ok_btn).performClick();

		LoginNicknameActivity nickname = next(LoginNicknameActivity.class, login);
		snap("start-04-nickname", nickname);
		String nick = "趣图新人" + (Utils.getUserId(context) % 1000);
		((EditText) nickname.findViewById(R.id.login_nickName_txt)).setText(nick);
		nickname.findViewById(R.id.login_nickname_submit_btn).performClick();
		// The request runs off the UI thread: the click returns before the screen moves on.
		assertFalse(nickname.isFinishing());

		ProductionIntroduceActivity intro = next(ProductionIntroduceActivity.class, nickname);
		View pages = intro.findViewById(R.id.ScrollLayout);
		for (int page = 1; page <= 4; page++) {
			if (page > 1) {
				swipeLeft(pages);
			}
			snap("start-05-intro-" + page, intro);
		}
		((CheckBox) intro.findViewById(R.id.checkBox1)).setChecked(true);
		intro.findViewById(R.id.startBtn).performClick();

		LoginTalentActivity talent = next(LoginTalentActivity.class, intro);
		LinearLayout rows = (LinearLayout) talent.findViewById(R.id.ll);
		await(() -> rows.getChildCount() > 0);
		idle(500);
		snap("start-06-talent", talent);
		talent.findViewById(R.id.header_right_txt).performClick();
		Intent main = nextIntent(MainTabActivity.class, talent);

		// The server holds the new user, with the nickname given; the app keeps its token.
		Store.User user = Store.get().user(Utils.getUserId(context));
		assertEquals(nick, user.nickName);
		assertTrue(user.blogs.get("sina").followsOfficial);
		assertEquals(user, Store.get().byToken(Utils.getSnsById_NAME(context, "digu").accessToken));
		synchronized (Store.get()) {
			// The server's own JSON objects: read as text, they are not the sandbox's classes.
			assertEquals(1, ((List<?>) Store.get().feeds).stream()
					.filter(f -> f.toString().matches(".*\"userId\":" + user.id + "[,}].*")).count());
		}

		// A second start finds the stored token and goes straight to the main screen.
		nextIntent(MainTabActivity.class, launchWelcome(null));

		walkTheTabs(Robolectric.buildActivity(MainTabActivity.class, main).setup());
	}

	@Test
	public void storedTokenGoesStraightToTheMainScreen() throws Exception {
		bind("sina", "2.00" + UUID.randomUUID());
		WelcomeActivity welcome = launchWelcome(null);
		nextIntent(MainTabActivity.class, welcome);
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void emptyNicknameIsRefusedWithTheAppsMessage() throws Exception {
		int userId = bind("sina", "2.00" + UUID.randomUUID()).userId;
		LoginNicknameActivity nickname = Robolectric.buildActivity(LoginNicknameActivity.class,
				new Intent().putExtra("blog", "sina")).setup().get();
		((EditText) nickname.findViewById(R.id.login_nickName_txt)).setText("  ");
		nickname.findViewById(R.id.login_nickname_submit_btn).performClick();
		idle(0);

		TextView tips = (TextView) nickname.findViewById(R.id.login_nickname_tips);
		assertEquals(View.VISIBLE, tips.getVisibility());
		assertEquals(nickname.getString(R.string.nickname_is_empty), tips.getText().toString());
		assertNull(shadowOf(nickname).getNextStartedActivity());
		assertEquals("", Store.get().user(userId).nickName);
	}

	@Test
	public void aNicknameRefusedForAnotherReasonHidesTheSpinner() throws Exception {
		// No account is bound, so the server refuses the name with errorCode 401, not 3.
		LoginNicknameActivity nickname = Robolectric.buildActivity(LoginNicknameActivity.class,
				new Intent().putExtra("blog", "sina")).setup().get();
		((EditText) nickname.findViewById(R.id.login_nickName_txt)).setText("无主之名");
		nickname.findViewById(R.id.login_nickname_submit_btn).performClick();
		await(() -> !nickname.dialog.isShowing());
		assertNull(shadowOf(nickname).getNextStartedActivity());
	}

	/** Each tab of the main screen opens and shows; the photo button opens its menu. */
	private void walkTheTabs(ActivityController<MainTabActivity> controller) throws Exception {
		MainTabActivity main = controller.get();
		idle(500);
		controller.windowFocusChanged(true);
		Intent guide = nextIntent(MainTabGuideActivity.class, main);
		snap("main-0-guide", main, Robolectric.buildActivity(MainTabGuideActivity.class, guide).setup().get());
		ViewGroup tabs = (ViewGroup) main.findViewById(android.R.id.tabs);
		String[] names = {"timeline", "news", "photo", "friends", "activities"};
		for (int i : new int[] {1, 3, 4, 0, 2}) {
			tabs.getChildAt(i).performClick();
			idle(500);
			if (i == 2) {
				DialogFragment menu = awaitValue(() -> (DialogFragment) main.getSupportFragmentManager()
						.findFragmentByTag("dialog"));
				snap("main-" + i + "-" + names[i], main, menu.getDialog());
			} else {
				assertNotNull(main.getTabFragmentByTag(main.getTagByIndex(i)).getView());
				snap("main-" + i + "-" + names[i], main);
			}
		}
	}

	private WelcomeActivity launchWelcome(String screen) throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class, launcher)
				.setup();
		if (screen != null) {
			snap(screen, c.get());
		}
		c.windowFocusChanged(true);
		idle(0);
		return c.get();
	}

	/** A slow drag over the whole width, right to left, as a finger turns a page. */
	private static void swipeLeft(View v) throws Exception {
		long t = SystemClock.uptimeMillis();
		int w = v.getWidth();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 1, y, 0));
		for (int step = 1; step <= 10; step++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 100, MotionEvent.ACTION_MOVE,
					w - 1 - step * (w - 1) / 10f, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 0, y, 0));
		// The pages settle on the nearest one, animated over the next frames.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The activity the previous screen started, launched as Android would, with its intent. */
	private <T extends Activity> T next(Class<T> type, Activity from) throws Exception {
		T a = Robolectric.buildActivity(type, nextIntent(type, from)).setup().get();
		idle(0);
		return a;
	}

	private Intent nextIntent(Class<?> type, Activity from) throws Exception {
		Intent i = awaitValue(() -> shadowOf(from).getNextStartedActivity());
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	/** A user with pictures already on the server, so the recommended users have someone. */
	private static void seedTalent() throws Exception {
		Store s = Store.get();
		synchronized (s) {
			Store.User u = s.newUser();
			u.nickName = "搞怪达人" + u.id;
			for (int rgb : new int[] {0xFF8A65, 0x4DB6AC, 0x9575CD}) {
				BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
				for (int y = 0; y < 160; y++) {
					for (int x = 0; x < 160; x++) {
						img.setRGB(x, y, rgb);
					}
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(img, "png", out);
				Store.Pic p = s.newPic(u);
				p.funnyPath = s.keep("upload", new Store.File("t.png", "image/png", out.toByteArray()));
				p.srcPath = p.funnyPath;
				p.width = 160;
				p.height = 160;
			}
		}
	}

	/**
	 * Draws the activity's window into target/screens/NAME.png, with what is over it: dialogs
	 * (dimmed behind, centred) and translucent activities (whole window).
	 */
	private static void snap(String name, Activity a, Object... over) throws Exception {
		idle(0);
		int w = a.getResources().getDisplayMetrics().widthPixels;
		int h = a.getResources().getDisplayMetrics().heightPixels;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		View decor = a.getWindow().getDecorView();
		layout(decor, w, h, true);
		decor.draw(canvas);
		for (Object o : over) {
			boolean dialog = o instanceof Dialog;
			View dv = dialog ? ((Dialog) o).getWindow().getDecorView() : ((Activity) o).getWindow().getDecorView();
			layout(dv, w, h, !dialog);
			if (dialog) {
				canvas.drawARGB(0x99, 0, 0, 0);
			}
			canvas.save();
			canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
			dv.draw(canvas);
			canvas.restore();
		}
		SCREENS.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void layout(View v, int w, int h, boolean fill) {
		if (fill && v.getWidth() == w && v.getHeight() == h) {
			return;
		}
		int mode = fill ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
		v.measure(View.MeasureSpec.makeMeasureSpec(w, mode), View.MeasureSpec.makeMeasureSpec(h, mode));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
	}
}
