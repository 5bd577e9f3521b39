/*
 * Shows one recommended topic as a picture, a category name and a title, and opens that topic's
 * detail when the picture or title is tapped. newInstance fills the fields directly,
 * onSaveInstanceState writes them to the Bundle, and onCreate reads them back when the system
 * recreates the fragment. onCreate also builds the image options that onCreateView uses to load
 * imageUrl asynchronously.
 */
package com.telretor.meione.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.telretor.meione.R;
import com.telretor.meione.utils.UIHelper;

public class RecommendFragment extends Fragment {

	private String imageUrl;
	private String title;
	private int forum_id;
	private int topic_id;	
	private String fname;
	
	private ImageLoader mImageLoader; // 图片异步加载
	private ImageView iv;
	
	DisplayImageOptions options; // ImageLoader设置
	
	/**
	 * Values are stored directly in fields rather than in an arguments Bundle; onSaveInstanceState
	 * keeps them for a fragment that the system creates again.
	 */
	public static RecommendFragment newInstance(String _imageUrl, String _title,int fid,int tid, String _fname) {

		RecommendFragment fragment = new RecommendFragment();
		fragment.imageUrl = _imageUrl;
		fragment.title = _title;	
		fragment.forum_id = fid;
		fragment.topic_id = tid;
		fragment.fname = _fname;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    // The Bundle is null on first creation, so the values set by newInstance stay; on
	    // recreation the saved values replace them.
	    if (savedInstanceState != null) {
	    	imageUrl = savedInstanceState.getString("imageUrl");
	    	title = savedInstanceState.getString("title");
	    	forum_id = savedInstanceState.getInt("forum_id");
	    	topic_id = savedInstanceState.getInt("topic_id");
	    	fname = savedInstanceState.getString("fname");
	    }
	    
	    // 初始化图片异步加载
		mImageLoader = ImageLoader.getInstance();
		
		// One default drawable covers loading, an empty URL and failure. Images are cached on disc
		// only and decoded as RGB_565, at two bytes per pixel.
		options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.topic_default_img)
			.showImageForEmptyUri(R.drawable.topic_default_img)
			.showImageOnFail(R.drawable.topic_default_img)
			.cacheInMemory(false)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY)
			.build();
	   
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		View view = inflater.inflate(R.layout.ly_recommend_item, container, false);
		
		iv = (ImageView) view.findViewById(R.id.iv_product);
		    	
		// Loads asynchronously; the stub shows until the image arrives, and an empty URL shows the
		// default drawable.
		mImageLoader.displayImage(imageUrl, iv, options);	
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 显示话题内容
				 UIHelper.showTopicDetail(getActivity(), forum_id, topic_id);
		  	  		
			}
		});
		
		//设置话题分类名
		TextView tv_cat = (TextView) view.findViewById(R.id.tv_category);
		tv_cat.setText(fname);
		
		//设置话题标题
		TextView tv = (TextView) view.findViewById(R.id.tv_title);
		tv.setText(title);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 显示话题内容
				  UIHelper.showTopicDetail(getActivity(), forum_id, topic_id);
		  	  		
			}
		});
		
		return view;
		}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys match the ones read in onCreate; renaming one side loses the values after
		// recreation.
		outState.putString("imageUrl", imageUrl);
		outState.putString("title", title);
		outState.putInt("forum_id", forum_id);
		outState.putInt("topic_id", topic_id);
		outState.putString("fname", fname);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	    
	    // getInstance returns the shared loader, so these calls clear its caches for every caller,
	    // not only this fragment's image.
	    mImageLoader.clearMemoryCache();
	    mImageLoader.clearDiskCache();
	 
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	 
	}

}
