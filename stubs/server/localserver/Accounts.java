/*
 * Replacement of the app's own server, which can't be had: accounts. SNS binding (oauth/syncBindOA issues the
 * access_token the app then sends with every request), unbinding, following the app's SNS account, nickname,
 * profile, head picture, settings; the install report (static) and the sentence-pack check (pendant ctu,
 * getPendantText).
 */
package localserver;

import static localserver.AppServer.fail;
import static localserver.AppServer.obj;
import static localserver.AppServer.ok;
import static localserver.AppServer.route;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import localserver.AppServer.Request;
import localserver.Store.Blog;
import localserver.Store.User;

final class Accounts {
	private Accounts() {
	}

	static final String[] MSG_KEYS = {"friendUpdateMsg", "beZanMsg", "commentMsg", "fansMsg", "beTagMsg"};

	static JSONObject unknownCaller() {
		return fail("401", "unknown access_token");
	}

	static void register() {
		route("oauth/syncBindOA", Accounts::bind);
		route("oauth", Accounts::bind);
		route("oauth/delBindStatus", Accounts::unbind);
		route("oauth/follow", Accounts::followOfficial);
		route("huotusns/sns/setnickname", Accounts::setNickName);
		route("huotusns/sns/userInfo", Accounts::userInfo);
		route("huotusns/sns/updateUser", Accounts::updateUser);
		route("huotusns/sns/setselfinfo", Accounts::setSelfInfo);
		route("huotusns/sns/setting", Accounts::setting);
		route("static", Accounts::install);
		route("pendant?method=ctu", Accounts::sentenceCheck);
		route("pendant?method=getPendantText", Accounts::sentences);
	}

	/** Binds an SNS account: finds its user, or adds it to the caller, or makes a new user (empty nickname). */
	static Object bind(Request r) throws Exception {
		String blogName = r.p("blog_name").toLowerCase();
		String token = r.p("blog_access_token");
		if (blogName.isEmpty() || token.isEmpty()) {
			return fail("1", "blog_name and blog_access_token are needed");
		}
		JSONObject info = null;
		if (!r.p("userInfoJson").isEmpty()) {
			info = new JSONObject(r.p("userInfoJson"));
		}
		String snsId = info == null ? "" : info.optString("id", info.optString("id_str"));
		String key = snsId.isEmpty() ? token : snsId;
		Store store = Store.get();
		User u;
		synchronized (store) {
			u = store.byBlog(blogName, key);
			if (u == null) {
				u = r.caller();
			}
			if (u == null) {
				u = store.newUser();
			}
			Blog b = u.blogs.get(blogName);
			if (b == null) {
				b = new Blog();
				b.name = blogName;
				u.blogs.put(blogName, b);
			}
			b.key = key;
			b.token = token;
			if (info != null) {
				b.nickName = info.optString("name", info.optString("screen_name", info.optString("nickname", "")));
			} else if (b.nickName == null) {
				b.nickName = "";
			}
		}
		JSONArray blogs = new JSONArray();
		for (Blog b : u.blogs.values()) {
			blogs.put(obj("blog_name", b.name, "weiboNickName", b.nickName));
		}
		return obj("access_token", store.issueToken(u), "user", self(u, r), "bloginfo", blogs);
	}

	/** The signed-in user's own record, as the bind answer and userInfo method=me give it. */
	static JSONObject self(User u, Request r) {
		JSONObject o = obj("userId", u.id, "nickName", u.nickName, "headPic", r.url(u.headPic),
				"firstName", u.firstName, "lastName", u.lastName, "introduce", u.introduce, "homePage", u.homePage,
				"userPage", Social.pageOf(u, r), "time", Store.shown(u.time), "mobile", u.mobile, "email", u.email,
				"sex", u.sex, "birthYear", u.birthYear, "birthMonth", u.birthMonth, "birthDay", u.birthDay,
				"privateState", u.privateState);
		for (int i = 0; i < MSG_KEYS.length; i++) {
			AppServer.put(o, MSG_KEYS[i], u.msg[i]);
		}
		return o;
	}

	static Object unbind(Request r) {
		User u = r.caller();
		if (u == null) {
			return unknownCaller();
		}
		synchronized (Store.get()) {
			if (u.blogs.remove(r.p("blog_name").toLowerCase()) == null) {
				return obj("result", "fail", "resultDesc", "already unbound");
			}
		}
		return ok();
	}

	/** The user follows the app's own account on one of the SNS he bound. */
	static Object followOfficial(Request r) {
		User u = r.caller();
		if (u == null) {
			return unknownCaller();
		}
		synchronized (Store.get()) {
			Blog b = u.blogs.get(r.p("blog_name").toLowerCase());
			if (b == null) {
				return fail("2", "blog not bound");
			}
			b.followsOfficial = true;
		}
		return ok();
	}

	static Object setNickName(Request r) {
		User u = r.caller();
		if (u == null) {
			return unknownCaller();
		}
		String nick = r.p("nickName").trim();
		if (nick.isEmpty()) {
			return fail("1", "empty nickName");
		}
		synchronized (Store.get()) {
			User other = Store.get().byNickName(nick);
			if (other != null && other != u) {
				return fail("3", "nickName exists");
			}
			u.nickName = nick;
		}
		return ok("nickName", nick);
	}

	static Object userInfo(Request r) {
		User viewer = r.caller();
		User u = "me".equals(r.p("method")) ? viewer : Store.get().user(r.p("userId"));
		if (u == null) {
			return viewer == null ? unknownCaller() : fail("404", "no such user");
		}
		Store s = Store.get();
		synchronized (s) {
			int liked = 0;
			int beLiked = 0;
			int tagged = 0;
			for (Store.Pic p : s.pics.values()) {
				if (p.deleted) {
					continue;
				}
				if (p.likes.containsKey(u.id)) {
					liked++;
				}
				if (p.userId == u.id) {
					beLiked += p.likes.size();
				}
				for (Store.Tag t : p.tags) {
					if (t.type == 0 && t.userId == u.id) {
						tagged++;
						break;
					}
				}
			}
			Store.Follow asked = viewer == null ? null : s.follow(u.id, viewer.id);
			JSONObject o = u == viewer ? self(u, r) : obj("userId", u.id, "nickName", u.nickName,
					"headPic", r.url(u.headPic), "introduce", u.introduce);
			AppServer.put(o, "privateState", String.valueOf(u.privateState));
			AppServer.put(o, "focusSum", s.follows(u.id, false).size());
			AppServer.put(o, "fansSum", s.follows(u.id, true).size());
			AppServer.put(o, "tagSum", tagged);
			AppServer.put(o, "zanSum", liked);
			AppServer.put(o, "bezanSum", beLiked);
			AppServer.put(o, "focusStatus", s.focusStatus(viewer, u.id));
			AppServer.put(o, "applyFocusToMe", asked != null && asked.state == 2);
			return obj("user", o);
		}
	}

	/** method=headPic sets (file part headImage) or removes the head picture; method=update the profile. */
	static Object updateUser(Request r) {
		User u = r.caller();
		if (u == null) {
			return unknownCaller();
		}
		Store.File head = r.files.get("headImage");
		synchronized (Store.get()) {
			if ("headPic".equals(r.p("method"))) {
				u.headPic = head == null ? Store.DEFAULT_HEAD : Store.get().keep("head", head);
				return ok("headPic", r.url(u.headPic));
			}
			if (!"update".equals(r.p("method"))) {
				return fail("1", "unknown method");
			}
			// The app URL-encodes these five twice over the transport's own encoding: both are taken off.
			String nick = twice(r.p("nickName")).trim();
			User other = Store.get().byNickName(nick);
			if (nick.isEmpty() || (other != null && other != u)) {
				return fail("3", "nickName exists");
			}
			u.nickName = nick;
			u.firstName = twice(r.p("firstName"));
			u.lastName = twice(r.p("lastName"));
			u.homePage = twice(r.p("homePage"));
			u.introduce = twice(r.p("introduce"));
			u.email = r.p("email");
			u.mobile = r.p("mobile");
			u.sex = r.i(u.sex, "sex");
			u.birthYear = r.p("birthYear");
			u.birthMonth = r.p("birthMonth");
			u.birthDay = r.p("birthDay");
			if ("true".equals(r.p("isUpdateHeadPic")) && head != null) {
				u.headPic = Store.get().keep("head", head);
			}
			return ok("headPic", r.url(u.headPic));
		}
	}

	private static String twice(String s) {
		try {
			return URLDecoder.decode(URLDecoder.decode(s, StandardCharsets.UTF_8), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	static Object setSelfInfo(Request r) {
		User u = r.caller();
		if (u == null) {
			return unknownCaller();
		}
		synchronized (Store.get()) {
			if (r.params.containsKey("mobile")) {
				u.mobile = r.p("mobile");
			}
			if (r.params.containsKey("email")) {
				u.email = r.p("email");
			}
		}
		return ok();
	}

	/** update: message switch type 1-5 to value; restTime: quiet hours; privateState: 1 private. */
	static Object setting(Request r) {
		User u = r.caller();
		if (u == null) {
			return unknownCaller();
		}
		synchronized (Store.get()) {
			switch (r.p("method")) {
				case "update": {
					int type = r.i(0, "type");
					if (type < 1 || type > 5) {
						return fail("1", "type is 1-5");
					}
					u.msg[type - 1] = "1".equals(r.p("value")) ? 1 : 0;
					return ok("type", type, "value", u.msg[type - 1]);
				}
				case "restTime":
					u.restStart = r.i(-1, "sTime");
					u.restEnd = r.i(-1, "eTime");
					return ok("sTime", u.restStart, "eTime", u.restEnd);
				case "privateState":
					u.privateState = "1".equals(r.p("privateState")) ? 1 : 0;
					if (u.privateState == 0) {
						// Waiting requests become follows once the account is public.
						for (Store.Follow f : Store.get().follows) {
							if (f.to == u.id && f.state == 2) {
								f.state = 1;
							}
						}
					}
					return ok("privateState", u.privateState);
				default:
					return fail("1", "unknown method");
			}
		}
	}

	/** Install report: remembers the device; answers the sticker count and the user status. */
	static Object install(Request r) throws Exception {
		Store s = Store.get();
		synchronized (s) {
			String device = r.p("phonecode");
			Background.installReports.add(device);
			if (!device.isEmpty() && !s.installs.containsKey(device)) {
				s.installs.put(device, Store.now());
			}
		}
		return ok("pendantsNum", s.catalogue().getJSONArray("stickers").length(), "status", 0);
	}

	static Object sentenceCheck(Request r) throws Exception {
		JSONObject pack = Store.get().catalogue().getJSONObject("sentencePack");
		int version = pack.getInt("textVersion");
		return obj("result", String.valueOf(r.i(0, "textVersion") < version), "title", pack.getString("title"),
				"content", pack.getString("content"), "textVersion", version);
	}

	/** The sentence pack, sentences after lastId. */
	static Object sentences(Request r) throws Exception {
		JSONObject pack = Store.get().catalogue().getJSONObject("sentencePack");
		JSONArray all = pack.getJSONArray("sentences");
		JSONArray after = new JSONArray();
		int lastId = r.i(0, "lastId");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getInt("id") > lastId) {
				after.put(all.getJSONObject(i));
			}
		}
		return obj("title", pack.getString("title"), "content", pack.getString("content"),
				"textVersion", pack.getInt("textVersion"), "sentences", after);
	}
}
