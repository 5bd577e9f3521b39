/*
 * Holds one tip as a data bean with paired getters and setters and no other logic. It carries the
 * tip's text, int group codes for the people it suits, an adoption flag, a time-of-day slot, an
 * input time in milliseconds, a user id and a local date string. Nothing here checks ranges or
 * formats, so the values noted on the fields hold only if the code that sets them keeps them.
 */
package com.telretor.meione.entity;

/**
 * 贴士实体类, read by TipsList and stored by TipsDB.
 */
public class Tips extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * The text fields start as "" rather than null, so a Tips that was never filled still returns
	 * non-null strings; the setters will store null if given it.
	 */
	private String title = "";
	private String content = "";
	private String pubDate = "";
	// 适用人群
	private int age_group;
	/**
	 * These group codes, like the flags below, default to 0 when never set, and no setter checks
	 * their range.
	 */
	private int zone_group;
	private int skin_group;
	private int user_status_group;
	private int weather_gorup;
	private int boday_group;
	// 1 = 已采用
	private int use_status;
	// 0 凌晨, 1 上午, 2 下午, 3 晚上
	private int tflage;
	// 毫秒
	private long inputtime;
	private int userid;
	// "yyyy-M-d", local only (TipsDB)
	private String date = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public int getAge_group() {
		return age_group;
	}

	public void setAge_group(int age_group) {
		this.age_group = age_group;
	}

	public int getZone_group() {
		return zone_group;
	}

	public void setZone_group(int zone_group) {
		this.zone_group = zone_group;
	}

	public int getSkin_group() {
		return skin_group;
	}

	public void setSkin_group(int skin_group) {
		this.skin_group = skin_group;
	}

	public int getUser_status_group() {
		return user_status_group;
	}

	public void setUser_status_group(int user_status_group) {
		this.user_status_group = user_status_group;
	}

	public int getWeather_gorup() {
		return weather_gorup;
	}

	public void setWeather_gorup(int weather_gorup) {
		this.weather_gorup = weather_gorup;
	}

	public int getBoday_group() {
		return boday_group;
	}

	public void setBoday_group(int boday_group) {
		this.boday_group = boday_group;
	}

	public int getUse_status() {
		return use_status;
	}

	public void setUse_status(int use_status) {
		this.use_status = use_status;
	}

	public int getTflage() {
		return tflage;
	}

	public void setTflage(int tflage) {
		this.tflage = tflage;
	}

	public long getInputtime() {
		return inputtime;
	}

	public void setInputtime(long inputtime) {
		this.inputtime = inputtime;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getDate() {
		return date;
	}

	/**
	 * No format check is made here, so the yyyy-M-d form noted on the field depends on the caller.
	 */
	public void setDate(String date) {
		this.date = date;
	}
}
