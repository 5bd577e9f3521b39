package com.telretor.meione.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片管理: shows the default picture the list adapters are built with until the real one is
 * loaded.
 */
public class BitmapManager {

	private Bitmap defaultBmp;

	public BitmapManager(Bitmap def) {
		this.defaultBmp = def;
	}

	/**
	 * 加载图片: the default picture at once, then the one at url (it stays when loading fails).
	 */
	public void loadBitmap(String url, ImageView imageView) {
		imageView.setImageBitmap(defaultBmp);
		ImageLoader.getInstance().displayImage(url, imageView);
	}
}
