package com.lorsatec.textgram.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j）：汉字取第一个读音，小写、不带声调，其他字符原样保留。
 */
public class CnToSpell {

	/** 全拼，如 "张三" -> "zhangsan"。 */
	public static String getFullSpell(String cnStr) {
		StringBuilder sb = new StringBuilder();
		for (char c : cnStr.toCharArray()) {
			String py = spell(c);
			sb.append(py == null ? String.valueOf(c) : py);
		}
		return sb.toString();
	}

	/** 拼音首字母，如 "张三" -> "zs"。 */
	public static String getFirstSpell(String cnStr) {
		StringBuilder sb = new StringBuilder();
		for (char c : cnStr.toCharArray()) {
			String py = spell(c);
			sb.append(py == null ? c : py.charAt(0));
		}
		return sb.toString();
	}

	/** 一个汉字的拼音，不是汉字时返回 null。 */
	private static String spell(char c) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		try {
			String[] all = PinyinHelper.toHanyuPinyinStringArray(c, format);
			return all == null || all.length == 0 ? null : all[0];
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			throw new IllegalStateException(e);
		}
	}
}
