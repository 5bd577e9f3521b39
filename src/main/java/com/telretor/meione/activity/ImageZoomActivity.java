/*
 * Displays one image whose address arrives in the "img_url" intent extra, loading it into an
 * ImageView through the shared ImageLoader, with a back bar that only finishes the activity.
 */
package com.telretor.meione.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telretor.meione.R;

/**
 * 图片查看
 *
 */
public class ImageZoomActivity extends Activity {

	private LinearLayout onBackLinear;
	private ImageView ivPicture;
	private ImageLoader mImageLoader;
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagezoom);
		onBackLinear = (LinearLayout)findViewById(R.id.LL_back);
		onBackLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String image_url = getIntent().getStringExtra("img_url");

		ivPicture = (ImageView) findViewById(R.id.ivPicture);

		mImageLoader = ImageLoader.getInstance();
		// The same placeholder drawable is shown while loading, for an empty address and on
		// failure, and the loaded image is kept in both the memory and the disk cache.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_menu_touxiang)
				.showImageForEmptyUri(R.drawable.ic_menu_touxiang)
				.showImageOnFail(R.drawable.ic_menu_touxiang).cacheInMemory(true)
				.cacheOnDisc(true).build();

		// Loading is asynchronous; the view shows the stub image until the bitmap arrives.
		mImageLoader.displayImage(image_url, ivPicture, options);
	}
}
