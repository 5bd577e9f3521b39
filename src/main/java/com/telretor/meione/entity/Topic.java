/*
 * Models one forum topic and turns the server's topic XML into it. parse walks the whole document,
 * hands each tag inside a topic element to parseField, and fills an optional notice from tags
 * found outside it. TopicList reuses parseField for its items, so both parsers read fields the
 * same way. The file fields are filled only by code that publishes a topic. The nested Favorite
 * class holds one user who liked a topic.
 */
package com.telretor.meione.entity;

import android.util.Xml;

import com.telretor.meione.AppException;
import com.telretor.meione.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 话题实体类. Text fields start as "" so adapters may call String methods on them (face in
 * particular). The file fields are only set on the publishing side and are not parsed.
 */
public class Topic extends Entity {

	private static final long serialVersionUID = 1L;

	// 分类
	private int forumid;
	private String forumname = "";
	// 标题、内容
	private String subject = "";
	private String body = "";
	// 作者
	private String author = "";
	private int authorId;
	// 作者头像, never null
	private String face = "";
	// 大图
	private String imgBig = "";
	// "yyyy-MM-dd HH:mm:ss"
	private String pubDate = "";
	private int commentCount;
	// 赞的次数
	private int favorite;
	// 当前用户是否已赞: 1 yes, 0 no
	private int favorited;
	// 0 文字, 1 图片, 2 语音, 3 视频
	private int typeid;
	private String location = "";
	private String appClient = "";
	// never null
	private List<Image> images = new ArrayList<Image>();

	// 发布用: pictures with their tag JSON (same order), voice, video
	private ArrayList<File> ifileList;
	/**
	 * These publish-side fields start as null, unlike the text fields, so getIfileList,
	 * getTagList, getAmrFile and getVideoFile return null until they are set.
	 */
	private ArrayList<String> tagList;
	private File amrFile;
	private File videoFile;

	/**
	 * 赞过的用户 (read by SupportList).
	 */
	public static class Favorite implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Public fields with no accessors: strings start as "", numbers at 0, and nothing in this
		 * class fills them.
		 */
		public int objectUid;
		public int objectFid;
		public String objectFace = "";
		public String objectName = "";
		public String objectCity = "";
		public String objectSignature = "";
		public long objectDate;
		public int objectFavoritecount;
		public int objectPostcount;
		public int objectComment;
		public int objectFanscount;
		public int objectFollowers;
		// 当前用户是否已关注
		public boolean objectIsFollow;
	}

	/**
	 * Reads one topic field at its start tag. An image element is read whole, up to its end tag.
	 * Returns false when tag is not a topic field. Shared by the topic and list parsers.
	 */
	static boolean parseField(Topic topic, String tag, XmlPullParser xmlParser)
			throws IOException, XmlPullParserException {
		// Tag names are matched ignoring case, so <ID> and <id> both reach the same branch.
		if (tag.equalsIgnoreCase("id")) {
			// The id goes straight into the field inherited from Entity, because there is no
			// setter for it in this class.
			topic.id = StringUtils.toInt(xmlParser.nextText(), 0);
		} else if (tag.equalsIgnoreCase("forumid")) {
			// Numeric fields pass 0 to StringUtils.toInt as the fallback value for text that does
			// not parse.
			topic.setForumid(StringUtils.toInt(xmlParser.nextText(), 0));
		} else if (tag.equalsIgnoreCase("forumname")) {
			topic.setForumname(xmlParser.nextText());
		} else if (tag.equalsIgnoreCase("subject")) {
			topic.setSubject(xmlParser.nextText());
		} else if (tag.equalsIgnoreCase("body")) {
			topic.setBody(xmlParser.nextText());
		} else if (tag.equalsIgnoreCase("author")) {
			topic.setAuthor(xmlParser.nextText());
		} else if (tag.equalsIgnoreCase("authorid")) {
			topic.setAuthorId(StringUtils.toInt(xmlParser.nextText(), 0));
		} else if (tag.equalsIgnoreCase("face")) {
			topic.setFace(xmlParser.nextText());
		} else if (tag.equalsIgnoreCase("imgBig")) {
			topic.setImgBig(xmlParser.nextText());
		} else if (tag.equalsIgnoreCase("pubDate")) {
			topic.setPubDate(xmlParser.nextText());
		} else if (tag.equalsIgnoreCase("commentCount")) {
			topic.setCommentCount(StringUtils.toInt(xmlParser.nextText(), 0));
		} else if (tag.equalsIgnoreCase("favorite")) {
			topic.setFavorite(StringUtils.toInt(xmlParser.nextText(), 0));
		} else if (tag.equalsIgnoreCase("favorited")) {
			topic.setFavorited(StringUtils.toInt(xmlParser.nextText(), 0));
		} else if (tag.equalsIgnoreCase("typeid")) {
			topic.setTypeid(StringUtils.toInt(xmlParser.nextText(), 0));
		} else if (tag.equalsIgnoreCase("location")) {
			topic.setLocation(xmlParser.nextText());
		} else if (tag.equalsIgnoreCase("appClient")) {
			topic.setAppClient(xmlParser.nextText());
		} else if (tag.equalsIgnoreCase("image")) {
			// <image><filepath/><tagitems/></image>, read here up to its end tag
			Image image = new Image();
			// Steps into the image element; nextText on a child leaves the parser on that child's
			// end tag, and next() then moves on from it.
			int evtType = xmlParser.next();
			// Scans until the closing image tag, so the caller's loop resumes after the whole
			// element and never sees filepath or tagitems as topic fields.
			while (!(evtType == XmlPullParser.END_TAG && xmlParser.getName().equalsIgnoreCase("image"))) {
				// Stops the scan if the document ends before the closing image tag.
				if (evtType == XmlPullParser.END_DOCUMENT) {
					break;
				}
				if (evtType == XmlPullParser.START_TAG) {
					if (xmlParser.getName().equalsIgnoreCase("filepath")) {
						image.setFilepath(xmlParser.nextText());
					} else if (xmlParser.getName().equalsIgnoreCase("tagitems")) {
						image.setTagitems(xmlParser.nextText());
					}
				}
				evtType = xmlParser.next();
			}
			// The image is added even when filepath or tagitems were missing, so it keeps its
			// default values; each image element appends one entry in document order.
			topic.getImages().add(image);
		} else {
			// False tells the caller the tag is not a topic field; the parsers in this document
			// ignore the return value and move on.
			return false;
		}
		return true;
	}

	/**
	 * Parses one topic (topic detail): its fields inside a topic element, then an optional
	 * notice. The stream is always closed, and XML errors become AppException.xml.
	 */
	public static Topic parse(InputStream inputStream) throws IOException, AppException {
		Topic topic = new Topic();
		// Fields are read only between the topic start and end tags; for example an id tag that
		// appears outside the topic element is not treated as the topic's id.
		boolean open = false;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// getName is null on text and document events, but the switch only reads tag on
				// start and end tags, where it is set.
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("topic")) {
						open = true;
					} else if (open) {
						// Unknown tags inside the topic are skipped because parseField just
						// returns false for them.
						parseField(topic, tag, xmlParser);
					} else if (tag.equalsIgnoreCase("notice")) {
						// The notice is only recognised outside the topic element; a second notice
						// element would replace the first with a fresh one.
						topic.setNotice(new Notice());
					} else if (topic.getNotice() != null) {
						// The four count tags are read only after a notice element has been seen
						// and only outside the topic element.
						if (tag.equalsIgnoreCase("atmeCount")) {
							topic.getNotice().setAtmeCount(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("msgCount")) {
							topic.getNotice().setMsgCount(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("reviewCount")) {
							topic.getNotice().setReviewCount(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("newFansCount")) {
							topic.getNotice().setNewFansCount(StringUtils.toInt(xmlParser.nextText(), 0));
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (tag.equalsIgnoreCase("topic")) {
						open = false;
					}
					break;
				}
				// After nextText the parser sits on the field's end tag, so this next() moves past
				// it rather than skipping a sibling.
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			// The stream is closed on success, on XML errors and on I/O errors alike.
			inputStream.close();
		}
		return topic;
	}

	public int getForumid() {
		return forumid;
	}

	public void setForumid(int forumid) {
		this.forumid = forumid;
	}

	public String getForumname() {
		return forumname;
	}

	public void setForumname(String forumname) {
		this.forumname = forumname;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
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

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getImgBig() {
		return imgBig;
	}

	public void setImgBig(String imgBig) {
		this.imgBig = imgBig;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getFavorite() {
		return favorite;
	}

	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}

	public int getFavorited() {
		return favorited;
	}

	public void setFavorited(int favorited) {
		this.favorited = favorited;
	}

	public int getTypeid() {
		return typeid;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getAppClient() {
		return appClient;
	}

	public void setAppClient(String appClient) {
		this.appClient = appClient;
	}

	/**
	 * Returns the live list that parseField appends to; with no setter, the list can only be
	 * changed in place.
	 */
	public List<Image> getImages() {
		return images;
	}

	public ArrayList<File> getIfileList() {
		return ifileList;
	}

	/**
	 * Stores the list reference itself; getTagList is expected to line up with it index by index.
	 */
	public void setIfileList(ArrayList<File> ifileList) {
		this.ifileList = ifileList;
	}

	public ArrayList<String> getTagList() {
		return tagList;
	}

	public void setTagList(ArrayList<String> tagList) {
		this.tagList = tagList;
	}

	public File getAmrFile() {
		return amrFile;
	}

	public void setAmrFile(File amrFile) {
		this.amrFile = amrFile;
	}

	public File getVideoFile() {
		return videoFile;
	}

	public void setVideoFile(File videoFile) {
		this.videoFile = videoFile;
	}
}
