/*
 * Replacement of the app's own server, which can't be had: the news and friends side. Friends' activity
 * (feedList) and my messages (userNews) are made from what users did here: follows and follow requests,
 * likes, comments, tags, pictures that got hot. Finding friends: from contacts' numbers or SNS friend ids
 * (friends method=find / loginfind; the matches are kept for the caller), suggestions (directFind), search by
 * nickname (searchUser); the counts behind the tab badges (tips); a user's page, the link invitations carry.
 */
package localserver;

import static localserver.AppServer.obj;
import static localserver.AppServer.put;
import static localserver.AppServer.route;
import static localserver.Accounts.unknownCaller;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import localserver.AppServer.Request;
import localserver.Store.Comment;
import localserver.Store.Follow;
import localserver.Store.Pic;
import localserver.Store.User;

final class Social {
	private Social() {
	}

	/** Likes that make a picture "hot" in the friends' feed. */
	static final int HOT_LIKES = 3;
	/** SNS names by the find type the app sends (1 sina, 2 facebook, 3 twitter; 4 is the phone). */
	static final String[] TYPES = {"", "sina", "facebook", "twitter"};

	/** Event ids: given once per event, in order of time, so newer events have higher ids. */
	private static final Map<String, Integer> ids = new HashMap<>();
	private static int nextId = 1;
	/** Per user: the highest message id seen on a first page of userNews. */
	private static final Map<Integer, Integer> newsRead = new HashMap<>();
	/** Per user: people found from his contacts or SNS friends: user id to {type, name he knows them by}. */
	private static final Map<Integer, Map<Integer, Object[]>> found = new HashMap<>();

	static void register() {
		route("huotusns/sns/feedList", Social::feed);
		route("huotusns/sns/userNews", Social::news);
		route("huotusns/sns/friends?method=directFind", Social::suggested);
		route("huotusns/sns/friends?method=find", r -> find(r, false));
		route("huotusns/sns/friends?method=loginfind", r -> find(r, true));
		route("huotusns/sns/searchUser", Social::search);
		route("huotusns/tips", Social::tips);
		route("huotusns/userPage", Social::userPage);
	}

	/** Something a user did: kind follow, ask (a follow request), like, comment, tag, hot. */
	static final class Event {
		int id;
		String kind;
		long time;
		User actor, target;
		Pic pic;
		Comment comment;
	}

	/** Every event the server's data shows, newest first. */
	static List<Event> events() {
		Store s = Store.get();
		List<Object[]> raw = new ArrayList<>(); // {key, Event}
		synchronized (s) {
			for (Follow f : s.follows) {
				raw.add(new Object[] {"f" + f.id + ":" + f.state + ":" + f.time,
						event(f.state == 1 ? "follow" : "ask", f.time, s.user(f.from), s.user(f.to), null, null)});
			}
			for (Pic p : s.pics.values()) {
				if (p.deleted) {
					continue;
				}
				User owner = s.user(p.userId);
				int n = 0;
				for (Map.Entry<Integer, Long> e : p.likes.entrySet()) {
					raw.add(new Object[] {"z" + p.id + ":" + e.getKey() + ":" + e.getValue(),
							event("like", e.getValue(), s.user(e.getKey()), owner, p, null)});
					if (++n == HOT_LIKES) {
						raw.add(new Object[] {"h" + p.id + ":" + e.getValue(), event("hot", e.getValue(), owner, owner, p, null)});
					}
				}
				for (Comment c : p.comments) {
					raw.add(new Object[] {"c" + c.id, event("comment", c.createTime, s.user(c.userId), owner, p, c)});
				}
				for (Store.Tag t : p.tags) {
					User tagged = t.type == 0 ? s.user(t.userId) : null;
					if (tagged != null) {
						raw.add(new Object[] {"t" + p.id + ":" + t.userId, event("tag", p.createTime, owner, tagged, p, null)});
					}
				}
			}
		}
		raw.sort((a, b) -> Long.compare(((Event) a[1]).time, ((Event) b[1]).time));
		List<Event> out = new ArrayList<>();
		synchronized (ids) {
			for (Object[] k : raw) {
				Event e = (Event) k[1];
				e.id = ids.computeIfAbsent((String) k[0], x -> nextId++);
				out.add(0, e);
			}
		}
		out.sort((a, b) -> b.id - a.id);
		return out;
	}

	private static Event event(String kind, long time, User actor, User target, Pic pic, Comment c) {
		Event e = new Event();
		e.kind = kind;
		e.time = time;
		e.actor = actor;
		e.target = target;
		e.pic = pic;
		e.comment = c;
		return e;
	}

	/** The app's user link markup: the text after "=" is the user id. */
	static String link(User u) {
		return "<user k=" + u.id + ">" + u.nickName + "</user>";
	}

	/** Ids of the users u follows (state 1). */
	static Set<Integer> followees(User u) {
		Set<Integer> set = new HashSet<>();
		for (Follow f : Store.get().follows(u.id, false)) {
			set.add(f.to);
		}
		return set;
	}

	// ---- friends' activity ----

	static final List<String> FEED_TYPES = List.of("", "follow", "like", "hot", "comment", "tag");

	/** What the people the caller follows did: 1 follow, 2 like, 3 hot (their picture), 4 comment, 5 tag. */
	static List<Event> feedOf(User u) {
		Set<Integer> friends = followees(u);
		List<Event> l = new ArrayList<>();
		for (Event e : events()) {
			if (FEED_TYPES.contains(e.kind) && friends.contains(e.actor.id) && (e.actor != e.target || "hot".equals(e.kind))) {
				l.add(e);
			}
		}
		return l;
	}

	static Object feed(Request r) throws Exception {
		User u = r.caller();
		if (u == null) {
			return unknownCaller();
		}
		List<Event> list = feedOf(u);
		JSONObject out = new JSONObject();
		synchronized (Store.get()) {
			Pictures.page(r, out, "data", list, 30, e -> {
				JSONArray pics = new JSONArray();
				String content;
				String picContent = "";
				switch (e.kind) {
					case "follow":
						content = link(e.actor) + " 关注了 " + link(e.target);
						break;
					case "like":
						content = link(e.actor) + " 赞了 " + link(e.target) + " 的照片";
						break;
					case "hot":
						content = link(e.actor) + " 的照片成了热门，已有" + e.pic.likes.size() + "人赞";
						break;
					case "comment":
						content = link(e.actor) + " 评论了 " + link(e.target) + " 的照片：";
						picContent = e.comment.content;
						break;
					default:
						content = link(e.actor) + " 在照片中提到了 " + link(e.target) + "：";
						picContent = e.pic.content;
				}
				if (e.pic != null) {
					pics.put(obj("picId", String.valueOf(e.pic.id), "picUrl", r.url(e.pic.funnyPath)));
				}
				return obj("id", e.id, "userId", String.valueOf(e.actor.id), "nickName", e.actor.nickName,
						"type", String.valueOf(FEED_TYPES.indexOf(e.kind)), "picContent", picContent,
						"createTime", String.valueOf(e.time), "time", Store.shown(e.time), "picList", pics, "content", content);
			}, e -> e.id);
		}
		return out;
	}

	// ---- my messages ----

	static final List<String> NEWS_TYPES = List.of("", "like", "comment", "follow", "ask", "tag");

	/** What others did to the user and his pictures: 1 like, 2 comment, 3 follow, 4 follow request, 5 tag. */
	static List<Event> newsOf(User u) {
		List<Event> l = new ArrayList<>();
		for (Event e : events()) {
			if (NEWS_TYPES.contains(e.kind) && e.target == u && e.actor != u) {
				l.add(e);
			}
		}
		return l;
	}

	static Object news(Request r) throws Exception {
		User u = r.caller();
		if (u == null) {
			return unknownCaller();
		}
		List<Event> list = newsOf(u);
		if (r.p("lastId").isEmpty() && r.i(1, "pageId", "pageid") <= 1) {
			synchronized (newsRead) {
				newsRead.put(u.id, list.isEmpty() ? 0 : list.get(0).id);
			}
		}
		JSONObject out = new JSONObject();
		synchronized (Store.get()) {
			Pictures.page(r, out, "data", list, 30, e -> {
				String content;
				String more = "";
				switch (e.kind) {
					case "like":
						content = link(e.actor) + " 赞了你的照片";
						break;
					case "comment":
						content = link(e.actor) + " 评论了你的照片：";
						more = e.comment.content;
						break;
					case "follow":
						content = link(e.actor) + " 关注了你";
						break;
					case "ask":
						content = link(e.actor) + " 请求关注你";
						break;
					default:
						content = link(e.actor) + " 在照片中提到了你";
						more = e.pic.content.isEmpty() ? "" : "：" + e.pic.content;
				}
				JSONObject o = obj("id", String.valueOf(e.id), "userId", String.valueOf(e.actor.id),
						"nickName", e.actor.nickName, "headPic", r.url(e.actor.headPic),
						"type", String.valueOf(NEWS_TYPES.indexOf(e.kind)), "picUrl", "", "content", content,
						"newContent", more, "time", Store.shown(e.time));
				if (e.pic != null) {
					put(o, "picId", String.valueOf(e.pic.id));
					put(o, "picUrl", r.url(e.pic.funnyPath));
				}
				return o;
			}, e -> e.id);
		}
		return out;
	}

	// ---- finding friends ----

	/** A found user as the find lists read him. */
	static JSONObject foundJson(User viewer, User u, int type, String snsNickName, Request r) {
		String status = Store.get().focusStatus(viewer, u.id);
		return obj("userId", String.valueOf(u.id), "nickName", u.nickName, "headPic", r.url(u.headPic),
				"type", type, "snsNickName", snsNickName, "isFocus", "1".equals(status),
				"focusStatus", Integer.parseInt(status));
	}

	/** Last 11 digits of a phone number, "" for none. */
	static String phone(String s) {
		String d = s == null ? "" : s.replaceAll("[^0-9]", "");
		return d.length() > 11 ? d.substring(d.length() - 11) : d;
	}

	/**
	 * find: type 4 with mobiles [{name, mobile}], types 1-3 with snsUserIds [{id, name}] (or plain ids).
	 * loginfind: both. Answers the app's users among them; the matches are kept as the caller's suggestions.
	 */
	static Object find(Request r, boolean login) throws Exception {
		User u = r.caller();
		if (u == null) {
			return unknownCaller();
		}
		int type = r.i(0, "type");
		Store s = Store.get();
		Map<Integer, Object[]> hits = new LinkedHashMap<>();
		synchronized (s) {
			if ((type == 4 || login) && !r.p("mobiles").isEmpty()) {
				JSONArray a = new JSONArray(r.p("mobiles"));
				for (int i = 0; i < a.length(); i++) {
					JSONObject c = a.optJSONObject(i);
					String num = c == null ? "" : phone(c.optString("mobile"));
					for (User o : s.users.values()) {
						if (!num.isEmpty() && o != u && num.equals(phone(o.mobile))) {
							hits.putIfAbsent(o.id, new Object[] {4, c.optString("name")});
						}
					}
				}
			}
			if (type >= 1 && type <= 3 && !r.p("snsUserIds").isEmpty()) {
				JSONArray a = new JSONArray(r.p("snsUserIds"));
				for (int i = 0; i < a.length(); i++) {
					JSONObject c = a.optJSONObject(i);
					String id = c == null ? a.optString(i) : c.optString("id");
					User o = s.byBlog(TYPES[type], id);
					if (o != null && o != u) {
						String name = c == null ? "" : c.optString("name");
						hits.putIfAbsent(o.id, new Object[] {type, name.isEmpty() ? o.blogs.get(TYPES[type]).nickName : name});
					}
				}
			}
			synchronized (found) {
				found.computeIfAbsent(u.id, k -> new LinkedHashMap<>()).putAll(hits);
			}
			JSONArray data = new JSONArray();
			for (Map.Entry<Integer, Object[]> e : hits.entrySet()) {
				data.put(foundJson(u, s.user(e.getKey()), (Integer) e.getValue()[0], (String) e.getValue()[1], r));
			}
			return AppServer.ok("data", data);
		}
	}

	/**
	 * People the caller may know and doesn't follow yet: those found from his contacts or SNS friends, then the
	 * users of the SNS accounts he bound (same platform), each with the platform and the name there.
	 */
	static Object suggested(Request r) {
		User u = r.caller();
		if (u == null) {
			return unknownCaller();
		}
		Store s = Store.get();
		synchronized (s) {
			Map<Integer, Object[]> list = new LinkedHashMap<>();
			synchronized (found) {
				list.putAll(found.getOrDefault(u.id, Map.of()));
			}
			for (int t = 1; t < TYPES.length; t++) {
				if (!u.blogs.containsKey(TYPES[t])) {
					continue;
				}
				for (User o : s.users.values()) {
					Store.Blog b = o.blogs.get(TYPES[t]);
					if (o != u && b != null) {
						list.putIfAbsent(o.id, new Object[] {t, b.nickName.isEmpty() ? o.nickName : b.nickName});
					}
				}
			}
			JSONArray data = new JSONArray();
			for (Map.Entry<Integer, Object[]> e : list.entrySet()) {
				if ("3".equals(s.focusStatus(u, e.getKey()))) {
					data.put(foundJson(u, s.user(e.getKey()), (Integer) e.getValue()[0], (String) e.getValue()[1], r));
				}
			}
			return obj("data", data);
		}
	}

	/** Users whose nickname contains key (any case), paged by pageid/pagesize. */
	static Object search(Request r) throws Exception {
		User viewer = r.caller();
		String key = r.p("key").trim().toLowerCase();
		Store s = Store.get();
		synchronized (s) {
			List<User> list = new ArrayList<>();
			for (User o : s.users.values()) {
				if (!key.isEmpty() && o.nickName.toLowerCase().contains(key)) {
					list.add(o);
				}
			}
			JSONObject out = new JSONObject();
			Pictures.page(r, out, "data", list, 30, o -> {
				String status = s.focusStatus(viewer, o.id);
				return obj("userId", String.valueOf(o.id), "nickName", o.nickName, "headPic", r.url(o.headPic),
						"introduce", o.introduce, "isFocus", "1".equals(status), "focusStatus", Integer.parseInt(status));
			}, o -> o.id);
			return out;
		}
	}

	// ---- badges ----

	/** Counts for the tab badges, against the last ids the app saw (lastPicId, lastFeedId, lastFansId, lastActivityId). */
	static Object tips(Request r) throws Exception {
		User u = r.caller();
		if (u == null) {
			return unknownCaller();
		}
		Store s = Store.get();
		List<Event> feed = feedOf(u);
		List<Event> news = newsOf(u);
		int read;
		synchronized (newsRead) {
			read = newsRead.getOrDefault(u.id, 0);
		}
		int unread = 0;
		for (Event e : news) {
			if (e.id > read) {
				unread++;
			}
		}
		synchronized (s) {
			Set<Integer> friends = followees(u);
			friends.add(u.id);
			int newestPic = 0;
			for (Pic p : s.pics.values()) {
				if (!p.deleted && friends.contains(p.userId)) {
					newestPic = Math.max(newestPic, p.id);
				}
			}
			int lastFans = r.i(0, "lastFansId");
			int newFans = 0;
			for (Follow f : s.follows(u.id, true)) {
				if (f.id > lastFans) {
					newFans++;
				}
			}
			int lastActivity = r.i(0, "lastActivityId");
			int newActivities = 0;
			JSONArray acts = s.catalogue().getJSONArray("activities");
			for (int i = 0; i < acts.length(); i++) {
				if (acts.getJSONObject(i).getInt("id") > lastActivity) {
					newActivities++;
				}
			}
			// The prop house's version is its newest sticker's id; the tip names that sticker.
			JSONObject newest = null;
			JSONArray stickers = s.catalogue().getJSONArray("stickers");
			for (int i = 0; i < stickers.length(); i++) {
				if (newest == null || stickers.getJSONObject(i).getInt("id") > newest.getInt("id")) {
					newest = stickers.getJSONObject(i);
				}
			}
			return obj("timeLineNew", newestPic, "feedNew", feed.isEmpty() ? 0 : feed.get(0).id, "ownNewsNum", unread,
					"newFansNum", newFans, "newActivityNum", newActivities,
					"pendantVersion", newest == null ? 0 : newest.getInt("id"),
					"pendantTips", newest == null ? "" : "道具屋上新：" + newest.getString("name"));
		}
	}

	/** A user's page (the link invitations carry): his nickname and pictures, as plain HTML. */
	static Object userPage(Request r) {
		Store s = Store.get();
		synchronized (s) {
			User u = s.user(r.p("userId"));
			if (u == null) {
				return AppServer.fail("404", "no such user");
			}
			StringBuilder b = new StringBuilder("<html><body><h1>").append(u.nickName).append("</h1>");
			for (Pic p : s.picsOf(u.id)) {
				b.append("<img src=\"").append(r.url(p.funnyPath)).append("\"/>");
			}
			return b.append("</body></html>").toString();
		}
	}

	/** The page link of a user. */
	static String pageOf(User u, Request r) {
		return r.url("huotusns/userPage?userId=" + u.id);
	}
}
