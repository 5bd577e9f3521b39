/*
 * Holds one dated entry of a user's values, each with a fixed default, and builds one from an XML
 * reply. parse first waits for a result element and records its error code and message. Only while
 * that result reports OK does it copy later tags into the record's fields and an optional notice.
 * The Result is attached to the record when its end tag is reached, so callers can check
 * getValidate before relying on the fields. The stream is closed whether parse returns or throws.
 */
package com.telretor.meione.entity;

import android.util.Xml;

import com.telretor.meione.AppException;
import com.telretor.meione.Base;
import com.telretor.meione.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 记录实体类
 */
public class Record extends Base {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 when the reply has no recordId tag or while the result is not OK.
	 */
	private int recordId = 0;

	// 生理月经分期
	private String period = "";
	// 月经量
	private String quantity = "";
	// 生理经期疼痛程度
	private String pain = "";
	// 性生活
	private String love = "";
	// 备注
	private String diary = "";
	// 心情
	private int moods = 0;
	// 生活事件
	private String events = "";
	// 体重
	private String weight = "";
	// 水
	private int water;
	// 油
	private int oil;
	// 体温
	private String body = "";
	// 习惯记录值
	private int habitValue;
	// 新增时间
	private long inputtime;
	// 记录日期
	private String recordDate = "";
	// 是否同步
	private String syncFlag = "";

	// 是否早餐
	private String habitBreakfast = "";
	// 是否吃水果
	private String habitFruit = "";
	// 是否喝水
	private String habitWater = "";
	// 是否运动
	private String habitSport = "";
	// 是否大便
	private String habitExcretion = "";

	// 用户名
	private String userName = "";
	// 用户标识
	private int userId;
	// 流量
	private int flow = 0;
	// 颜色
	private int color = 0;
	// 分泌物
	private int mucus = 0;
	// 用户状态
	private int userStatus = 0;
	// message
	private Result validate;
	// 是否为周期第一条数据
	private boolean first = false;
	// 是否为最后一条数据
	private boolean last = false;
	// 紫外线值
	private int uvValue = 0;

	public int getRecordId() {
		return recordId;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getPain() {
		return pain;
	}

	public void setPain(String pain) {
		this.pain = pain;
	}

	public String getLove() {
		return love;
	}

	public void setLove(String love) {
		this.love = love;
	}

	public String getDiary() {
		return diary;
	}

	public void setDiary(String diary) {
		this.diary = diary;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public int getWater() {
		return water;
	}

	public void setWater(int water) {
		this.water = water;
	}

	public int getOil() {
		return oil;
	}

	public void setOil(int oil) {
		this.oil = oil;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getHabitValue() {
		return habitValue;
	}

	public void setHabitValue(int habitValue) {
		this.habitValue = habitValue;
	}

	public long getInputtime() {
		return inputtime;
	}

	public void setInputtime(long inputtime) {
		this.inputtime = inputtime;
	}

	public String getRecordDate() {
		return recordDate;
	}

	public void setRecordDate(String recordDate) {
		this.recordDate = recordDate;
	}

	public String getSyncFlag() {
		return syncFlag;
	}

	public void setSyncFlag(String syncFlag) {
		this.syncFlag = syncFlag;
	}

	public String getHabitBreakfast() {
		return habitBreakfast;
	}

	public void setHabitBreakfast(String habitBreakfast) {
		this.habitBreakfast = habitBreakfast;
	}

	public String getHabitFruit() {
		return habitFruit;
	}

	public void setHabitFruit(String habitFruit) {
		this.habitFruit = habitFruit;
	}

	public String getHabitWater() {
		return habitWater;
	}

	public void setHabitWater(String habitWater) {
		this.habitWater = habitWater;
	}

	public String getHabitSport() {
		return habitSport;
	}

	public void setHabitSport(String habitSport) {
		this.habitSport = habitSport;
	}

	public String getHabitExcretion() {
		return habitExcretion;
	}

	public void setHabitExcretion(String habitExcretion) {
		this.habitExcretion = habitExcretion;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getFlow() {
		return flow;
	}

	public void setFlow(int flow) {
		this.flow = flow;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getMucus() {
		return mucus;
	}

	public void setMucus(int mucus) {
		this.mucus = mucus;
	}

	public int getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}

	/**
	 * Null until parse meets a closing result tag, so a reply with no result element leaves it
	 * null.
	 */
	public Result getValidate() {
		return validate;
	}

	public void setValidate(Result validate) {
		this.validate = validate;
	}

	/**
	 * parse sets this from the text of a first tag through StringUtils.toBool; otherwise it stays
	 * false.
	 */
	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	public int getMoods() {
		return moods;
	}

	public void setMoods(int moods) {
		this.moods = moods;
	}

	public String getEvents() {
		return events;
	}

	public void setEvents(String events) {
		this.events = events;
	}

	public int getUvValue() {
		return uvValue;
	}

	public void setUvValue(int uvValue) {
		this.uvValue = uvValue;
	}

	/**
	 * parse sets this from the text of a last tag through StringUtils.toBool; otherwise it stays
	 * false.
	 */
	public boolean isLast() {
		return last;
	}

	public void setLast(boolean last) {
		this.last = last;
	}

	/**
	 * xml解析
	 */
	public static Record parse(InputStream inputStream) throws IOException,
			AppException {
		// The record starts with the field defaults, so any tag missing from the reply leaves an
		// empty string or 0 in place.
		Record record = new Record();
		// Stays null until a result start tag appears, and it gates every field read below.
		Result res = null;

		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName gives null at non-tag events, but tag is only used in the two tag cases.
				String tag = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("result")) {
						res = new Result();
					} else if (tag.equalsIgnoreCase("errorCode")) {
						// These two tags are read whether or not the result is OK, so an error
						// reply still carries its code and message. They call res directly, so the
						// reply must open result before them. An unparsable code becomes -1, not
						// 0.
						res.setErrorCode(StringUtils.toInt(parser.nextText(),
								-1));
					} else if (tag.equalsIgnoreCase("errorMessage")) {
						// The message is trimmed of surrounding whitespace before it is stored.
						res.setErrorMessage(parser.nextText().trim());
					} else if (res != null && res.OK()) {

						// res.OK() is checked at each tag. Since res stays set after the result
						// end tag, tags after the closing result are still copied while it is OK.
						if (tag.equalsIgnoreCase("recordId")) {
							record.setRecordId(StringUtils.toInt(
									parser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("period")) {
							record.setPeriod(parser.nextText());
						} else if (tag.equalsIgnoreCase("quantity")) {
							record.setQuantity(parser.nextText());
						} else if (tag.equalsIgnoreCase("pain")) {
							record.setPain(parser.nextText());
						} else if (tag.equalsIgnoreCase("love")) {
							record.setLove(parser.nextText());
						} else if (tag.equalsIgnoreCase("diary")) {
							record.setDiary(parser.nextText());
						} else if (tag.equalsIgnoreCase("weight")) {
							record.setWeight(parser.nextText());
						} else if (tag.equalsIgnoreCase("water")) {
							record.setWater(StringUtils.toInt(parser.nextText(),
									0));
						} else if (tag.equalsIgnoreCase("oil")) {
							record.setOil(StringUtils
									.toInt(parser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("body")) {
							record.setBody(parser.nextText());
						} else if (tag.equalsIgnoreCase("habitValue")) {
							record.setHabitValue(StringUtils.toInt(
									parser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("inputtime")) {
							// inputtime goes through StringUtils.toLong with no explicit default,
							// unlike the int fields, which pass 0.
							record.setInputtime(StringUtils.toLong(
									parser.nextText()));
						} else if (tag.equalsIgnoreCase("recordDate")) {
							record.setRecordDate(parser.nextText());
						} else if (tag.equalsIgnoreCase("syncFlag")) {
							record.setSyncFlag(parser.nextText());
						} else if (tag.equalsIgnoreCase("habitBreakfast")) {
							record.setHabitBreakfast(parser.nextText());
						} else if (tag.equalsIgnoreCase("habitFruit")) {
							record.setHabitFruit(parser.nextText());
						} else if (tag.equalsIgnoreCase("habitWater")) {
							record.setHabitWater(parser.nextText());
						} else if (tag.equalsIgnoreCase("habitSport")) {
							record.setHabitSport(parser.nextText());
						} else if (tag.equalsIgnoreCase("habitExcretion")) {
							record.setHabitExcretion(parser.nextText());
						} else if (tag.equalsIgnoreCase("userId")) {
							record.setUserId(StringUtils.toInt(
									parser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("userName")) {
							record.setUserName(parser.nextText());
						} else if (tag.equalsIgnoreCase("flow")) {
							record.setFlow(StringUtils.toInt(parser.nextText(),
									0));
						} else if (tag.equalsIgnoreCase("color")) {
							record.setColor(StringUtils.toInt(
									parser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("mucus")) {
							record.setMucus(StringUtils.toInt(parser.nextText(),
									0));
						} else if (tag.equalsIgnoreCase("userStatus")) {
							record.setUserStatus(StringUtils.toInt(
									parser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("moods")) {
							record.setMoods(StringUtils.toInt(parser.nextText(),
									0));
						} else if (tag.equalsIgnoreCase("events")) {
							record.setEvents(parser.nextText());
						}else if (tag.equalsIgnoreCase("uv")) {
							record.setUvValue(StringUtils.toInt(
									parser.nextText(), 0));
						} else if (tag.equals("first")) {
							// first and last match the tag name exactly, so a tag written First is
							// skipped, while every other tag here ignores case.
							record.setFirst(StringUtils
									.toBool(parser.nextText()));
						} else if (tag.equals("last")) {
							record.setLast(StringUtils
									.toBool(parser.nextText()));
						} else if (tag.equalsIgnoreCase("notice")) {
							// A notice tag creates the Notice on the record; the counter tags
							// below apply only once it exists and the result is OK.
							record.setNotice(new Notice());
						} else if (record.getNotice() != null) {
							if (tag.equalsIgnoreCase("atmeCount")) {
								record.getNotice().setAtmeCount(
										StringUtils.toInt(parser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("msgCount")) {
								record.getNotice().setMsgCount(
										StringUtils.toInt(parser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("reviewCount")) {
								record.getNotice().setReviewCount(
										StringUtils.toInt(parser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("newFansCount")) {
								record.getNotice().setNewFansCount(
										StringUtils.toInt(parser.nextText(), 0));
							}
						}
					}
					break;
				// This case has no break, but it is the last case, so control reaches
				// parser.next() either way.
				case XmlPullParser.END_TAG:
					if (tag.equalsIgnoreCase("result") && res != null) {
						// The result is attached only on its closing tag, so a reply that ends
						// before then leaves getValidate null.
						record.setValidate(res);
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// XmlPullParserException is wrapped as an AppException; the stream is still closed in
			// finally.
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
		return record;
	}
}
