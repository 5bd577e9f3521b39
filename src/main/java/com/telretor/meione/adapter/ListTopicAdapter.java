/*
 * Feeds a RecyclerView of forum topics: setDate and addDate fill the list, and onBindViewHolder
 * copies each Topic into a ViewHolder and tags every clickable view with that Topic so the shared
 * click listeners can read it back. Pictures go through the supplied ImageLoader with one set of
 * display options. The first image's label data is parsed into the holder's tag list during
 * binding, drawn as LabelViews over the picture 200 ms after the row is attached, and removed when
 * the row is recycled. The share listener writes _title, _thumb and url just before calling
 * showShare, which reads them, so those fields hold the last shared topic.
 */
package com.telretor.meione.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.alibaba.fastjson.JSON;
import com.camera.app.model.TagItem;
import com.customview.LabelView;
import com.google.gson.Gson;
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
import com.telretor.meione.entity.Image;
import com.telretor.meione.entity.Result;
import com.telretor.meione.entity.Topic;
import com.telretor.meione.utils.StringUtils;
import com.telretor.meione.utils.UIHelper;
import com.telretor.meione.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ListTopicAdapter extends RecyclerView.Adapter<ListTopicAdapter.ViewHolder>{

    /**
     * Null until setDate is called, and getItemCount then reports 0; setDate may keep the caller's
     * list itself rather than a copy.
     */
    private ArrayList<Topic> listItems;// 数据集合
    private LayoutInflater listContainer;// 视图容器
    private int itemViewResource;// 自定义项视图源
	/**
	 * One instance serves every topic picture, so the first-display memory it keeps is shared by
	 * all rows.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Set once in the constructor and used for both avatars and topic pictures.
	 */
	DisplayImageOptions options;
	private ImageLoader mImageLoader;
	/**
	 * _title, _thumb and url are written by shareClickListener immediately before showShare reads
	 * them.
	 */
	public String _title;
	public String _thumb;
	public String url;
	private Context context;
	private Gson gson;

	/**
	 * Leaves listItems null, so the adapter shows no rows until setDate is called. The display
	 * options show the same default drawable while loading, for an empty URI and on failure, cache
	 * on disk only, and decode as RGB_565, which uses two bytes per pixel instead of four for
	 * ARGB_8888.
	 */
	public ListTopicAdapter(Context context, ImageLoader mImageLoader) {
        gson = new Gson();
		// 载入默认显示图
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.topic_default_img_2)
				.showImageForEmptyUri(R.drawable.topic_default_img_2)
				.showImageOnFail(R.drawable.topic_default_img_2)
				.cacheInMemory(false).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.mImageLoader = mImageLoader;
    }


    @Override
    public ListTopicAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating against the parent without attaching gives the row the parent's layout params,
        // and RecyclerView adds the row itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_topic_view, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onViewRecycled(ListTopicAdapter.ViewHolder holder) {
        // Keeps only the first child of pictureLayout and drops every later one, which removes the
        // LabelViews added in onViewAttachedToWindow so the next topic bound here starts without
        // them; with a single child the count is zero and nothing is removed.
        holder.pictureLayout.removeViews(1, holder.pictureLayout.getChildCount() - 1);
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(final ListTopicAdapter.ViewHolder viewHolder, int position) {
        // Each clickable view below gets this Topic as its tag, which is how the shared listeners
        // learn which row was tapped.
        Topic topic = listItems.get(position);
        if(StringUtils.isEmpty(topic.getAuthor())){
            viewHolder.username.setText("---");
        }else{
            viewHolder.username.setText(topic.getAuthor());
        }
        viewHolder.username.setTag(topic);
        viewHolder.title.setText(topic.getSubject());
        viewHolder.title.setTag(topic);
        viewHolder.date.setText(StringUtils.friendly_time(topic.getPubDate()));
        viewHolder.commentCount.setText(topic.getCommentCount()+"");
        viewHolder.client.setText(topic.getLocation());
        // 设置用户头像
        String faceURL = topic.getFace();
        // An empty URL, or one ending in portrait.gif, shows the bundled default face instead of
        // starting a network load.
        if (StringUtils.isEmpty(faceURL) || faceURL.endsWith("portrait.gif")) {
            viewHolder.userface.setImageResource(R.drawable.widget_dface);
        } else {
			mImageLoader.displayImage(faceURL,viewHolder.userface,options);
        }
        viewHolder.userface.setOnClickListener(faceClickListener);
        //绑定事件数据
        viewHolder.userface.setTag(topic);
        // 设置话题列表图片
        //判断图片组长度是否大于0
		String imgFirst = "";
		// A reused holder must not keep the previous topic's labels.
		viewHolder.getTagList().clear();
        // Only the first image is used: its file path becomes the displayed picture, and its
        // tagitems JSON, when present, is parsed into TagItem objects for the label overlay; a
        // topic with no images leaves imgFirst empty and the tag list empty.
        if(topic.getImages().size() > 0)
		{
			imgFirst = ((Image) topic.getImages().get(0)).getFilepath();

			//加载第一张图的标签
			String str = ((Image) topic.getImages().get(0)).getTagitems();
			if (StringUtils.isNotEmpty(str)) {
				viewHolder.setTagList(JSON.parseArray(str, TagItem.class));
			}
		}
        // 显示话题图片
        if(!StringUtils.isEmpty(imgFirst)){
			mImageLoader.displayImage(imgFirst, viewHolder.image, options, animateFirstListener);
            viewHolder.image.setOnClickListener(imageClickListener);
            viewHolder.image.setTag(topic);
            viewHolder.image.setVisibility(View.VISIBLE);
        }else {
            if(topic.getTypeid()==3){
                String imageUri = "drawable://" + R.drawable.video_default;
				mImageLoader
						.displayImage(imageUri, viewHolder.image, options, animateFirstListener);
                viewHolder.image.setOnClickListener(imageClickListener);
                viewHolder.image.setTag(topic);
                viewHolder.image.setVisibility(View.VISIBLE);
            }else{
                viewHolder.image.setVisibility(View.GONE);
            }
        }
        // 设置评论按钮事件
        viewHolder.imgComment.setTag(topic);
        viewHolder.imgComment.setOnClickListener(linkViewClickListener);
        // 设置分享按钮事件
        viewHolder.imgShare.setTag(topic);
        viewHolder.imgShare.setOnClickListener(shareClickListener);
        // 设置收藏按钮事件
        if(topic.getFavorited()==1){
            viewHolder.imgFavorite.setImageResource(R.drawable.widget_bar_favorite2);
        }else{
            viewHolder.imgFavorite.setImageResource(R.drawable.widget_white_bar_favorite);
        }
        viewHolder.imgFavorite.setTag(topic);
        // The icon must match getFavorited(), because favoriteClickListener chooses between delete
        // and add from that same field.
        viewHolder.imgFavorite.setOnClickListener(favoriteClickListener);
        // 设置话题列表点击事件
        viewHolder.LLview.setTag(topic);
        // Tapping anywhere in the content row opens the topic detail, the same action as tapping
        // the picture.
        viewHolder.LLview.setOnClickListener(imageClickListener);
    }

    /**
     * Labels are drawn in a runnable posted 200 ms later on pictureLayout's handler, and it reads
     * pictureLayout.getWidth() when it runs rather than at attach time.
     */
    @Override
    public void onViewAttachedToWindow(final ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        //延迟后添加标签
        holder.pictureLayout.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Labels of an earlier attach go first, so a row attached again shows each once.
                for (int i = holder.pictureLayout.getChildCount() - 1; i >= 0; i--)
                    if (holder.pictureLayout.getChildAt(i) instanceof LabelView)
                        holder.pictureLayout.removeViewAt(i);
                // 添加标签
                for (TagItem feedImageTag : holder.getTagList())
                {
                    LabelView tagView = new LabelView(context);
                    tagView.init(feedImageTag);
                    // Both coordinates are scaled by the layout's width, not its height: with
                    // getX() 0.5, getY() 0.25 and a width of 720 px the label is placed at (360,
                    // 180), and isLeft() is passed through unchanged.
                    tagView.draw(holder.pictureLayout,
                            (int) (feedImageTag.getX() * holder.pictureLayout.getWidth()),
                            (int) (feedImageTag.getY() * holder.pictureLayout.getWidth()),
                            feedImageTag.isLeft());
                    tagView.wave();
                }
            }
        }, 200);

    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so the RecyclerView never calls onBindViewHolder before
        // setDate.
        return listItems == null ? 0 : listItems.size();
    }


    /**
     * Looks up every row view once. tagList belongs to the holder, so it carries the parsed labels
     * from binding to the delayed drawing in onViewAttachedToWindow.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{

        public CircleImageView userface;
        public TextView username;
        public TextView title;
        public ImageView image;
        public TextView date;
        public TextView commentCount;
        public TextView client;
        public LinearLayout LLview; //话题内容
        public ImageView imgComment; //评论
        public ImageView imgShare; //分享
        public ImageView imgFavorite; //收藏
        public RelativeLayout pictureLayout;
        public LinearLayout LL_topic_ceil;
        private List<TagItem> tagList = new ArrayList<>();

        public ViewHolder(View v) {
            super(v);
            pictureLayout = (RelativeLayout) v.findViewById(R.id.pictureLayout);
            userface = (CircleImageView) v.findViewById(R.id.topic_listitem_userface);
            username = (TextView) v.findViewById(R.id.topic_listitem_username);
            title = (TextView) v.findViewById(R.id.topic_listitem_title);
            image = (ImageView) v.findViewById(R.id.topic_listitem_image);
            date = (TextView) v.findViewById(R.id.topic_listitem_date);
            commentCount = (TextView) v.findViewById(R.id.topic_listitem_commentCount);
            client = (TextView) v.findViewById(R.id.topic_listitem_client);
            LLview= (LinearLayout) v.findViewById(R.id.LL_topic_item);
            imgComment = (ImageView) v.findViewById(R.id.topic_listitem_comment);
            imgShare = (ImageView) v.findViewById(R.id.topic_listitem_share);
            imgFavorite = (ImageView) v.findViewById(R.id.topic_listitem_favorite);
            LL_topic_ceil= (LinearLayout) v.findViewById(R.id.LL_topic_ceil);
        }


        /**
         * Returns the live list, not a copy; onBindViewHolder clears it through this reference.
         */
        public List<TagItem> getTagList() {
            return tagList;
        }

        /**
         * Copies the given elements into the holder's own list after clearing it, so the list
         * object the attach runnable iterates stays the same; a null argument fails at addAll.
         */
        public void setTagList(List<TagItem> tagList) {
            if (this.tagList.size() > 0)
            {
                this.tagList.clear();
            }

            this.tagList.addAll(tagList);
        }
    }

    /**
     * Opens UserInfoActivity for the topic's author, passing the author id under the "userid"
     * extra.
     */
    private View.OnClickListener faceClickListener = new View.OnClickListener() {
		public void onClick(View v) {
            Topic tweet = (Topic)v.getTag();
            Intent intent = new Intent(v.getContext(), UserInfoActivity.class);
            intent.putExtra("userid",tweet.getAuthorId());
            v.getContext().startActivity(intent);
		}
	};
    /**
     * Opens the topic detail by forum id and topic id; linkViewClickListener below does the same
     * for the comment button.
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            UIHelper.showTopicDetail(v.getContext(), ((Topic)v.getTag()).getForumid(),((Topic)v.getTag()).getId());
        }
    };
	private View.OnClickListener linkViewClickListener = new View.OnClickListener() {
		public void onClick(View v) {
            UIHelper.showTopicDetail(v.getContext(), ((Topic)v.getTag()).getForumid(),((Topic)v.getTag()).getId());
		}
	};
    /**
     * Cuts the subject to its first 20 characters (a 25-character subject keeps indexes 0 to 19),
     * falls back to a fixed default image when the topic has no big image, and builds the detail
     * URL from the topic id. It then opens the detail screen and afterwards the share dialog,
     * which reads these fields.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Topic topic = (Topic) v.getTag();
            _title = topic.getSubject();
            if(_title.length()>20){
                _title=_title.substring(0,20);
            }
            _thumb=topic.getImgBig();
            if (StringUtils.isEmpty(_thumb)) {
                _thumb = "http://www.site.example/uploadfile/image/default_image.jpg";
            }
            url = "http://www.site.example/topic_detail.php?id=" + topic.getId();
            // 跳转话题详情
            UIHelper.showTopicDetail(v.getContext(), topic.getForumid(),topic.getId());
            // 分享话题
            showShare();
        }
    };
    /**
     * Toggles the favorite state of the tapped topic. Without a login it only shows the login
     * dialog; otherwise a worker thread calls delFavorite when the topic is currently favorited
     * and addFavorite when it is not, and hands the outcome to a Handler created here on the
     * clicking thread.
     */
    private View.OnClickListener favoriteClickListener = new View.OnClickListener() {
        // Shared by every click on every row and holds the id of the last tapped topic; a topic id
        // of 0 ends the click without a request.
        public int newsId = 0;

		public void onClick(final View v) {
            final Topic topic = (Topic)v.getTag();
            newsId = topic.getId();
            if(newsId == 0 || topic == null) return;
            final BaseApplication ac = (BaseApplication)context.getApplicationContext();
            if(!ac.isLogin()){
            	UIHelper.showLoginDialog(context);
            }else{
                final int uid = ac.getLoginUid();
                final Handler handler = new Handler() {
                    public void handleMessage(Message msg) {
                        // what 1 carries the Result of the server call; any other value carries
                        // the AppException the thread caught.
                        if (msg.what == 1) {
                            Result res = (Result)msg.obj;
                            // Only on success is the local flag flipped, the icon swapped and the
                            // topic saved under its cache key, so a failed request leaves the row
                            // as it was.
                            if(res.OK()){
                                if(topic.getFavorited() == 1){
                                    topic.setFavorited(0);
                                    ((ImageView)v).setImageResource(R.drawable.widget_white_bar_favorite);
                                    UIHelper.ToastMessage(context, "已取消");
                                }else{
                                    topic.setFavorited(1);
                                    ((ImageView)v).setImageResource(R.drawable.widget_bar_favorite2);
                                    UIHelper.ToastMessage(context, "已点赞");
                                }
                                ac.saveObject(topic, topic.getCacheKey());
                            }else {
                                UIHelper.ToastMessage(context, res.getErrorMessage());
                            }
                        }
                        else {
                            ((AppException)msg.obj).makeToast(context);
                        }
                    }
                };
                new Thread(){
                    public void run() {
                        Message msg = new Message();
                        try {
                            Result res;
                            if(topic.getFavorited() == 1){
                                res = ac.delFavorite(uid, topic.getId(), 1);
                            }else{
                                res = ac.addFavorite(uid, topic.getId(), 1);
                            }
                            msg.what = 1;
                            msg.obj = res;
                        } catch (AppException e) {
                            e.printStackTrace();
                            msg.what = -1;
                            msg.obj = e;
                        }
                        // The message is sent on both the success and the exception path, so the
                        // handler receives exactly one reply for each request.
                        handler.sendMessage(msg);
                    }
                }.start();
            }
		}
	};

    /**
     * 分享话题
     */
    private void showShare() {

        // Reads url, _title and _thumb as left by the most recent shareClickListener call, and
        // initializes the share SDK on every call before building the dialog.
        ShareSDK.initSDK(context);

        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // 标题
        oks.setTitle(context.getString(R.string.share));
        // 标题链接
        oks.setTitleUrl(url);
        // 分享文本
        oks.setText("分享美玩话题:「" + _title+"」链接 " +
                url);

        // 分享链接
        oks.setUrl(url);
        // 评论
        oks.setComment("");
        // 网站名称
        oks.setSite(context.getString(R.string.app_name));
        // 网站地址
        oks.setSiteUrl("http://www.site.example");

        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // The thumbnail URL is attached only for these four platform names; other
                // platforms receive the text and link without it.
                if ("WechatMoments".equals(platform.getName()) || "SinaWeibo".equals(platform.getName()) ||
                        "QZone".equals(platform.getName()) || "QQ".equals(platform.getName())) {
                    paramsToShare.setImageUrl(_thumb);
                }
            }
        });
        // 启动分享GUI
        oks.show(context);
    }

    /**
     * displayedImages is static, so the fade-in plays once per URI for the whole process across
     * all adapters: the first completed load of a URI animates over 500 ms and records it, and
     * later loads of that URI appear without animation. A load that ends with a null bitmap
     * records nothing.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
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

    /**
     * Drops the list, so getItemCount returns 0 and the next setDate adopts its argument as the
     * list.
     */
    public void setEmpty() {
        listItems = null;
    }

    /**
     * Prepends new topics: with [A, B] held and [C, D] given, the list becomes [C, D, A, B]. When
     * no list is held yet, the argument itself becomes the list, and a null argument changes
     * nothing. No notify call is made here, so callers must refresh the RecyclerView.
     */
    public void setDate(ArrayList<Topic> items) {
        if (items != null) {
            if (listItems == null)
                listItems = items;
            else{
                // 将新数据插入到原数据前排
                int size = items.size();
                if (size != 0) {
                    listItems.addAll(0, items);
                }
            }
        }
    }

    /**
     * Appends to the end and expects setDate to have created the list first; it then logs the body
     * of every item, old and new.
     */
    public void addDate(ArrayList<Topic> items) {
        if (items != null) {
            listItems.addAll(items);
            for(int i=0;i<listItems.size();i++)
            {
                String body=listItems.get(i).getBody().toString();
                Log.i("cccccccc",body);
            }
        }
    }

    /**
     * Keeps the first 20 topics by removing from the end: with 23 items, indexes 22, 21 and 20 are
     * removed; a list of 20 or fewer, or a null list, is left unchanged.
     */
    private void cutDate() {
        int size = listItems == null ? 0 : listItems.size();
        if (size <= 20) {
            return;
        }
        for (int i = size; i > 20; i--) {
            listItems.remove(i - 1);
        }
    }

}
