/*
 * Holds the reply to a user registration: id, password, type and a Result, all built from XML by
 * parse. parse puts errorCode and errorMessage into a Result opened by the result tag. It copies
 * the userid, pwd, type and notice tags only while that Result reports OK. The Result is attached
 * on the closing result tag, and the stream is closed in every case.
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
 * 用户注册实体类
 */
public class Register extends Base {

	private static final long serialVersionUID = 1L;

	// 用户ID
	private int userid;
	// 用户名称
	private String username;
	// 密码
	private String pwd;
	// 类型
	private int type;
	// message
	private Result validate;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * xml解析
	 */
	public static Register parse(InputStream inputStream) throws IOException,
			AppException {
		// Fields with no tag keep Java defaults: 0 for the ints and null for the strings.
		Register register = new Register();
		Result res = null;

		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tag = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:

					// errorCode and errorMessage call res directly, so the result start tag must
					// come first; an unparsable code becomes -1.
					if (tag.equalsIgnoreCase("result")) {
						res = new Result();
					} else if (tag.equalsIgnoreCase("errorCode")) {
						res.setErrorCode(StringUtils.toInt(parser.nextText(),
								-1));
					} else if (tag.equalsIgnoreCase("errorMessage")) {
						res.setErrorMessage(parser.nextText().trim());
					} else if (res != null && res.OK()) {

						// userid is written straight to the field, which matches what setUserid
						// does. No tag fills username here, so it stays null unless a caller sets
						// it.
						if (tag.equalsIgnoreCase("userid")) {
							register.userid = StringUtils.toInt(
									parser.nextText(), 0);
						} else if (tag.equalsIgnoreCase("pwd")) {
							register.setPwd(parser.nextText());
						} else if (tag.equalsIgnoreCase("type")) {
							register.setType(StringUtils.toInt(
									parser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("notice")) {
							// Counter tags apply only after a notice tag has created the Notice
							// and while the result is OK.
							register.setNotice(new Notice());
						} else if (register.getNotice() != null) {
							if (tag.equalsIgnoreCase("atmeCount")) {
								register.getNotice().setAtmeCount(
										StringUtils.toInt(parser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("msgCount")) {
								register.getNotice().setMsgCount(
										StringUtils.toInt(parser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("reviewCount")) {
								register.getNotice().setReviewCount(
										StringUtils.toInt(parser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("newFansCount")) {
								register.getNotice()
										.setNewFansCount(
												StringUtils.toInt(
														parser.nextText(), 0));
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// The Result is attached only on its closing tag, so getValidate returns null
					// if no result element closes.
					if (tag.equalsIgnoreCase("result") && res != null) {
						register.setValidate(res);
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			// Runs on success and on failure, so the caller must not reuse the stream.
			inputStream.close();
		}
		return register;
	}

	public Result getValidate() {
		return validate;
	}

	public void setValidate(Result validate) {
		this.validate = validate;
	}
}
