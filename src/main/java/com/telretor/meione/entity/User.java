/*
 * Holds the logged-in user's profile and cycle settings and builds them from the login XML. parse
 * first reads a result block, then reads the user fields and notice counts only while that
 * result's OK() is true, and finally keeps the result in validate. The rest of the class is plain
 * getters and setters with no checks.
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
 * 登录用户实体类: the logged-in user's profile and period settings, as returned by login and
 * kept in the login state. Text fields start as "" (periodEndDate is read with toString()).
 */
public class User extends Base {

	private static final long serialVersionUID = 1L;

	/**
	 * 0 when the response carried no userid or it was not read.
	 */
	private int userid;
	private String name = "";
	private String face = "";
	private String signature = "";
	// 1 经期, 2 备孕, 3 怀孕, 4 辣妈
	private int userStatus;
	// 月经周期、经期天数、排卵日
	private int defaultCycle;
	private int periodLength;
	private int defaultOvulation;
	// 上次经期结束日 "yyyy-M-d", "" when not set
	private String periodEndDate = "";
	// 预产期、宝宝生日 "yyyy-M-d"
	private String dueDate = "";
	private String babyBirthday = "";
	// 赞、帖子、评论数
	private int favoritecount;
	private int postcount;
	private int comment;
	// message
	private Result validate;

	/**
	 * Like Register: the result block comes first, and the user fields (at any depth, usually in
	 * a user element) and the notice are read only while it is OK. The stream is always closed,
	 * and XML errors become AppException.xml.
	 */
	public static User parse(InputStream inputStream) throws IOException, AppException {
		User user = new User();
		// Null until a result element starts; until then every user field tag is ignored.
		Result res = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tag = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("result")) {
						// A second result element replaces res with a fresh one, dropping the
						// earlier code and message.
						res = new Result();
					} else if (res != null && tag.equalsIgnoreCase("errorCode")) {
						res.setErrorCode(StringUtils.toInt(parser.nextText(), -1));
					} else if (res != null && tag.equalsIgnoreCase("errorMessage")) {
						// The message is trimmed, so whitespace around it in the XML is not kept.
						res.setErrorMessage(parser.nextText().trim());
					} else if (res != null && res.OK()) {
							if (tag.equalsIgnoreCase("userid")) {
								user.setUserid(StringUtils.toInt(parser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("name")) {
								user.setName(parser.nextText());
							} else if (tag.equalsIgnoreCase("face")) {
								user.setFace(parser.nextText());
							} else if (tag.equalsIgnoreCase("signature")) {
								user.setSignature(parser.nextText());
							} else if (tag.equalsIgnoreCase("userStatus")) {
								user.setUserStatus(StringUtils.toInt(parser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("defaultCycle")) {
								user.setDefaultCycle(StringUtils.toInt(parser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("periodLength")) {
								user.setPeriodLength(StringUtils.toInt(parser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("defaultOvulation")) {
								user.setDefaultOvulation(StringUtils.toInt(parser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("periodEndDate")) {
								user.setPeriodEndDate(parser.nextText());
							} else if (tag.equalsIgnoreCase("dueDate")) {
								user.setDueDate(parser.nextText());
							} else if (tag.equalsIgnoreCase("babyBirthday")) {
								user.setBabyBirthday(parser.nextText());
							} else if (tag.equalsIgnoreCase("favoritecount")) {
								user.setFavoritecount(StringUtils.toInt(parser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("postcount")) {
								user.setPostcount(StringUtils.toInt(parser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("comment")) {
								user.setComment(StringUtils.toInt(parser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("notice")) {
							// The notice start tag is inside the OK branch too, so a failed result
							// gives no notice.
							user.setNotice(new Notice());
						} else if (user.getNotice() != null) {
							if (tag.equalsIgnoreCase("atmeCount")) {
								user.getNotice().setAtmeCount(StringUtils.toInt(parser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("msgCount")) {
								user.getNotice().setMsgCount(StringUtils.toInt(parser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("reviewCount")) {
								user.getNotice().setReviewCount(StringUtils.toInt(parser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("newFansCount")) {
								user.getNotice().setNewFansCount(StringUtils.toInt(parser.nextText(), 0));
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// The result is stored at its end tag whether or not it is OK, so callers can
					// read the error; with no closing result tag, validate stays null.
					if (tag.equalsIgnoreCase("result") && res != null) {
						user.setValidate(res);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
		// The User is returned even for a failed result, with its fields at their defaults; the
		// caller decides by checking validate.
		return user;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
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

	public int getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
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

	public Result getValidate() {
		return validate;
	}

	public void setValidate(Result validate) {
		this.validate = validate;
	}
}
