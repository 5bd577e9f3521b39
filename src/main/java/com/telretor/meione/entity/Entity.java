package com.telretor.meione.entity;

import com.telretor.meione.Base;

/**
 * 实体类：a Base with an id, and the key under which it is cached.
 */
public class Entity extends Base {

	private static final long serialVersionUID = 1L;

	protected int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Never null: the class name and the id, e.g. "Topic_12".
	 */
	public String getCacheKey() {
		return getClass().getSimpleName() + "_" + id;
	}
}
