/*
 * Feeds a list whose rows each show two published activities side by side, taken from a list that
 * setDate fills or prepends to and addDate appends to. getView maps row r to entries 2r and 2r+1
 * and loads cover images through the supplied ImageLoader, fading an image in only on its URI's
 * first load. Taps on a cover or card open the topic detail screen. Further click handlers hold a
 * share flow, which stores title, link and thumbnail in fields before building the share dialog,
 * and a favorite toggle, which calls the server on a worker thread and applies the result through
 * a Handler.
 */
package com.telretor.meione.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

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
import com.telretor.meione.entity.Active;
import com.telretor.meione.entity.Result;
import com.telretor.meione.entity.Topic;
import com.telretor.meione.utils.StringUtils;
import com.telretor.meione.utils.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MyPublishAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private int itemViewResource;
	private ArrayList<Active> listItems;
	DisplayImageOptions options; 
	private Context context;
	private ImageLoader mImageLoader;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Share state: shareClickListener fills these three fields just before showShare reads them.
	 */
	public String _title;
	public String url;
	public String _thumb;

	/**
	 * Caches the views of both cards in a row; fields ending in 2 belong to the right-hand card.
	 */
	public final class ViewHolder {
		public TextView title;
		public TextView commentCount;
		public TextView favoriteCount;
		public ImageView image;
		public LinearLayout LLview;
		public ImageView imgComment;
		public ImageView imgFavorite;
		
		public TextView title2;
		public TextView commentCount2;
		public TextView favoriteCount2;
		public ImageView image2;
		public LinearLayout LLview2;
		public ImageView imgComment2;
		public ImageView imgFavorite2;
	}

	public MyPublishAdapter(Context context, ImageLoader mImageLoader) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
        // One default drawable stands in while loading, for an empty URI and on failure. Images
        // are cached on disk but not in memory, and RGB_565 uses two bytes per pixel instead of
        // four.
        options = new DisplayImageOptions.Builder() 
        		.showStubImage(R.drawable.topic_default_img_2)  
        		.showImageForEmptyUri(R.drawable.topic_default_img_2)  
        		.showImageOnFail(R.drawable.topic_default_img_2)  
        		.cacheInMemory(false).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)  
                .imageScaleType(ImageScaleType.EXACTLY)  
                .build(); 
        this.mImageLoader = mImageLoader;
	}
	
	/**
	 * Builds a one-key share dialog from url, _title and _thumb. The callback attaches _thumb as
	 * the image URL only for the four platform names it checks; other platforms get no image URL
	 * from here.
	 */
	private void showShare() {
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		

		// 禁用SSO授权
		oks.disableSSOWhenAuthorize();
		oks.setTitle(context.getString(R.string.share));
		oks.setTitleUrl(url);
		oks.setText("分享美玩话题:「" + _title +"」链接 "+url);
		oks.setUrl(url);
		oks.setComment("");
		// site是分享此内容的网站名称
		oks.setSite(context.getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.sample-site.example");		
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				if ("WechatMoments".equals(platform.getName())||"SinaWeibo".equals(platform.getName())||"QZone".equals(platform.getName())||"QQ".equals(platform.getName())) {
					paramsToShare.setImageUrl(_thumb);
				}
			}
		});
		oks.show(context);
	}
	
	/**
	 * With no list, getCount returns 0 and the next setDate adopts its argument as the backing
	 * list.
	 */
	public void setEmpty() {
		listItems = null;
	}
	
	/**
	 * A null argument is ignored. With no current list, the given list itself becomes the backing
	 * list without copying, so later changes to it show in the adapter. Otherwise, non-empty data
	 * is inserted at the front, so [c,d] followed by setDate([a,b]) gives [a,b,c,d].
	 */
	public void setDate(ArrayList<Active> list) {		
		if(list==null) { //新的手机list为空
			return;
		}
		
		if (listItems == null) {
			listItems = list;
		} else {
			int size  = list.size();
			if(size == 0){
				return;
			}
			listItems.addAll(0, list);
		}
	}
	
	
	/**
	 * Appends to the end of the current list, so setDate must have supplied one first. It then
	 * logs the body of every entry, not only the new ones.
	 */
	public void addDate(ArrayList<Active> list) {		
		if(list==null) { //新的手机list为空
			return;
		}
		listItems.addAll(list);
		for(int i=0;i<listItems.size();i++){
			String body = listItems.get(i).getBody().toString();
			Log.i("cccccccc",body);
		}
	}
	
	/**
	 * Removes entries from the end until 20 remain, keeping the first 20. With 25 entries, indices
	 * 24 down to 20 are removed; 20 or fewer entries, or no list, are left unchanged.
	 */
	private void cutDate() {//剪切 原数据的前部 保留20条
		int size  = listItems == null ? 0 : listItems.size();
		if (size > 20) {			
			for(int i = size;i>20;i--){
				listItems.remove(i-1);
			}
		}
	}
	
    @Override
    public int getCount() {  
        // Two entries per row, rounded up, e.g. 5 entries give 3 rows.
        return (int) (listItems == null ? 0 : Math.ceil(listItems.size()/2.0));  
    }  
  
    @Override
    public Object getItem(int position) {
        return null;
    }  
  
    @Override
    public long getItemId(int position) {
        return 0;
    }  

	/**
	 * With 5 entries there are 3 rows, and row 2 gets entry 4 on the left and nothing on the
	 * right.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ViewHolder listItemView = null;
		if (convertView == null) {
			listItemView = new ViewHolder();
			// 获取列表项布局文件的视图
			convertView = listContainer.inflate(R.layout.item_publish_topic, null);
			
			// 获取控件对象
			listItemView.title = (TextView) convertView.findViewById(R.id.topic_listitem_title);
			listItemView.commentCount = (TextView) convertView.findViewById(R.id.topic_listitem_commentCount);
			listItemView.favoriteCount = (TextView) convertView.findViewById(R.id.topic_listitem_favoriteCount);
			listItemView.image = (ImageView) convertView.findViewById(R.id.topic_listitem_image);
			listItemView.LLview = (LinearLayout) convertView.findViewById(R.id.LL_topic_item);
			listItemView.imgComment = (ImageView) convertView.findViewById(R.id.topic_listitem_comment);
			listItemView.imgFavorite = (ImageView) convertView.findViewById(R.id.topic_listitem_favorite);
			
			listItemView.title2 = (TextView) convertView.findViewById(R.id.topic_listitem_title_2);
			listItemView.commentCount2 = (TextView) convertView.findViewById(R.id.topic_listitem_commentCount_2);
			listItemView.favoriteCount2 = (TextView) convertView.findViewById(R.id.topic_listitem_favoriteCount_2);
			listItemView.image2 = (ImageView) convertView.findViewById(R.id.topic_listitem_image_2);
			listItemView.LLview2 = (LinearLayout) convertView.findViewById(R.id.LL_topic_item_2);
			listItemView.imgComment2 = (ImageView) convertView.findViewById(R.id.topic_listitem_comment_2);
			listItemView.imgFavorite2 = (ImageView) convertView.findViewById(R.id.topic_listitem_favorite_2);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ViewHolder) convertView.getTag();
		}

		// 设置文字和图片
		Active Topic = (Active) listItems.get(position*2+0);	
		final Active Topic2 = position*2+1 < listItems.size() ? (Active) listItems.get(position*2+1) : null;
		// INVISIBLE still takes layout space where GONE would not. The hidden card's views are not
		// rebound, so they keep what the recycled row last showed.
		listItemView.LLview2.setVisibility(Topic2 != null ? View.VISIBLE : View.INVISIBLE);
		
		listItemView.title.setText(Topic.getSubject());
		listItemView.title.setTag(Topic);
		listItemView.commentCount.setText(Topic.getCommentCount()+"");
		
		String mArticlesItemImg = Topic.getImgBig();					
		if(!StringUtils.isEmpty(mArticlesItemImg)){						
			mImageLoader.displayImage(mArticlesItemImg, listItemView.image, options, animateFirstListener); 
			listItemView.image.setOnClickListener(imageClickListener); 
			listItemView.image.setTag(Topic);
			listItemView.image.setVisibility(ImageView.VISIBLE);
		}else{
			if(Topic.getTypeid()==3){//加入活动占位大图
				String imageUri = "drawable://" + R.drawable.video_default;
				mImageLoader.displayImage(imageUri, listItemView.image, options, animateFirstListener); 
				listItemView.image.setOnClickListener(imageClickListener); 
				listItemView.image.setTag(Topic);
				listItemView.image.setVisibility(ImageView.VISIBLE);
			}else{
				listItemView.image.setVisibility(ImageView.GONE);
			}		
		}
		
		listItemView.imgComment.setTag(Topic);
		// Only a favorited value of exactly 1 selects widget_bar_favorite2; any other value
		// selects the white bar icon.
		if(Topic.getFavorited() == 1){
			listItemView.imgFavorite.setImageResource(R.drawable.widget_bar_favorite2);
		}else{
			listItemView.imgFavorite.setImageResource(R.drawable.widget_white_bar_favorite);
		}
		listItemView.favoriteCount.setText(Topic.getFavorite()+"");
		
		listItemView.LLview.setTag(Topic);
		listItemView.LLview.setOnClickListener(imageClickListener);
//Topic2
		if(Topic2 !=null){
			listItemView.title2.setText(Topic2.getSubject());
			listItemView.title2.setTag(Topic2);
			listItemView.commentCount2.setText(Topic2.getCommentCount()+"");
			
			String mArticlesItemImg2 = Topic2.getImgBig();					
			if(!StringUtils.isEmpty(mArticlesItemImg2)){						
				mImageLoader.displayImage(mArticlesItemImg2, listItemView.image2, options, animateFirstListener); 
				listItemView.image2.setOnClickListener(imageClickListener); 
				listItemView.image2.setTag(Topic2);
				listItemView.image2.setVisibility(ImageView.VISIBLE);
			}else{
				if(Topic2.getTypeid()==3){//加入活动占位大图
					String imageUri = "drawable://" + R.drawable.video_default;
					mImageLoader.displayImage(imageUri, listItemView.image2, options, animateFirstListener); 
					listItemView.image2.setOnClickListener(imageClickListener); 
					listItemView.image2.setTag(Topic2);
					listItemView.image2.setVisibility(ImageView.VISIBLE);
				}else{
					listItemView.image2.setVisibility(ImageView.GONE);
				}		
			}
			
			listItemView.imgComment2.setTag(Topic2);
			if(Topic2.getFavorited() == 1){
				listItemView.imgFavorite2.setImageResource(R.drawable.widget_bar_favorite2);
			}else{
				listItemView.imgFavorite2.setImageResource(R.drawable.widget_white_bar_favorite);
			}
			listItemView.favoriteCount2.setText(Topic2.getFavorite()+"");
			listItemView.LLview2.setTag(Topic2);
			listItemView.LLview2.setOnClickListener(imageClickListener);
		}
		
		return convertView;
	}
	
	private View.OnClickListener faceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Topic tweet = (Topic) v.getTag();
			Intent intent = new Intent(v.getContext(), UserInfoActivity.class);
			intent.putExtra("userid", tweet.getAuthorId());
			v.getContext().startActivity(intent); 
		}
	};
	
	/**
	 * Reads an Active from the tapped view's tag, so each view given this listener needs the
	 * Active tag set in getView. It opens the detail screen by forum id and entry id.
	 */
	private View.OnClickListener imageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			UIHelper.showTopicDetail(v.getContext(), ((Active) v.getTag())
					.getForumid(), ((Active) v.getTag()).getId());
		}
	};
	
	/**
	 * Expects a Topic tag. The subject is cut to its first 20 characters, an empty cover falls
	 * back to a default image, and the link is built from the topic id. It then opens the detail
	 * screen followed by the share dialog, which reads these fields.
	 */
	private View.OnClickListener shareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Topic topic = (Topic) v.getTag();   
			_title = topic.getSubject();
			if(_title.length()>20){
				_title = _title.substring(0, 20);
			}
			_thumb = topic.getImgBig();			
			if(StringUtils.isEmpty(_thumb)){
				_thumb = "http://www.sample-site.example/uploadfile/image/default_image.jpg";
			}
			url = "http://www.sample-site.example/topic_detail.php?id="+topic.getId();			
			UIHelper.showTopicDetail(v.getContext(), topic.getForumid(), topic.getId());
			showShare();
		}
	};
	
	/**
	 * newsId lives on the listener object, so it holds the id from the most recent tap. An id of 0
	 * is ignored, and when no user is logged in only the login dialog is shown.
	 */
	private View.OnClickListener favoriteClickListener = new View.OnClickListener() {
		public int newsId = 0;
		@Override
		public void onClick(View v) {
			final Topic topic = (Topic) v.getTag();
			newsId = topic.getId();
			if(newsId == 0 || topic == null) return;
			
			BaseApplication ac = (BaseApplication)context.getApplicationContext();
			if(!ac.isLogin()){ //如果没有登录
				UIHelper.showLoginDialog(context);
				return;
			}
			
			final int uid = ac.getLoginUid();			
			//开始加载收藏
			final Handler handler = new Handler(){
				// The Handler is built on the clicking thread, normally the UI thread, so this
				// method can change the icon and show toasts. A what of 1 carries a Result; any
				// other value carries an AppException.
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						Result res = (Result)msg.obj;
						// On success, the local favorited flag and the icon are flipped to match
						// the server, and the topic is saved again under its cache key so later
						// cache reads see the new state.
						if(res.OK()){
							//需要改本地变量 Favorited状态
							if(topic.getFavorited()==1){
								topic.setFavorited(0);
								((ImageView)v).setImageResource(R.drawable.widget_white_bar_favorite);
								UIHelper.ToastMessage(context, "已取消");
							}else{
								topic.setFavorited(1);
								((ImageView)v).setImageResource(R.drawable.widget_bar_favorite2);
								UIHelper.ToastMessage(context, "已点赞");
							}
							//保存新的缓存
							ac.saveObject(topic, topic.getCacheKey());
						}else{
							UIHelper.ToastMessage(context, res.getErrorMessage());
						}
					}
					else{
						((AppException)msg.obj).makeToast(context);
					}

				}
			};
			
			// The network call runs off the UI thread. Whether it removes or adds the favorite
			// depends on the flag at request time, and both the result and a caught AppException
			// are posted back to the handler.
			new Thread(){
				public void run() {
					Message msg = new Message();
					try {				
						Result res;
						//已收藏状态,取消之;
						if(topic.getFavorited()==1){
							res = ac.delFavorite(uid, topic.getId(), 1);
						}else{//没有收藏状态,去收藏之
							res = ac.addFavorite(uid, topic.getId(), 1);
						}
						
						msg.what = 1;//成功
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
	 * Fades a loaded image in over 500 ms only the first time its URI completes loading. The
	 * static synchronized list is shared by every adapter and loader thread and only grows, so
	 * each URI fades once while the class stays loaded.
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
