package com.telretor.meione.entity;

/**
 * 日历中的一天 (CalendarAdapter).
 */
public class DateInfo {

	// 几号
	private int date;
	// -1 不属于本月, 1 经期, 2 易孕期, 3 排卵日, 9 今天, 其他 普通
	private int status;
	// day of the year, compared with TimeUtils.getYearDays(today)
	private int index;

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
