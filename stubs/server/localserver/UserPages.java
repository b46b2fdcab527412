/*
 * Replacement of the app's own server, which can't be had: the lists a user's page opens that the other
 * files don't answer. tagList: the pictures userId is tagged in (tags of the app's own users), newest first.
 */
package localserver;

import static localserver.AppServer.fail;
import static localserver.AppServer.obj;
import static localserver.AppServer.route;
import static localserver.Accounts.unknownCaller;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import localserver.AppServer.Request;
import localserver.Store.Pic;
import localserver.Store.User;

final class UserPages {
	private UserPages() {
	}

	static void register() {
		route("huotusns/sns/tagList", UserPages::tags);
	}

	/** Pictures userId (or the caller) is tagged in; content names the owner with the app's user link markup. */
	static Object tags(Request r) throws Exception {
		Store s = Store.get();
		User viewer = r.caller();
		User u = r.p("userId").isEmpty() ? viewer : s.user(r.p("userId"));
		if (u == null) {
			return viewer == null ? unknownCaller() : fail("404", "no such user");
		}
		synchronized (s) {
			List<Pic> list = new ArrayList<>();
			for (Pic p : s.pics.values()) {
				for (Store.Tag t : p.tags) {
					if (!p.deleted && t.type == 0 && t.userId == u.id) {
						list.add(0, p);
						break;
					}
				}
			}
			JSONObject out = new JSONObject();
			Pictures.page(r, out, "data", list, 15, p -> {
				User owner = s.user(p.userId);
				return obj("userId", u.id, "nickName", u.nickName, "picId", p.id, "picUserId", owner.id,
						"picUserNickname", owner.nickName, "picContent", p.content, "picHeadPicKey", r.url(owner.headPic),
						"createTime", p.createTime, "funnyPicUrl", r.url(p.funnyPath),
						"content", "<user k=" + owner.id + ">" + owner.nickName + "</user>：", "time", Store.shown(p.createTime),
						"type", 0);
			}, p -> p.id);
			return out;
		}
	}
}
