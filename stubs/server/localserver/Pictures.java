/*
 * Replacement of the app's own server, which can't be had: pictures and the social side. Posting (sendpic,
 * multipart parts "images" and "funyimages"), sharing, feeds, detail, a user's wall, deleting, reporting;
 * follows (focus/delfocus/pass/ignore, comma-joined ids), likes, comments, like lists, fans and follow lists,
 * recommended users. Paged answers carry both pageId and pageid, since callers read one or the other.
 */
package localserver;

import static localserver.AppServer.fail;
import static localserver.AppServer.obj;
import static localserver.AppServer.ok;
import static localserver.AppServer.put;
import static localserver.AppServer.route;
import static localserver.Accounts.unknownCaller;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import localserver.AppServer.Request;
import localserver.Store.Comment;
import localserver.Store.Follow;
import localserver.Store.Pic;
import localserver.Store.User;

final class Pictures {
	private Pictures() {
	}

	/** SNS names in tagname, in the order of their tag types (the app's own users are type 0). */
	private static final List<String> SNS = List.of("lorsatec", "sina", "facebook", "twitter", "qq", "qzone");

	static void register() {
		route("huotusns/sns/sendpic", Pictures::send);
		route("huotusns/sns/sharepic", Pictures::share);
		route("huotuimg/sendFeed", Pictures::feed);
		route("huotusns/sns/picdetail", Pictures::detail);
		route("huotusns/sns/picList", Pictures::wall);
		route("huotusns/sns/delPic", Pictures::delete);
		route("huotusns/sns/report", Pictures::report);
		route("huotusns/sns/focus", Pictures::focus);
		route("huotusns/sns/zan", r -> like(r, true));
		route("huotusns/sns/cancelZan", r -> like(r, false));
		route("huotusns/sns/comment?method=list", Pictures::comments);
		route("huotusns/sns/comment?method=save", Pictures::comment);
		route("huotusns/sns/zanList", Pictures::likes);
		route("huotusns/sns/snsPeopel", Pictures::people);
		route("huotusns/sns/recommendUser", Pictures::recommend);
	}

	// ---- answers shared by several endpoints ----

	static JSONObject userRef(User u, Request r) {
		return obj("userId", u.id, "nickName", u.nickName, "headPic", r.url(u.headPic));
	}

	/** The activity a picture joined: by eventsId, else by the activity of its tag class. */
	static JSONObject activity(Pic p) throws Exception {
		JSONObject cat = Store.get().catalogue();
		String aid = p.eventsId;
		if (aid.isEmpty() && !p.tagIds.isEmpty()) {
			JSONArray classes = cat.getJSONArray("tagClasses");
			for (int i = 0; i < classes.length(); i++) {
				JSONObject c = classes.getJSONObject(i);
				if (("," + p.tagIds + ",").contains("," + c.getInt("id") + ",") && !c.isNull("activityId")) {
					aid = String.valueOf(c.getInt("activityId"));
				}
			}
		}
		JSONArray acts = cat.getJSONArray("activities");
		for (int i = 0; i < acts.length(); i++) {
			JSONObject a = acts.getJSONObject(i);
			if (String.valueOf(a.getInt("id")).equals(aid)) {
				return obj("aid", aid, "aname", a.getString("title"), "tid", String.valueOf(a.getInt("tagClassId")),
						"tname", a.getString("tname"));
			}
		}
		return obj("aid", "", "aname", "", "tid", "", "tname", "");
	}

	static JSONObject commentJson(Comment c, Request r) {
		User u = Store.get().user(c.userId);
		return obj("id", c.id, "userId", u.id, "nickName", u.nickName, "headPic", r.url(u.headPic), "picId", c.picId,
				"picUrl", "", "content", c.content, "replyId", 0, "replyUserId", 0, "replyNickName", "",
				"time", Store.shown(c.createTime), "createTime", c.createTime);
	}

	/** A picture as the timeline item and the detail screen read it, seen by viewer. */
	static JSONObject item(Pic p, User viewer, Request r) throws Exception {
		Store s = Store.get();
		User owner = s.user(p.userId);
		JSONArray tags = new JSONArray();
		for (Store.Tag t : p.tags) {
			tags.put(obj("userId", t.userId, "nickName", t.nickName, "picId", p.id, "type", t.type));
		}
		JSONArray likers = new JSONArray();
		for (Integer id : p.likes.keySet()) {
			User u = s.user(id);
			likers.put(obj("userId", u.id, "nickName", u.nickName, "picId", p.id, "headPic", r.url(u.headPic)));
		}
		JSONArray comments = new JSONArray();
		for (Comment c : p.comments.subList(Math.max(0, p.comments.size() - 3), p.comments.size())) {
			comments.put(commentJson(c, r));
		}
		boolean others = viewer != null && viewer.id != owner.id;
		String funny = r.url(p.funnyPath);
		return obj("srcPicId", p.id, "funnyPicId", p.id, "picId", p.id, "createTime", p.createTime,
				"time", Store.shown(p.createTime), "srcPicUrl", r.url(p.srcPath), "funnyPicUrl", funny,
				"funnyPicBigUrl", funny, "copyurl", funny, "picType", p.issquare, "content", p.content,
				"zantimes", p.likes.size(), "commenttimes", p.comments.size(),
				"zan", viewer != null && p.likes.containsKey(viewer.id) ? 1 : 0,
				"width", p.width, "height", p.height, "user", userRef(owner, r), "tagList", tags, "zanList", likers,
				"commentList", comments, "activity", activity(p),
				"alarm", others && p.comments.isEmpty() && !r.p("fromPage").isEmpty(),
				"alarmContent", "还没有人评论，来说两句吧",
				"focusAlarm", others && "3".equals(s.focusStatus(viewer, owner.id)) && !r.p("fromPage").isEmpty(),
				"focusAlarmContent", "喜欢" + owner.nickName + "的作品，就关注TA吧");
	}

	/** One page of list; puts hasNextPage, pageId/pageid and lastId into out and the page under key. */
	static <T> void page(Request r, JSONObject out, String key, List<T> list, int defSize, Function<T, Object> json,
			Function<T, Integer> id) throws Exception {
		int pageId = Math.max(1, r.i(1, "pageId", "pageid", "pageNo"));
		int size = Math.max(1, r.i(defSize, "pageSize", "pagesize"));
		int from = Math.min(list.size(), (pageId - 1) * size);
		int to = Math.min(list.size(), from + size);
		JSONArray a = new JSONArray();
		for (T t : list.subList(from, to)) {
			a.put(json.apply(t));
		}
		put(out, "hasNextPage", to < list.size());
		put(out, "pageId", pageId);
		put(out, "pageid", pageId);
		put(out, "lastId", to > from ? id.apply(list.get(to - 1)) : 0);
		put(out, key, a);
	}

	// ---- pictures ----

	/** Posts a picture (parts images and funyimages), or reposts the picture picKey names. */
	static Object send(Request r) throws Exception {
		User u = r.caller();
		if (u == null) {
			return unknownCaller();
		}
		Store s = Store.get();
		Pic p;
		synchronized (s) {
			String localId = r.p("localId");
			for (Pic old : s.picsOf(u.id)) {
				if (!localId.isEmpty() && localId.equals(old.localId)) {
					return fail("5", "is exist");
				}
			}
			Pic from = r.p("picKey").isEmpty() ? null : s.pic(r.p("picKey"));
			Store.File funny = r.files.get("funyimages");
			if (from == null && funny == null) {
				return fail("4", r.p("picKey").isEmpty() ? "no picture" : "pic not exist");
			}
			p = s.newPic(u);
			if (from != null) {
				p.srcPath = from.srcPath;
				p.funnyPath = from.funnyPath;
			} else {
				p.funnyPath = s.keep("upload", funny);
				Store.File src = r.files.get("images");
				p.srcPath = src == null ? p.funnyPath : s.keep("upload", src);
			}
			int[] wh = s.size(p.funnyPath);
			p.width = wh[0];
			p.height = wh[1];
			p.localId = localId;
			p.content = r.p("content");
			p.blognames = r.p("blognames");
			p.tagIds = r.p("tagIds");
			p.eventsId = r.p("eventsId");
			p.issquare = r.i(0, "issquare");
			if (!r.p("tagname").isEmpty()) {
				JSONObject names = new JSONObject(r.p("tagname"));
				for (Iterator<String> it = names.keys(); it.hasNext();) {
					String sns = it.next();
					for (String one : names.getString(sns).split(",")) {
						String[] idNick = one.split("\\|", 2);
						if (idNick[0].trim().isEmpty()) {
							continue;
						}
						Store.Tag t = new Store.Tag();
						t.type = SNS.contains(sns) ? SNS.indexOf(sns) : SNS.size();
						t.userId = t.type == 0 ? Integer.parseInt(idNick[0].trim()) : 0;
						t.nickName = idNick.length > 1 ? idNick[1] : idNick[0];
						p.tags.add(t);
					}
				}
			}
		}
		// New users, who follow nobody yet, are sent on to the recommended users.
		boolean reco = s.follows(u.id, false).isEmpty();
		return ok("isReco", reco, "picId", p.id, "funnyPicUrl", r.url(p.funnyPath));
	}

	static Object share(Request r) {
		User u = r.caller();
		if (u == null) {
			return unknownCaller();
		}
		synchronized (Store.get()) {
			Pic p = Store.get().pic(r.p("picKey"));
			if (p == null) {
				return fail("4", "pic not exist");
			}
			p.shares.add(u.id + ":" + r.p("blognames") + ":" + r.p("content"));
			return ok("picId", p.id);
		}
	}

	/** "I joined" post to the user's SNS: kept as a feed entry. */
	static Object feed(Request r) {
		User u = r.caller();
		if (u == null) {
			return unknownCaller();
		}
		synchronized (Store.get()) {
			Store.get().feeds.add(obj("userId", u.id, "blognames", r.p("blognames"), "huotuid", r.p("huotuid"),
					"time", Store.now()));
		}
		return ok();
	}

	static Object detail(Request r) throws Exception {
		synchronized (Store.get()) {
			Pic p = Store.get().pic(r.p("picId"));
			if (p == null) {
				return fail("4", "pic not exist");
			}
			return item(p, r.caller(), r);
		}
	}

	/** A user's wall (userId, or the caller); a private user's wall only for his followers. */
	static Object wall(Request r) throws Exception {
		User viewer = r.caller();
		Store s = Store.get();
		User u = r.p("userId").isEmpty() ? viewer : s.user(r.p("userId"));
		if (u == null) {
			return viewer == null ? unknownCaller() : fail("404", "no such user");
		}
		synchronized (s) {
			List<Pic> pics = s.picsOf(u.id);
			if (u != viewer && u.privateState == 1 && !"1".equals(s.focusStatus(viewer, u.id))) {
				pics = new ArrayList<>();
			}
			JSONObject out = new JSONObject();
			page(r, out, "pic", pics, 12, p -> obj("srcPicId", p.id, "isDel", p.deleted, "srcPicUrl", r.url(p.srcPath),
					"picId", p.id, "funnyPicUrl", r.url(p.funnyPath), "content", p.content, "createTime", p.createTime,
					"time", Store.shown(p.createTime)), p -> p.id);
			return out;
		}
	}

	static Object delete(Request r) {
		User u = r.caller();
		if (u == null) {
			return unknownCaller();
		}
		synchronized (Store.get()) {
			Pic p = Store.get().pic(r.p("id"));
			if (p == null || p.userId != u.id) {
				return fail("4", "not your picture");
			}
			p.deleted = true;
			return ok();
		}
	}

	static Object report(Request r) {
		User u = r.caller();
		int type = r.i(0, "type");
		synchronized (Store.get()) {
			Pic p = Store.get().pic(r.p("picId"));
			if (p == null || type < 1 || type > 4) {
				return fail("4", "no such picture or type");
			}
			p.reports.add((u == null ? 0 : u.id) + ":" + type);
			return ok();
		}
	}

	// ---- social ----

	/** focus (a private user gets a request), delfocus, pass (accept his request and follow back), ignore. */
	static Object focus(Request r) {
		User u = r.caller();
		if (u == null) {
			return unknownCaller();
		}
		String method = r.p("method");
		if (!List.of("focus", "delfocus", "pass", "ignore").contains(method)) {
			return fail("1", "unknown method");
		}
		Store s = Store.get();
		synchronized (s) {
			User last = null;
			for (String id : r.p("userId").split(",")) {
				User t = id.trim().isEmpty() ? null : s.user(id);
				if (t == null || t == u) {
					continue;
				}
				Follow f = s.follow(u.id, t.id);
				switch (method) {
					case "focus":
						s.setFollow(u.id, t.id, f != null && f.state == 1 || t.privateState == 0 ? 1 : 2);
						break;
					case "delfocus":
						s.setFollow(u.id, t.id, 0);
						break;
					case "pass":
						if (s.follow(t.id, u.id) == null) {
							continue;
						}
						s.setFollow(t.id, u.id, 1);
						s.setFollow(u.id, t.id, 1);
						break;
					default:
						Follow asked = s.follow(t.id, u.id);
						if (asked == null || asked.state != 2) {
							continue;
						}
						s.setFollow(t.id, u.id, 0);
				}
				last = t;
			}
			if (last == null) {
				return fail("4", "no such user");
			}
			return ok("focusStatus", Integer.parseInt(s.focusStatus(u, last.id)));
		}
	}

	static Object like(Request r, boolean on) {
		User u = r.caller();
		if (u == null) {
			return unknownCaller();
		}
		synchronized (Store.get()) {
			Pic p = Store.get().pic(r.p("picId"));
			if (p == null) {
				return fail("4", "pic not exist");
			}
			if (on == p.likes.containsKey(u.id)) {
				return fail("6", on ? "liked already" : "not liked");
			}
			if (on) {
				p.likes.put(u.id, Store.now());
			} else {
				p.likes.remove(u.id);
			}
			return ok("zantimes", p.likes.size());
		}
	}

	/** Comments after lastId, oldest first, at most pageSize. */
	static Object comments(Request r) {
		synchronized (Store.get()) {
			Pic p = Store.get().pic(r.p("picId"));
			if (p == null) {
				return fail("4", "pic not exist");
			}
			int lastId = r.i(0, "lastId");
			int size = r.i(200, "pageSize");
			JSONArray a = new JSONArray();
			for (Comment c : p.comments) {
				if (c.id > lastId && a.length() < size) {
					a.put(commentJson(c, r));
					lastId = c.id;
				}
			}
			return obj("commentList", a, "lastId", lastId, "hasNextPage", a.length() == size);
		}
	}

	static Object comment(Request r) {
		User u = r.caller();
		if (u == null) {
			return unknownCaller();
		}
		String text = r.p("content").trim();
		synchronized (Store.get()) {
			Pic p = Store.get().pic(r.p("picId"));
			if (p == null || text.isEmpty()) {
				return fail("4", "pic not exist or empty content");
			}
			Comment c = Store.get().newComment(p, u, text);
			return ok("id", c.id, "createTime", c.createTime);
		}
	}

	/** method=user: who liked picId; method=pic: pictures userId liked. Newest first. */
	static Object likes(Request r) throws Exception {
		Store s = Store.get();
		synchronized (s) {
			List<Object[]> rows = new ArrayList<>(); // {Pic, User, time}
			if ("pic".equals(r.p("method"))) {
				User u = r.p("userId").isEmpty() ? r.caller() : s.user(r.p("userId"));
				if (u == null) {
					return fail("404", "no such user");
				}
				for (Pic p : s.pics.values()) {
					if (!p.deleted && p.likes.containsKey(u.id)) {
						rows.add(new Object[] {p, u, p.likes.get(u.id)});
					}
				}
			} else {
				Pic p = s.pic(r.p("picId"));
				if (p == null) {
					return fail("4", "pic not exist");
				}
				for (Map.Entry<Integer, Long> e : p.likes.entrySet()) {
					rows.add(new Object[] {p, s.user(e.getKey()), e.getValue()});
				}
			}
			rows.sort((a, b) -> Long.compare((Long) b[2], (Long) a[2]));
			JSONObject out = new JSONObject();
			page(r, out, "zanList", rows, 30, row -> {
				Pic p = (Pic) row[0];
				User u = (User) row[1];
				return obj("userId", u.id, "nickName", u.nickName, "headPic", r.url(u.headPic), "picId", p.id,
						"funnyPicUrl", r.url(p.funnyPath), "time", Store.shown((Long) row[2]));
			}, row -> ((Pic) row[0]).id);
			return out;
		}
	}

	/** method=fans / focus (paged) / allfocus (all) of userId, or of the caller. */
	static Object people(Request r) throws Exception {
		Store s = Store.get();
		User viewer = r.caller();
		User u = r.p("userId").isEmpty() ? viewer : s.user(r.p("userId"));
		if (u == null) {
			return viewer == null ? unknownCaller() : fail("404", "no such user");
		}
		String method = r.p("method");
		boolean fans = "fans".equals(method);
		if (!fans && !"focus".equals(method) && !"allfocus".equals(method)) {
			return fail("1", "unknown method");
		}
		synchronized (s) {
			List<Follow> list = s.follows(u.id, fans);
			Function<Follow, Object> row = f -> {
				User o = s.user(fans ? f.from : f.to);
				List<Pic> pics = s.picsOf(o.id);
				return obj("userId", o.id, "nickName", o.nickName, "headPic", r.url(o.headPic),
						"isFocus", "1".equals(s.focusStatus(viewer, o.id)), "content", pics.isEmpty() ? "" : pics.get(0).content,
						"privateState", String.valueOf(o.privateState), "focusStatus", s.focusStatus(viewer, o.id),
						"introduce", o.introduce, "fansId", f.id);
			};
			JSONObject out = new JSONObject();
			if ("allfocus".equals(method)) {
				JSONArray a = new JSONArray();
				for (Follow f : list) {
					a.put(row.apply(f));
				}
				put(out, "data", a);
				return out;
			}
			page(r, out, "data", list, 30, row, f -> f.id);
			return out;
		}
	}

	/** Users with pictures whom the caller doesn't follow, most fans first, each with his newest pictures. */
	static Object recommend(Request r) throws Exception {
		Store s = Store.get();
		User viewer = r.caller();
		int picCount = Math.max(1, r.i(3, "picPageSize"));
		synchronized (s) {
			List<User> list = new ArrayList<>();
			for (User u : s.users.values()) {
				if (u != viewer && !s.picsOf(u.id).isEmpty() && !"1".equals(s.focusStatus(viewer, u.id))) {
					list.add(u);
				}
			}
			list.sort((a, b) -> {
				int c = s.follows(b.id, true).size() - s.follows(a.id, true).size();
				return c != 0 ? c : s.picsOf(b.id).size() - s.picsOf(a.id).size();
			});
			JSONObject out = new JSONObject();
			page(r, out, "data", list, 10, u -> {
				List<Pic> pics = s.picsOf(u.id);
				JSONArray a = new JSONArray();
				for (Pic p : pics.subList(0, Math.min(picCount, pics.size()))) {
					a.put(obj("id", p.id, "funnyPicId", p.id, "funnyPicUrl", r.url(p.funnyPath)));
				}
				return obj("userId", String.valueOf(u.id), "nickName", u.nickName, "headPic", r.url(u.headPic),
						"focusStatus", s.focusStatus(viewer, u.id), "isFocus", false,
						"reason", "粉丝" + s.follows(u.id, true).size() + "人，作品" + pics.size() + "张", "pic", a);
			}, u -> u.id);
			return out;
		}
	}
}
