/*
 * Parses one page of topics from the server's XML into a list, together with the page size, the
 * total count and an optional notice. It keeps at most one open Topic at a time, hands that
 * topic's tags to Topic.parseField and adds the topic to the list when its end tag arrives.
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
 * 话题列表: a page of topics with the total and the number of items in this page.
 */
public class TopicList extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * Number of items reported for this page; it is taken from the XML and is not checked against
	 * the list size.
	 */
	private int pageSize;

	/**
	 * Total number of topics reported by the server, 0 when the tag is missing.
	 */
	private int topicCount;

	/**
	 * Never null, also on a fresh TopicList (callers fall back to new TopicList() on errors).
	 */
	private List<Topic> topiclist = new ArrayList<Topic>();

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTopicCount() {
		return topicCount;
	}

	public void setTopicCount(int topicCount) {
		this.topicCount = topicCount;
	}

	public List<Topic> getTopiclist() {
		return topiclist;
	}

	/**
	 * Reads topicCount, pageSize, the topic items and a notice that follows the last item. The
	 * stream is always closed, and XML errors become AppException.xml.
	 */
	public static TopicList parse(InputStream inputStream) throws IOException, AppException {
		TopicList topiclist = new TopicList();
		// Null while no topic element is open; this decides whether a tag belongs to a topic or to
		// the notice.
		Topic topic = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					// topicCount and pageSize are tested before the open-topic branch, so they are
					// read even if they appear inside a topic element.
					if (tag.equalsIgnoreCase("topicCount")) {
						topiclist.setTopicCount(StringUtils.toInt(xmlParser.nextText(), 0));
					} else if (tag.equalsIgnoreCase("pageSize")) {
						topiclist.setPageSize(StringUtils.toInt(xmlParser.nextText(), 0));
					} else if (tag.equalsIgnoreCase("topic")) {
						// A topic start tag always begins a fresh Topic, discarding any earlier
						// one that had no end tag.
						topic = new Topic();
					} else if (topic != null) {
						Topic.parseField(topic, tag, xmlParser);
					} else if (tag.equalsIgnoreCase("notice")) {
						topiclist.setNotice(new Notice());
					} else if (topiclist.getNotice() != null) {
						if (tag.equalsIgnoreCase("atmeCount")) {
							topiclist.getNotice().setAtmeCount(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("msgCount")) {
							topiclist.getNotice().setMsgCount(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("reviewCount")) {
							topiclist.getNotice().setReviewCount(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("newFansCount")) {
							topiclist.getNotice().setNewFansCount(StringUtils.toInt(xmlParser.nextText(), 0));
						}
					}
					break;
				case XmlPullParser.END_TAG:
					//遇到topic结束节点时，将其加入列表
					if (tag.equalsIgnoreCase("topic") && topic != null) {
						// A topic is added only at its end tag, so a topic cut off before its end
						// tag never reaches the list.
						topiclist.getTopiclist().add(topic);
						// Resetting here sends the tags after the last item to the notice branches
						// instead of to a topic.
						topic = null;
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
		return topiclist;
	}
}
