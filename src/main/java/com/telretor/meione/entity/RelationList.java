/*
 * Builds a RelationList from an XML stream in one pass over pull-parser events, filling the page
 * counters, a Notice and one Relation per relation element. A single Relation under construction
 * is kept between events. Its r_ child tags are stored only while it is open, and it is appended
 * to relationlist when its end tag arrives. parse closes the stream whether parsing succeeds or
 * fails.
 */
package com.telretor.meione.entity;

import android.util.Xml;

import com.telretor.meione.AppException;
import com.telretor.meione.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RelationList extends Entity {

	public final static int TYPE_RELATION = 0x02;
	
	private int infoCount;
	private int pageSize;

	/**
	 * Starts as an empty list so parse can append without a null check; setRelationlist replaces
	 * it with whatever list the caller passes.
	 */
	private ArrayList<Relation> relationlist = new ArrayList<Relation>();
	
	
	
	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getInfoCount() {
		return infoCount;
	}

	public void setInfoCount(int infoCount) {
		this.infoCount = infoCount;
	}
	
	public ArrayList<Relation> getRelationlist() {
		return relationlist;
	}

	public void setRelationlist(ArrayList<Relation> relationlist) {
		this.relationlist = relationlist;
	}
	
	
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Reads until END_DOCUMENT and returns the filled list. XmlPullParserException is rethrown as
	 * the AppException built by AppException.xml, while IOException passes through unchanged. The
	 * stream is closed here, so callers must not reuse it.
	 */
	public static RelationList parse(InputStream inputStream) throws IOException, AppException {
		RelationList relationlist = new RelationList();
		// Null outside a relation element, which keeps r_ tags that appear elsewhere from being
		// stored.
		Relation relation = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					// Tag names match ignoring case. nextText consumes the element's text and
					// leaves the parser on its end tag, so the next() at the loop's end moves past
					// it.
					if (tag.equalsIgnoreCase("infoCount")) {
						relationlist.setInfoCount(StringUtils.toInt(
								xmlParser.nextText(), 0));
					} else if (tag.equalsIgnoreCase("pageSize")) {
						relationlist.setPageSize(StringUtils.toInt(
								xmlParser.nextText(), 0));
					} else if (tag.equalsIgnoreCase("relation")) {
						// A second relation start tag before the first one closes replaces the
						// unfinished record, which is then lost.
						relation = new Relation();
					} else if (relation != null
							&& tag.equalsIgnoreCase("r_uid")) {
						relation.objectUid = StringUtils.toInt(
								xmlParser.nextText(), 0);
					} else if (relation != null
							&& tag.equalsIgnoreCase("r_id")) {
						relation.objectRid = StringUtils.toInt(
								xmlParser.nextText(), 0);
					}else if (relation != null&& tag.equalsIgnoreCase("r_date")) {
						relation.objectDate = StringUtils.toLong(xmlParser.nextText());
					}else if (relation != null
							&& tag.equalsIgnoreCase("r_face")) {
						relation.objectFace = xmlParser.nextText();
					} else if (relation != null&& tag.equalsIgnoreCase("r_name")) {
						relation.objectName = xmlParser.nextText();
					} else if (relation != null&& tag.equalsIgnoreCase("r_favoritecount")) {
						relation.objectFavoritecount = StringUtils.toInt(
								xmlParser.nextText(), 0);
					} else if (relation != null
							&& tag.equalsIgnoreCase("r_city")) {
						relation.objectCity = xmlParser.nextText();
					}else if (relation != null
							&& tag.equalsIgnoreCase("r_postcount")) {
						relation.objectPostcount = StringUtils.toInt(xmlParser.nextText(), 0);
					}else if (relation != null
							&& tag.equalsIgnoreCase("r_comment")) {
						relation.objectComment = StringUtils.toInt(xmlParser.nextText(), 0);
					}else if (relation != null
							&& tag.equalsIgnoreCase("r_fanscount")) {
						relation.objectFanscount = StringUtils.toInt(xmlParser.nextText(), 0);
					}else if (relation != null
							&& tag.equalsIgnoreCase("r_followers")) {
						relation.objectFollowers = StringUtils.toInt(xmlParser.nextText(), 0);
					}else if (relation != null
							&& tag.equalsIgnoreCase("r_isfollow")) {
						// Only the value 1 sets the flag: "1" gives true, while "0" or "2" gives
						// false.
						if(StringUtils.toInt(xmlParser.nextText(), 0) == 1){
							relation.objectIsFollow = true;
						}else{
							relation.objectIsFollow = false;
						}
					}else if (relation != null
							&& tag.equalsIgnoreCase("r_signature")) {
						relation.objectSignature = xmlParser.nextText();
					} else if (tag.equalsIgnoreCase("notice")) {
						relationlist.setNotice(new Notice());
					} else if (relationlist.getNotice() != null) {
						if (tag.equalsIgnoreCase("atmeCount"))
							relationlist.getNotice().setAtmeCount(
									StringUtils
											.toInt(xmlParser.nextText(), 0));
						else if (tag.equalsIgnoreCase("msgCount"))
							relationlist.getNotice().setMsgCount(
									StringUtils
											.toInt(xmlParser.nextText(), 0));
						else if (tag.equalsIgnoreCase("reviewCount"))
							relationlist.getNotice().setReviewCount(
									StringUtils
											.toInt(xmlParser.nextText(), 0));
						else if (tag.equalsIgnoreCase("newFansCount"))
							relationlist.getNotice().setNewFansCount(
									StringUtils
											.toInt(xmlParser.nextText(), 0));
					}
					break;
				case XmlPullParser.END_TAG:
					// For example, <relation><r_uid>5</r_uid></relation> creates a Relation on the
					// start tag and sets objectUid to 5; the record is appended here and relation
					// returns to null for the next one.
					if (tag.equalsIgnoreCase("relation") && relation != null) {
						relationlist.getRelationlist().add(relation);
						relation = null;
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
		return relationlist;
	}
	
	/**
	 * Record whose public fields parse assigns directly from r_ tags; fields with no matching tag
	 * keep Java defaults (0, false, null).
	 */
	public static class Relation implements Serializable{
		public int objectUid;
		public int objectRid;
		public long objectDate;
		public String objectFace;
		public String objectName;
		public int objectFavoritecount;
		public String objectCity;
		public int objectPostcount;
		public int objectComment;
		public int objectFanscount;
		public int objectFollowers;
		public boolean objectIsFollow;
		public String objectSignature;
	}
	
}
