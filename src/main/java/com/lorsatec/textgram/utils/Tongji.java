/*
 * Sends the last stored timeline and feed ids, or parameters supplied by the caller, to the
 * server's "static" endpoint. On a successful reply it saves two fields into the basic config
 * preferences. It also reads the channel id from the app's manifest metadata.
 */
package com.lorsatec.textgram.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.http.HttpUtility2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Tongji {
	public static boolean InstallSend(Context context,Map<String,String> params){
		try {
			// Default parameters are built only when the caller passes null. A caller's map is
			// sent as given, without these ids.
			if(params==null){
				params=new HashMap<String,String>();
				// Both ids fall back to 0 when they were never stored.
				int lastid=Config.getSharedPreferences(context, null).getInt("last_timeLineNew", 0);
				int lastFeedId=Config.getSharedPreferences(context, null).getInt("last_feedNew", 0);
				params.put("lastPicId", String.valueOf(lastid));
				params.put("lastFeedId", String.valueOf(lastFeedId));
			}
			String strResult=HttpUtility2.post(context, Constant.SERVER_HOST + "static", params);
			boolean result= Lorsatec.net_2.checkResult(strResult);
			if(result){
				JSONObject j=new JSONObject(strResult);
				// A missing field falls back to its given default. Each value is committed
				// separately to the basic config.
				int pendantsNum = j.optInt("pendantsNum",2588);
				int status = j.optInt("status", 0);
				Config.getEditor(context, Config.basicConfig).putInt("total_pendant", pendantsNum).commit();
				Config.getEditor(context, Config.basicConfig).putInt("user_status", status).commit();
			}
			return result;
		} catch (Exception e) {
		}
		// Any exception thrown in the try is swallowed and reported as false.
		return false;
	}
	//获取渠道id
	public static String getChannelId(Context context){
		PackageManager pm=context.getPackageManager();  
		ApplicationInfo appInfo = null;
		try {
			appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
		// The value is first read as a string. If it is absent or stored as a number, it is read
		// as an int and turned into text, so a missing key yields "0".
		String channelId = appInfo.metaData.getString("UMENG_CHANNEL");
		if (channelId == null) {
			channelId = String.valueOf(appInfo.metaData.getInt("UMENG_CHANNEL"));
		}
		return channelId;
	}
}
