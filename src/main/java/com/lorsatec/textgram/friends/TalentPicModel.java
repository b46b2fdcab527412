/*
 * Holds a picture URL and id pair, and builds a list of them from a JSON array of objects.
 */
package com.lorsatec.textgram.friends;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 达人会员封装实体对象
 */
class TalentPicModel {

	public String funnyPicUrl = "";
	public String funnyPicId = "";

	public TalentPicModel(String funnyPicUrl, String funnyPicId) {
		super();
		this.funnyPicUrl = funnyPicUrl;
		this.funnyPicId = funnyPicId;
	}

	/**
	 * Returns null, not an empty list, when the array is null or has no elements. Each non-empty
	 * object yields a model whose missing keys become empty strings through optString. An element
	 * that is not an object throws JSONException, which is logged, and the loop continues.
	 */
	public static List<TalentPicModel> parseToListFromJSONArray(JSONArray array) {
		List<TalentPicModel> result = null;
		if (array != null) {
			if (array.length() > 0) {
				int count = array.length();
				result = new ArrayList<TalentPicModel>(count);

				TalentPicModel temp = null;
				JSONObject object = null;
				String tempFunnyPicUrl = "";
				String tempFunnyPicId = "";
				for (int i = 0; i < count; i++) {
					try {
						object = array.getJSONObject(i);
						if (object != null) {
							if (object.length() > 0) {
								tempFunnyPicUrl = object.optString("funnyPicUrl");
								tempFunnyPicId = object.optString("funnyPicId");
								temp = new TalentPicModel(tempFunnyPicUrl, tempFunnyPicId);
							}
						}

						if (null != temp) {
							result.add(temp);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}

		return result;
	}

}
