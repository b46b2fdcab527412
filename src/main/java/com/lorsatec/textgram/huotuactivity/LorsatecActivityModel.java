/*
 * Holds the aid, aname, tid and tname that Gson reads, by field name, from the "activity" member
 * of a reply.
 */
package com.lorsatec.textgram.huotuactivity;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Class Name: LorsatecActivityModel
 * 
 * @Description: 活动请求返回的json
 * 
 */
public class LorsatecActivityModel {
	public String aid;
	public String aname;
	public String tid;
	public String tname;

	@Override
	public String toString() {
		return "LorsatecActivityModel [aid=" + aid + ", aname=" + aname + ", tid="
				+ tid + ", tname=" + tname + "]";
	}

	/**
	 * A null json, a missing "activity" key or a Gson error all return a model whose fields are
	 * null; errors are printed, not thrown.
	 */
	public static LorsatecActivityModel parse(JSONObject json) {
		LorsatecActivityModel model = new LorsatecActivityModel();
		if (json != null) {
			try {
				com.google.gson.Gson gson = new Gson();
				model = gson.fromJson(json.getString("activity"),
						LorsatecActivityModel.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return model;
	}
}
