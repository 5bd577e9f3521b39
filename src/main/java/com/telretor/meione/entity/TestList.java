/*
 * Builds one page of measurement records from an XML reply. parse opens a Test at each test start
 * tag, copies the leaf tags inside it, and appends it to testlist at the matching end tag. The
 * count and page size come from tags outside any record. Notice counters come from tags after a
 * notice start tag that is not inside a record.
 */
package com.telretor.meione.entity;

import android.util.Xml;

import com.telretor.meione.AppException;
import com.telretor.meione.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 测试记录列表: a page of measurements in the order the server sends them (oldest first).
 */
public class TestList extends Entity {

	private static final long serialVersionUID = 1L;

	private int pageSize;

	private int testCount;

	/**
	 * Starts empty and is the list parse appends to; getTestlist returns it, not a copy.
	 */
	private List<Test> testlist = new ArrayList<Test>();

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTestCount() {
		return testCount;
	}

	public void setTestCount(int testCount) {
		this.testCount = testCount;
	}

	public List<Test> getTestlist() {
		return testlist;
	}

	/**
	 * Reads testCount, pageSize, the test items and a notice that follows the last item. mtime
	 * comes in unix seconds and is kept in milliseconds. The stream is always closed, and XML
	 * errors become AppException.xml.
	 */
	public static TestList parse(InputStream inputStream) throws IOException, AppException {
		TestList testlist = new TestList();
		// Null between records; tags seen while it is null are read as page or notice fields.
		Test test = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text events, so tag is only compared inside the start and
				// end tag cases.
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("testCount")) {
						testlist.setTestCount(StringUtils.toInt(xmlParser.nextText(), 0));
					} else if (tag.equalsIgnoreCase("pageSize")) {
						testlist.setPageSize(StringUtils.toInt(xmlParser.nextText(), 0));
					} else if (tag.equalsIgnoreCase("test")) {
						test = new Test();
					} else if (test != null) {
						if (tag.equalsIgnoreCase("id")) {
							test.setId(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("type")) {
							test.setType(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("mtime")) {
							// Scaled by 1000 to match Test.mtime: 1400000000 seconds becomes
							// 1400000000000 milliseconds.
							test.setMtime(StringUtils.toLong(xmlParser.nextText()) * 1000);
						} else if (tag.equalsIgnoreCase("userid")) {
							test.setUserid(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("mvalue")) {
							test.setMvalue(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("deviceid")) {
							test.setDeviceid(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("parts")) {
							test.setParts(StringUtils.toInt(xmlParser.nextText(), 0));
						}
					} else if (tag.equalsIgnoreCase("notice")) {
						testlist.setNotice(new Notice());
					} else if (testlist.getNotice() != null) {
						if (tag.equalsIgnoreCase("atmeCount")) {
							testlist.getNotice().setAtmeCount(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("msgCount")) {
							testlist.getNotice().setMsgCount(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("reviewCount")) {
							testlist.getNotice().setReviewCount(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("newFansCount")) {
							testlist.getNotice().setNewFansCount(StringUtils.toInt(xmlParser.nextText(), 0));
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// nextText consumes each leaf's end tag, so end tags reaching here belong to
					// containers. A test start tag seen before the previous record's end tag
					// replaces the unfinished Test, which is then lost.
					if (tag.equalsIgnoreCase("test") && test != null) {
						testlist.getTestlist().add(test);
						test = null;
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
		return testlist;
	}
}
