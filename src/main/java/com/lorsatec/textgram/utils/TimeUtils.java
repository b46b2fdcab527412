package com.lorsatec.textgram.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间文字。
 */
public class TimeUtils {

	/** 某时刻（毫秒）距今多久："刚刚"、"5分钟前"、"3小时前"、"2天前"，一个月以上给出日期。 */
	public static String calTimeBefore(long time) {
		long diff = System.currentTimeMillis() - time;
		long minutes = diff / 60000;
		if (minutes < 1) {
			return "刚刚";
		}
		if (minutes < 60) {
			return minutes + "分钟前";
		}
		long hours = minutes / 60;
		if (hours < 24) {
			return hours + "小时前";
		}
		long days = hours / 24;
		if (days < 30) {
			return days + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}
}
