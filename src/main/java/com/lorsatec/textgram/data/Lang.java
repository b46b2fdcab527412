/*
 * Reads lang.json through Tools.file.getStr and caches four lookups built from it: the ordered
 * display names, a name-to-code object, a code-to-name object and a code-to-number dictionary.
 * Each public lookup runs init lazily while the table it needs is still null, and init fills all
 * four tables in one pass. getLocalCountry separately sorts the default locale's country into
 * China, Tw or Other.
 */
package com.lorsatec.textgram.data;

import android.content.Context;

import com.lorsatec.textgram.LorsatecApplication;
import com.wcw.utlis.Tools;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Lang {
	public static enum Countrys {China,Tw,Other}

	/**
	 * Keeps the order of the names array, so spinner position i maps to lang[i].
	 */
	private static String[] lang = null;
	private static JSONObject lang_code = null;
	private static JSONObject opp_lang_code = null;
	private static Map<String,Integer> mLangDictionary=null;//标记国际化

    public static int getCode(String lang) {
        // A null code is looked up as cn, and an unknown code gives -1. init gets the application
        // context here.
        if (lang == null) {
            lang = "cn";
        }
        if (mLangDictionary == null) {
            init(LorsatecApplication.context);
        }
        Integer s = mLangDictionary.get(lang);
        return s == null ? -1 : s;
    }

    public static String getString(int code) {
        String ret = "en";
        if (mLangDictionary == null) {
            init(LorsatecApplication.context);
        }
        // Reverse lookup by linear scan. If several codes share a number, whichever entry the
        // HashMap yields first wins; no match gives en.
        for (Map.Entry<String, Integer> entry : mLangDictionary.entrySet()) {
            if (code == entry.getValue()) {
                ret = entry.getKey();
                break;
            }
        }

        return ret;
    }
	
	public static String getLangCodeBySpinnerPosition(Context mContext,int position)
	{
		// position must be within the bounds of getLangs, or the array access throws.
		String name = getLangs(mContext)[position];
		String code = getLangCodeByName(mContext, name);
		return code;
	}
	
	public static String getDes(Context mContext,String code)
	{
		if(opp_lang_code == null)
		{
			init(mContext);
		}
		// Codes not in the opposite_values object map to en.
		String name = opp_lang_code.optString(code, "en");
		return name;
	}
	
	public static int getPos(Context context,String code)
	{
		int position = -1;
		if(lang == null)
		{
			init(context);
		}
		// Compares the argument against the display names and returns the matching index, or -1.
		for (int i = 0; i < lang.length; i++) {
			if(lang[i].equals(code))
			{
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * 获取可显示的语言
	 * 
	 * @param mContext
	 * @return
	 */
	public static  String[] getLangs(Context mContext) {
		if (lang == null)
			init(mContext);

		return lang;
	}

	/**
	 * 根据语言名字获得语言缩写
	 * 
	 * @param mContext
	 * @param name
	 * @return
	 */
	public static String getLangCodeByName(Context mContext, String name) {
		if (lang_code == null)
			init(mContext);

		// A name that is not found falls back to the current default locale's language, for
		// example fr for a French locale.
		String code = lang_code.optString(name, Locale.getDefault().getLanguage());
		return code;
	}
	
	private static void init(Context mContext) {
		String temp = Tools.file.getStr(mContext, "lang.json");
		try {
			JSONObject jsonObject = new JSONObject(temp);
			JSONArray lang_name_array = jsonObject.optJSONArray("names");
			lang_code = jsonObject.optJSONObject("values");
			opp_lang_code = jsonObject.optJSONObject("opposite_values");
			// If a JSONException stops init part way, the tables assigned before it stay filled
			// and the later ones stay null.
			int len = lang_name_array.length();
			lang = new String[len];
			for (int i = 0; i < len; i++) {
				lang[i] = lang_name_array.getString(i);
			}
			
	    	JSONObject jsonObject2 = jsonObject.optJSONObject("dictionary");
			JSONArray array = jsonObject2.names();
			mLangDictionary = new HashMap<String, Integer>();
			for (int i = 0; i < array.length(); i++) {
				// Keys come from the dictionary's own names. A value that is not numeric becomes
				// 4.
				String key = array.optString(i,"en");
				int value = jsonObject2.optInt(key, 4);
				mLangDictionary.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 得到区域
	 * @return
	 */
	public static Countrys getLocalCountry()
	{
		// Only CN and TW are told apart; every other country code, including an empty one, gives
		// Other.
		String l = Locale.getDefault().getCountry();
		if(l.equals("CN"))
			return Countrys.China;
		if(l.equals("TW"))
			return Countrys.Tw;
		return Countrys.Other;
	}
}
