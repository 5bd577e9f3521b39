/*
 * Shows a list of Active items as rows, each with the item's author, subject, date and counts plus
 * its reply's author, time, avatar and emoticon-converted body. The list starts empty and is built
 * by setDate, which adopts or prepends a batch, and addDate, which appends; setEmpty clears it.
 * Clicking the row, its image or its comment icon opens the topic detail, and the delete icon goes
 * to the caller's listener. The favorite icon toggles through a worker thread and a Handler, and
 * images load through the supplied ImageLoader with shared options, fading in the first time each
 * URI is shown.
 */
package com.telretor.meione.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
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
import com.telretor.meione.utils.FaceConversionUtil;
import com.telretor.meione.utils.StringUtils;
import com.telretor.meione.utils.UIHelper;
import com.telretor.meione.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 帖子列表适配器
 * 
 */
public class MyCommentAdapter extends BaseAdapter {

	/**
	 * Uses the same placeholder drawable while loading, for an empty URI and on failure. Images
	 * are cached on disc but not in memory and decoded as RGB_565, which uses 2 bytes per pixel
	 * instead of 4 for ARGB_8888.
	 */
	DisplayImageOptions options;

	private Context context;
	/**
	 * Stays null until setDate is first called; getCount treats null as an empty list.
	 */
	private ArrayList<Active> listItems;
	private int itemViewResource;
	private ImageLoader mImageLoader;

	private LayoutInflater listContainer;

	/**
	 * Supplied by the caller as the delete handler and attached to every row's delete icon, which
	 * is tagged with that row's Active item.
	 */
	public View.OnClickListener clickListener;

	public MyCommentAdapter(Context context, ImageLoader mImageLoader, View.OnClickListener deleteClickListener) {
		this.context = context;
		listContainer = LayoutInflater.from(context);

		clickListener = deleteClickListener;

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.topic_default_img_2)
				.showImageForEmptyUri(R.drawable.topic_default_img_2)
				.showImageOnFail(R.drawable.topic_default_img_2)
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build(); // 设置图片的解码类型

		// The loader is passed in by the caller and not fetched here, so the caller decides its
		// configuration.
		this.mImageLoader = mImageLoader;
	}

	// 跳转到帖子详情.
	private View.OnClickListener imageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the Active item set in getView on the image and on the row layout, and
			// its forum id and topic id pick the detail screen.
			Active topic = (Active) v.getTag();
			UIHelper.showTopicDetail(v.getContext(), topic.getForumid(), topic.getId());
		}
	};

	// 跳转.
	private View.OnClickListener linkViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Attached to the comment icon, which opens the same topic detail as tapping the row.
			Active topic = (Active) v.getTag();
			UIHelper.showTopicDetail(v.getContext(), topic.getForumid(), topic.getId());
		}
	};

	// 点击头像查看用户信息
	private View.OnClickListener faceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Expects a Topic tag and passes its author id to UserInfoActivity as the "userid"
			// extra.
			Topic tweet = (Topic) v.getTag();
			Intent intent = new Intent(v.getContext(), UserInfoActivity.class);

			intent.putExtra("userid", tweet.getAuthorId());


			v.getContext().startActivity(intent);
		}
	};

	private void showShare() {
		// Reads _title, url and _thumb, so shareClickListener must set them before calling this
		// method.
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		oks.setTitle(context.getString(R.string.share));
		oks.setTitleUrl(url);
		oks.setText("分享美玩话题:「" + _title + "」链接 " + url);
		oks.setUrl(url);
		oks.setComment("");
		oks.setSite(context.getString(R.string.app_name));
		oks.setSiteUrl("http://www.sharehub.example");

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// 朋友圈、微博、QQ空间和QQ分享时附带缩略图
				if ("WechatMoments".equals(platform.getName())||"SinaWeibo".equals(platform.getName())||"QZone".equals(platform.getName())||"QQ".equals(platform.getName())) {
					// Only the four platforms named above get the thumbnail image URL.
					paramsToShare.setImageUrl(_thumb);
				}
			}
		});
		oks.show(context);
	}

	/**
	 * Written by shareClickListener and read by showShare; one set of values is shared by every
	 * row.
	 */
	public String _title;
	public String url;
	public String _thumb;

	private View.OnClickListener shareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This listener expects a Topic tag, unlike the favorite and detail listeners, which
			// expect an Active tag.
			Topic topic = (Topic) v.getTag();
			
			_title = topic.getSubject();
			// Truncates to the first 20 characters for the share text.
			if (_title.length() > 20)
				_title = _title.substring(0, 20);
			
			_thumb = topic.getImgBig();
			// An empty large-image URL is replaced by a fixed default image so the platforms
			// always get a thumbnail.
			if (StringUtils.isEmpty(_thumb)) {
				_thumb = "http://www.sharehub.example/uploadfile/image/default_image.jpg";
			}
			
			url = "http://www.sharehub.example/topic_detail.php?id=" + topic.getId();
			
			UIHelper.showTopicDetail(v.getContext(), topic.getForumid(), topic.getId());
			
			showShare();
		}
	};

	private View.OnClickListener favoriteClickListener = new View.OnClickListener() {
		public int newsId = 0;

		@Override
		public void onClick(View v) {

			final Active topic = (Active) v.getTag();
			newsId = topic.getId();

			if (newsId == 0 || topic == null)
				return;

			// The application object must be a BaseApplication; it checks login and sends the
			// favorite requests.
			final BaseApplication ac = (BaseApplication) context.getApplicationContext();
			if (!ac.isLogin()) {
				UIHelper.showLoginDialog(context);
			} else {
				final int uid = ac.getLoginUid();
				// Created on the click's UI thread, so the icon change and the toasts in
				// handleMessage run on that thread.
				final Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						if (msg.what == 1) {
							Result res = (Result) msg.obj;
							if (res.OK()) {
								if (topic.getFavorited() == 1) {
									topic.setFavorited(0);
									((ImageView) v).setImageResource(R.drawable.widget_white_bar_favorite);
									UIHelper.ToastMessage(context, "已取消");
								} else {
									topic.setFavorited(1);
									((ImageView) v).setImageResource(R.drawable.widget_bar_favorite2);
									UIHelper.ToastMessage(context, "已点赞");
								}
								// Saves the item under its cache key only after the server
								// confirms the change.
								ac.saveObject(topic, topic.getCacheKey());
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
						try {
							Result res = null;
							// A favorited value of 1 sends a remove request, and anything else
							// sends an add request.
							if (topic.getFavorited() == 1)
								res = ac.delFavorite(uid, topic.getId(), 1);
							else
								res = ac.addFavorite(uid, topic.getId(), 1);
							msg.what = 1;
							msg.obj = res;
						} catch (AppException e) {
							e.printStackTrace();
							// A what of -1 carries the AppException to the handler, which shows it
							// as a toast.
							msg.what = -1;
							msg.obj = e;
						}
						handler.sendMessage(msg);
					}
				}.start();
			}
		}
	};

	/**
	 * Drops the list reference, so getCount returns 0 until the next setDate.
	 */
	public void setEmpty() {
		listItems = null;
	}

	/**
	 * With no list yet, adopts the given list itself, so later addDate calls also add to the
	 * caller's list. Otherwise it inserts the new batch at the front in its own order, so [A,B]
	 * plus [C,D] gives [C,D,A,B]. A null or empty batch leaves the list unchanged.
	 */
	public void setDate(ArrayList<Active> items) {

		if (items != null) {
			if (listItems == null) {
				listItems = items;
			} else {
				int count = items.size();
				if (count != 0) {
					listItems.addAll(0, items);
				}
			}
		}
	}

	/**
	 * Appends at the end, so setDate must already have set the list. Each item's body is then
	 * logged, which calls getBody on every item.
	 */
	public void addDate(ArrayList<Active> items) {

		if (items != null) {
			listItems.addAll(items);
			for (int i = 0; i < listItems.size(); i++) {
				String body = listItems.get(i).getBody().toString();

				Log.i("cccccccc", body);
			}
		}
	}

	/**
	 * Removes items from the end until at most 20 remain. For 23 items the loop removes indices
	 * 22, 21 and 20, leaving indices 0 to 19.
	 */
	private void cutDate() {
		int count = 0;
		if (listItems == null) {
			count = 0;
		} else {
			count = listItems.size();
		}

		if (count > 20) {
			for (int i = count; i > 20; i--) {
				listItems.remove(i - 1);

			}

		}
	}

	@Override
	public int getCount() {
		// Returns 0 when there is no list, so an empty adapter draws no rows.
		return (listItems == null ? 0 : listItems.size());
	}

	@Override
	public Object getItem(int position) {
		// Rows carry their Active item in view tags, so getItem returns null and getItemId returns
		// 0.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.item_comment_topic,
					null);

			viewHolder.userface = (CircleImageView) convertView
					.findViewById(R.id.topic_listitem_userface);
			viewHolder.commentname = (TextView) convertView
					.findViewById(R.id.comment_listitem_username);

			viewHolder.username = (TextView) convertView
					.findViewById(R.id.topic_listitem_username);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.topic_listitem_title);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.topic_listitem_image);
			viewHolder.imgDelete = (ImageView) convertView
					.findViewById(R.id.topic_listitem_delete);
			viewHolder.date = (TextView) convertView
					.findViewById(R.id.topic_listitem_date);
			viewHolder.commentdate = (TextView) convertView
					.findViewById(R.id.comment_listitem_date);
			viewHolder.commentCount = (TextView) convertView
					.findViewById(R.id.topic_listitem_commentCount);
			viewHolder.commentcontent = (TextView) convertView
					.findViewById(R.id.topic_comment_content);

			viewHolder.LLview = (LinearLayout) convertView
					.findViewById(R.id.LL_topic_item);

			viewHolder.imgComment = (ImageView) convertView
					.findViewById(R.id.topic_listitem_comment);
			viewHolder.imgFavorite = (ImageView) convertView
					.findViewById(R.id.topic_listitem_favorite);
			viewHolder.favoriteCount = (TextView) convertView
					.findViewById(R.id.topic_listitem_favoriteCount);

			// Caching the holder in the tag lets recycled rows skip the view lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 设置文字和图片
		Active topic = listItems.get(position);

		// An empty author shows "---". Both branches set text so a recycled row never keeps the
		// previous item's name.
		if (StringUtils.isEmpty(topic.getAuthor())) {
			viewHolder.username.setText("---");
		} else {
			viewHolder.username.setText(topic.getAuthor());
		}
		viewHolder.username.setTag(topic);

		// The reply object must not be null, since its name, time, body and avatar are all read
		// here.
		if (StringUtils.isEmpty(topic.getObjectReply().objectName)) {
			viewHolder.commentname.setText("---");
		} else {
			viewHolder.commentname.setText(topic.getObjectReply().objectName);
		}

		viewHolder.title.setText(topic.getSubject());
		viewHolder.title.setTag(topic);
		viewHolder.date.setText(StringUtils.friendly_time(topic.getPubDate()));

		viewHolder.commentdate.setText(StringUtils.friendly_time(topic.getObjectReply().objectTime));

		viewHolder.commentCount.setText(topic.getCommentCount() + "");

		String _content = topic.getObjectReply().objectBody;

		// The reply body goes through FaceConversionUtil, which returns a SpannableString for the
		// content view.
		SpannableString spannableString = FaceConversionUtil.getInstance()
				.getExpressionString(context, _content);

		viewHolder.commentcontent.setText(spannableString);

		String faceURL = topic.getObjectReply().objectFace;
		// An empty avatar URL, or one ending in "portrait.gif", shows the bundled default face
		// without a network load.
		if (StringUtils.isEmpty(faceURL) || faceURL.endsWith("portrait.gif")) {
			viewHolder.userface.setImageResource(R.drawable.widget_dface);
		} else {
			mImageLoader.displayImage(
					topic.getObjectReply().objectFace, viewHolder.userface,
					options);
		}

		// Shows the large image if there is one, otherwise the bundled video picture when typeid
		// is 3, and hides the image view in every other case.
		String imgBig = topic.getImgBig();
		if (!StringUtils.isEmpty(imgBig)) {
			mImageLoader.displayImage(imgBig,
					viewHolder.image, options, animateFirstListener);
			viewHolder.image.setOnClickListener(imageClickListener);
			viewHolder.image.setTag(topic);
			viewHolder.image.setVisibility(View.VISIBLE);
		} else {
			
			if (topic.getTypeid() == 3) {
				String imageUri = "drawable://" + R.drawable.video_default;
				mImageLoader.displayImage(imageUri,
						viewHolder.image, options, animateFirstListener);
				viewHolder.image.setOnClickListener(imageClickListener);
				viewHolder.image.setTag(topic);
				viewHolder.image.setVisibility(View.VISIBLE);
			} else {
				viewHolder.image.setVisibility(View.GONE); 
			}
			
		}

		viewHolder.imgComment.setTag(topic);
		viewHolder.imgComment.setOnClickListener(linkViewClickListener);

		// A favorited value of 1 shows the filled icon, and any other value shows the white
		// outline.
		if (topic.getFavorited() == 1) {
			viewHolder.imgFavorite.setImageResource(R.drawable.widget_bar_favorite2);
		} else {
			viewHolder.imgFavorite.setImageResource(R.drawable.widget_white_bar_favorite);
		}

		viewHolder.imgFavorite.setTag(topic);
		viewHolder.imgFavorite.setOnClickListener(favoriteClickListener);

		viewHolder.favoriteCount.setText(""+topic.getFavorite());

		viewHolder.LLview.setTag(topic);
		// The whole row layout opens the topic detail through the same listener as the image.
		viewHolder.LLview.setOnClickListener(imageClickListener);

		viewHolder.imgDelete.setTag(topic);
		viewHolder.imgDelete.setOnClickListener(clickListener);

		return convertView;
	}

	public final class ViewHolder {

		public CircleImageView userface;
		public TextView username;
		public TextView title;
		public ImageView image;
		public TextView date;
		public TextView commentCount, favoriteCount;
		public TextView commentname;
		public TextView commentdate;
		public TextView commentcontent;
		public LinearLayout LLview;

		public ImageView imgComment;

		public ImageView imgFavorite;
		public ImageView imgDelete;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so every adapter instance shares it for the life of the process. It is
		 * synchronized because the loader may call back from its own threads.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Only a loaded bitmap whose URI has not been seen before gets the 500 ms fade, and
			// its URI is then recorded so later displays appear without a fade.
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

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
}
