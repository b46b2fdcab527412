/*
 * Polls the server with a POST carrying fixed x and y, the current time, and the stored backTime
 * and frontTime. The reply supplies new backTime and frontTime, which are saved to shared
 * preferences and sent on the next call, and the raw reply is returned.
 */
package com.lorsatec.textgram.message;

import android.content.Context;

import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.http.HttpUtility;
import com.lorsatec.textgram.http.PostParameter;
import com.wcw.utlis.Tools;

import org.json.JSONObject;

public class PositionableObtainBehaviour implements ObtainBehaviour{


	@Override
	public String obtain(Context context) {
		// Kept so the preference getters and setters can reach shared preferences; they depend on
		// obtain having set it first.
		this.context=context;
		String xStr="1";
		String yStr="1";
		
		PostParameter x = new PostParameter("x", xStr); 
		PostParameter y = new PostParameter("y", yStr); 
		PostParameter time = new PostParameter("time", System.currentTimeMillis()); 
		PostParameter backTime = new PostParameter("backTime", getBackTime()); 
		PostParameter frontTime = new PostParameter("frontTime", getFrontTime()); 
		
		PostParameter[] pArray = { x,y,time,backTime,frontTime };
		String source="";

		try {
			if (Tools.os.networkDetect(context)) {
				source = HttpUtility.openUrl(context,Config.getHost(context, "轮询")+"pendantNew/androidNews", "POST", pArray);
				
				// If the reply isn't JSON or lacks a field, the exception is caught, the stored
				// values stay unchanged or only frontTime is updated, and the raw reply is still
				// returned.
				JSONObject json=new JSONObject(source);
				setFrontTime(json.getLong("frontTime"));
				setBackTime(json.getLong("backTime"));
				System.out.println(toString() + source);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return source;
	}
	
	private Context context;

	public long getBackTime() {
		// Defaults to 21600000 until a reply has stored a value.
		return Config.getSharedPreferences(context,null).getLong("backTime",21600000);
	}

	public long getFrontTime() {
		return Config.getSharedPreferences(context,null).getLong("frontTime",120000);
	}

	private final void setFrontTime(long frontTime) {
		Config.getSharedPreferences(context,null).edit().putLong("frontTime", frontTime).commit();
	}

	private final void setBackTime(long backTime) {
		Config.getSharedPreferences(context,null).edit().putLong("backTime", backTime).commit();
	}

	@Override
	public String toString() {
		StringBuilder builder=new StringBuilder();
		builder.append("HttpObtainBehaviour.obtain : ");
		return builder.toString();
	}

	

}
