package com.lorsatec.textgram.newtab;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsatec.textgram.db.SnsDbHelper;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.http.PostParameter;
import com.lorsatec.textgram.oauth20.BindCallback;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.share.utils.DataUploader;
import com.lorsatec.textgram.utils.Constant;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import localserver.AppServer;

/** Set-up for the timeline and picture-detail tests: users, pictures, follows, through the app's own classes. */
public final class TimelineFixture {
	public final Context context;

	public TimelineFixture() {
		AppServer.ensureStarted();
		context = RuntimeEnvironment.getApplication();
	}

	/** A new user (signed out first), bound as the sign-in screens do, with the nickname given. */
	public int signIn(String nick) throws Exception {
		Utils.saveIdAccessToken(context, "");
		SnsDbHelper.Model model = SnsDbHelper.getInstance(context).new Model(0, "sina", 0);
		model.accessToken = "2.00" + UUID.randomUUID();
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
		load("huotusns/sns/setnickname", Map.of("nickName", nick), true);
		return bound.get().userId;
	}

	/** Posts a 64x48 picture as the signed-in user; answers the server's answer (picId, funnyPicUrl). */
	public JSONObject post(String content) throws Exception {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		File f = new File(context.getCacheDir(), "p" + UUID.randomUUID() + ".png");
		ImageIO.write(img, "png", f);
		PostParameter[] params = {new PostParameter("localId", "L" + UUID.randomUUID()), new PostParameter("content", content),
				new PostParameter("issquare", 0), new PostParameter("pic", "images:" + f + "|funyimages:" + f)};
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
		return new JSONObject(answer.get());
	}

	/** The signed-in user follows, or likes, or asks for the picture as the app does. */
	public String load(String path, Map<String, String> params, boolean post) throws Exception {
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
			new DataLoader2().postData(Constant.SERVER_HOST + path, new HashMap<String, String>(params), context, l);
		} else {
			new DataLoader2().getData(Constant.SERVER_HOST + path, new HashMap<String, String>(params), context, l);
		}
		await(() -> answer.get() != null);
		return answer.get();
	}

	public JSONObject detail(int picId) throws Exception {
		return new JSONObject(load("huotusns/sns/picdetail", Map.of("picId", String.valueOf(picId)), false));
	}

	/** The shown view under v with that id whose text contains text, or null. */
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

	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // frames (layout) run too
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}
}
