/*
 * Replacement of the app's own server, which can't be had: the home timeline and its ad banner. The timeline
 * holds the caller's own pictures and those of the users he follows, newest first (picture ids grow with
 * newness), each item in the shape Pictures.item gives the detail screen too; load-more goes on below the
 * lastId of the page before. The ads are the ongoing campaigns of the catalogue, each linking to its page.
 */
package localserver;

import static localserver.AppServer.obj;
import static localserver.AppServer.put;
import static localserver.AppServer.route;
import static localserver.Accounts.unknownCaller;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import localserver.AppServer.Request;
import localserver.Store.Follow;
import localserver.Store.Pic;
import localserver.Store.User;

final class Timeline {
	private Timeline() {
	}

	static void register() {
		route("huotusns/square/timeline", Timeline::timeline);
		route("huotusns/ad", Timeline::ads);
	}

	/** One page of the caller's timeline: after lastId (0 = from the newest), pageSize items. */
	static Object timeline(Request r) throws Exception {
		User u = r.caller();
		if (u == null) {
			return unknownCaller();
		}
		Store s = Store.get();
		synchronized (s) {
			List<Integer> people = new ArrayList<>();
			people.add(u.id);
			for (Follow f : s.follows(u.id, false)) {
				people.add(f.to);
			}
			int lastId = r.i(0, "lastId");
			int size = Math.max(1, r.i(10, "pageSize", "pagesize"));
			List<Pic> pics = new ArrayList<>();
			for (Pic p : s.pics.values()) {
				if (!p.deleted && people.contains(p.userId) && (lastId <= 0 || p.id < lastId)) {
					pics.add(0, p);
				}
			}
			JSONArray data = new JSONArray();
			for (Pic p : pics.subList(0, Math.min(size, pics.size()))) {
				data.put(Pictures.item(p, u, r));
			}
			JSONObject out = new JSONObject();
			put(out, "hasNextPage", pics.size() > size);
			put(out, "lastId", data.length() == 0 ? 0 : pics.get(data.length() - 1).id);
			put(out, "data", data);
			return out;
		}
	}

	/** The ongoing campaigns as banners, heavier first. */
	static Object ads(Request r) throws Exception {
		JSONArray acts = Store.get().catalogue().getJSONArray("activities");
		JSONArray results = new JSONArray();
		for (int i = 0; i < acts.length(); i++) {
			JSONObject a = acts.getJSONObject(i);
			if (a.getInt("status") == 1) {
				results.put(obj("id", a.getInt("id"), "picUrl", r.url(a.getString("picPath")),
						"androidLinkUrl", r.url("huotusns/square/activityDetail?method=&aid=" + a.getInt("id")),
						"picId", 0, "weight", a.getInt("weight")));
			}
		}
		return obj("results", results);
	}
}
