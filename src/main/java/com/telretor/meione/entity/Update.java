/*
 * Reads the server's description of the newest app version from XML into four read-only values.
 * parse picks the known tags wherever they appear, with no check on nesting, and has no setters
 * for callers to change them.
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
 * 应用程序更新实体类：the newest app version on the server.
 */
public class Update extends Base {

	private static final long serialVersionUID = 1L;

	private int versionCode;
	/**
	 * The text values stay null when their tag is absent, unlike the "" defaults in the other
	 * entities; versionCode stays 0.
	 */
	private String versionName;
	private String downloadUrl;
	private String updateLog;

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	/**
	 * xml解析: the leaves of the update element.
	 */
	public static Update parse(InputStream inputStream) throws IOException,
			AppException {
		Update update = new Update();
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				// Nesting is not checked, so a matching tag anywhere in the document is read, and
				// a later occurrence overwrites an earlier one.
				if (evtType == XmlPullParser.START_TAG) {
					if (tag.equalsIgnoreCase("versionCode")) {
						// 0 is passed to StringUtils.toInt as the fallback value for text that
						// does not parse.
						update.versionCode = StringUtils.toInt(xmlParser.nextText(), 0);
					} else if (tag.equalsIgnoreCase("versionName")) {
						update.versionName = xmlParser.nextText();
					} else if (tag.equalsIgnoreCase("downloadUrl")) {
						update.downloadUrl = xmlParser.nextText();
					} else if (tag.equalsIgnoreCase("updateLog")) {
						update.updateLog = xmlParser.nextText();
					}
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
		return update;
	}
}
