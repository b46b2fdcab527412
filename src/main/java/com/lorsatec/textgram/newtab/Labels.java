/*
 * Holds one tag class entry (id, name and an optional activity) and builds a list of these entries
 * from a JSON reply. The entries are read in order from its "tagClassList" array.
 */
package com.lorsatec.textgram.newtab;

import com.lorsatec.textgram.huotuactivity.LorsatecActivityModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Labels{

	public int id;
	public String name;
	public LorsatecActivityModel activity;
	@Override
	public String toString() {
		return "Labels [id=" + id + ", name=" + name + ", activity=" + activity
				+ "]";
	}
	
	/**
	 * The list is only created after "tagClassList" is found. Bad JSON or a missing array returns
	 * null. An error partway through the loop, such as an entry without an "activity" object,
	 * returns only the entries read before it.
	 */
	public static List<Labels> parseLabel(String json) {
		System.out.println("json--->:" + json);
		List<Labels> activitylist = null;
		try {
			JSONObject jo = new JSONObject(json);
			JSONArray array = jo.getJSONArray("tagClassList");
			activitylist = new ArrayList<Labels>();
			int length = array.length();
			for (int i = 0; i < length; i++) {
				Labels model = new Labels();
				JSONObject object = array.getJSONObject(i);
				model.id = object.getInt("id");
				model.name = object.getString("name");
				JSONObject hObject = object.getJSONObject("activity");
				// When "aid" is null or absent, no model is built and activity stays null. A
				// non-null aid still needs all four string fields, or parsing stops here.
				if(!hObject.isNull("aid")){
					LorsatecActivityModel amodel = new LorsatecActivityModel();
					amodel.aid = hObject.getString("aid");
					amodel.aname = hObject.getString("aname");
					amodel.tid = hObject.getString("tid");
					amodel.tname = hObject.getString("tname");
					model.activity=amodel;
				}
				activitylist.add(model);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return activitylist;
	}
}
