/*
 * Binds a list of relation entries to rows that show a face, a name, a signature and a follow
 * button, and lets the follow button toggle the relation on a server. Callers load data with
 * setDate, which stores the first list and prepends to it afterwards, or with addDate, which
 * appends. getView reads listItems by position and reuses row views through the ViewHolder tag.
 * Each row's face view and follow button carry the row's Relation as their tag, and the two click
 * listeners read it back. A follow click runs the add or delete call on a worker thread and posts
 * the Result to a Handler, which flips objectIsFollow and the button background.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.telretor.meione.AppException;
import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.activity.UserInfoActivity;
import com.telretor.meione.entity.RelationList;
import com.telretor.meione.entity.Result;
import com.telretor.meione.utils.StringUtils;
import com.telretor.meione.utils.UIHelper;
import com.telretor.meione.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 自定义适配器 - 关系列表
 */
public class ListRelationAdapter extends MyBaseAdapter
{
	private android.view.LayoutInflater listContainer; // 视图容器
	private int itemViewResource;// 自定义项视图源
	/**
	 * Null until setDate is first called and again after setEmpty; getCount treats null as zero
	 * rows.
	 */
	private ArrayList<RelationList.Relation> listItems;// 数据集合
	public Context context;// 运行上下文
	private ImageLoader mImageLoader; 
	/**
	 * Built once in the constructor and passed to every displayImage call in getView.
	 */
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Cached child views of one row, stored as the row view's tag so a recycled convertView skips
	 * the findViewById lookups.
	 */
	static class ViewHolder
	{
		public CircleImageView userface;
		public TextView username;
		public TextView signature;
		public Button btnFollow;
	}

	/**
	 * The ImageLoader is kept as given and is used for every face that has a real URL.
	 */
	public ListRelationAdapter(Context context, ImageLoader mImageLoader)
	{
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.topic_default_img_2)          //在加载期间显示的图像
		.showImageForEmptyUri(R.drawable.topic_default_img_2)     //设置图像uri是空的还是坏的显示图像
		.showImageOnFail(R.drawable.topic_default_img_2)          //设置图像，即使细胞负荷/加载问题图像的解码错误
		.cacheInMemory(false)          //设置下载的图像是否应该缓存在内存中
		.cacheOnDisc(true)            //设置下载的图像是否应该被缓存在SD卡上
		.bitmapConfig(Bitmap.Config.RGB_565)//设置图片质量
		.imageScaleType(ImageScaleType.EXACTLY)//缩放
		.build();
		this.mImageLoader = mImageLoader;
	}

	// Adapter 需要一个重写的方法getCount，获取列表Item数量。
	public int getCount()
	{
		return listItems == null ? 0 : listItems.size();
	}

	public Object getItem(int arg0)
	{
		return null;
	}

	public long getItemId(int arg0)
	{

		return 0;
	}

	private View.OnClickListener mOnclickListener = new View.OnClickListener()
	{
		// Holds the uid of the last clicked relation; a uid of 0 means there is no target user,
		// and the click sends no request.
		public int newsId = 0;

		@Override
		public void onClick(final View v)
		{
			// getView sets this tag to the row's Relation, so the click acts on the same object
			// the row displays.
			final RelationList.Relation rel = (RelationList.Relation) v.getTag();
			newsId = rel.objectUid;
			if (newsId == 0 || rel == null){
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
				// Created inside onClick, so handleMessage runs on the click's thread, where the
				// button can be updated. The worker sends what 1 with a Result, or -1 with the
				// AppException.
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
								// request. true means delRelation succeeded and the flag becomes
								// false; false means addRelation succeeded and it becomes true.
								if (rel.objectIsFollow)
								{
									rel.objectIsFollow = false;
									((Button)v).setBackground(context.getResources().getDrawable(
											R.drawable.btn_dianzan_nor)); 
									UIHelper.ToastMessage(context, "已取消");
								}
								else
								{								
									rel.objectIsFollow = true;
									((Button)v).setBackground(context.getResources().getDrawable(
											R.drawable.btn_dianzan_act)); 
									UIHelper.ToastMessage(context, "已关注");
								}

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

				// Runs the network call off the click thread; the same trailing argument is passed
				// to both the add and the delete call.
				new Thread()
				{
					public void run()
					{
						Message msg = new Message();
						try
						{
							Result res = null;	
							if (rel.objectIsFollow){
								res = ac.delRelation(uid, rel.objectUid, 2);
							}
							else
							{																
								res = ac.addRelation(uid, rel.objectUid, 2);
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

	private View.OnClickListener faceClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			RelationList.Relation fav = (RelationList.Relation) v.getTag();
			Intent intent4 = new Intent(v.getContext(), UserInfoActivity.class);
			intent4.putExtra("userid", fav.objectUid);
			// NEW_TASK lets startActivity work from the view's context even when that context is
			// not an Activity.
			intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			v.getContext().startActivity(intent4);
		}
	};

	// ListView 需要显示的视图，通过一个 View 来描述
	public View getView(int position, View convertView, ViewGroup parent)
	{

		ViewHolder viewHolder;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.favorite_listitem, null);//favorite_listitem
			viewHolder.userface = (CircleImageView) convertView.findViewById(R.id.comment_listitem_userface);
			viewHolder.username = (TextView) convertView.findViewById(R.id.comment_listitem_username);
			viewHolder.signature = (TextView) convertView.findViewById(R.id.comment_listitem_signature);
			viewHolder.btnFollow = (Button)convertView.findViewById(R.id.btnFollow);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every value, listener and tag is set again on each call because a recycled row still
		// holds the previous position's data.
		RelationList.Relation _favorite = listItems.get(position);		 
		String faceURL = _favorite.objectFace;
		// An empty URL, or one ending in portrait.gif, gets the local default face instead of a
		// network load.
		if (StringUtils.isEmpty(faceURL) || faceURL.endsWith("portrait.gif"))
		{
			viewHolder.userface.setImageResource(R.drawable.widget_dface);
		}
		else
		{	
			mImageLoader.displayImage(faceURL, viewHolder.userface, options);
		}
		viewHolder.userface.setOnClickListener(faceClickListener);
		viewHolder.userface.setTag(_favorite);
		viewHolder.username.setText(_favorite.objectName);
		viewHolder.signature.setText(_favorite.objectSignature);
		viewHolder.btnFollow.setOnClickListener(mOnclickListener);
		viewHolder.btnFollow.setTag(_favorite);
		// The background is chosen from objectIsFollow on every bind so that a recycled row shows
		// this entry's state.
		if (_favorite.objectIsFollow)
        {
			viewHolder.btnFollow.setBackground(context.getResources().getDrawable(
					R.drawable.btn_dianzan_act)); 
        }
        else
        {
        	viewHolder.btnFollow.setBackground(context.getResources().getDrawable(
					R.drawable.btn_dianzan_nor)); 
        }
		return convertView;
	}

	/**
	 * 清空列表
	 */
	public void setEmpty()
	{
		// Dropping the reference makes getCount return 0; this method does not call
		// notifyDataSetChanged itself.
		listItems = null;
	}

	/**
	 * 将新数据插入到旧数据前面
	 */
	public void setDate(ArrayList<RelationList.Relation> items)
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
	public void addDate(ArrayList<RelationList.Relation> items)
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
	 * Fades an image in over 500 ms the first time its URI finishes loading. The static
	 * synchronized list records URIs already shown across all instances, so later loads of the
	 * same URI appear without the animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		 
		
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
 
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
