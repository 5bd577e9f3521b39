/*
 * Binds a leaderboard to a ListView whose first row is a header and whose other rows each show one
 * Top entry: rank, face, name, favorite count, score and a favorite toggle. getCount adds one to
 * the list size for the header, so position 0 is the header and position n shows listItems.get(n -
 * 1). Building the header calls refreashData, which installs a new mHandler and starts a thread
 * that fetches header data from BaseApplication; when the reply arrives, the handler fills the
 * header views. A click on the favorite icon runs the add or delete call on a worker thread. On
 * success, the handler flips the entry's favorited flag, swaps the icon and saves the entry under
 * its cache key.
 */
package com.telretor.meione.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.telretor.meione.AppException;
import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.activity.UserInfoActivity;
import com.telretor.meione.entity.Result;
import com.telretor.meione.entity.Top;
import com.telretor.meione.entity.TopList;
import com.telretor.meione.utils.StringUtils;
import com.telretor.meione.utils.UIHelper;
import com.telretor.meione.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/** 
 * 自定义适配器 - 排行榜
 */
public class ListTopAdapter extends MyBaseAdapter
{
	private android.view.LayoutInflater listContainer; // 视图容器
	private int itemViewResource;// 自定义项视图源
	/**
	 * Null until setDate is first called and again after setEmpty; while null there is no header
	 * row either.
	 */
	private List<Top> listItems;// 数据集合
	private Context context;// 运行上下文
	private ImageLoader mImageLoader;
	DisplayImageOptions options;

	/**
	 * Replaced each time the header row is built. The header handler reads this field when its
	 * message arrives, so it fills the newest header.
	 */
	private ListHeaderView listHeaderView = null;
	/**
	 * Written by refreashData and read by the loader thread when it sends its result.
	 */
	private Handler mHandler;
	public String url;
	public String _title;
	public String _thumb;

	/**
	 * Views of the header row: the viewer's rank, face, name, favorite count, score and favorite
	 * icon, plus the top user's face and name.
	 */
	static class ListHeaderView
	{		
		public TextView tv_rank;
		public CircleImageView userface;
		public TextView tv_username;
		public TextView tv_favtimes;
		public TextView tv_score;
		public ImageView iv_favorite;
		public CircleImageView iv_userface_top;
		public TextView tv_username_top; 
	}

	//声明控件封装类
	static class ListItemView
	{
		public TextView tv_rank;
		public CircleImageView userface;
		public TextView tv_username;
		public TextView tv_score;
		public TextView  tv_favtimes;
		public ImageView iv_favorite;
	}

	public ListTopAdapter(Context context, ImageLoader _mImageLoader)
	{
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		mImageLoader = _mImageLoader;
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.topic_default_img_2)          //在加载期间显示的图像
		.showImageForEmptyUri(R.drawable.topic_default_img_2)     //设置图像uri是空的还是坏的显示图像
		.showImageOnFail(R.drawable.topic_default_img_2)          //设置图像，即使细胞负荷/加载问题图像的解码错误
		.cacheInMemory(false)          //设置下载的图像是否应该缓存在内存中
		.cacheOnDisc(true)            //设置下载的图像是否应该被缓存在SD卡上
		.bitmapConfig(Bitmap.Config.RGB_565)//设置图片质量
		.imageScaleType(ImageScaleType.EXACTLY)//缩放
		.build();
	}


	// Adapter 需要一个重写的方法getCount，获取列表Item数量。
	public int getCount()
	{
		// One extra row for the header, so 10 entries give 11 rows, and a null list gives 0.
		return listItems == null ? 0 : listItems.size() + 1;
	}

	public Object getItem(int arg0)
	{
		return null;
	}

	public long getItemId(int arg0)
	{

		return 0;
	}

	/**
	 * Shared by the row faces and both header faces. Each tag holds the Top whose userid is passed
	 * to the profile screen.
	 */
	private View.OnClickListener faceClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Top top = (Top) v.getTag();
			Intent intent4 = new Intent(v.getContext(), UserInfoActivity.class);
			intent4.putExtra("userid", top.getUserid());
			intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			v.getContext().startActivity(intent4);
		}
	};

	private View.OnClickListener favoriteClickListener = new View.OnClickListener()
	{
		// Holds the id of the last clicked entry; an id of 0 ends the click without any request.
		public int newsId = 0;

		@Override
		public void onClick(final View v)
		{
			// getView sets this tag to the row's Top, so the toggle acts on the object the row
			// displays.
			final Top top = (Top) v.getTag();
			newsId = top.getId();
			if (newsId == 0 || top == null){
				return;
			}

			final BaseApplication ac = (BaseApplication) context.getApplicationContext();
			
			if (!ac.isLogin())
			{
				UIHelper.showLoginDialog(context);
			}
			else
			{
				final int uid = ac.getLoginUid();
				// Created inside onClick, so handleMessage runs on the click's thread. The worker
				// sends what 1 with a Result, or -1 with the AppException.
				final Handler handler = new Handler()
				{
					public void handleMessage(Message msg)
					{
						if (msg.what == 1)
						{
							Result res = (Result) msg.obj;

							if (res.OK())
							{	
								
								// The flag still holds the value the worker tested before its
								// request. 1 means delFavorite succeeded and the flag becomes 0;
								// any other value means addFavorite succeeded and it becomes 1.
								if (top.getFavorited() == 1)
								{
									top.setFavorited(0);
									((ImageView)v).setImageResource(R.drawable.widget_bar_favorite_p);
									UIHelper.ToastMessage(context, "已取消");
								}
								else
								{
									
									top.setFavorited(1);
									((ImageView)v).setImageResource(R.drawable.widget_bar_favorite_y);
									UIHelper.ToastMessage(context, "已点赞");
								}
								
								// Stores the updated entry through the application under
								// top.getCacheKey(), only after a successful server call.
								ac.saveObject(top, top.getCacheKey());

							}
							else
							{
								UIHelper.ToastMessage(context, res.getErrorMessage());
							}
						}
						else
						{
							((AppException) msg.obj).makeToast(context);
						}
					}
				};

					// Keeps the network call off the click thread; the same trailing argument is
					// passed to both the add and the delete call.
					new Thread()
					{
						public void run()
						{
							Message msg = new Message();
							try
							{
								Result res = null;	
								// 1 selects delete; any other value selects add, matching the icon
								// choice in getView.
								if (top.getFavorited() == 1){
									res = ac.delFavorite(uid, top.getId(), 2);
								}
								else
								{																
									res = ac.addFavorite(uid, top.getId(), 2);
								}

								msg.what = 1;							
								msg.obj = res;
							}
							catch (AppException e)
							{
								e.printStackTrace();
								msg.what = -1;
								msg.obj = e;
							}
							handler.sendMessage(msg);
						}
					}.start();

			}
		}
	};

	// ListView 需要显示的视图，通过一个 View 来描述
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ListItemView listItemView = null;
		// Position 0 inflates a new header and starts a fresh header load each time it is bound.
		// No row reuses convertView; each call inflates its own layout.
		if (position == 0)
		{
			refreashData();
			listHeaderView = new ListHeaderView();
			convertView = listContainer.inflate(R.layout.layout_top_header, null);
			listHeaderView.tv_rank = (TextView) convertView.findViewById(R.id.tv_rank);
			listHeaderView.userface = (CircleImageView) convertView.findViewById(R.id.iv_userface);		
			listHeaderView.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
			listHeaderView.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
			listHeaderView.tv_favtimes = (TextView)convertView.findViewById(R.id.tv_favtimes);
			listHeaderView.iv_favorite = (ImageView)convertView.findViewById(R.id.iv_favorite);
			listHeaderView.iv_userface_top = (CircleImageView) convertView.findViewById(R.id.iv_userface_top);
			listHeaderView.tv_username_top = (TextView)convertView.findViewById(R.id.tv_username_top);
			convertView.setTag(listItemView);

		}
		else
		{
			// The header occupies position 0, so position 3 shows listItems.get(2).
			Top top = listItems.get(position - 1);
			convertView = listContainer.inflate(R.layout.layout_item_top, null);
			listItemView = new ListItemView();
			listItemView.tv_rank = (TextView) convertView.findViewById(R.id.tv_rank);
			listItemView.userface = (CircleImageView) convertView.findViewById(R.id.iv_userface);		
			listItemView.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
			listItemView.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
			listItemView.tv_favtimes = (TextView)convertView.findViewById(R.id.tv_favtimes);
			listItemView.iv_favorite = (ImageView)convertView.findViewById(R.id.iv_favorite);
			convertView.setTag(listItemView);

			//为控件设置数据

			listItemView.tv_rank.setText(""+top.getRank());
			listItemView.tv_rank.setTag(top);
			String faceURL = top.getU_face();
			// An empty URL, or one ending in portrait.gif, gets the local default face instead of
			// a network load.
			if (StringUtils.isEmpty(faceURL) || faceURL.endsWith("portrait.gif"))
			{
				listItemView.userface.setImageResource(R.drawable.widget_dface);
			}
			else
			{	
				mImageLoader.displayImage(faceURL, listItemView.userface, options);
			}
			listItemView.userface.setOnClickListener(faceClickListener);
			listItemView.userface.setTag(top);
			listItemView.tv_username.setText(top.getU_name());			
			listItemView.tv_favtimes.setText(""+top.getFavtimes());
			listItemView.tv_score.setText(""+top.getScore());
			// 1 shows the filled favorite icon; any other value shows the unfilled one.
			if (top.getFavorited() == 1)
			{
				listItemView.iv_favorite.setImageResource(R.drawable.widget_bar_favorite_y);
			}
			else
			{
				listItemView.iv_favorite.setImageResource(R.drawable.widget_bar_favorite_p);
			}
			// The tag must be set, because favoriteClickListener reads the entry back from it.
			listItemView.iv_favorite.setTag(top);
			listItemView.iv_favorite.setOnClickListener(favoriteClickListener);
		}


		return convertView;
	}

	/**
	 * 清空列表
	 */
	public void setEmpty()
	{
		// Dropping the reference makes getCount return 0, which also removes the header row;
		// notifyDataSetChanged is not called here.
		listItems = null;
	}

	/**
	 * 将新数据插入到旧数据前面
	 */
	public void setDate(ArrayList<Top> items)
	{
		// A null argument is ignored. The first non-null list is kept by reference, so later
		// prepends and appends change the caller's list. After that, an empty list changes
		// nothing.
		if (null != items)
		{
			if (listItems == null)
			{
				listItems = items;
			}
			else
			{
				int size = items.size();
				if (size == 0)
				{
					return;
				}// 没有更早的数据
				// Inserting at index 0 keeps the new items in their own order ahead of the old
				// ones: old [C, D] plus new [A, B] gives [A, B, C, D].
				listItems.addAll(0, items);// 把新取到的数据加到前面
			}
		}
	}
	/**
	 * 将新数据追加到旧数据上，
	 */
	public void addDate(ArrayList<Top> items)
	{
		if (null != items)
		{
			// Appends after the existing entries and expects setDate to have created the list
			// first.
			listItems.addAll(items);
		}
	}

	/**
	 * 只保留前20条数据
	 */
	@SuppressWarnings("unused")
	private void cutDate()
	{
		int listSize;// 队列长度
		int maxCount;// 保留上限
		listSize = listItems == null ? 0 : listItems.size();
		maxCount = 20;
		// 如果数据大于maxCount，删除超过部分
		if (listSize > maxCount)
		{
			// Removes items from the tail one at a time. With 23 items, i takes the values 23, 22
			// and 21, which removes indices 22, 21 and 20 and leaves 20 items.
			for (int i = listSize; i > maxCount; i--)
			{
				listItems.remove(i - 1);
			}
		}
	}



	/**
	 * The handler is installed before the thread starts, because the thread sends to mHandler. It
	 * is created on getView's thread, so the header views are updated there.
	 */
	private void refreashData()
	{
		mHandler = new Handler()
		{

			public void handleMessage(Message msg)
			{	
				// The loader puts the page size in what and the TopList in obj, so any
				// non-negative size that arrives with a list fills the header. -1 marks a failure
				// whose obj is an AppException.
				if (msg.what >= 0 && msg.obj != null)
				{   
					TopList topList = (TopList) msg.obj;										
					ArrayList<Top> list = topList.getToplist();
					// Index 0 fills the top user's face and name, index 1 the viewer's rank; a
					// missing entry leaves its part of the header as it was.
					Top top1 = list.size() > 0 ? list.get(0) : null;
					String faceURL;
					if (top1 != null)
					{
						faceURL = top1.getU_face();
						if (StringUtils.isEmpty(faceURL) || faceURL.endsWith("portrait.gif"))
						{
							listHeaderView.iv_userface_top.setImageResource(R.drawable.widget_dface);
						}
						else
						{	
							mImageLoader.displayImage(faceURL, listHeaderView.iv_userface_top, options);
						}
						listHeaderView.iv_userface_top.setOnClickListener(faceClickListener);
						listHeaderView.iv_userface_top.setTag(top1);
						listHeaderView.tv_username_top.setText(top1.getU_name());										
					}	

					Top my = list.size() > 1 ? list.get(1) : null;
					if (my != null)
					{
						// Shows the rank as 第N名, and tags the rank view with the viewer's entry.
						listHeaderView.tv_rank.setText("第" +my.getRank()+"名");
						listHeaderView.tv_rank.setTag(my);
						faceURL = my.getU_face();
						// A null face URL leaves the viewer's face as it was.
						if (faceURL != null)
						{
							if (StringUtils.isEmpty(faceURL) || faceURL.endsWith("portrait.gif"))
							{
								listHeaderView.userface.setImageResource(R.drawable.widget_dface);
							}
							else
							{	
								mImageLoader.displayImage(faceURL, listHeaderView.userface, options);
							}
						}

						listHeaderView.userface.setOnClickListener(faceClickListener);	
						listHeaderView.userface.setTag(my);
						listHeaderView.tv_username.setText(my.getU_name());										
						listHeaderView.tv_favtimes.setText(""+my.getFavtimes());
						listHeaderView.tv_score.setText(""+my.getScore());	
					}	

				}
				else if (msg.what == -1)
				{
					((AppException) msg.obj).makeToast(context);
				}

			}
		};
		loadTopHeaderDataThread();
	}


	private void loadTopHeaderDataThread()
	{
		new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				try
				{
					// The constructor's context is cast directly to BaseApplication here, so it
					// must be that application object for the header to load.
					TopList topList = ((BaseApplication) context).getTopHeaderData(true);
					// what carries the page size for the handler's what >= 0 test; a failure sets
					// -1 instead.
					msg.what = topList.getPageSize();
					msg.obj = topList;
				}
				catch (AppException e)
				{
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// mHandler is read when sending, so a newer refreashData call receives this
				// result too.
				mHandler.sendMessage(msg);
			}
		}.start();
	}
}
