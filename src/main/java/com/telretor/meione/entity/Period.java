/*
 * Holds one user's year of per-month period notes as twelve text fields, alongside year, userid
 * and the inherited id; the class only stores what its setters are given.
 */
package com.telretor.meione.entity;

/**
 * 一年的经期记录 (PeriodList): one text per month, trimmed.
 */
public class Period extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * year and userid are set apart from the inherited id, and nothing here links them.
	 */
	private int year;
	private int userid;
	/**
	 * Each month starts as "", so an unset month reads as empty rather than null; setMonth_1 to
	 * setMonth_12 store their argument as given, null included.
	 */
	private String month_1 = "";
	private String month_2 = "";
	private String month_3 = "";
	private String month_4 = "";
	private String month_5 = "";
	private String month_6 = "";
	private String month_7 = "";
	private String month_8 = "";
	private String month_9 = "";
	private String month_10 = "";
	private String month_11 = "";
	private String month_12 = "";

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}


	public void setMonth_1(String month_1) {
		this.month_1 = month_1;
	}


	public void setMonth_2(String month_2) {
		this.month_2 = month_2;
	}


	public void setMonth_3(String month_3) {
		this.month_3 = month_3;
	}


	public void setMonth_4(String month_4) {
		this.month_4 = month_4;
	}


	public void setMonth_5(String month_5) {
		this.month_5 = month_5;
	}


	public void setMonth_6(String month_6) {
		this.month_6 = month_6;
	}


	public void setMonth_7(String month_7) {
		this.month_7 = month_7;
	}


	public void setMonth_8(String month_8) {
		this.month_8 = month_8;
	}


	public void setMonth_9(String month_9) {
		this.month_9 = month_9;
	}


	public void setMonth_10(String month_10) {
		this.month_10 = month_10;
	}


	public void setMonth_11(String month_11) {
		this.month_11 = month_11;
	}


	public void setMonth_12(String month_12) {
		this.month_12 = month_12;
	}
}
