/*
 * Value holder for one ping target: an id, plus the content that Ping appends to its ping command.
 * Also parses a JSON array of objects into a list of these.
 */
package com.lorsatec.textgram.tongji;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpAddrModel {

	public String id = "";//id
	public String content = "";//内容
	
	public IpAddrModel(String id,String content) {
		this.id = id;
		this.content = content;
	}
	
	/**
	 * 解析JSON
	 * @param array 解析的JSONArray,就是数据列表
	 * @return 列表
	 * 
	 */
	public static List<IpAddrModel> parseToListFromJSONArray(JSONArray array) {
		List<IpAddrModel> list = null;
		// A null or empty array gives null rather than an empty list.
		if (array != null && array.length() > 0) {
			int length = array.length();
			list = new ArrayList<IpAddrModel>(length);
			IpAddrModel model = null;
			String id = "";
			String content = "";
			for (int i = 0; i < length; i++) {
				try {
					model = null;
					// getJSONObject throws for an element that is not an object; the catch below
					// skips only that element and the loop goes on.
					JSONObject ja = array.getJSONObject(i);
					// Empty objects are skipped. optString gives an empty string for a missing id
					// or content, so a partial object still becomes a model.
					if (ja != null && ja.length() > 0) {
						id = ja.optString("id");
						content = ja.optString("content");
						model = new IpAddrModel(id, content);
					}
					if (model != null) {
						list.add(model);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
}
