/*
 * Feeds a grid of day cells from a list of DateInfo entries, shown through RecordActivity. The
 * constructor computes currentIndex once from today's date. getView compares each entry's index
 * with it to choose one of two backgrounds for statuses 1, 2 and 3. setSelectedPosition marks one
 * cell whose styling overrides any status; the grid shows the change only when the caller
 * refreshes the adapter. Each cell is as tall as a seventh of the screen width.
 */
package com.telretor.meione.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telretor.meione.R;
import com.telretor.meione.activity.RecordActivity;
import com.telretor.meione.entity.DateInfo;
import com.telretor.meione.utils.DataUtils;
import com.telretor.meione.utils.TimeUtils;

import java.util.List;

public class CalendarAdapter extends BaseAdapter {
	private List<DateInfo> list = null;
	private Context context = null;
	/**
	 * -1 matches no position, since grid positions start at 0, so no cell is highlighted until
	 * setSelectedPosition is called.
	 */
	private int selectedPosition = -1;
	private int currentIndex; //当前索引
	RecordActivity activity;
	
	public CalendarAdapter(RecordActivity context, List<DateInfo> list) {
		this.context = context;
		this.list = list;
		this.activity = context;
		
		//取得当前日期的index值
		int y = TimeUtils.getCurrentYear();
		int m = TimeUtils.getCurrentMonth();
		int d = TimeUtils.getCurrentDay();
		// Zero-padded text in yyyy-MM-dd form, e.g. month 3 and day 7 become "03" and "07".
		String tmp = String.format("%04d-%02d-%02d", y, m, d);
		// Fixed at construction. Entries whose index is at or below this value get the first
		// drawable of each status pair in getView.
		currentIndex = TimeUtils.getYearDays(tmp);
	}

	public List<DateInfo> getList() {
		return list;
	}
	@Override
	public int getCount() {
		return list.size();
	}  

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}   
	  
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setSelectedPosition(int position){
		selectedPosition = position;  
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Cells are recycled. A new cell is inflated once and its views cached in a ViewHolder
		// tag, and later calls reuse them. That is why every branch below sets both background and
		// text colour; otherwise a reused cell would keep its old look.
		if (convertView == null){
			
			viewHolder = new ViewHolder();
			convertView = LayoutInflater
					.from(context).inflate(R.layout.gridview_item, null);
			viewHolder.date = (TextView) convertView.findViewById(R.id.item_date);
			viewHolder.item_layout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
			convertView.setTag(viewHolder);
			
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// String.valueOf turns the date into text; passing an int straight to setText would be
		// read as a string resource id.
		viewHolder.date.setText(new StringBuilder(String.valueOf(list.get(position).getDate())).toString());
		
		//按日期状态设置背景和文字颜色
		if(selectedPosition==position){
			viewHolder.item_layout.setBackgroundResource(R.drawable.ic_time_active);
			// The selection outranks a status, so the date drops its status background.
			viewHolder.date.setBackground(null);
			viewHolder.date.setTextColor(context.getResources().getColor(R.color.white));
		}else{
			// Clears a highlight left on a reused cell that was selected before.
			viewHolder.item_layout.setBackground(null);
			// Status -1 gets dark grey text with no background, 9 a fixed background, and any
			// unlisted status black text. Statuses 1, 2 and 3 each take their first drawable when
			// the entry's index is at or before currentIndex, and the _2 drawable after it.
			if(list.get(position).getStatus() == -1){
				viewHolder.date.setBackground(null);
				viewHolder.date.setTextColor(context.getResources().getColor(R.color.darkgrey));
			}else if(list.get(position).getStatus() == 1){
				if(list.get(position).getIndex() <= currentIndex) {
					viewHolder.date.setBackgroundResource(R.drawable.ic_time_shengliqi_active);
				}else{
					viewHolder.date.setBackgroundResource(R.drawable.ic_time_shengliqi_active_2);
				}
				viewHolder.date.setTextColor(context.getResources().getColor(R.color.white));
			}else if(list.get(position).getStatus() == 2){
				if(list.get(position).getIndex() <= currentIndex) {
					viewHolder.date.setBackgroundResource(R.drawable.ic_time_yiyunqi_active);
				}else{
					viewHolder.date.setBackgroundResource(R.drawable.ic_time_yiyunqi_active_2);
				}
				viewHolder.date.setTextColor(context.getResources().getColor(R.color.white));
				
			}else if(list.get(position).getStatus() == 3){
				if(list.get(position).getIndex() <= currentIndex) {
					viewHolder.date.setBackgroundResource(R.drawable.ic_time_pailuanqi_active);
				}else{
					viewHolder.date.setBackgroundResource(R.drawable.ic_time_pailuanqi_active_2);
				}
				viewHolder.date.setTextColor(context.getResources().getColor(R.color.white));
				
			}else if(list.get(position).getStatus() == 9){
			 	viewHolder.date.setBackgroundResource(R.drawable.ic_time_today_active);
			 	viewHolder.date.setTextColor(context.getResources().getColor(R.color.white));
				
			}else{
				viewHolder.date.setBackground(null);
				viewHolder.date.setTextColor(context.getResources().getColor(R.color.black));
			}
		}
	 	
		// Height is the integer screen width divided by 7, e.g. 1080 px wide gives 154 px cells.
		// It is applied on every call, reused cells included.
		convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, DataUtils.getScreenWidth(activity)/7));
		return convertView;  
	 } 

	
	private class ViewHolder{
		RelativeLayout item_layout;
		TextView date;
	}
	
	
}
