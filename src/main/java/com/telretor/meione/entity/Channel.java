/*
 * Data holder for one channel of the topic home: its name, today's post count, latest post title
 * and icon address, with the strings starting empty rather than null.
 */
package com.telretor.meione.entity;

/**
 * 频道实体类 (channel list of the topic home).
 */
public class Channel extends Entity {

	private static final long serialVersionUID = 1L;

	private String name = "";
	// 今日帖子数
	private int todayposts;
	// 最新帖子标题
	private String lastpost = "";
	// 图标地址
	private String icon = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTodayposts() {
		return todayposts;
	}

	public void setTodayposts(int todayposts) {
		this.todayposts = todayposts;
	}

	public String getLastpost() {
		return lastpost;
	}

	public void setLastpost(String lastpost) {
		this.lastpost = lastpost;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
