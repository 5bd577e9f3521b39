/*
 * Displays a list of followed users, one row per Topic.Favorite with an avatar, name, signature
 * and follow button. setDate first adopts a list and later prepends to it, addDate appends, and
 * getView binds items to recycled rows through ViewHolder. Each bound Favorite is stored as the
 * tag of its avatar and button, so the click listeners work on that same object. The avatar opens
 * UserInfoActivity. The button adds or removes the relation on a worker thread, and on success a
 * Handler flips objectIsFollow, which later binds read back.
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
import com.telretor.meione.entity.Result;
import com.telretor.meione.entity.Topic;
import com.telretor.meione.utils.StringUtils;
import com.telretor.meione.utils.UIHelper;
import com.telretor.meione.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ListFavoriteAdapter extends MyBaseAdapter {
	private LayoutInflater listContainer;   //视图容器  
	private int itemViewResource;           //自定义项视图源   
	private ArrayList<Topic.Favorite> listItems;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	public Context context;
	DisplayImageOptions options;	

    private ImageLoader mImageLoader;
	
	/**
	 * Caches the row's child views so findViewById runs only when a row is inflated; recycled rows
	 * return it from their tag.
	 */
	static class ViewHolder{
		public CircleImageView userface;
		public TextView username;
		public TextView signature;
		
		public Button btnFollow;
	}
	
	public ListFavoriteAdapter(Context context, ImageLoader imageLoader){	
		this.context = context;
		this.listContainer = LayoutInflater.from(context);    
		// Loading, empty URI and failure all show the same placeholder; images are cached on disk
		// only and decoded as RGB_565, 2 bytes per pixel instead of 4.
		this.options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.topic_default_img_2)
				.showImageForEmptyUri(R.drawable.topic_default_img_2)
				.showImageOnFail(R.drawable.topic_default_img_2)
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
		mImageLoader = imageLoader;
	}

	public int getCount() {		
		// A null list, before setDate or after setEmpty, counts as zero rows.
		return listItems == null ? 0 : listItems.size() ;
	}
	public Object getItem(int position) {
		
		return null;
	}

	public long getItemId(int position) {
		
		return 0;
	}
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;	
		if(convertView == null){
			viewHolder = new ViewHolder();				
			convertView = listContainer.inflate(R.layout.favorite_listitem, null);
			viewHolder.userface = (CircleImageView) convertView.findViewById(R.id.comment_listitem_userface);
			viewHolder.username = (TextView) convertView.findViewById(R.id.comment_listitem_username);
			viewHolder.signature = (TextView) convertView.findViewById(R.id.comment_listitem_signature);
			viewHolder.btnFollow = (Button)convertView.findViewById(R.id.btnFollow);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Topic.Favorite _favorite = listItems.get(position);
		
		String faceURL = _favorite.objectFace;
		// An empty URL or one ending in portrait.gif gets the local default avatar; both branches
		// set an image so a recycled row never keeps the previous face.
		if(StringUtils.isEmpty(faceURL) || faceURL.endsWith("portrait.gif"))
			viewHolder.userface.setImageResource(R.drawable.widget_dface);
		else
			mImageLoader.displayImage(faceURL, viewHolder.userface, options);
		
		// Tags are reset on every bind because a recycled row may still carry another item.
		viewHolder.userface.setOnClickListener(faceClickListener);
		viewHolder.userface.setTag(_favorite);//设置隐藏参数(实体类)
		viewHolder.username.setText(_favorite.objectName);
		viewHolder.signature.setText(_favorite.objectSignature);
		
		viewHolder.btnFollow.setOnClickListener(mOnclickListener);
		viewHolder.btnFollow.setTag(_favorite);
		// Both branches are needed so a recycled button shows this item's flag, which the follow
		// listener updates after a successful call.
		if(_favorite.objectIsFollow)
		{
			viewHolder.btnFollow.setBackground(context.getResources().getDrawable(R.drawable.btn_dianzan_act));
		}else{
			viewHolder.btnFollow.setBackground(context.getResources().getDrawable(R.drawable.btn_dianzan_nor));
		}
		
		return convertView;
	}
	
	
	private View.OnClickListener mOnclickListener = new View.OnClickListener() {
		public int newsId = 0;
		@Override 
		public void onClick(final View v) {
			final Topic.Favorite rel  = (Topic.Favorite)v.getTag();
			newsId = rel.objectUid;
			if(newsId==0 || rel==null ) return;
			final BaseApplication ac = (BaseApplication) context.getApplicationContext();
			if (!ac.isLogin()) {
				UIHelper.showLoginDialog(context);
				return;
			}
			final int uid = ac.getLoginUid();
			// Created inside onClick on the UI thread, so it runs there and may change the button;
			// what 1 carries a Result, any other value an AppException.
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						Result res = (Result) msg.obj; 
						if (res.OK()) {
							// The worker removed the relation when the flag was true and added it
							// when false, so success means the opposite state now holds.
							if(rel.objectIsFollow){
								rel.objectIsFollow = false;
								((Button) v).setBackground(context.getResources().getDrawable(R.drawable.btn_dianzan_nor));
								UIHelper.ToastMessage(context, "已取消");
	            			}else{   
	            				rel.objectIsFollow = true;
	            				((Button) v).setBackground(context.getResources().getDrawable(R.drawable.btn_dianzan_act));
	            				UIHelper.ToastMessage(context, "已关注");
	            			}	
						} else {
							UIHelper.ToastMessage(context, res.getErrorMessage());
						}
					} else {
						((AppException) msg.obj).makeToast(context);
					}
				}
			};
			new Thread() {
				public void run() {
					Message msg = new Message();
					Result  res = null;
					try {
						// Relation type 2 goes to both calls; the flag read here picks removal or
						// creation for the logged-in uid.
						if(rel.objectIsFollow)
							res = ac.delRelation(uid, rel.objectUid, 2);
						else
							res = ac.addRelation(uid, rel.objectUid, 2);
						
						msg.what = 1;
						msg.obj = res;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);  
				}
			}.start();
		}
	};
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets startActivity run even when the view's context is not an
	 * activity.
	 */
	private View.OnClickListener faceClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Topic.Favorite fav = (Topic.Favorite)v.getTag();
			
			Intent intent4 = new Intent(v.getContext(),UserInfoActivity.class);
			intent4.putExtra("userid", fav.objectUid);
			intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			v.getContext().startActivity(intent4);
		}
	};

	
	@SuppressWarnings("deprecation")
	public void setEmpty(){
		listItems = null;
	}
	
	/**
	 * The first call keeps the given list itself, not a copy; later calls insert at the front,
	 * e.g. [A, B] plus [C] gives [C, A, B].
	 */
	public void setDate(ArrayList<Topic.Favorite> items){
		if(items == null) return;
		if(listItems==null){
			listItems = items;
		}
		else
		{
			int size = items.size();
			if (size == 0) return;			
			listItems.addAll(0, items);
		}
	}
	
	/**
	 * Appends to the existing list, so setDate must have supplied one first.
	 */
	public void addDate(ArrayList<Topic.Favorite> items){
		if(items ==null) return;
		listItems.addAll(items);
	}
	
	/**
	 * Trims to the first 20 items from the tail: with 23 items, i runs 23, 22, 21 and removes
	 * indices 22, 21, 20.
	 */
	private void cutDate(){
		int size = listItems==null ? 0 : listItems.size() ;
		if(size > 20){
			for(int i = size; i>20 ;i--){
				listItems.remove(i-1);
			}
		}
	}
	
	/**
	 * The URI list is static, so the 500 ms fade-in plays only the first time each URI completes,
	 * across all instances.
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
