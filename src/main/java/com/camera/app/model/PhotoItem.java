package com.camera.app.model;

/**
 * 相册中的一张照片: the file path of the picture.
 */
public class PhotoItem {

	private String imageUri;

	public PhotoItem(String imageUri) {
		this.imageUri = imageUri;
	}

	public String getImageUri() {
		return imageUri;
	}
}
