/*
 * Builds a SupportList from an XML stream, walking the pull-parser events once in the same way as
 * RelationList but collecting Topic.Favorite records from favorite elements into favlist. One
 * Favorite under construction is kept between events, accepts f_ child tags only while open, and
 * is added when its end tag arrives. favCount and pageSize fill the counters, and the notice tags
 * fill a Notice set on the result. The input stream is closed on success and on failure.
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

public class SupportList extends Entity {

	private int infoCount;
	private int pageSize;

	/**
	 * Non-null from construction so parse can append directly; setFavlist may swap in another
	 * list.
	 */
	private ArrayList<Topic.Favorite> favlist = new ArrayList<Topic.Favorite>();

	private static final long serialVersionUID = 1L;
	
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
	
	/**
	 * XmlPullParserException is rethrown through AppException.xml, while IOException from reading
	 * or closing passes through unchanged.
	 */
	public static SupportList parse(InputStream inputStream)	throws IOException, AppException {
		SupportList supportlist = new SupportList();
		Topic.Favorite favorite = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					// The favCount element, not an infoCount element, supplies this value, so
					// getInfoCount returns the favorite total.
					if (tag.equalsIgnoreCase("favCount")) {
						supportlist.setInfoCount(StringUtils.toInt(
								xmlParser.nextText(), 0));
					} else if (tag.equalsIgnoreCase("pageSize")) {
						supportlist.setPageSize(StringUtils.toInt(
								xmlParser.nextText(), 0));
					} else if (tag.equalsIgnoreCase("favorite")) {
						// Starting a new favorite before the previous one closes discards the
						// unfinished record.
						favorite = new Topic.Favorite();
					} else if (favorite != null
							&& tag.equalsIgnoreCase("f_uid")) {
						favorite.objectUid = StringUtils.toInt(
								xmlParser.nextText(), 0);
					} else if (favorite != null
							&& tag.equalsIgnoreCase("f_id")) {
						favorite.objectFid = StringUtils.toInt(
								xmlParser.nextText(), 0);
					}else if (favorite != null&& tag.equalsIgnoreCase("f_date")) {
						favorite.objectDate = StringUtils.toLong(xmlParser.nextText());
					}else if (favorite != null
							&& tag.equalsIgnoreCase("f_face")) {
						favorite.objectFace = xmlParser.nextText();
					} else if (favorite != null&& tag.equalsIgnoreCase("f_name")) {
						favorite.objectName = xmlParser.nextText();
					} else if (favorite != null&& tag.equalsIgnoreCase("f_favoritecount")) {
						favorite.objectFavoritecount = StringUtils.toInt(
								xmlParser.nextText(), 0);
					} else if (favorite != null
							&& tag.equalsIgnoreCase("f_city")) {
						favorite.objectCity = xmlParser.nextText();
					}else if (favorite != null
							&& tag.equalsIgnoreCase("f_postcount")) {
						favorite.objectPostcount = StringUtils.toInt(xmlParser.nextText(), 0);
					}else if (favorite != null
							&& tag.equalsIgnoreCase("f_comment")) {
						favorite.objectComment = StringUtils.toInt(xmlParser.nextText(), 0);
					}else if (favorite != null
							&& tag.equalsIgnoreCase("f_fanscount")) {
						favorite.objectFanscount = StringUtils.toInt(xmlParser.nextText(), 0);
					}else if (favorite != null
							&& tag.equalsIgnoreCase("f_followers")) {
						favorite.objectFollowers = StringUtils.toInt(xmlParser.nextText(), 0);
					}else if (favorite != null
							&& tag.equalsIgnoreCase("f_isfollow")) {
						// Only 1 means following: "1" gives true, "0" or any other number gives
						// false.
						if(StringUtils.toInt(xmlParser.nextText(), 0) == 1){
							favorite.objectIsFollow = true;
						}else{
							favorite.objectIsFollow = false;
						}
					}else if (favorite != null
							&& tag.equalsIgnoreCase("f_signature")) {
						favorite.objectSignature = xmlParser.nextText();
					} else if (tag.equalsIgnoreCase("notice")) {
						supportlist.setNotice(new Notice());
					} else if (supportlist.getNotice() != null) {
						if (tag.equalsIgnoreCase("atmeCount"))
							supportlist.getNotice().setAtmeCount(
									StringUtils
											.toInt(xmlParser.nextText(), 0));
						else if (tag.equalsIgnoreCase("msgCount"))
							supportlist.getNotice().setMsgCount(
									StringUtils
											.toInt(xmlParser.nextText(), 0));
						else if (tag.equalsIgnoreCase("reviewCount"))
							supportlist.getNotice().setReviewCount(
									StringUtils
											.toInt(xmlParser.nextText(), 0));
						else if (tag.equalsIgnoreCase("newFansCount"))
							supportlist.getNotice().setNewFansCount(
									StringUtils
											.toInt(xmlParser.nextText(), 0));
					}
					break;
				case XmlPullParser.END_TAG:
					// For example, <favorite><f_id>9</f_id></favorite> yields a Favorite with
					// objectFid 9, appended here. Resetting favorite to null makes f_ tags that
					// appear before the next favorite be ignored.
					if (tag.equalsIgnoreCase("favorite") && favorite != null) {
						supportlist.getFavlist().add(favorite);
						favorite = null;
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
		return supportlist;
	}

	public ArrayList<Topic.Favorite> getFavlist() {
		return favlist;
	}

	public void setFavlist(ArrayList<Topic.Favorite> favlist) {
		this.favlist = favlist;
	}

}
