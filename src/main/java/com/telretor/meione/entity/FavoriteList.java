/*
 * Turns an XML reply into one page of liked topics. parse pulls events through an XmlPullParser
 * and opens an Active at each active start tag. It hands the tags inside that item to
 * Active.parseField and appends the item to the list at the matching end tag. Page figures and
 * notice counters come from tags outside any item and go into the FavoriteList's own fields and
 * its Notice.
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
 * 收藏(赞)列表: a page of the topics a user liked, as Active items, with the total and the number of items in this page.
 */
public class FavoriteList extends Entity {

	private static final long serialVersionUID = 1L;

	private int pageSize;

	private int favoriteCount;

	/**
	 * Starts empty and is the very list parse appends to; getFavoritelist returns it, not a copy.
	 */
	private ArrayList<Active> favoritelist = new ArrayList<Active>();

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getFavoriteCount() {
		return favoriteCount;
	}

	public void setFavoriteCount(int favoriteCount) {
		this.favoriteCount = favoriteCount;
	}

	public ArrayList<Active> getFavoritelist() {
		return favoritelist;
	}

	/**
	 * Reads favoriteCount, pageSize, the active items and a notice that follows the last item. The
	 * stream is always closed, and XML errors become AppException.xml.
	 */
	public static FavoriteList parse(InputStream inputStream) throws IOException, AppException {
		FavoriteList list = new FavoriteList();
		Active active = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text and document events, so tag is only compared inside the
				// START_TAG and END_TAG cases, where it is set.
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("favoriteCount")) {
						list.setFavoriteCount(StringUtils.toInt(xmlParser.nextText(), 0));
					} else if (tag.equalsIgnoreCase("pageSize")) {
						list.setPageSize(StringUtils.toInt(xmlParser.nextText(), 0));
					} else if (tag.equalsIgnoreCase("active")) {
						active = new Active();
					} else if (active != null) {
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
					// nextText leaves the parser on a leaf's end tag and the next() below steps
					// over it, so only end tags of elements not read with nextText, such as
					// active, reach this case.
					if (tag.equalsIgnoreCase("active") && active != null) {
						list.getFavoritelist().add(active);
						active = null;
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
		return list;
	}
}
