/*
 * Backs a list view of Active entries. setDate adds a newer batch at the front (or adopts the
 * batch when there is no list yet), addDate appends, and setEmpty drops the list so getCount
 * reports zero. getView inflates or reuses a row, caches its child views in a ViewHolder kept as
 * the row's tag, fills the row from the Active at that position, and stores that Active as the tag
 * of the row's views. The click listeners read the Active back from the tag to open a user profile
 * or topic detail, or to toggle a favorite on a worker thread whose result is applied on the main
 * thread through a Handler. The pid given to the constructor decides whether the favorite button
 * gets a listener.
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
import com.telretor.meione.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 话题列表Adapter
 */
public class MySupportAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater listContainer;
	private int itemViewResource;

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. The URI list is
	 * static, so every adapter instance shares it, and it is synchronized so concurrent callbacks
	 * can add to it; entries are only ever added.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap means nothing was loaded, so there is no animation and the URI is not
			// recorded; a later successful load of the same URI will still fade in.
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

	DisplayImageOptions options;

	/**
	 * Filled by shareClickListener just before it calls showShare, which reads them; they hold the
	 * values of the last shared topic.
	 */
	public String _title;
	public String _thumb;
	public String url;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public MySupportAdapter(Context context, ImageLoader imageLoader, int _pid) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.pid = _pid;
		// Uses one placeholder for loading, empty URI and failure, caches on disk but not in
		// memory, decodes to RGB_565 (2 bytes per pixel against 4 for ARGB_8888), and scales
		// exactly to the view size.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.topic_default_img_2)
				.showImageForEmptyUri(R.drawable.topic_default_img_2)
				.showImageOnFail(R.drawable.topic_default_img_2)
				.cacheInMemory(false).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		mImageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		// A null list, before the first setDate or after setEmpty, counts as zero rows.
		return (listItems == null) ? 0 : listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private ArrayList<Active> listItems;

	public void setEmpty() {
		listItems = null;
	}

	/**
	 * The first call that finds no list adopts the caller's list object itself, so later changes
	 * made here also change that list. Later calls insert lt at index 0 and keep its order, e.g.
	 * existing [c,d] plus [a,b] gives [a,b,c,d]. A null or empty lt changes nothing. The caller
	 * still has to call notifyDataSetChanged.
	 */
	public void setDate(ArrayList<Active> lt) {
		if (lt == null)
			return;

		if (listItems == null)
			listItems = lt;
		else {
			int i = lt.size();
			if (i != 0)
				listItems.addAll(0, lt);
		}
	}

	/**
	 * Appends lt after the current items, so the list must already exist from setDate. The body of
	 * every item in the whole list is then written to the log.
	 */
	public void addDate(ArrayList<Active> lt) {
		if (lt == null)
			return;

		listItems.addAll(lt);
		for (int i = 0; i < listItems.size(); i++) {
			String body = listItems.get(i).getBody().toString();
			Log.i("cccccccc", body);
		}
	}

	/**
	 * Trims the list to its first 20 items by removing from the end, e.g. 23 items lose indexes
	 * 22, 21 and 20. A list of 20 or fewer, or a null list, is left alone.
	 */
	private void cutDate() {
		int i = (listItems == null) ? 0 : listItems.size();
		if (i <= 20) {
			return;
		}

		for (; i > 20; i--)
			listItems.remove(i - 1);
	}

	/**
	 * Holds the row's child views so that a recycled row skips the findViewById lookups.
	 */
	public final class ViewHolder {
		public LinearLayout LLview;
		public CircleImageView userface;
		public TextView username;
		public TextView title;
		public ImageView image;
		public TextView date;
		public TextView commentCount;
		public ImageView imgComment;
		public ImageView imgFavorite;
		public TextView favoriteCount;
	}

	private ImageLoader mImageLoader;
	private int pid = 0;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = listContainer.inflate(R.layout.item_support_topic,
					null);

			viewHolder.userface = (CircleImageView) convertView
					.findViewById(R.id.topic_listitem_userface);
			viewHolder.username = (TextView) convertView
					.findViewById(R.id.topic_listitem_username);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.topic_listitem_title);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.topic_listitem_image);
			viewHolder.date = (TextView) convertView
					.findViewById(R.id.topic_listitem_date);
			viewHolder.commentCount = (TextView) convertView
					.findViewById(R.id.topic_listitem_commentCount);
			viewHolder.LLview = (LinearLayout) convertView
					.findViewById(R.id.LL_topic_item);
			viewHolder.imgComment = (ImageView) convertView
					.findViewById(R.id.topic_listitem_comment);
			viewHolder.imgFavorite = (ImageView) convertView
					.findViewById(R.id.topic_listitem_favorite);
			viewHolder.favoriteCount = (TextView) convertView
					.findViewById(R.id.topic_listitem_favoriteCount);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// This Active is set as the tag on each bound view below. The listeners read it back, and
		// rebinding a recycled row replaces it with the new row's entry.
		Active topic = listItems.get(position);

		if (StringUtils.isEmpty(topic.getAuthor()))
			viewHolder.username.setText("---");
		else
			viewHolder.username.setText(topic.getAuthor());

		viewHolder.username.setTag(topic);

		viewHolder.title.setText(topic.getSubject());
		viewHolder.title.setTag(topic);

		viewHolder.date.setText(StringUtils.friendly_time(topic.getPubDate()));

		viewHolder.commentCount.setText(topic.getCommentCount() + "");

		String faceURL = topic.getFace();

		// An empty URL, or one ending in portrait.gif, gets the local default face instead of a
		// network load.
		if (StringUtils.isEmpty(faceURL)
				|| faceURL.endsWith("portrait.gif")) {
			viewHolder.userface.setImageResource(R.drawable.widget_dface);
		} else {
			mImageLoader.displayImage(faceURL, viewHolder.userface,
					options);
		}

		viewHolder.userface.setOnClickListener(faceClickListener);
		viewHolder.userface.setTag(topic);

		faceURL = topic.getImgBig();

		// A row with a big image shows it. Without one, typeid 3 shows the local video_default
		// drawable through the same loader path, and any other typeid hides the view, e.g. typeid
		// 2 with no image gives GONE.
		if (!StringUtils.isEmpty(faceURL)) {
			mImageLoader.displayImage(faceURL, viewHolder.image, options,
					animateFirstListener);
			viewHolder.image.setOnClickListener(imageClickListener);
			viewHolder.image.setTag(topic);
			viewHolder.image.setVisibility(View.VISIBLE);
		} else {
			if (topic.getTypeid() == 3) {
				String imageUri = "drawable://" + R.drawable.video_default;
				mImageLoader.displayImage(imageUri, viewHolder.image, options,
						animateFirstListener);
				viewHolder.image.setOnClickListener(imageClickListener);
				viewHolder.image.setTag(topic);
				viewHolder.image.setVisibility(View.VISIBLE);
			} else {
				viewHolder.image.setVisibility(View.GONE);
			}
		}

		viewHolder.imgComment.setTag(topic);
		viewHolder.imgComment.setOnClickListener(linkViewClickListener);

		// Favorited value 1 shows the filled icon; any other value shows the outline.
		if (topic.getFavorited() == 1)
			viewHolder.imgFavorite.setImageResource(R.drawable.widget_bar_favorite2);
		else
			viewHolder.imgFavorite.setImageResource(R.drawable.widget_white_bar_favorite);
		viewHolder.imgFavorite.setTag(topic);
		// Only an adapter built with pid 0 makes the favorite button clickable.
		if (pid == 0) {
			viewHolder.imgFavorite.setOnClickListener(favoriteClickListener);
		}

		viewHolder.LLview.setTag(topic);
		viewHolder.LLview.setOnClickListener(imageClickListener);
		viewHolder.favoriteCount.setText(topic.getFavorite() + "");

		return convertView;
	}

	/**
	 * Reads the tag as a Topic and keeps the first 20 characters of its subject. It falls back to
	 * a default thumbnail when there is no big image, builds the share link from the topic id,
	 * opens the topic detail and then the share sheet.
	 */
	private View.OnClickListener shareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Topic topic = (Topic) v.getTag();

			_title = topic.getSubject();

			if (_title.length() > 20)
				_title = _title.substring(0, 20);

			_thumb = topic.getImgBig();

			if (StringUtils.isEmpty(_thumb))
				_thumb = "http://www.app.example/uploadfile/image/default_image.jpg";

			url = "http://www.app.example/topic_detail.php?id=" + topic.getId();

			UIHelper.showTopicDetail(v.getContext(), topic.getForumid(),
					topic.getId());

			showShare();
		}
	};
	private View.OnClickListener faceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passes the author id as the userid extra. NEW_TASK lets the activity start even when
			// the view's context is not an Activity.
			Active topic = (Active) v.getTag();
			Intent intent = new Intent(v.getContext(), UserInfoActivity.class);
			intent.putExtra("userid", topic.getAuthorId());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			v.getContext().startActivity(intent);
		}
	};
	/**
	 * Opens the detail screen from the row's forum id and topic id; the comment icon does the same
	 * through linkViewClickListener.
	 */
	private View.OnClickListener imageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			UIHelper.showTopicDetail(v.getContext(),
					((Active) v.getTag()).getForumid(), ((Active) v.getTag())
							.getId());
		}
	};
	private View.OnClickListener linkViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			UIHelper.showTopicDetail(v.getContext(),
					((Active) v.getTag()).getForumid(), ((Active) v.getTag())
							.getId());
		}
	};

	/**
	 * A logged-out user gets the login dialog. Otherwise a worker thread calls delFavorite when
	 * favorited is 1 and addFavorite in any other case, then posts what=1 with the Result, or
	 * what=-1 with the AppException, to the handler.
	 */
	private View.OnClickListener favoriteClickListener = new View.OnClickListener() {
		public int newsId = 0;
		@Override
		public void onClick(View v) {
			Active topic = (Active) v.getTag();

			newsId = topic.getId();

			// A topic id of 0 leaves nothing to toggle.
			if (newsId == 0 || topic == null)
				return;

			final BaseApplication app = (BaseApplication) context
					.getApplicationContext();

			if (!app.isLogin()) {
				UIHelper.showLoginDialog(context);
			} else {
				final int uid = app.getLoginUid();

				// Created during the click, so it is bound to the main thread's looper and
				// handleMessage may update the icon and show toasts.
				final Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						if (msg.what == 1) {
							Result res = (Result) msg.obj;
							// Only on success is the local flag flipped and the icon swapped. The
							// Active is then saved through app.saveObject under its cache key.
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
								app.saveObject(topic, topic.getCacheKey());
							} else {
								UIHelper.ToastMessage(context,
										res.getErrorMessage());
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
							Result res;

							if (topic.getFavorited() == 1)
								res = app.delFavorite(uid, topic.getId(), 1);
							else
								res = app.addFavorite(uid, topic.getId(), 1);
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
		}
	};

	/**
	 * Builds a one-key share sheet from url and _title, which must be set first, with SSO disabled
	 * for authorization. For four named platforms the callback also sets _thumb as the image URL.
	 */
	private void showShare() {
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		oks.setTitle(context.getString(R.string.share));

		oks.setTitleUrl(url);

		oks.setText("分享美玩话题:「" + _title + "」链接 " + url);

		oks.setUrl(url);

		oks.setComment("");

		oks.setSite(context.getString(R.string.app_name));

		oks.setSiteUrl("http://www.app.example");

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				if ("WechatMoments".equals(platform.getName())
						||"SinaWeibo".equals(platform.getName())
						|| "QZone".equals(platform.getName())
						|| "QQ".equals(platform.getName())) {
					paramsToShare.setImageUrl(_thumb);
				}
			}
		});

		oks.show(context);
	}

}
