/*
 * Asks the server for news since the last seen items. It reads four stored last ids from shared
 * preferences, sends them as GET parameters to the tips endpoint, and returns the raw response
 * text.
 */
package com.lorsatec.textgram.message;

import android.content.Context;

import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.http.HttpUtility2;
import com.lorsatec.textgram.utils.Constant;
import com.wcw.utlis.Tools;

import java.util.HashMap;
import java.util.Map;

public class NewsCountObtainBehaviour implements ObtainBehaviour {

	@Override
	public String obtain(Context context) {
		String source = "";
		// Each id defaults to 0 when nothing has been stored under its key yet.
		int lastid=Config.getSharedPreferences(context,null).getInt("last_timeLineNew", 0);
		int lastfeedId=Config.getSharedPreferences(context, null).getInt("last_feedNew", 0);
		int lastfansId=Config.getSharedPreferences(context, null).getInt("last_lastfansid", 0);
		int lastActivityId=Config.getSharedPreferences(context, null).getInt("last_newActivityNum", 0);
		
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("lastPicId", String.valueOf(lastid));
		maps.put("lastFeedId", String.valueOf(lastfeedId));
		maps.put("lastFansId", String.valueOf(lastfansId));
		maps.put("lastActivityId", String.valueOf(lastActivityId));
		
		try {
			// Without a network, or if the request throws, the method returns the empty string.
			if (Tools.os.networkDetect(context)) {
                source = HttpUtility2.openUrl(context,
                        Constant.SERVER_HOST+"huotusns/tips", "GET", maps);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return source;

	}
}
