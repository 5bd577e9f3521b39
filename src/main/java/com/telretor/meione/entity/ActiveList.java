/*
 * Holds one page of Active items, read by a pull-parser walk over the server's XML, plus the
 * page's counts and an optional Notice. parse opens an Active at each active start tag, passes
 * every other start tag inside it to Active.parseField, and adds it to the list at its end tag.
 * Start tags outside an item set the counts or, once a notice tag has been seen, the notice
 * counters.
 */
package com.telretor.meione.entity;

import android.util.Xml;

import com.telretor.meione.AppException;
import com.telretor.meione.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 动态列表: a page of a user's topics (catalog 1) or replies (catalog 3), with the total and the number of items in this page.
 */
public class ActiveList extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * The number of items the server reports for this page, read from the pageSize element rather
	 * than taken from activelist.size().
	 */
	private int pageSize;

	/**
	 * The total number of items over all pages, as the server reports it.
	 */
	private int activeCount;

	private ArrayList<Active> activelist = new ArrayList<Active>();

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getActiveCount() {
		return activeCount;
	}

	public void setActiveCount(int activeCount) {
		this.activeCount = activeCount;
	}

	public ArrayList<Active> getActivelist() {
		return activelist;
	}

	/**
	 * Reads activeCount, pageSize, the active items and a notice that follows the last item. The
	 * stream is always closed, and XML errors become AppException.xml.
	 */
	public static ActiveList parse(InputStream inputStream) throws IOException, AppException {
		ActiveList list = new ActiveList();
		// Non-null only between an active start tag and its end tag; while it is set, notice tags
		// are read as item fields, not as notice counters.
		Active active = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text and document events; only the START_TAG and END_TAG
				// branches use it.
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("activeCount")) {
						list.setActiveCount(StringUtils.toInt(xmlParser.nextText(), 0));
					} else if (tag.equalsIgnoreCase("pageSize")) {
						list.setPageSize(StringUtils.toInt(xmlParser.nextText(), 0));
					} else if (tag.equalsIgnoreCase("active")) {
						active = new Active();
					} else if (active != null) {
						// Unknown tags are skipped (parseField returns false); their child
						// elements then show up as separate start tags on later passes of the
						// loop.
						Active.parseField(active, tag, xmlParser);
					} else if (tag.equalsIgnoreCase("notice")) {
						list.setNotice(new Notice());
					} else if (list.getNotice() != null) {
						if (tag.equalsIgnoreCase("atmeCount")) {
							list.getNotice().setAtmeCount(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("msgCount")) {
							list.getNotice().setMsgCount(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("reviewCount")) {
							list.getNotice().setReviewCount(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("newFansCount")) {
							list.getNotice().setNewFansCount(StringUtils.toInt(xmlParser.nextText(), 0));
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// An active end tag with no open item is ignored, so only items opened by a
					// start tag are added.
					if (tag.equalsIgnoreCase("active") && active != null) {
						list.getActivelist().add(active);
						active = null;
					}
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			// Closed on success and on failure alike; an IOException still reaches the caller
			// after the close.
			inputStream.close();
		}
		return list;
	}
}
