package com.telretor.meione.entity;

import com.telretor.meione.utils.StringUtils;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 动态实体类: a topic as it appears in a user's lists, plus the reply that put it there (for
 * the "replies" catalog). objectReply is never null.
 */
public class Active extends Topic {

	private static final long serialVersionUID = 1L;

	private ObjectReply objectReply = new ObjectReply();

	/**
	 * 回复: objectPid is the reply id (what delComment deletes), objectName/objectFace the replier,
	 * objectBody the reply text, objectTime "yyyy-MM-dd HH:mm:ss".
	 */
	public static class ObjectReply implements Serializable {
		private static final long serialVersionUID = 1L;
		public int objectPid;
		public String objectName = "";
		public String objectBody = "";
		public String objectFace = "";
		public String objectTime = "";
	}

	public ObjectReply getObjectReply() {
		return objectReply;
	}

	/**
	 * Reads one topic or reply field at its start tag; false when tag is neither. Shared by
	 * ActiveList and FavoriteList.
	 */
	static boolean parseField(Active active, String tag, XmlPullParser xmlParser)
			throws IOException, XmlPullParserException {
		if (Topic.parseField(active, tag, xmlParser)) {
			return true;
		}
		if (tag.equalsIgnoreCase("objectPid")) {
			active.objectReply.objectPid = StringUtils.toInt(xmlParser.nextText(), 0);
		} else if (tag.equalsIgnoreCase("objectName")) {
			active.objectReply.objectName = xmlParser.nextText();
		} else if (tag.equalsIgnoreCase("objectBody")) {
			active.objectReply.objectBody = xmlParser.nextText();
		} else if (tag.equalsIgnoreCase("objectFace")) {
			active.objectReply.objectFace = xmlParser.nextText();
		} else if (tag.equalsIgnoreCase("objectTime")) {
			active.objectReply.objectTime = xmlParser.nextText();
		} else {
			return false;
		}
		return true;
	}
}
