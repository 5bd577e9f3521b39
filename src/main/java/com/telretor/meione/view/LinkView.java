package com.telretor.meione.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 文本 of a list row that may hold links; a row adapter learns of a link tap through
 * OnLinkClickListener.
 */
public class LinkView extends TextView {

	/** 链接点击监听 */
	public interface OnLinkClickListener {
		void onLinkClick();
	}

	public LinkView(Context context) {
		super(context);
	}

	public LinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
