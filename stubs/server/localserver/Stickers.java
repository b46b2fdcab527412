/*
 * Sticker endpoints of the replacement server: the sticker catalogue search "pendant?method=getPendant" (remote sticker
 * search and download of the editor; stickers from catalogue.json with their placeholder images under static/pendant/)
 * and "huotusns/feedback" (the editor's feedback dialog; the texts are kept in memory).
 * getPendant answers {results, hasNextPage, total}, each sticker with the fields PendantManager.decode reads.
 * Which stickers a request selects is decided by the predicates in FILTERS and their order by ORDER, so further
 * filters (class, keyword variants, top) can be added with one FILTERS.add(...) line.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiPredicate;

import static localserver.AppServer.obj;

public final class Stickers {
	/** A request selects the stickers for which every filter answers true. */
	static final List<BiPredicate<JSONObject, AppServer.Request>> FILTERS = new CopyOnWriteArrayList<>();
	/** Order of the selected stickers: by default most downloaded first, then by id. */
	static Comparator<JSONObject> ORDER = Comparator.<JSONObject>comparingInt(s -> -s.optInt("downloadCount"))
			.thenComparingInt(s -> s.optInt("id"));
	/** The order for one request (the prop house orders by its sortType). */
	static java.util.function.Function<AppServer.Request, Comparator<JSONObject>> ORDER_BY = r -> ORDER;
	/** Feedback received: {type, content, userId, time}. */
	public static final List<JSONObject> feedbacks = new CopyOnWriteArrayList<>();

	private Stickers() {
	}

	static void register() {
		FILTERS.add(Stickers::keywordMatches);
		AppServer.route("pendant?method=getPendant", Stickers::getPendant);
		AppServer.route("huotusns/feedback", Stickers::feedback);
	}

	/** "keyword": empty selects all; else a sticker whose name, memo or class name contains it. */
	static boolean keywordMatches(JSONObject s, AppServer.Request r) {
		String k = r.p("keyword").trim();
		if (k.isEmpty()) {
			return true;
		}
		return s.optString("name").contains(k) || s.optString("memo").contains(k) || className(s).contains(k);
	}

	static Object getPendant(AppServer.Request r) throws Exception {
		List<JSONObject> hits = new ArrayList<>();
		JSONArray all = Store.get().catalogue().getJSONArray("stickers");
		outer:
		for (int i = 0; i < all.length(); i++) {
			JSONObject s = all.getJSONObject(i);
			for (BiPredicate<JSONObject, AppServer.Request> f : FILTERS) {
				if (!f.test(s, r)) {
					continue outer;
				}
			}
			hits.add(s);
		}
		hits.sort(ORDER_BY.apply(r));
		int size = Math.max(1, r.i(30, "pageSize", "pagesize"));
		int page = Math.max(1, r.i(1, "pageNo", "pageno"));
		int from = Math.min(hits.size(), (page - 1) * size);
		int to = Math.min(hits.size(), from + size);
		JSONArray results = new JSONArray();
		for (JSONObject s : hits.subList(from, to)) {
			results.put(json(s, r));
		}
		return obj("results", results, "hasNextPage", to < hits.size(), "total", hits.size());
	}

	/** One sticker in the shape PendantManager.decode reads. */
	static JSONObject json(JSONObject s, AppServer.Request r) throws Exception {
		JSONObject o = obj("id", s.getInt("id"), "name", s.optString("name"), "memo", s.optString("memo"),
				"classId", s.optInt("classId"), "className", className(s), "superClassId", s.optInt("superClassId"),
				"superClassName", superClassName(s), "tabCode", s.optInt("tabCode"), "top", s.optInt("top"),
				"downloadCount", s.optInt("downloadCount"), "fileSize", Store.get().file(s.getString("bigPath")).bytes.length,
				"pass", 1, "size", "320", "smallUrl", r.url(s.getString("smallPath")), "bigUrl", r.url(s.getString("bigPath")),
				"uploadTime", s.optString("uploadTime"), "uploadUserId", s.optLong("uploadUserId"),
				"uploadUserName", s.optString("uploadUserName"), "emotion_id", s.optString("emotion_id", "0"),
				"direction_id", s.optString("direction_id", "0"),
				"viewSuperClassId", s.optString("viewSuperClassId", String.valueOf(s.optInt("classId"))));
		if (s.has("textArea")) {
			o.put("textArea", s.getJSONArray("textArea"));
		}
		return o;
	}

	/** The name of the sticker's class (a child of stickerClasses), or "". */
	static String className(JSONObject s) {
		JSONObject c = sclass(s.optInt("classId"), true);
		return c == null ? "" : c.optString("name");
	}

	static String superClassName(JSONObject s) {
		JSONObject c = sclass(s.optInt("superClassId"), false);
		return c == null ? "" : c.optString("name");
	}

	private static JSONObject sclass(int id, boolean child) {
		JSONArray tops = Store.get().catalogue().optJSONArray("stickerClasses");
		for (int i = 0; tops != null && i < tops.length(); i++) {
			JSONObject t = tops.optJSONObject(i);
			if (!child && t.optInt("classId") == id) {
				return t;
			}
			JSONArray kids = t.optJSONArray("children");
			for (int j = 0; child && kids != null && j < kids.length(); j++) {
				if (kids.optJSONObject(j).optInt("classId") == id) {
					return kids.optJSONObject(j);
				}
			}
		}
		return null;
	}

	/** POST method=feedback, content, type (1 emotion, 2 sticker, 3 line, 4 prop house). */
	static Object feedback(AppServer.Request r) {
		String content = r.p("content").trim();
		int type = r.i(0, "type");
		if (content.isEmpty() || type < 1 || type > 4) {
			return AppServer.fail("1", "content and type 1-4 are needed");
		}
		Store.User u = r.caller();
		feedbacks.add(obj("type", type, "content", content, "userId", u == null ? 0 : u.id, "time", Store.now()));
		return AppServer.ok();
	}
}
