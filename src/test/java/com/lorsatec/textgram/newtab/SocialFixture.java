package com.lorsatec.textgram.newtab;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.lorsatec.textgram.db.SnsDbHelper;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.http.PostParameter;
import com.lorsatec.textgram.oauth20.BindCallback;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.share.utils.DataUploader;
import com.lorsatec.textgram.utils.Constant;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import localserver.AppServer;

/** Users and what they do on the replacement server, through the app's own sign-in and loaders; shared by the news and friends tests. */
public final class SocialFixture {
	public final Context context;

	public SocialFixture(Context context) {
		AppServer.ensureStarted();
		this.context = context;
	}

	/** An account of the server: signIn() makes it the app's user again. */
	public final class Account {
		public final String blog, token, nickName;
		public int id;

		Account(String blog, String nickName) {
			this.blog = blog;
			this.nickName = nickName;
			token = "2.00" + UUID.randomUUID();
		}

		public Account signIn() throws Exception {
			Utils.saveIdAccessToken(context, "");
			SnsDbHelper.Model model = SnsDbHelper.getInstance(context).new Model(0, blog, 0);
			model.accessToken = token;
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
			await(() -> bound.get() != null);
			id = bound.get().userId;
			return this;
		}

		public void follow(Account other) throws Exception {
			signIn();
			call("huotusns/sns/focus", map("method", "focus", "userId", String.valueOf(other.id)), true);
		}
	}

	/** A new user with that nickname, signed in. */
	public Account newUser(String blog, String nickName) throws Exception {
		Account a = new Account(blog, nickName).signIn();
		call("huotusns/sns/setnickname", map("nickName", nickName), true);
		return a.signIn();
	}

	/** The signed-in user posts a picture; answers its id. */
	public int postPicture() throws Exception {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		File f = new File(context.getCacheDir(), UUID.randomUUID() + ".png");
		ImageIO.write(img, "png", f);
		PostParameter[] params = {new PostParameter("localId", "L" + UUID.randomUUID()), new PostParameter("content", "看我"),
				new PostParameter("issquare", 0), new PostParameter("x", "0"),
				new PostParameter("pic", "images:" + f + "|funyimages:" + f)};
		AtomicReference<String> answer = new AtomicReference<String>();
		new DataUploader().upload(params, context, new DataUploader.UploadListener() {
			@Override
			public void onFinish(String response) {
				answer.set(response);
			}

			@Override
			public void onFail(String msg) {
				answer.set("");
			}
		});
		await(() -> answer.get() != null);
		return new JSONObject(answer.get()).getInt("picId");
	}

	public String call(String path, Map<String, String> params, boolean post) throws Exception {
		AtomicReference<String> answer = new AtomicReference<String>();
		DataLoader.DataListener l = new DataLoader.DataListener() {
			@Override
			public void onFinish(String jsonData) {
				answer.set(jsonData);
			}

			@Override
			public void onFail(String tips) {
				answer.set("");
			}
		};
		if (post) {
			new DataLoader2().postData(Constant.SERVER_HOST + path, params, context, l);
		} else {
			new DataLoader2().getData(Constant.SERVER_HOST + path, params, context, l);
		}
		await(() -> answer.get() != null);
		return answer.get();
	}

	/** The main screen, opened as a notification would open it (toWhere 101-104). */
	public MainTabActivity launch(int toWhere) {
		Intent intent = new Intent(context, MainTabActivity.class).putExtra("toWhere", toWhere);
		return Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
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

	public static Map<String, String> map(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}
}
