/*
 * Holds a user's profile, cycle settings, counters and follow flag as read from an XML reply.
 * parse opens a Result at the result start tag and fills its code and message. It stores that
 * Result as validate at the result end tag, and copies profile tags only once the code read so far
 * equals 1. setUserid keeps the inherited id in step with userid, so getCacheKey names the user.
 * The string fields start as "", so getters return "" for tags a reply omits.
 */
package com.telretor.meione.entity;

import android.util.Xml;

import com.telretor.meione.AppException;
import com.telretor.meione.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 用户资料实体类 (getMyInformation, getUserInformation, UserDB). id always equals userid,
 * because UserDB.add stores getId() as the userid.
 */
public class MyInformation extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * Written only through setUserid, which also sets Entity's id.
	 */
	private int userid;
	/**
	 * Text fields hold nextText output as given, with no trimming, unlike errorMessage.
	 */
	private String name = "";
	private String face = "";
	private String signature = "";
	// 注册时间
	private String jointime = "";
	// 性别
	private int gender;
	// 认证来源
	private String from = "";
	// 1 经期, 2 备孕, 3 怀孕, 4 辣妈
	private int userStatus;
	private String birthday = "";
	private String height = "";
	// 婚否
	private int marriage;
	private String city = "";
	/**
	 * Cycle settings are whole numbers read through StringUtils.toInt with 0 as its fallback,
	 * which is also the value when the tag is absent.
	 */
	private int defaultCycle;
	private int periodLength;
	private int defaultOvulation;
	/**
	 * These dates stay the text the server sends; nothing here parses or checks them.
	 */
	private String periodEndDate = "";
	private String dueDate = "";
	private String babyBirthday = "";
	// 等级
	private int grade;
	/**
	 * Counters are copied from favoritecount, postcount and comment, with 0 as toInt's fallback.
	 */
	private int favoritecount;
	private int postcount;
	private int comment;
	// 关注数、粉丝数
	private int followerscount;
	private int fanscount;
	// 当前用户是否已关注此用户
	public boolean isFollow;
	// message
	private Result validate;

	/**
	 * The result block comes first; the user fields (usually in a user element) and the notice
	 * are read only while it is OK. isFollow is 1 or 0. The stream is always closed, and XML
	 * errors become AppException.xml.
	 */
	public static MyInformation parse(InputStream inputStream) throws IOException, AppException {
		MyInformation info = new MyInformation();
		// Stays null until a result start tag is seen; until then every profile tag fails the res
		// != null tests and is dropped.
		Result res = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			// getName is null for text events, so tag is only compared inside the start and end
			// tag cases.
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("result")) {
						res = new Result();
					} else if (res != null && tag.equalsIgnoreCase("errorCode")) {
						// -1 is the fallback when errorCode is not a number, so OK() stays false
						// and the rest of the reply is skipped.
						res.setErrorCode(StringUtils.toInt(xmlParser.nextText(), -1));
					} else if (res != null && tag.equalsIgnoreCase("errorMessage")) {
						// nextText gives "" for an empty element, so trim always has a string to
						// work on.
						res.setErrorMessage(xmlParser.nextText().trim());
					} else if (res != null && res.OK()) {
							if (tag.equalsIgnoreCase("userid")) {
								// Goes through setUserid so id follows: userid 12 makes
								// getCacheKey() return "MyInformation_12".
								info.setUserid(StringUtils.toInt(xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("name")) {
								info.setName(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("face")) {
								info.setFace(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("signature")) {
								info.setSignature(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("jointime")) {
								info.setJointime(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("gender")) {
								info.setGender(StringUtils.toInt(xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("from")) {
								info.setFrom(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("userStatus")) {
								info.setUserStatus(StringUtils.toInt(xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("birthday")) {
								info.setBirthday(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("height")) {
								info.setHeight(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("marriage")) {
								info.setMarriage(StringUtils.toInt(xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("city")) {
								info.setCity(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("defaultCycle")) {
								info.setDefaultCycle(StringUtils.toInt(xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("periodLength")) {
								info.setPeriodLength(StringUtils.toInt(xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("defaultOvulation")) {
								info.setDefaultOvulation(StringUtils.toInt(xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("periodEndDate")) {
								info.setPeriodEndDate(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("dueDate")) {
								info.setDueDate(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("babyBirthday")) {
								info.setBabyBirthday(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("grade")) {
								info.setGrade(StringUtils.toInt(xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("favoritecount")) {
								info.setFavoritecount(StringUtils.toInt(xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("postcount")) {
								info.setPostcount(StringUtils.toInt(xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("comment")) {
								info.setComment(StringUtils.toInt(xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("followerscount")) {
								info.setFollowerscount(StringUtils.toInt(xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("fanscount")) {
								info.setFanscount(StringUtils.toInt(xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("isFollow")) {
							// Only the number 1 sets true; 0, other numbers and the 0 fallback for
							// non-numeric text all give false.
							info.isFollow = StringUtils.toInt(xmlParser.nextText(), 0) == 1;
						} else if (tag.equalsIgnoreCase("notice")) {
							info.setNotice(new Notice());
						} else if (info.getNotice() != null) {
							if (tag.equalsIgnoreCase("atmeCount")) {
								info.getNotice().setAtmeCount(StringUtils.toInt(xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("msgCount")) {
								info.getNotice().setMsgCount(StringUtils.toInt(xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("reviewCount")) {
								info.getNotice().setReviewCount(StringUtils.toInt(xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("newFansCount")) {
								info.getNotice().setNewFansCount(StringUtils.toInt(xmlParser.nextText(), 0));
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// validate is set only when a result element closes. A reply without one
					// leaves getValidate() null, so callers must check for null before calling
					// OK().
					if (tag.equalsIgnoreCase("result") && res != null) {
						info.setValidate(res);
					}
					break;
				}
				// nextText leaves the parser on a leaf's end tag, so this next() steps past it and
				// the END_TAG case sees only containers such as result.
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
		return info;
	}

	/**
	 * Also sets id, which stays equal to userid.
	 */
	public void setUserid(int userid) {
		// Writing the inherited id here means setId and setUserid must not be given different
		// numbers, or id and userid drift apart.
		this.userid = userid;
		this.id = userid;
	}

	public int getUserid() {
		return userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getJointime() {
		return jointime;
	}

	public void setJointime(String jointime) {
		this.jointime = jointime;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public int getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public int getMarriage() {
		return marriage;
	}

	public void setMarriage(int marriage) {
		this.marriage = marriage;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getDefaultCycle() {
		return defaultCycle;
	}

	public void setDefaultCycle(int defaultCycle) {
		this.defaultCycle = defaultCycle;
	}

	public int getPeriodLength() {
		return periodLength;
	}

	public void setPeriodLength(int periodLength) {
		this.periodLength = periodLength;
	}

	public int getDefaultOvulation() {
		return defaultOvulation;
	}

	public void setDefaultOvulation(int defaultOvulation) {
		this.defaultOvulation = defaultOvulation;
	}

	public String getPeriodEndDate() {
		return periodEndDate;
	}

	public void setPeriodEndDate(String periodEndDate) {
		this.periodEndDate = periodEndDate;
	}

	public String getDueDate() {
		return dueDate;
	}

	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	public String getBabyBirthday() {
		return babyBirthday;
	}

	public void setBabyBirthday(String babyBirthday) {
		this.babyBirthday = babyBirthday;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public int getFavoritecount() {
		return favoritecount;
	}

	public void setFavoritecount(int favoritecount) {
		this.favoritecount = favoritecount;
	}

	public int getPostcount() {
		return postcount;
	}

	public void setPostcount(int postcount) {
		this.postcount = postcount;
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public int getFollowerscount() {
		return followerscount;
	}

	public void setFollowerscount(int followerscount) {
		this.followerscount = followerscount;
	}

	public int getFanscount() {
		return fanscount;
	}

	public void setFanscount(int fanscount) {
		this.fanscount = fanscount;
	}

	public Result getValidate() {
		return validate;
	}

	public void setValidate(Result validate) {
		this.validate = validate;
	}
}
