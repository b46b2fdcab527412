/*
 * Turns a JSON array into Tag objects, one per element in order; a null array yields null.
 */
package com.lorsatec.textgram.newtab;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tag implements Serializable {

    public int userId = -1;
    public String nickName = "";
    public int picId = -1;
    public int type = -1;

    public static List<Tag> parse(JSONArray j) {
        if (j != null) {
            List<Tag> list = new ArrayList<Tag>();
            int len = j.length();
            JSONObject j2 = null;
            Tag t = null;

            for (int i = 0; i < len; i++) {
                j2 = j.optJSONObject(i);
                t = new Tag();
                // Missing keys come back as 0 or an empty string from org.json, so the -1 field
                // defaults never survive parsing.
                t.userId = j2.optInt("userId");
                t.nickName = j2.optString("nickName");
                t.picId = j2.optInt("picId");
                t.type = j2.optInt("type");
                list.add(t);
            }

            return list;
        }
        return null;
    }
}
