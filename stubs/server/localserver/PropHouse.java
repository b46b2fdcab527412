/*
 * Prop house (sticker store) endpoints of the replacement server, on top of Stickers' getPendant:
 * - getPendant filters for the store's lists: "locale" (a sticker with "locales" in the catalogue is shown only
 *   for those language codes; one without is shown for all), "classId" (a child class picked from the category
 *   list), "viewSuperClassId" (a class preselected by a link: the sticker's viewSuperClassId list, its class or its
 *   top-level class), "sortType" top (only stickers marked top); and the order of sortType: hot (most downloaded
 *   first), time (newest upload first), top (most downloaded first).
 * - "pendant?method=getPendantClass": the class tree of catalogue.json, a top-level array
 *   [{classId, name, children: [{classId, name, pendantCount}]}], pendantCount counting the stickers of the child
 *   class shown for the request's locale.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Comparator;

import static localserver.AppServer.obj;

final class PropHouse {
	private PropHouse() {
	}

	static void register() {
		Stickers.FILTERS.add(PropHouse::localeMatches);
		Stickers.FILTERS.add(PropHouse::classMatches);
		Stickers.FILTERS.add((s, r) -> !"top".equals(r.p("sortType")) || s.optInt("top") == 1);
		Stickers.ORDER_BY = PropHouse::order;
		AppServer.route("pendant?method=getPendantClass", PropHouse::getPendantClass);
	}

	static boolean localeMatches(JSONObject s, AppServer.Request r) {
		String locales = s.optString("locales");
		String locale = r.p("locale").trim();
		return locales.isEmpty() || locale.isEmpty() || Arrays.asList(locales.split(",")).contains(locale);
	}

	static boolean classMatches(JSONObject s, AppServer.Request r) {
		String classId = r.p("classId").trim();
		if (!classId.isEmpty() && !classId.equals(String.valueOf(s.optInt("classId")))) {
			return false;
		}
		String view = r.p("viewSuperClassId").trim();
		if (view.isEmpty()) {
			return true;
		}
		String mine = s.optString("viewSuperClassId", String.valueOf(s.optInt("classId")));
		return Arrays.asList(mine.split(",")).contains(view) || view.equals(String.valueOf(s.optInt("classId")))
				|| view.equals(String.valueOf(s.optInt("superClassId")));
	}

	static Comparator<JSONObject> order(AppServer.Request r) {
		if ("time".equals(r.p("sortType"))) {
			return Comparator.<JSONObject, String>comparing(s -> s.optString("uploadTime")).reversed()
					.thenComparingInt(s -> -s.optInt("id"));
		}
		return Stickers.ORDER;
	}

	static Object getPendantClass(AppServer.Request r) throws Exception {
		JSONArray tops = Store.get().catalogue().getJSONArray("stickerClasses");
		JSONArray stickers = Store.get().catalogue().getJSONArray("stickers");
		JSONArray out = new JSONArray();
		for (int i = 0; i < tops.length(); i++) {
			JSONObject t = tops.getJSONObject(i);
			JSONArray kids = t.optJSONArray("children");
			JSONArray children = new JSONArray();
			for (int j = 0; kids != null && j < kids.length(); j++) {
				JSONObject k = kids.getJSONObject(j);
				int count = 0;
				for (int n = 0; n < stickers.length(); n++) {
					JSONObject s = stickers.getJSONObject(n);
					if (s.optInt("classId") == k.getInt("classId") && localeMatches(s, r)) {
						count++;
					}
				}
				children.put(obj("classId", k.getInt("classId"), "name", k.getString("name"), "pendantCount", count));
			}
			out.put(obj("classId", t.getInt("classId"), "name", t.getString("name"), "children", children));
		}
		return out;
	}
}
