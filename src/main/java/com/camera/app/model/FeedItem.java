package com.camera.app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理好的一张图片: its file and its tags. Kept as JSON in FEED_INFO, so it has setters.
 */
public class FeedItem {

	private String imgPath;
	private List<TagItem> tagList = new ArrayList<TagItem>();

	public FeedItem() {
	}

	public FeedItem(String imgPath, List<TagItem> tagList) {
		this.imgPath = imgPath;
		this.tagList = tagList;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public List<TagItem> getTagList() {
		return tagList;
	}

	public void setTagList(List<TagItem> tagList) {
		this.tagList = tagList;
	}
}
