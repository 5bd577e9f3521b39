package com.telretor.meione.activity;

import android.view.View;

/**
 * 图片处理页: one page of ImageFactoryActivity, working on the views under its root view.
 */
public abstract class ImageFactory {

	protected ImageFactoryActivity mActivity;
	protected View mContentRootView;

	public ImageFactory(ImageFactoryActivity activity, View contentRootView) {
		mActivity = activity;
		mContentRootView = contentRootView;
		initViews();
		initEvents();
	}

	public abstract void initViews();

	public abstract void initEvents();

	public View findViewById(int id) {
		return mContentRootView.findViewById(id);
	}
}
