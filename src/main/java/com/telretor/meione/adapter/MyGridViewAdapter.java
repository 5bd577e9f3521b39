/*
 * Backs a grid that shows one page of at most PAGE_SIZE topic categories, cut from full parallel
 * arrays of category names, category ids and image resources. The constructor copies only this
 * page's names, while getView finds the image and id in the full arrays by offsetting the cell
 * position. A tap on a cell's round thumbnail opens that category's topic list.
 */
package com.telretor.meione.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telretor.meione.R;
import com.telretor.meione.utils.UIHelper;
import com.telretor.meione.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：主题分类gridview Adapter
 */
public class MyGridViewAdapter extends BaseAdapter {
	public final static int PAGE_SIZE = 5;// 每页主题分类数
	
	private Context mContext;
	private List<String> mLists;
	private int[] mIds;
	private int[] mImages;
	private int pIndex;// 本页第一项在 datas 中的位置

	/**
	 * Keeps only the names from cIndex*PAGE_SIZE up to, but not including, the next page's start.
	 * For cIndex 2 and 12 names, that is datas[10] and datas[11], so getCount returns 2. A cIndex
	 * past the end leaves the page empty. The ids and images arrays must reach at least as far as
	 * the kept names.
	 */
	public MyGridViewAdapter(Context mContext, String[] datas, int[] ids,int[] images, int cIndex) {
		this.mContext = mContext;
		mIds = ids;
		mImages = images;
		mLists = new ArrayList<String>();
		pIndex = cIndex * PAGE_SIZE;
		int rIndex = pIndex + PAGE_SIZE;
		for (int i = pIndex; i < datas.length; i++) {
			if (i < rIndex) {
				mLists.add(datas[i]);
			} else {
				break;
			}
		}
	}

	@Override
	public int getCount() {
		return mLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			// Child views are looked up once per inflated cell and cached in a Holder set as the
			// tag, so recycled cells skip findViewById.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.main_gridview_item, null);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.channel_gridview_title);

			holder.imgThumb = (CircleImageView) convertView.findViewById(R.id.channel_gridview_thumb);
			holder.imgThumb.setFocusable(true);			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// mImages and mIds hold every page: the entry's index in datas is pIndex + position.
		holder.imgThumb.setImageResource(mImages[pIndex + position]);
		// The listener is set again on every bind because a recycled cell would otherwise keep the
		// listener, and so the category id, of the cell it showed before.
		holder.imgThumb.setOnClickListener(new View.OnClickListener(){				
			@Override
			public void onClick(View arg0) {
                Log.i("gridview", "当前在第"+mLists.get(position)+"ji");
				UIHelper.showTopicList(mContext,mIds[pIndex + position]);
			}
		});			
        holder.txtTitle.setText(mLists.get(position));
		return convertView;
	}
	
	private static class Holder {
		TextView txtTitle;
		CircleImageView imgThumb;
	}
}
