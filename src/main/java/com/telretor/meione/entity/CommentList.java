/*
 * Holds one page of Comment items, read by a pull-parser walk over the server's XML, plus the
 * page's counts and an optional Notice. parse opens a Comment at each comment start tag, passes
 * every other start tag inside it to Comment.parseField, which consumes reply and refer elements
 * whole, and adds it to the list at its end tag. Start tags outside an item set the counts or,
 * once a notice tag has been seen, the notice counters.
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
 * 评论列表: a page of a topic's comments with the total and the number of items in this page.
 */
public class CommentList extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * The number of items the server reports for this page, read from the pageSize element, not
	 * from commentlist.size().
	 */
	private int pageSize;

	/**
	 * The total number of comments over all pages, as the server reports it.
	 */
	private int commentCount;

	private List<Comment> commentlist = new ArrayList<Comment>();

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public List<Comment> getCommentlist() {
		return commentlist;
	}

	/**
	 * Reads commentCount, pageSize, the comment items (each with its replies and refers) and a
	 * notice that follows the last item. The stream is always closed, and XML errors become
	 * AppException.xml.
	 */
	public static CommentList parse(InputStream inputStream) throws IOException, AppException {
		CommentList list = new CommentList();
		// Non-null only between a comment start tag and its end tag; while it is set, notice tags
		// are read as comment fields.
		Comment comment = null;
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
					if (tag.equalsIgnoreCase("commentCount")) {
						list.setCommentCount(StringUtils.toInt(xmlParser.nextText(), 0));
					} else if (tag.equalsIgnoreCase("pageSize")) {
						list.setPageSize(StringUtils.toInt(xmlParser.nextText(), 0));
					} else if (tag.equalsIgnoreCase("comment")) {
						comment = new Comment();
					} else if (comment != null) {
						// Unknown tags are skipped; nested reply and refer content is already
						// consumed, so the loop goes on after their end tags.
						Comment.parseField(comment, tag, xmlParser);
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
					// A comment end tag with no open comment is ignored, so only comments opened
					// by a start tag are added.
					if (tag.equalsIgnoreCase("comment") && comment != null) {
						list.getCommentlist().add(comment);
						comment = null;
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
