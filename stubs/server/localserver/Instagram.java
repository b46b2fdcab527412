/*
 * Stand-in for Instagram's sign-in and API (api.instagram.com), which can't be had; reached by the app at the
 * address the setting instagram.api names (oauth20/Instagram). The sign-in page grants at once: each visit makes
 * a stand-in account holding a few placeholder pictures and redirects to the app's redirect_uri with
 * #access_token=..., as Instagram's implicit flow does. users/self/feed lists that account's pictures.
 */
package localserver;

import static localserver.AppServer.obj;

import org.json.JSONArray;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import localserver.AppServer.Request;

final class Instagram {
	private Instagram() {
	}

	/** Each stand-in account's pictures (static paths), by its access token. */
	private static final Map<String, List<String>> accounts = new ConcurrentHashMap<>();
	private static final String[] COLORS = {"#E0664A", "#4A90E0", "#6CC04A"};

	static void register() {
		AppServer.route("oauth/authorize", Instagram::authorize);
		AppServer.route("v1/users/self/feed", Instagram::feed);
	}

	private static Object authorize(Request r) throws Exception {
		String token = UUID.randomUUID().toString().replace("-", "");
		List<String> pics = new ArrayList<>();
		for (String color : COLORS) {
			BufferedImage img = new BufferedImage(306, 306, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = img.getGraphics();
			g.setColor(Color.decode(color));
			g.fillRect(0, 0, 306, 306);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", out);
			pics.add(Store.get().keep("instagram", new Store.File("p.jpg", "image/jpeg", out.toByteArray())));
		}
		accounts.put(token, pics);
		return new URI(r.p("redirect_uri") + "#access_token=" + token);
	}

	private static Object feed(Request r) {
		List<String> pics = accounts.get(r.p("access_token"));
		if (pics == null) {
			return obj("meta", obj("code", 400, "error_type", "OAuthAccessTokenException"));
		}
		JSONArray data = new JSONArray();
		for (String pic : pics) {
			data.put(obj("images", obj("low_resolution", obj("url", r.url(pic), "width", 306, "height", 306))));
		}
		return obj("meta", obj("code", 200), "data", data);
	}
}
