package com.camera.app.model;

import java.io.Serializable;

/**
 * 图片标签: its name and point on the picture (x, y as fractions of the picture's width).
 */
public class TagItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private double x;
	private double y;
	private boolean left = true;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public boolean isLeft() {
		return left;
	}

	public void setLeft(boolean left) {
		this.left = left;
	}
}
