/*
 * Carries the four unread counters that the entity parsers fill after a notice start tag and
 * attach through setNotice.
 */
package com.telretor.meione.entity;

import java.io.Serializable;

/**
 * 通知信息实体类：the four unread counters a reply may carry.
 */
public class Notice implements Serializable {

	private static final long serialVersionUID = 1L;

	// @我的
	private int atmeCount;
	// 留言
	private int msgCount;
	// 评论
	private int reviewCount;
	// 新粉丝
	private int newFansCount;

	/**
	 * Each counter is 0 until set, which is also what the parsers store when a count is not a
	 * number.
	 */
	public int getAtmeCount() {
		return atmeCount;
	}

	public void setAtmeCount(int atmeCount) {
		this.atmeCount = atmeCount;
	}

	public int getMsgCount() {
		return msgCount;
	}

	public void setMsgCount(int msgCount) {
		this.msgCount = msgCount;
	}

	public int getReviewCount() {
		return reviewCount;
	}

	public void setReviewCount(int reviewCount) {
		this.reviewCount = reviewCount;
	}

	public int getNewFansCount() {
		return newFansCount;
	}

	public void setNewFansCount(int newFansCount) {
		this.newFansCount = newFansCount;
	}
}
