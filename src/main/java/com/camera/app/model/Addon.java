package com.camera.app.model;

/**
 * 贴纸: id is the sticker's drawable.
 */
public class Addon {

	private int id;

	public Addon(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
