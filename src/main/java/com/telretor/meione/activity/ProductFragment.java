/*
 * Built by newInstance with an image url. It inflates one ImageView and has Universal Image Loader
 * fill it. The options show topic_default_img while loading, for an empty url and on failure. They
 * also cache on disc but not in memory, and decode as RGB_565 scaled to the view.
 */
package com.telretor.meione.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.telretor.meione.R;

/**
 * 商品图片: one picture page of ProductActivity's pager. An empty url shows the placeholder.
 */
public class ProductFragment extends Fragment {

	private String imageUrl;

	public static ProductFragment newInstance(String _imageUrl) {
		ProductFragment fragment = new ProductFragment();
		// The url is kept only in a field, not in the arguments Bundle, so it is not restored when
		// the system recreates the fragment.
		fragment.imageUrl = _imageUrl;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ImageView iv = (ImageView) inflater.inflate(R.layout.ly_product_item, container, false);
		// RGB_565 uses 2 bytes per pixel instead of 4, and EXACTLY decodes the image scaled to the
		// target size.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.topic_default_img)
				.showImageForEmptyUri(R.drawable.topic_default_img)
				.showImageOnFail(R.drawable.topic_default_img)
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
		// Loading is asynchronous: the returned view first shows the stub and gets the picture
		// later.
		ImageLoader.getInstance().displayImage(imageUrl, iv, options);
		return iv;
	}
}
