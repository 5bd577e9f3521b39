package com.telretor.meione.entity;

/**
 * 测试记录实体类: one measurement, read by TestList and stored by TestDB.
 */
public class Test extends Entity {

	private static final long serialVersionUID = 1L;

	// 1 水分, 2 油分, 3 紫外线, 4 心率, 5 血氧, 6 光照
	private int type;
	// 测量时间, 毫秒
	private long mtime;
	private int userid;
	// 测量值
	private int mvalue;
	private String deviceid = "";
	// 1 眼部, 2 脸部, 3 手部
	private int parts;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getMtime() {
		return mtime;
	}

	public void setMtime(long mtime) {
		this.mtime = mtime;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getMvalue() {
		return mvalue;
	}

	public void setMvalue(int mvalue) {
		this.mvalue = mvalue;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public int getParts() {
		return parts;
	}

	public void setParts(int parts) {
		this.parts = parts;
	}
}
