package com.lorsatec.textgram;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatec.textgram.db.SnsDbHelper;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.http.PostParameter;
import com.lorsatec.textgram.newtab.MainTabActivity;
import com.lorsatec.textgram.oauth20.BindCallback;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.share.utils.DataUploader;
import com.lorsatec.textgram.utils.Constant;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import localserver.AppServer;

/**
 * What the tests share: the application with the replacement server up, users and what they do on the server
 * through the app's own sign-in, loaders and uploader, waiting on the main looper, and finding views.
 */
public final class AppFixture {
	/** How long a wait may take: generous, for a slow machine. */
	public static final long WAIT_MS = 30000;

	private AppFixture() {
	}

	/** The application, with the replacement server started. */
	public static Context context() {
		AppServer.ensureStarted();
		return RuntimeEnvironment.getApplication();
	}

	// ---- waiting ----

	public interface Probe<T> {
		T get() throws Exception;
	}

	/**
	 * Runs the main looper, moving its clock on 20 ms at each turn (so frames and layout run), while background
	 * work (AsyncTasks, HTTP) goes on, until probe answers; fails after WAIT_MS.
	 */
	public static <T> T awaitValue(Probe<T> probe) throws Exception {
		long end = System.currentTimeMillis() + WAIT_MS;
		T value;
		while ((value = probe.get()) == null) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle(); // what came with the answer runs too
		return value;
	}

	public static void await(BooleanSupplier done) throws Exception {
		awaitValue(() -> done.getAsBoolean() ? Boolean.TRUE : null);
	}

	/** Runs the main looper for about ms of real time (at least once). */
	public static void idle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	// ---- users ----

	/** Binds an SNS account as the sign-in screens do (to the signed-in user, if any), and waits for the answer. */
	public static SnsDbHelper.Model bind(String blog, String snsToken) throws Exception {
		Context context = context();
		SnsDbHelper.Model model = SnsDbHelper.getInstance(context).new Model(0, blog, 0);
		model.accessToken = snsToken;
		model.refreshToken = "";
		model.accessSecret = "";
		model.expireIn = -1;
		AtomicReference<SnsDbHelper.Model> bound = new AtomicReference<SnsDbHelper.Model>();
		Utils.bindToServer(context, model, new BindCallback() {
			@Override
			public void bindSuccess(SnsDbHelper.Model m) {
				bound.set(m);
			}
		}, "");
		SnsDbHelper.Model m = awaitValue(bound::get);
		assertTrue(m.userId > 0);
		return m;
	}

	/** An account of an SNS; signIn() signs out whoever is in and binds it, so the server knows it by its token. */
	public static final class Account {
		public final String blog, token;
		public String nickName = "";
		public int id;

		public Account(String blog) {
			this.blog = blog;
			token = "2.00" + UUID.randomUUID();
		}

		public Account signIn() throws Exception {
			Utils.saveIdAccessToken(context(), "");
			id = bind(blog, token).userId;
			return this;
		}

		public void follow(Account other) throws Exception {
			signIn();
			load("huotusns/sns/focus", map("method", "focus", "userId", String.valueOf(other.id)), true);
		}
	}

	/** A new user with that nickname, signed in. */
	public static Account newUser(String blog, String nickName) throws Exception {
		Account a = new Account(blog).signIn();
		a.nickName = nickName;
		load("huotusns/sns/setnickname", map("nickName", nickName), true);
		return a.signIn();
	}

	// ---- the server, through the app's loaders ----

	/** Asks the server for path (below Constant.SERVER_HOST) as the app does; answers the body ("" on failure). */
	public static String load(String path, Map<String, String> params, boolean post) throws Exception {
		Context context = context();
		Map<String, String> p = params == null ? null : new HashMap<String, String>(params);
		AtomicReference<String> answer = new AtomicReference<String>();
		DataLoader.DataListener l = new DataLoader.DataListener() {
			@Override
			public void onFinish(String body) {
				answer.set(body);
			}

			@Override
			public void onFail(String tips) {
				answer.set("");
			}
		};
		if (post) {
			new DataLoader2().postData(Constant.SERVER_HOST + path, p, context, l);
		} else {
			new DataLoader2().getData(Constant.SERVER_HOST + path, p, context, l);
		}
		return awaitValue(answer::get);
	}

	public static Map<String, String> map(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/** Puts the uploader's answer in answer ("" on failure). */
	public static DataUploader.UploadListener answerInto(AtomicReference<String> answer) {
		return new DataUploader.UploadListener() {
			@Override
			public void onFinish(String response) {
				answer.set(response);
			}

			@Override
			public void onFail(String msg) {
				answer.set("");
			}
		};
	}

	/** Sends a post through the app's uploader; answers the server's answer. */
	public static JSONObject upload(PostParameter... params) throws Exception {
		AtomicReference<String> answer = new AtomicReference<String>();
		new DataUploader().upload(params, context(), answerInto(answer));
		return new JSONObject(awaitValue(answer::get));
	}

	/** The signed-in user posts a 64x48 picture with that text (and the extra parameters); answers picId, funnyPicUrl. */
	public static JSONObject post(String content, PostParameter... extra) throws Exception {
		File f = picture("p" + UUID.randomUUID() + ".png", 0xcc6633);
		List<PostParameter> params = new ArrayList<PostParameter>(Arrays.asList(
				new PostParameter("localId", "L" + UUID.randomUUID()), new PostParameter("content", content),
				new PostParameter("issquare", 0), new PostParameter("pic", "images:" + f + "|funyimages:" + f)));
		params.addAll(Arrays.asList(extra));
		return upload(params.toArray(new PostParameter[0]));
	}

	/** A 64x48 PNG in the cache folder, its first pixel rgb. */
	public static File picture(String name, int rgb) throws Exception {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, rgb);
		File f = new File(context().getCacheDir(), name);
		ImageIO.write(img, "png", f);
		return f;
	}

	/** The main screen, opened as a notification would open it (toWhere 101-104), or plainly (-1). */
	public static MainTabActivity launchMain(int toWhere) {
		Intent intent = new Intent(context(), MainTabActivity.class).putExtra("toWhere", toWhere);
		return Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
	}

	// ---- views ----

	/** The TextView under v with exactly that text, or null. */
	public static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The shown TextView under v with that id whose text contains text, or null. */
	public static TextView find(View v, int id, String text) {
		if (v.getId() == id && v instanceof TextView && v.isShown()
				&& ((TextView) v).getText().toString().contains(text)) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = find(((ViewGroup) v).getChildAt(i), id, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits until list shows at least rows rows of data (headers and footers not counted). */
	public static ListView rows(ListView list, int rows) throws Exception {
		await(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= rows);
		return list;
	}

	/** The data row at index (headers not counted). */
	public static Object row(ListView list, int index) {
		return list.getItemAtPosition(list.getHeaderViewsCount() + index);
	}
}
