package com.telretor.meione.adapter;

import android.widget.BaseAdapter;

/**
 * Base of the list adapters whose rows hold a LinkView: a tap on a link inside the row sets the
 * flag, so the row's own click handler can tell the two apart.
 */
public abstract class MyBaseAdapter extends BaseAdapter {

	private boolean linkViewClick = false;

	public boolean isLinkViewClick() {
		return linkViewClick;
	}

	public void setLinkViewClick(boolean linkViewClick) {
		this.linkViewClick = linkViewClick;
	}
}
