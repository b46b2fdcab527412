/*
 * Holds two static tables, filled once when the class loads. colorList holds ARGB colour integers
 * offered as text colours. typelist holds the font choices, each a map with a "type" key and a
 * display "name". Type values under "fonts/" name bundled font files, while the others are plain
 * words such as "default", "monospace", "sans_serif" and "serif". Both lists are public and
 * mutable, so any caller changes them for every other caller.
 */
package com.lorsatec.textgram.textpendant.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文字装饰中的一些静态常量的表
 * 
 */
public class TextConstantUtil {

	// 文字的颜色可选项
	public static List<Integer> colorList = new ArrayList<Integer>();

	static {

		// Every entry has 0xFF in the top byte, so all colours are fully opaque. Positions are
		// fixed by insertion order, in three groups of 12, 9 and 11, and the repeated 0xFFDADADA
		// is kept as two separate entries.
		colorList.add(0xFFFFFFFF);
		colorList.add(0xFF000000);
		colorList.add(0xFFFFFC00);
		colorList.add(0xFFFFB245);
		colorList.add(0xFFFFB3B3);
		colorList.add(0xFFFF8CC2);
		colorList.add(0xFF77DAFF);
		colorList.add(0xFF0096FF);
		colorList.add(0xFFDADADA);
		colorList.add(0xFFA2A2A2);
		colorList.add(0xFFFFFF7A);
		colorList.add(0xFFE1B400);
		
		colorList.add(0xFFFF7676);
		colorList.add(0xFFFF0078);
		colorList.add(0xFF00FFBA);
		colorList.add(0xFF00BAFF);
		colorList.add(0xFFDADADA);
		colorList.add(0xFF626262);
		colorList.add(0xFFFFFEB1);
		colorList.add(0xFFFF7800);
		colorList.add(0xFFDE0000);
		
		colorList.add(0xFFB089FF);
		colorList.add(0xFF00BD16);
		colorList.add(0xFF00739E);
		colorList.add(0xFFBEBEBE);
		colorList.add(0xFF414141);
		colorList.add(0xFFC5FF72);
		colorList.add(0xFFB07800);
		colorList.add(0xFF850000);
		colorList.add(0xFFF909B2);
		colorList.add(0xFF5400FF);
		colorList.add(0xFF336D00);
	}

	// 文字的字体的列表
	public static List<Map<String, String>> typelist = new ArrayList<Map<String, String>>();

	static {
			// Each entry gets its own HashMap so its two keys stay separate. Insertion order makes
			// the "default" entry position 0 and "serif" the last.
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("type", "default");
			map1.put("name", "默认");
			typelist.add(map1);

			Map<String, String> map2 = new HashMap<String, String>();
			map2.put("type", "fonts/comic.TTF");
			map2.put("name", "comic");
			typelist.add(map2);

			Map<String, String> map3 = new HashMap<String, String>();
			map3.put("type", "fonts/hua_kang_shao_nv_ti.TTF");
			map3.put("name", "华康少女体");
			typelist.add(map3);

			Map<String, String> map4 = new HashMap<String, String>();
			map4.put("type", "fonts/mi_li_jian_zhi_ti.TTF");
			map4.put("name", "迷你剪字体");
			typelist.add(map4);

			Map<String, String> map5 = new HashMap<String, String>();
			map5.put("type", "monospace");
			map5.put("name", "monospace");
			typelist.add(map5);

			Map<String, String> map6 = new HashMap<String, String>();
			map6.put("type", "sans_serif");
			map6.put("name", "sans_serif");
			typelist.add(map6);

			Map<String, String> map7 = new HashMap<String, String>();
			map7.put("type", "serif");
			map7.put("name", "serif");
			typelist.add(map7);
	}
}
