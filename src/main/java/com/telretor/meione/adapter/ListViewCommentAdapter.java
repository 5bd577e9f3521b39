/*
 * Binds a list of Comment objects to list rows, showing each author's avatar, name, relative time,
 * emoji-converted text, a like toggle with counts, a reply header followed by one row per reply,
 * and one row per refer. getView reuses row views through a ListItemView holder kept in the row's
 * tag. It also stores the Comment itself as the tag of the avatar, like and reply views, so the
 * three shared click listeners can tell which comment was tapped. Tapping the avatar opens
 * UserInfoActivity and tapping the reply icon opens the reply UI on the hosting
 * TopicDetailActivity. Tapping like calls the favorite service on a background thread and applies
 * the result on the main thread through a Handler.
 */
package com.telretor.meione.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telretor.meione.AppException;
import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.activity.TopicDetailActivity;
import com.telretor.meione.activity.UserInfoActivity;
import com.telretor.meione.entity.Comment;
import com.telretor.meione.entity.Comment.Refer;
import com.telretor.meione.entity.Comment.Reply;
import com.telretor.meione.entity.Result;
import com.telretor.meione.utils.BitmapManager;
import com.telretor.meione.utils.FaceConversionUtil;
import com.telretor.meione.utils.StringUtils;
import com.telretor.meione.utils.UIHelper;
import com.telretor.meione.view.LinkView;

import java.util.List;

public class ListViewCommentAdapter extends BaseAdapter {

	/**
	 * Used for resources, inflating, toasts, the login dialog, reaching BaseApplication through
	 * getApplicationContext, and the cast to TopicDetailActivity when replying.
	 */
	private Context context;
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<Comment> listItems;
	private BitmapManager bmpManager;
	/**
	 * Passed unchanged to UIHelper.showCommentReply when the reply icon is tapped.
	 */
	private int curCatalog;
	public ListViewCommentAdapter(Context context, List<Comment> data,
			int resource,int _curCatalog) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); 
		this.itemViewResource = resource;
		// The caller's list is stored by reference, not copied, so getCount and getView always
		// read its current contents.
		this.listItems = data;
		this.curCatalog=_curCatalog;
		// The BitmapManager is built with the decoded widget_dface_loading bitmap as its default
		// image.
		this.bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_dface_loading));
	}
	@Override
	public int getCount() {
		return listItems.size();
	}
	@Override
	public Object getItem(int arg0) {
		return null;
	}
	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView  listItemView = null;
		// Child views are looked up only when a row is first inflated; recycled rows bring their
		// holder back through getTag, so findViewById is not repeated on every scroll.
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.face=(ImageView)convertView.findViewById(R.id.comment_listitem_userface);
			listItemView.name=(TextView)convertView.findViewById(R.id.comment_listitem_username);
			listItemView.date=(TextView)convertView.findViewById(R.id.comment_listitem_date);
			listItemView.content=(LinkView)convertView.findViewById(R.id.comment_listitem_content);
			listItemView.relies=(LinearLayout)convertView.findViewById(R.id.comment_listitem_relies);
			listItemView.refers=(LinearLayout)convertView.findViewById(R.id.comment_listitem_refers);
			listItemView.praise=(ImageView)convertView.findViewById(R.id.topic_listitem_praise);
			listItemView.comment=(ImageView)convertView.findViewById(R.id.topic_listitem_comment);
			listItemView.commentCount=(TextView)convertView.findViewById(R.id.topic_listitem_commentCount);
			listItemView.praiseCount=(TextView)convertView.findViewById(R.id.topic_listitem_praiseCount);
			convertView.setTag(listItemView);
		}else{
			listItemView = (ListItemView) convertView.getTag();
		}
		Comment comment = listItems.get(position);
		String faceURL = comment.getFace();
		// A null or empty face URL falls back to the default avatar drawable; otherwise
		// BitmapManager loads the URL into the ImageView.
		if(faceURL!= null && !StringUtils.isEmpty(faceURL))
			this.bmpManager.loadBitmap(faceURL, listItemView.face);			
		else
			listItemView.face.setImageResource(R.drawable.ic_menu_touxiang);
		// Tags are reset on every bind because rows are recycled; listeners read the tag at click
		// time, so they act on the comment the row shows now.
		listItemView.face.setTag(comment);
		listItemView.face.setOnClickListener(faceClickListener);	
		listItemView.name.setText(comment.getAuthor());
		listItemView.date.setText(StringUtils.friendly_time(comment.getPubDate()));
		listItemView.praise.setTag(comment);
		listItemView.praise.setOnClickListener(favoriteClickListener);
		// A favorited value of 1 shows the active like icon; any other value shows the normal one.
		if(comment.getFavorited()==1)
		     listItemView.praise.setImageResource(R.drawable.icon_topic_comment_dianzan_active);
		else
			 listItemView.praise.setImageResource(R.drawable.icon_topic_comment_dianzan_normal);
		listItemView.comment.setTag(comment);
		listItemView.comment.setOnClickListener(commentClickListener);
		// Appending "" turns the int into a String, since TextView.setText(int) would read the
		// number as a string resource id.
		listItemView.praiseCount.setText(comment.getFavtimes()+"");
		// The count shown is the size of the local reply list.
		listItemView.commentCount.setText(comment.getReplies().size()+"");
		
		//content
		String _content=comment.getContent();
		// The raw content goes through FaceConversionUtil's getExpressionString and the returned
		// SpannableString is what the view displays.
		SpannableString spannableString = FaceConversionUtil.getInstance().getExpressionString(context, _content);
		listItemView.content.setText(spannableString);
		listItemView.content.setTag(comment);
		
		//relies
		listItemView.relies.setVisibility(View.GONE);
		// A recycled row still holds the reply views of its previous comment, so they are cleared
		// before rebuilding or replies would pile up.
		listItemView.relies.removeAllViews();
		if(comment.getReplies().size()>0){
			// A header row formatted from comment_reply_title with the reply count comes first;
			// with 3 replies the container ends up with 4 children.
			View item = listContainer.inflate(R.layout.comment_reply, null);
            TextView tv=(TextView)item.findViewById(R.id.comment_reply_content);
            tv.setText(context.getString(R.string.comment_reply_title, comment.getReplies().size()));
            listItemView.relies.addView(item);  
			for(Reply r : comment.getReplies()){
	            item = listContainer.inflate(R.layout.comment_reply, null);
	            tv=(TextView)item.findViewById(R.id.comment_reply_content);
	            // Each reply line reads author(relative time)：content.
	            tv.setText(r.rauthor+"("+StringUtils.friendly_time(r.rpubDate)+")："+r.rcontent);
	            listItemView.relies.addView(item);      
	        }
			listItemView.relies.setVisibility(View.VISIBLE);
		}
		
		//refers
	    listItemView.refers.setVisibility(View.GONE);
	    // Refers get the same reset, but no header; each refer adds one view with its title and
	    // body.
	    listItemView.refers.removeAllViews();
		if(comment.getRefers().size()>0){
			for(Refer r : comment.getRefers()){
	            View item = listContainer.inflate(R.layout.comment_refer, null);
	            TextView tv=(TextView)item.findViewById(R.id.comment_refer_title);
	            TextView tv2=(TextView)item.findViewById(R.id.comment_refer_body);
	            tv.setText(r.refertitle);
	            tv2.setText(r.referbody);
	            listItemView.refers.addView(item);  
	        }
			listItemView.refers.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	/**
	 * Holds the row's child views so getView can rebind them without searching the layout again.
	 */
	static class ListItemView{ 
		public ImageView  face;   
		public TextView   name; 
		public TextView   date; 
		public ImageView  praise; 
		public ImageView  comment; 
		public TextView   praiseCount; 
		public TextView   commentCount; 
		public LinkView     content; 
		public LinearLayout refers; 
		public LinearLayout relies; 
	}
	
	/**
	 * Opens UserInfoActivity for the tapped comment's author, passing the author id as the
	 * "userid" extra.
	 */
	private OnClickListener faceClickListener = new OnClickListener() {
		public void onClick(View v) {
			Comment comment = (Comment)v.getTag();
			Intent intent4=new Intent(v.getContext(), UserInfoActivity.class);
			intent4.putExtra("userid", comment.getAuthorId());
			v.getContext().startActivity(intent4);
		}
	};
	
	private OnClickListener commentClickListener = new OnClickListener() {
	// This field is shared by every row, since one listener instance serves them all; it keeps the
	// id of the last tapped comment.
	private	       int newsId=0 ;
		public void onClick(View v) {
			Comment com1=(Comment)v.getTag();
			newsId=com1.getId();
			// Only a non-zero comment id opens the reply UI; the comment id is passed both as the
			// target id and as the replied comment id.
			if(newsId!=0&&com1!=null){
				// The cast means the adapter's context must be a TopicDetailActivity whenever a
				// reply icon is tapped.
				UIHelper.showCommentReply((TopicDetailActivity)context,newsId,curCatalog,com1.getId(),
						com1.getAuthorId(),com1.getAuthor(),com1.getContent());
			}
		}
	};
	private OnClickListener favoriteClickListener = new OnClickListener() {
		private int newsId=0;
		public void onClick(final View v) {
			final  Comment com1=(Comment)v.getTag();
			newsId=com1.getId();
			if(newsId!=0&&com1!=null){
				final BaseApplication ac =(BaseApplication)context.getApplicationContext();
				// A user who is not logged in only gets the login dialog; no request is sent.
				if(!ac.isLogin()){
					UIHelper.showLoginDialog(context);
				}else{
					 final int uid=ac.getLoginUid();
					 // Created inside onClick, which runs on the main thread, so handleMessage
					 // runs there too and may touch views.
					 final Handler handler =new Handler(){
						   @Override
						public void handleMessage(Message msg) {
							// what 1 carries a Result; any other value carries the AppException
							// caught in the worker thread.
							if(msg.what==1){
								Result res=(Result)msg.obj;
								if(res.OK()){
								     // The local flag is flipped from its value at the time the
								     // answer arrives, and the icon and toast follow it.
								     if(com1.getFavorited()==1){
										  com1.setFavorited(0);
										  if (v.getTag() == com1) // the row may show another comment by now
										  ((ImageView)v).setImageResource(R.drawable.icon_topic_comment_dianzan_normal);
										  UIHelper.ToastMessage(context, "已取消");
								     }else{
								          com1.setFavorited(1);
										  if (v.getTag() == com1)
										  ((ImageView)v).setImageResource(R.drawable.icon_topic_comment_dianzan_active);
										  UIHelper.ToastMessage(context, "已点赞");
								     }
								     // The changed comment is saved through BaseApplication under
								     // its cache key, so the cached copy keeps the new like state.
								     ac.saveObject(com1, com1.getCacheKey());
								   }else{
									 UIHelper.ToastMessage(context, res.getErrorMessage());
								  }
							}else{
									  	((AppException)msg.obj).makeToast(context);
							}
						}
					};
					// The network call runs off the main thread: a comment whose flag is 1 is
					// un-liked with delFavorite, any other is liked with addFavorite, both with
					// type 3.
					new Thread(){
						@Override
						public void run() {
							 Message msg=new Message();
							try {
								   Result res=null;
								   if(com1.getFavorited()==1)
								      res=ac.delFavorite(uid, com1.getId(), 3);
								   else 
								      res=ac.addFavorite(uid, com1.getId(), 3);
								   msg.what=1;
								   msg.obj=res;
							} catch (AppException e) {
								e.printStackTrace();
								msg.what=-1;
								msg.obj=e;
							}
							// A message is sent whether the call succeeded or threw, so the
							// handler runs once per tap.
							handler.sendMessage(msg);
						}
					}.start();
				}
			}
		}
	};
}
