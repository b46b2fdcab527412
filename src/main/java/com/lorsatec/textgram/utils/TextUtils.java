package com.lorsatec.textgram.utils;

/**
 * 文本工具：拼音（交给 CnToSpell）和昵称字符检查。
 */
public class TextUtils {

	/** 全拼，小写，非汉字原样保留。 */
	public static String getPingYin(String src) {
		return CnToSpell.getFullSpell(src);
	}

	/** 拼音首字母，非汉字原样保留。 */
	public static String getPinYinHeadChar(String str) {
		return CnToSpell.getFirstSpell(str);
	}

	/** 昵称只能由文字（汉字、字母等）、数字、下划线和连字符组成。 */
	public static boolean isNormalName(String name) {
		for (int i = 0; i < name.length(); ) {
			int c = name.codePointAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '-') {
				return false;
			}
			i += Character.charCount(c);
		}
		return true;
	}
}
