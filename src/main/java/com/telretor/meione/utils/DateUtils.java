package com.telretor.meione.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类. Day strings are "yyyy-M-d" (unpadded, e.g. "2015-6-1"); padded input such as
 * "2015-06-01" parses as well.
 */
public class DateUtils {

	private final static String DAY_FORMAT = "yyyy-M-d";

	private final static String[] WEEK_DAYS = { "星期日", "星期一", "星期二", "星期三",
			"星期四", "星期五", "星期六" };

	private final static String[] CN_MONTHS = { "一月", "二月", "三月", "四月", "五月",
			"六月", "七月", "八月", "九月", "十月", "十一月", "十二月" };

	/**
	 * "yyyy-M-d" day string to milliseconds at local midnight of that day.
	 */
	public static long dayToMillis(String date) throws ParseException {
		return new SimpleDateFormat(DAY_FORMAT).parse(date.trim()).getTime();
	}

	/**
	 * Number of calendar days from the day holding t1 to the day holding t2 (both in ms), negative
	 * when t2 is earlier. Counted on local midnights, so 23:00 to 01:00 the next day is 1.
	 */
	public static long getDaysBetween(long t1, long t2) {
		Calendar c1 = startOfDay(t1);
		Calendar c2 = startOfDay(t2);
		// the offsets absorb a daylight-saving hour
		long d1 = c1.getTimeInMillis() + c1.get(Calendar.ZONE_OFFSET) + c1.get(Calendar.DST_OFFSET);
		long d2 = c2.getTimeInMillis() + c2.get(Calendar.ZONE_OFFSET) + c2.get(Calendar.DST_OFFSET);
		return (d2 - d1) / (24 * 60 * 60 * 1000L);
	}

	/**
	 * The day "yyyy-M-d" moved by days (negative = earlier). Text that is not such a day counts
	 * from today.
	 */
	public static Date getBeforeAfterDate(String date, int days) {
		Calendar c = Calendar.getInstance();
		try {
			c.setTimeInMillis(dayToMillis(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	/**
	 * Milliseconds to "yyyy-MM-dd HH:mm" (list rows, orders).
	 */
	public static String formatDateTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/**
	 * Milliseconds to the short "MM-dd HH:mm" (tips, chart labels).
	 */
	public static String formatShortDateTime(long time) {
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}

	/**
	 * Milliseconds to the "yyyy-M-d" day string.
	 */
	public static String formatDay(long time) {
		return new SimpleDateFormat(DAY_FORMAT).format(new Date(time));
	}

	/**
	 * "yyyy-M-d" to a Date at local midnight, null when the text is not such a day.
	 */
	public static Date parseDay(String str) {
		try {
			return new SimpleDateFormat(DAY_FORMAT).parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 星期几, e.g. "星期一".
	 */
	public static String getWeekOfDate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return WEEK_DAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * Month number 1..12 to its Chinese name, e.g. 3 gives "三月"; "" outside that range.
	 */
	public static String cnMonth(int month) {
		if (month < 1 || month > 12)
			return "";
		return CN_MONTHS[month - 1];
	}

	private static Calendar startOfDay(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}
}
