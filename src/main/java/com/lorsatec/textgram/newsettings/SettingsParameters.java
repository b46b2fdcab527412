/*
 * Holds preference key names and reads or writes boolean flags in the private "lorsatec_sp"
 * preferences file through the stored Context. The int overloads turn numbers into booleans with
 * parse, where only 1 (TRUE) counts as true, so FALSE (2) and any other number become false.
 * Writes use commit, so they complete synchronously before a setter returns.
 */
package com.lorsatec.textgram.newsettings;

import android.content.Context;

public class SettingsParameters {
	private static SettingsParameters instance;
	SettingsParameters settings;
	private Context context;


	public static final String key_saveoriginal="save_original_pic";
	public static final String key_savefunnyed="save_funnyed_pic";
	public static final String key_jiami="save_jiami_pic";
	
	public static final String key_fensi="receive_xinfensi";
	public static final String key_pinglun="receive_xinpinglun";
	public static final String key_beizan="receive_beizan";
	public static final String key_biaoji="receive_beibiaoji";
	public static final String key_gengxin="receive_gengxin";
	
	public static final String key_sina="sina";
	public static final String key_fb="facebook";
	public static final String key_qzone="qzone";
	public static final String key_qweibo="qq";
	public static final String key_twitter="twitter";
	
	public static final int TRUE=1;
	public static final int FALSE=2;
	
	 
	public static SettingsParameters getInstance(Context con){
		return instance!=null?instance:new SettingsParameters(con);
	}
	
	public SettingsParameters(Context con){
		context=con;
	}

	/**
	 * Every accessor reads the private "lorsatec_sp" file. The one-argument overload falls back to
	 * true when the key is absent.
	 */
	public final boolean getParameters(String name,int value){
		return context.getSharedPreferences("lorsatec_sp", Context.MODE_PRIVATE).getBoolean(name, parse(value));
	}
	public final boolean getParameters(String name){
		return getParameters(name, true);
	}
	public final boolean getParameters(String name,boolean type){
		return context.getSharedPreferences("lorsatec_sp", Context.MODE_PRIVATE).getBoolean(name, type);
	}
	
	private final boolean parse(int result){
		return result==1;
	}
	/**
	 * Example: setParameters(key_fensi, FALSE) stores false, and getParameters(key_fensi, TRUE)
	 * then returns false. On a key that was never written, that getter returns true.
	 */
	public final void setParameters(String name,int value){
		context.getSharedPreferences("lorsatec_sp", Context.MODE_PRIVATE).edit().putBoolean(name, parse(value)).commit();
	}
    public final void setParameters(String name,boolean value){
        context.getSharedPreferences("lorsatec_sp", Context.MODE_PRIVATE).edit().putBoolean(name, value).commit();
    }
	
}
