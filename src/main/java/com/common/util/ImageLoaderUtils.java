package com.common.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载: local files and drawables through Universal-Image-Loader (null options = its defaults).
 */
public class ImageLoaderUtils {

	/** path: a file on the phone. */
	public static void displayLocalImage(String path, ImageView imageView, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage("file://" + path, imageView, options);
	}

	/** id: a drawable resource id. */
	public static void displayDrawableImage(String id, ImageView imageView, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage("drawable://" + id, imageView, options);
	}
}
