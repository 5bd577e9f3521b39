/*
 * Holds one comment and reads its fields from the server's XML one start tag at a time, for
 * CommentList.parse to call. Plain fields take the element's text; reply and refer elements are
 * read here up to their own end tag, so the caller's loop never sees their child tags. Each reply
 * or refer element adds one entry in document order, so a comment can carry several of each. The
 * counters favorited and favtimes, like id and authorId, become 0 when StringUtils.toInt cannot
 * convert their text.
 */
package com.telretor.meione.entity;

import com.telretor.meione.utils.StringUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 评论实体类, read by CommentList. replies and refers are never null.
 */
public class Comment extends Entity {

	private static final long serialVersionUID = 1L;

	private String face = "";
	private String author = "";
	private int authorId;
	// "yyyy-MM-dd HH:mm:ss"
	private String pubDate = "";
	private String content = "";
	// 当前用户是否已赞: 1 yes, 0 no
	private int favorited;
	// 赞的次数
	private int favtimes;
	/**
	 * Filled by parseField; getReplies and getRefers return these lists themselves, so a caller
	 * that changes them changes the comment.
	 */
	private List<Reply> replies = new ArrayList<Reply>();
	private List<Refer> refers = new ArrayList<Refer>();

	/**
	 * 回复
	 */
	public static class Reply implements Serializable {
		private static final long serialVersionUID = 1L;
		public String rauthor = "";
		public String rpubDate = "";
		public String rcontent = "";
	}

	/**
	 * 引用
	 */
	public static class Refer implements Serializable {
		private static final long serialVersionUID = 1L;
		public String refertitle = "";
		public String referbody = "";
	}

	/**
	 * Reads one comment field at its start tag. A reply or refer element is read whole, up to its
	 * end tag. Returns false when tag is not a comment field.
	 */
	static boolean parseField(Comment comment, String tag, XmlPullParser xmlParser)
			throws IOException, XmlPullParserException {
		if (tag.equalsIgnoreCase("id")) {
			// Sets the id field directly, not through a setter; 0 is the value passed for text
			// that does not convert.
			comment.id = StringUtils.toInt(xmlParser.nextText(), 0);
		} else if (tag.equalsIgnoreCase("face")) {
			comment.setFace(xmlParser.nextText());
		} else if (tag.equalsIgnoreCase("author")) {
			comment.setAuthor(xmlParser.nextText());
		} else if (tag.equalsIgnoreCase("authorid")) {
			comment.setAuthorId(StringUtils.toInt(xmlParser.nextText(), 0));
		} else if (tag.equalsIgnoreCase("pubDate")) {
			comment.setPubDate(xmlParser.nextText());
		} else if (tag.equalsIgnoreCase("content")) {
			comment.setContent(xmlParser.nextText());
		} else if (tag.equalsIgnoreCase("favorited")) {
			comment.setFavorited(StringUtils.toInt(xmlParser.nextText(), 0));
		} else if (tag.equalsIgnoreCase("favtimes")) {
			comment.setFavtimes(StringUtils.toInt(xmlParser.nextText(), 0));
		} else if (tag.equalsIgnoreCase("reply")) {
			Reply reply = new Reply();
			// Steps past the reply start tag; the loop stops at the reply end tag or at the end of
			// the document, so a cut-off document still adds a partly filled reply.
			int evtType = xmlParser.next();
			while (!(evtType == XmlPullParser.END_TAG && xmlParser.getName().equalsIgnoreCase("reply"))
					&& evtType != XmlPullParser.END_DOCUMENT) {
				if (evtType == XmlPullParser.START_TAG) {
					String name = xmlParser.getName();
					// nextText reads a known child through its end tag; child tags with other
					// names are passed over.
					if (name.equalsIgnoreCase("rauthor")) {
						reply.rauthor = xmlParser.nextText();
					} else if (name.equalsIgnoreCase("rpubDate")) {
						reply.rpubDate = xmlParser.nextText();
					} else if (name.equalsIgnoreCase("rcontent")) {
						reply.rcontent = xmlParser.nextText();
					}
				}
				evtType = xmlParser.next();
			}
			// The parser is left on the reply end tag, which the caller's next call to next()
			// steps over.
			comment.getReplies().add(reply);
		} else if (tag.equalsIgnoreCase("refer")) {
			Refer refer = new Refer();
			// Same walk as for reply, ended by the refer end tag or the end of the document.
			int evtType = xmlParser.next();
			while (!(evtType == XmlPullParser.END_TAG && xmlParser.getName().equalsIgnoreCase("refer"))
					&& evtType != XmlPullParser.END_DOCUMENT) {
				if (evtType == XmlPullParser.START_TAG) {
					String name = xmlParser.getName();
					if (name.equalsIgnoreCase("refertitle")) {
						refer.refertitle = xmlParser.nextText();
					} else if (name.equalsIgnoreCase("referbody")) {
						refer.referbody = xmlParser.nextText();
					}
				}
				evtType = xmlParser.next();
			}
			comment.getRefers().add(refer);
		} else {
			// False means the tag was not read; CommentList.parse does not check the result, so
			// such tags are skipped.
			return false;
		}
		return true;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public int getAuthorId() {
		return authorId;
	}

	public void setAuthorId(int authorId) {
		this.authorId = authorId;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getFavorited() {
		return favorited;
	}

	public void setFavorited(int favorited) {
		this.favorited = favorited;
	}

	public int getFavtimes() {
		return favtimes;
	}

	public void setFavtimes(int favtimes) {
		this.favtimes = favtimes;
	}

	public List<Reply> getReplies() {
		return replies;
	}

	public List<Refer> getRefers() {
		return refers;
	}
}
