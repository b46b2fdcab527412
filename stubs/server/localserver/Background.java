/*
 * Replacement of the app's own server, which can't be had: what the app's background jobs reach.
 * - "pendantNew/androidNews" (the message poll, on the polling host): the messages not yet delivered to the
 *   caller, made from what others did to him and his pictures (Social's events) and from the new pictures of
 *   the people he follows; each is delivered once. With them the poll gaps frontTime and backTime (ms).
 * - "pendant?method=bindBaiduId": the push ids of the caller's device, kept per user.
 * - "uploadLog.jsp" (ACRA's formUri on log.app.example): crash reports, kept as sent.
 * The install report ("static") is answered by Accounts; each one is counted here.
 */
package localserver;

import static localserver.AppServer.obj;
import static localserver.AppServer.ok;
import static localserver.AppServer.route;
import static localserver.Accounts.unknownCaller;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import localserver.AppServer.Request;
import localserver.Store.Pic;
import localserver.Store.User;

public final class Background {
	private Background() {
	}

	/** Gaps between polls: 2 minutes with the app open, 6 hours in the background. */
	static final long FRONT_TIME = 2 * 60 * 1000L, BACK_TIME = 6 * 3600 * 1000L;

	/** Per user: keys of the messages already delivered. */
	private static final Map<Integer, Set<String>> delivered = new HashMap<>();
	/** Per user: {baiduUserId, baiduChannelId} of his device. */
	public static final Map<Integer, String[]> pushIds = new ConcurrentHashMap<>();
	/** Crash reports, each with the fields ACRA sent. */
	public static final List<Map<String, String>> crashReports = new CopyOnWriteArrayList<>();
	/** The device (phonecode) of each install report received. */
	public static final List<String> installReports = new CopyOnWriteArrayList<>();

	static void register() {
		route("pendantNew/androidNews", Background::news);
		route("pendant?method=bindBaiduId", Background::bindPush);
		route("uploadLog.jsp", Background::crashReport);
	}

	static Object news(Request r) throws Exception {
		JSONArray results = new JSONArray();
		User u = r.caller();
		if (u != null) {
			Set<String> seen;
			synchronized (delivered) {
				seen = delivered.computeIfAbsent(u.id, k -> new HashSet<>());
			}
			synchronized (seen) {
				List<Social.Event> events = Social.events();
				for (int i = events.size() - 1; i >= 0; i--) {
					Social.Event e = events.get(i);
					if (e.target == u && (e.actor != u || "hot".equals(e.kind)) && seen.add("e" + e.id)) {
						JSONObject m = message(e, r);
						if (m != null) {
							results.put(m);
						}
					}
				}
				Store s = Store.get();
				synchronized (s) {
					Set<Integer> friends = Social.followees(u);
					for (Pic p : s.pics.values()) {
						if (!p.deleted && friends.contains(p.userId) && seen.add("p" + p.id)) {
							User owner = s.user(p.userId);
							results.put(obj("id", p.id, "type", 17, "head", "好友更新",
									"content", owner.nickName + " 发了新照片" + (p.content.isEmpty() ? "" : "：" + p.content),
									"url", r.url("pic/" + p.id)));
						}
					}
				}
			}
		}
		return obj("frontTime", FRONT_TIME, "backTime", BACK_TIME, "results", results);
	}

	/** An event as the app's message: type (MessageType code), head, content, url (its last part the picture or user id). */
	private static JSONObject message(Social.Event e, Request r) {
		String who = e.actor.nickName;
		String pic = e.pic == null ? "" : r.url("pic/" + e.pic.id);
		switch (e.kind) {
			case "like":
				return obj("id", e.id, "type", 7, "head", "赞提醒", "content", who + " 赞了你的照片", "url", pic);
			case "comment":
				return obj("id", e.id, "type", 14, "head", "新评论", "content", who + " 评论了你的照片：" + e.comment.content,
						"url", pic);
			case "tag":
				return obj("id", e.id, "type", 13, "head", "有人提到了你", "content", who + " 在照片中提到了你", "url", pic);
			case "hot":
				return obj("id", e.id, "type", 16, "head", "上热榜", "content", "你的照片上热榜了", "url", pic);
			case "follow":
				return obj("id", e.id, "type", 9, "head", "新粉丝", "content", who + " 关注了你",
						"url", r.url("user/" + e.actor.id));
			case "ask":
				return obj("id", e.id, "type", 12, "head", "关注申请", "content", who + " 请求关注你",
						"url", r.url("user/" + e.actor.id));
			default:
				return null;
		}
	}

	static Object bindPush(Request r) {
		User u = r.caller();
		if (u == null) {
			return unknownCaller();
		}
		if (r.p("baiduUserId").isEmpty() || r.p("baiduChannelId").isEmpty()) {
			return AppServer.fail("1", "no push ids");
		}
		pushIds.put(u.id, new String[] {r.p("baiduUserId"), r.p("baiduChannelId")});
		return ok();
	}

	static Object crashReport(Request r) {
		crashReports.add(new LinkedHashMap<>(r.params));
		return "ok";
	}
}
