package com.telretor.meione;

import com.telretor.meione.entity.Notice;

import java.io.Serializable;

/**
 * 实体基类：holds the notice block (message counters) that most server replies carry.
 */
public class Base implements Serializable {

	private static final long serialVersionUID = 1L;

	// null until a reply carries a notice element
	protected Notice notice;

	public Notice getNotice() {
		return notice;
	}

	public void setNotice(Notice notice) {
		this.notice = notice;
	}
}
