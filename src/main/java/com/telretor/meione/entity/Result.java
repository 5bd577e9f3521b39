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
 * 数据操作结果实体类：the result block of a reply, errorCode 1 meaning success.
 */
public class Result extends Base {

	private static final long serialVersionUID = 1L;

	// 1 = 成功; 0 when no code was read, -1 when it was not a number
	private int errorCode;
	// 提示信息, shown to the user
	private String errorMessage;

	public boolean OK() {
		return errorCode == 1;
	}

	/**
	 * Reads errorCode and errorMessage wherever they are, and the notice counters after a notice
	 * element. The stream is always closed, and XML errors become AppException.xml.
	 */
	public static Result parse(InputStream inputStream) throws IOException,
			AppException {
		Result res = new Result();
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("errorCode")) {
						res.errorCode = StringUtils.toInt(xmlParser.nextText(), -1);
					} else if (tag.equalsIgnoreCase("errorMessage")) {
						res.errorMessage = xmlParser.nextText().trim();
					} else if (tag.equalsIgnoreCase("notice")) {
						res.setNotice(new Notice());
					} else if (res.getNotice() != null) {
						if (tag.equalsIgnoreCase("atmeCount")) {
							res.getNotice().setAtmeCount(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("msgCount")) {
							res.getNotice().setMsgCount(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("reviewCount")) {
							res.getNotice().setReviewCount(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("newFansCount")) {
							res.getNotice().setNewFansCount(StringUtils.toInt(xmlParser.nextText(), 0));
						}
					}
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
		return res;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
