/*
 * Feeds a GridView with one square ImageView per ChatEmoji, each drawing its emoji's drawable id.
 */
package com.telretor.meione.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telretor.meione.entity.ChatEmoji;

import java.util.List;

/**
 * 表情 GridView Adapter: one picture per emoji.
 */
public class GridViewFaceAdapter extends BaseAdapter {

	private Context mContext;
	private List<ChatEmoji> mEmojis;

	public GridViewFaceAdapter(Context context, List<ChatEmoji> emojis) {
		this.mContext = context;
		this.mEmojis = emojis;
	}

	@Override
	public int getCount() {
		return mEmojis.size();
	}

	@Override
	public Object getItem(int position) {
		return mEmojis.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the cell the grid recycles when there is one; only newly made cells get their
		// size set.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			// 32 dp in pixels: at density 2.0 this gives 64 px cells, and the int cast drops any
			// fraction.
			int size = (int) (32 * mContext.getResources().getDisplayMetrics().density);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
		}
		imageView.setImageResource(mEmojis.get(position).getId());
		return imageView;
	}
}
