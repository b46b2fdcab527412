/*
 * Replacement of the app's own server, which can't be had: the "activity" tab. Campaigns (activities) and
 * tag classes come from catalogue.json, each campaign with placeholder template pictures; a picture posted to a
 * campaign (eventsId, or a tag class bound to it) counts as joined. The campaign page is plain HTML built from
 * what the server holds, with the local:// links ActivitiingPage.breakTo follows. The hot square ("wonderful")
 * lists the uploaded pictures by label: newest (-1), best (0, liked ones) or a tag class id.
 */
package localserver;

import static localserver.AppServer.fail;
import static localserver.AppServer.obj;
import static localserver.AppServer.route;

import localserver.AppServer.Request;
import localserver.Store.Pic;
import localserver.Store.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

final class Campaigns {
	private Campaigns() {
	}

	static void register() {
		templates();
		route("huotusns/square/activity", Campaigns::list);
		route("huotusns/square/activity?method=pic", Campaigns::templateList);
		route("huotusns/square/activityDetail", Campaigns::page);
		route("huotusns/square/wonderful", Campaigns::wonderful);
		route("huotusns/sns/tagClass", r -> obj("tagClassList", tagClassList()));
		route("material", Campaigns::gallery);
	}

	/** Each campaign's template colours become placeholder pictures, their paths kept as "templatePaths". */
	private static void templates() {
		try {
			JSONArray acts = Store.get().catalogue().getJSONArray("activities");
			for (int i = 0; i < acts.length(); i++) {
				JSONObject a = acts.getJSONObject(i);
				JSONArray colours = a.optJSONArray("templates");
				JSONArray paths = new JSONArray();
				for (int j = 0; colours != null && j < colours.length(); j++) {
					BufferedImage img = new BufferedImage(480, 480, BufferedImage.TYPE_INT_RGB);
					java.awt.Graphics g = img.getGraphics();
					g.setColor(Color.decode(colours.getString(j)));
					g.fillRect(0, 0, 480, 480);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					ImageIO.write(img, "png", out);
					paths.put(Store.get().keep("template", new Store.File("t.png", "image/png", out.toByteArray())));
				}
				a.put("templatePaths", paths);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject campaign(String aid) throws Exception {
		JSONArray acts = Store.get().catalogue().getJSONArray("activities");
		for (int i = 0; i < acts.length(); i++) {
			if (String.valueOf(acts.getJSONObject(i).getInt("id")).equals(aid.trim())) {
				return acts.getJSONObject(i);
			}
		}
		return null;
	}

	/** Pictures that joined the campaign, newest first. */
	private static List<Pic> joined(int aid) throws Exception {
		List<Pic> l = new ArrayList<>();
		for (Pic p : visible()) {
			if (String.valueOf(aid).equals(Pictures.activity(p).getString("aid"))) {
				l.add(p);
			}
		}
		return l;
	}

	/** Pictures of the square: not deleted, not of private users; newest first. */
	private static List<Pic> visible() {
		Store s = Store.get();
		List<Pic> l = new ArrayList<>();
		synchronized (s) {
			for (Pic p : s.pics.values()) {
				User u = s.user(p.userId);
				if (!p.deleted && u != null && u.privateState == 0) {
					l.add(0, p);
				}
			}
		}
		return l;
	}

	/** Campaigns, ongoing first, then by weight. */
	static Object list(Request r) throws Exception {
		JSONArray acts = Store.get().catalogue().getJSONArray("activities");
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < acts.length(); i++) {
			l.add(acts.getJSONObject(i));
		}
		l.sort((a, b) -> a.optInt("status") != b.optInt("status") ? b.optInt("status") - a.optInt("status")
				: b.optInt("weight") - a.optInt("weight"));
		JSONArray data = new JSONArray();
		for (JSONObject a : l) {
			data.put(obj("id", a.getInt("id"), "title", a.getString("title"), "descript", a.getString("descript"),
					"picUrl", r.url(a.getString("picPath")), "des1", a.getString("des1"), "des2", a.getString("des2"),
					"joinCount", String.valueOf(joined(a.getInt("id")).size()), "status", a.getInt("status"),
					"weight", a.getInt("weight")));
		}
		return obj("data", data);
	}

	/** The campaign's template pictures for the "more pictures" grid. */
	static Object templateList(Request r) throws Exception {
		JSONObject a = campaign(r.p("aid"));
		if (a == null) {
			return fail("4", "no such activity");
		}
		JSONArray pics = new JSONArray();
		JSONArray paths = a.getJSONArray("templatePaths");
		for (int i = 0; i < paths.length(); i++) {
			pics.put(obj("smallUrl", r.url(paths.getString(i)), "bigUrl", r.url(paths.getString(i))));
		}
		return obj("title", a.getString("title"), "picUrl", pics);
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The campaign page: what it is, how to join (ongoing only), the pictures that joined. */
	static Object page(Request r) throws Exception {
		JSONObject a = campaign(r.p("aid"));
		if (a == null) {
			return "<html><body><p>活动不存在</p><a href=\"local://fgactivitylist\">返回活动列表</a></body></html>";
		}
		int aid = a.getInt("id");
		String join = "local://fgactivity?aid=" + aid + "&tn=" + enc(a.getString("tname")) + "&type=";
		JSONArray paths = a.getJSONArray("templatePaths");
		List<Pic> pics = joined(aid);
		StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(esc(a.getString("title")))
				.append("</title></head><body>\n<h1>").append(esc(a.getString("title"))).append("</h1>\n<img src=\"")
				.append(r.url(a.getString("picPath"))).append("\">\n<p>").append(esc(a.getString("descript")))
				.append("</p>\n<p>").append(esc(a.getString("des1"))).append("</p>\n<p>").append(esc(a.getString("des2")))
				.append("</p>\n<p>").append(pics.size()).append("人参与</p>\n");
		if (a.getInt("status") == 1) {
			h.append("<a href=\"").append(join).append("1\">我要参加</a>\n");
			if (paths.length() > 0) {
				h.append("<a href=\"").append(join).append("2&pu=").append(enc(r.url(paths.getString(0))))
						.append("\">用活动模板</a>\n");
				h.append("<a href=\"").append(join).append("3\">更多模板</a>\n");
			}
			h.append("<a href=\"local://fgprop?tab=recommend&child=top\">去道具屋</a>\n");
		}
		h.append("<ul>\n");
		Store s = Store.get();
		for (Pic p : pics) {
			User u = s.user(p.userId);
			h.append("<li><a href=\"local://fgdetail?picid=").append(p.id).append("\"><img src=\"")
					.append(r.url(p.funnyPath)).append("\"></a> <a href=\"local://fgpersonindex?userid=").append(u.id)
					.append("\">").append(esc(u.nickName)).append("</a> ").append(p.likes.size())
					.append("赞 <a href=\"local://fgshare?picid=").append(p.id).append("\">转发</a></li>\n");
		}
		h.append("</ul>\n<a href=\"local://fgactivitylist\">返回活动列表</a>\n</body></html>");
		return h.toString();
	}

	/** The material gallery (GetPicDialogFragment's third choice): every ongoing campaign's templates. */
	static Object gallery(Request r) throws Exception {
		JSONArray acts = Store.get().catalogue().getJSONArray("activities");
		StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>素材库</title></head><body>\n");
		for (int i = 0; i < acts.length(); i++) {
			JSONObject a = acts.getJSONObject(i);
			JSONArray paths = a.getJSONArray("templatePaths");
			if (a.getInt("status") != 1) {
				continue;
			}
			h.append("<h2>").append(esc(a.getString("title"))).append("</h2>\n");
			for (int j = 0; j < paths.length(); j++) {
				h.append("<a href=\"local://fgactivity?type=2&aid=").append(a.getInt("id")).append("&tn=")
						.append(enc(a.getString("tname"))).append("&pu=").append(enc(r.url(paths.getString(j))))
						.append("\"><img src=\"").append(r.url(paths.getString(j))).append("\"></a>\n");
			}
		}
		return h.append("</body></html>").toString();
	}

	/** The labels: every tag class, with the campaign bound to it (aid null when none). */
	static JSONArray tagClassList() throws Exception {
		JSONArray classes = Store.get().catalogue().getJSONArray("tagClasses");
		JSONArray out = new JSONArray();
		for (int i = 0; i < classes.length(); i++) {
			JSONObject c = classes.getJSONObject(i);
			JSONObject a = c.isNull("activityId") ? null : campaign(String.valueOf(c.getInt("activityId")));
			out.put(obj("id", c.getInt("id"), "name", c.getString("name"), "activity", a == null ? obj("aid", null)
					: obj("aid", String.valueOf(a.getInt("id")), "aname", a.getString("title"),
							"tid", String.valueOf(c.getInt("id")), "tname", a.getString("tname"))));
		}
		return out;
	}

	/** The hot square by label: tId -1 newest, 0 liked ones (most likes first), else that tag class. */
	static Object wonderful(Request r) throws Exception {
		int tId = r.i(-1, "tId");
		User viewer = r.caller();
		List<Pic> pics = new ArrayList<>();
		for (Pic p : visible()) {
			if (tId == -1 || tId == 0 && !p.likes.isEmpty() || tId > 0 && (("," + p.tagIds + ",").contains("," + tId + ",")
					|| String.valueOf(tId).equals(Pictures.activity(p).getString("tid")))) {
				pics.add(p);
			}
		}
		if (tId == 0) {
			pics.sort((a, b) -> b.likes.size() - a.likes.size());
		}
		JSONObject out = obj("tagClassList", tagClassList(), "noHandledCount", 0);
		Store s = Store.get();
		Pictures.page(r, out, "data", pics, 14, p -> obj("srcPicId", p.id, "funnyPicId", p.id,
				"srcPicUrl", r.url(p.srcPath), "funnyPicUrl", r.url(p.funnyPath), "picType", p.issquare,
				"zantimes", p.likes.size(), "handled", viewer != null && p.likes.containsKey(viewer.id) ? 1 : 0,
				"content", p.content, "createTime", p.createTime, "time", Store.shown(p.createTime),
				"user", Pictures.userRef(s.user(p.userId), r)), p -> p.id);
		return out;
	}
}
