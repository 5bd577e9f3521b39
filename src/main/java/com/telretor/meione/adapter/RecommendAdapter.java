/*
 * Binds a list of maps to rows inflated from the layout id given to the constructor, which must
 * contain recommend_img, recommend_title and recommend_info. Each map needs an Integer under
 * "img", since a missing one fails when unboxed in getView, and String values under "title" and
 * "info"; a value of another type fails with a ClassCastException.
 */
package com.telretor.meione.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import com.telretor.meione.R;

/**
 * 推荐版块 Adapter: each row is a map with "title", "info" and "img" (a drawable id).
 */
public class RecommendAdapter extends BaseAdapter {

	private LayoutInflater listContainer;
	private List<Map<String, Object>> listItems;
	private int itemViewResource;

	/**
	 * View holder kept in each row's tag, so a recycled row skips the three findViewById lookups.
	 */
	static class ListItemView {
		public ImageView img;
		public TextView title;
		public TextView info;
	}

	public RecommendAdapter(Context context, List<Map<String, Object>> data, int resource) {
		this.listContainer = LayoutInflater.from(context);
		this.listItems = data;
		this.itemViewResource = resource;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		if (convertView == null) {
			// Inflated with no parent, so the layout params of the row's root are not taken from
			// the XML.
			convertView = listContainer.inflate(itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.img = (ImageView) convertView.findViewById(R.id.recommend_img);
			listItemView.title = (TextView) convertView.findViewById(R.id.recommend_title);
			listItemView.info = (TextView) convertView.findViewById(R.id.recommend_info);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		Map<String, Object> item = listItems.get(position);
		listItemView.img.setImageResource((Integer) item.get("img"));
		listItemView.title.setText((String) item.get("title"));
		listItemView.info.setText((String) item.get("info"));
		return convertView;
	}
}
