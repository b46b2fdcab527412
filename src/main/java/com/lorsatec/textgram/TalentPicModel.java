/*
 * Holds an image URL and id pair and builds a list of them from a JSON array, reading
 * "funnyPicUrl" and "funnyPicId" from each element.
 */
package com.lorsatec.textgram;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TalentPicModel {
    public String funnyPicUrl = "";
    public String funnyPicId = "";

    public TalentPicModel(String funnyPicUrl, String funnyPicId) {
        this.funnyPicUrl = funnyPicUrl;
        this.funnyPicId = funnyPicId;
    }

    /**
     * Returns null, not an empty list, when the array is null or empty. Elements that are empty
     * objects or that throw JSONException are skipped, so the list can be shorter than the array,
     * and optString gives "" for missing keys.
     */
    public static List<TalentPicModel> parseToListFromJSONArray(JSONArray array) {
        List<TalentPicModel> result = null;
        if (null != array && array.length() > 0) {
            int count = array.length();
            result = new ArrayList<TalentPicModel>(count);
            TalentPicModel temp = null;
            for (int i = 0; i < count; i++) {
                try {
                    temp = null;
                    JSONObject object = array.getJSONObject(i);
                    if (null != object && object.length() > 0) {
                        String tempFunnyPicUrl = object.optString("funnyPicUrl");
                        String tempFunnyPicId = object.optString("funnyPicId");

                        temp = new TalentPicModel(tempFunnyPicUrl, tempFunnyPicId);
                    }
                    if (null != temp) {
                        result.add(temp);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
