package com.telretor.meione.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 字符串操作工具包: emptiness tests, lenient number parsing and friendly times.
 */
public class StringUtils {

	// Format of the dates the server sends (pubDate, objectTime, rpubDate).
	private final static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 以友好的方式显示时间: "刚刚", "N分钟前", "N小时前", "昨天", "前天", "N天前", then the date itself.
	 * Text that is not a "yyyy-MM-dd HH:mm:ss" date is returned unchanged ("" for null).
	 */
	public static String friendly_time(String sdate) {
		if (isEmpty(sdate)) {
			return "";
		}
		Date time;
		try {
			time = new SimpleDateFormat(DATE_FORMAT).parse(sdate);
		} catch (ParseException e) {
			return sdate;
		}
		long now = System.currentTimeMillis();
		long diff = now - time.getTime();
		if (diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		}
		if (diff < 24 * 60 * 60 * 1000L) {
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		// days are counted between calendar dates, not in 24 h steps
		long days = DateUtils.getDaysBetween(time.getTime(), now);
		if (days <= 1) {
			return "昨天";
		} else if (days == 2) {
			return "前天";
		} else if (days <= 10) {
			return days + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(time);
	}

	/**
	 * 判断给定字符串是否空白串: null, "" or only whitespace.
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}

	public static boolean isNotEmpty(String input) {
		return !isEmpty(input);
	}

	/**
	 * 字符串转整数, defValue when str is not a (trimmed) integer.
	 */
	public static int toInt(String str, int defValue) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
		}
		return defValue;
	}

	/**
	 * 对象转整数: 0 for null or anything whose text is not an integer.
	 */
	public static int toInt(Object obj) {
		if (obj == null)
			return 0;
		return toInt(obj.toString(), 0);
	}

	/**
	 * 字符串转长整数, 0 when str is not a (trimmed) integer.
	 */
	public static long toLong(String str) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * 字符串转布尔值: true only for "true" (any case) or "1".
	 */
	public static boolean toBool(String b) {
		if (b == null)
			return false;
		String s = b.trim();
		return s.equalsIgnoreCase("true") || s.equals("1");
	}
}
