package com.telretor.meione.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 时间工具类 for the calendar: today's parts and a day's index within its year.
 */
public class TimeUtils {

	public static int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/**
	 * 1 = January.
	 */
	public static int getCurrentMonth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getCurrentDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Day of the year (1 = 1 January) of a "yyyy-MM-dd" (or unpadded "yyyy-M-d") day, -1 when the
	 * text is not such a day. This is the index CalendarAdapter compares DateInfo.getIndex() with.
	 */
	public static int getYearDays(String date) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(new SimpleDateFormat("yyyy-M-d").parse(date));
			return c.get(Calendar.DAY_OF_YEAR);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return -1;
	}
}
