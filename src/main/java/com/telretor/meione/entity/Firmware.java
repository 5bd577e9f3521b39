/*
 * Reads the server's description of the newest firmware from an XML stream. parse walks every
 * start tag and copies the text of the six known leaves into the matching fields wherever they
 * sit. It ignores every other tag and checks no result block.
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
 * 固件更新实体类：the newest device firmware on the server.
 */
public class Firmware extends Base {

	private static final long serialVersionUID = 1L;

	/**
	 * String fields a reply lacks stay null, and versionTime stays 0.
	 */
	private String version;
	// 发布日期 yyyy-M-d, as the device reports its firmware
	private String versionDate;
	// 发布时间, unix seconds
	private long versionTime;
	private String fileName;
	private String downloadUrl;
	private String updateLog;

	public String getVersion() {
		return version;
	}

	public String getVersionDate() {
		return versionDate;
	}

	public long getVersionTime() {
		return versionTime;
	}

	public String getFileName() {
		return fileName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	/**
	 * xml解析: the leaves of the firmware element.
	 */
	public static Firmware parse(InputStream inputStream) throws IOException,
			AppException {
		Firmware firmware = new Firmware();
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				// Only start tags matter here; end and text events just advance the loop, and
				// getName would be null for text events anyway.
				if (evtType == XmlPullParser.START_TAG) {
					if (tag.equalsIgnoreCase("version")) {
						firmware.version = xmlParser.nextText();
					} else if (tag.equalsIgnoreCase("versionDate")) {
						firmware.versionDate = xmlParser.nextText();
					} else if (tag.equalsIgnoreCase("versionTime")) {
						// Read through StringUtils.toLong and kept in seconds as sent, with no
						// scaling to milliseconds.
						firmware.versionTime = StringUtils.toLong(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase("fileName")) {
						firmware.fileName = xmlParser.nextText();
					} else if (tag.equalsIgnoreCase("downloadUrl")) {
						firmware.downloadUrl = xmlParser.nextText();
					} else if (tag.equalsIgnoreCase("updateLog")) {
						firmware.updateLog = xmlParser.nextText();
					}
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			// Closed in finally, so the caller's stream is closed whether parsing returns or
			// throws.
			inputStream.close();
		}
		return firmware;
	}
}
