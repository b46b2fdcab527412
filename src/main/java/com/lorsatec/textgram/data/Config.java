/*
 * Holds the preference key names and action labels shared across the app, and works out where
 * settings are stored and where server requests go. getEditor and getSharedPreferences open a
 * private SharedPreferences file, and use basicConfig when no file name is given. getHost picks
 * the server base URL from the HOST meta-data entry in the app manifest; the polling action gets
 * its own port on some hosts. The last method reads any string meta-data entry named by its
 * argument.
 */
package com.lorsatec.textgram.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorsatec.textgram.LorsatecApplication;

public class Config {
	
	
	
	public static final String last_lastfansid = "last_lastfansid";
	
	public static final String last_timeLineNew = "last_timeLineNew";
	public static final String new_timeLineNew = "new_timeLineNew";
	
	public static final String last_feedNew = "last_feedNew";
	public static final String new_feedNew = "new_feedNew";
	
	public static final String last_ownNewsNum = "last_ownNewsNum";
	public static final String new_ownNewsNum = "new_ownNewsNum";
	
	public static final String last_newActivityNum = "last_newActivityNum";
	public static final String new_newActivityNum = "new_newActivityNum";
	
	public static final String weixin_timeline = "weixin_timeline";
	public static final String weixin_session = "weixin_session";
	public static final String notify = "com.lorsatec.textgram.notify";
	//存储用户使用情况
	public static final String user_status = "user_status";
	
	//用户执行的操作
	public static final String Tongzhilan = "tongzhilan";
	/**
	 * These labels are compared by value; getHost checks its action argument against lunxun to
	 * choose the polling port.
	 */
	public static final String lunxun = "轮询";
	public static final String qurenmen = "去热门";
	public static final String update = "更新操作";
	public static final String delete = "删除操作";
	public static final String justsendone = "用户刚刚发送一张";
	
	//是否显示提示
	public static final String isShowTips = "isShowTips";
	public static final String gotoRecommend = "gotoRecommend";
	public static final String needtipsforpendants = "道具屋更新bug";
	public static final String delete_timeline_backup = "是否删除缓存";
	public static final String firstphoto = "firstFunnyImg";
	
	//道具本地版本
	public static final String local_new_pendantVersion = "local_new_pendantVersion";
	
	//是不是第一次进入maintab
	public static final String FIRST_TO_MAINTAB = "第一次进入maintab";
	public static final String GUIDE_FOR_MIDDLE_MENU = "maintab中间菜单引导";

	public static final String IMAGE_CACHE_DIR = "thumbs";
	
	//道具屋小红点
	//new version
	public static final String new_pendantTips = "new_pendantTips";
	public static final String new_pendantVersion = "new_pendantVersion";
	public static final String new_newfansnum = "new_newfansnum";
	//last version
	public static final String last_pendantTips = "last_pendantTips";
	public static final String last_pendantVersion = "last_pendantVersion";
	// 应用Id
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	// 正式服务器
	private static final String FORMAL = "formal";
	// 服务器 ip
	private static final String HOST_196 = "196";
	// ip
	private static final String HOST_32 = "32";

	/**
	 * Although it is declared as Object, host.equals(HOST_216) still compares string content,
	 * because equals runs on the String host.
	 */
	private static final Object HOST_216 = "216";
	
	/**
	 * This is the default file name for an empty configName. It is not final, so reassigning it
	 * changes the default for every later call.
	 */
	public static String basicConfig = "config";

	
	public static SharedPreferences.Editor getEditor(Context mContext,
			String configName) {
		if (TextUtils.isEmpty(configName)) {
			configName = basicConfig;
		}
		// A null context falls back to the application context. getSharedPreferences below has no
		// such fallback and needs a real context.
		if (mContext == null) {
			mContext = LorsatecApplication.context;
		}
		SharedPreferences.Editor mEditor = mContext.getSharedPreferences(configName,
				Context.MODE_PRIVATE).edit();
		return mEditor;

	}

	public static SharedPreferences getSharedPreferences(Context mContext,
			String configName) {
		if (TextUtils.isEmpty(configName)) {
			configName = basicConfig;
		}
		SharedPreferences mSharedPreferences = mContext
				.getSharedPreferences(configName, Context.MODE_PRIVATE);
		return mSharedPreferences;
	}
	
	public static String getHost(Context context,String action)
	{
		// This default is returned unchanged when the package lookup fails.
		String h = "http://api-server.example/";
		try{
			ApplicationInfo apInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
			// The HOST meta-data value, as a string, selects one of the branches below. Any
			// unrecognised value falls through to the default branch.
			String host = apInfo.metaData.get("HOST").toString();
			if(host.equals(HOST_196))
			{
				//196
				
				if(!TextUtils.isEmpty(action) && action.equals(lunxun))
					h = "http://203.0.113.196:9099/";
				else
					h = "http://203.0.113.196:8088/";
			}else if (host.equals(FORMAL)) {
				// In this branch both the polling action and other actions get the same URL.
				if(!TextUtils.isEmpty(action) && action.equals(lunxun))
					h = "http://api-server.example/";
				else
					h = "http://api-server.example/";
			}else if (host.equals(HOST_32)) {
				if(!TextUtils.isEmpty(action) && action.equals(lunxun))
					h = "http://10.10.101.32:9099/";
				else
					h = "http://10.10.101.32:8088/";
			}else if (host.equals(HOST_216)) {
					// This host ignores action, so polling uses the same port as other requests.
					h = "http://10.10.88.216:8088/";

			}else {
				h = "http://api-server.example/";
			}
		}catch (PackageManager.NameNotFoundException e) {
		}
		return h;
	}
	
	/**
	 * 推送apikey
	 * @param context
	 * @param apiKey
	 * @return
	 */
	public static String getBaiduPushAppkey(Context context,String apiKey) {
		String apiString = null;
		// Returns null for a null context or key, when the package lookup fails, or when the entry
		// is absent or not a string.
		if (context == null || apiKey == null) {
			return apiString;
		}
		Bundle metaData = null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				apiString = metaData.getString(apiKey);
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return apiString;
	}
}
