package com.telretor.meione.entity;

import java.io.Serializable;

/**
 * 话题图片: a picture of a topic with its tag labels.
 */
public class Image implements Serializable {

	private static final long serialVersionUID = 1L;

	// 图片地址
	private String filepath = "";
	// 标签: JSON array of TagItem (x/y as fractions of the width), "" when untagged
	private String tagitems = "";

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getTagitems() {
		return tagitems;
	}

	public void setTagitems(String tagitems) {
		this.tagitems = tagitems;
	}
}
