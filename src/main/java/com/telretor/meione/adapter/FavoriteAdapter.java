/*
 * Fills a ListView with Active items, showing author, subject, comment count, an optional large
 * image, and share and favorite buttons. Each clickable view carries its Active, or the image URL,
 * as a tag that shared listeners read back. Tapping the image opens a zoom dialog. Tapping share
 * opens the topic detail, copies subject, link and thumbnail into the url, _title and _thumb
 * fields, then opens the share sheet that reads them. Tapping favorite while logged in sends an
 * add or delete request on a worker thread and applies the result through a Handler on the
 * clicking thread.
 */
package com.telretor.meione.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telretor.meione.AppException;
import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.entity.Active;
import com.telretor.meione.entity.Result;
import com.telretor.meione.entity.Topic;
import com.telretor.meione.utils.StringUtils;
import com.telretor.meione.utils.UIHelper;
import com.telretor.meione.view.LinkView;

import java.util.List;

/**
 * 收藏话题 Adapter
 */
public class FavoriteAdapter extends MyBaseAdapter {

	private Context context;
	private List<Active> listItems;
	private LayoutInflater listContainer;
	private int itemViewResource;

	private ImageLoader mImageLoader;

	public FavoriteAdapter(Context context, List<Active> data,
						   int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		this.listItems = data;
		mImageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Items and ids are not exposed; rows are produced only through getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			// A new row is inflated from the resource given to the constructor and its views
			// cached in a ListItemView tag; reused rows skip the lookups.
			convertView = listContainer.inflate(itemViewResource, null);

			listItemView = new ListItemView();
			listItemView.username = (TextView) convertView.findViewById(R.id.tweet_listitem_username);
			listItemView.title = (TextView) convertView.findViewById(R.id.tweet_listitem_title);
			listItemView.image = (ImageView) convertView.findViewById(R.id.tweet_listitem_image);
			listItemView.commentCount = (TextView) convertView.findViewById(R.id.tweet_listitem_commentCount);

			listItemView.imgShare = (ImageView) convertView.findViewById(R.id.topic_listitem_share);
			listItemView.imgFavorite = (ImageView) convertView.findViewById(R.id.topic_listitem_favorite);

			convertView.setTag(listItemView);

		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置文字和图片
		Active topic = listItems.get(position);

		// 作者
		listItemView.username.setText(topic.getAuthor());
		listItemView.username.setTag(topic);

		// 标题
		listItemView.title.setText(topic.getSubject());
		listItemView.title.setTag(topic);
		listItemView.title.setOnClickListener(linkViewClickListener);

		// 评论数
		listItemView.commentCount.setText(new StringBuilder(""+topic.getCommentCount()).toString());

		// 显示图片
		String imgBig = topic.getImgBig();
		// Rows without an image hide the view with GONE so a reused row doesn't show an earlier
		// image. Rows with one tag the view with the URL for the zoom dialog.
		if (!StringUtils.isEmpty(imgBig)) {
			mImageLoader.displayImage(imgBig, listItemView.image);
			listItemView.image.setOnClickListener(imageClickListener);
			listItemView.image.setTag(topic.getImgBig());
			listItemView.image.setVisibility(View.VISIBLE);
		} else {
			listItemView.image.setVisibility(View.GONE);
		}

		// 分享
		listItemView.imgShare.setTag(topic);
		listItemView.imgShare.setOnClickListener(shareClickListener);


		// 收藏
		if (topic.getFavorited() == 1) {
			listItemView.imgFavorite.setImageResource(R.drawable.widget_bar_favorite2);
		} else {
			listItemView.imgFavorite.setImageResource(R.drawable.widget_bar_favorite);
		}
		listItemView.imgFavorite.setTag(topic);
		listItemView.imgFavorite.setOnClickListener(favoriteClickListener);

		return convertView;
	}

	static class ListItemView {
		public ImageView image;
		public TextView title;
		public TextView username;
		public TextView commentCount;

		public ImageView imgShare;
		public ImageView imgFavorite;
	}

	// 事件
	private View.OnClickListener faceClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Topic topic = (Topic) v.getTag();
		}
	};

	private View.OnClickListener imageClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String image = (String) v.getTag();
			UIHelper.showImageZoomDialog(v.getContext(), image);
		}
	};

	private View.OnClickListener linkViewClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			isLinkViewClick();
			setLinkViewClick(false);
		}
	};

	/**
	 * Sets the link-click flag held by the base adapter; a tap on the title reads it and then
	 * clears it.
	 */
	private LinkView.OnLinkClickListener linkClickListener = new LinkView.OnLinkClickListener() {
		public void onLinkClick() {
			// 记录点击了链接
			setLinkViewClick(true);
		}
	};

	private View.OnClickListener shareClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Active topic = (Active) v.getTag();
			_title = topic.getSubject();

			// 最多取20字
			if (_title.length() > 20) {
				_title = _title.substring(0, 20);
			}
			url = "http://www.appsite.example/topic_detail.php?id=" + topic.getId();
			// Falls back to a fixed default image when the topic has none.
			_thumb = StringUtils.isEmpty(topic.getImgBig()) ? "http://www.appsite.example/uploadfile/image/default_image.jpg" : topic.getImgBig();
			UIHelper.showTopicDetail(v.getContext(), topic.getForumid(), topic.getId());
			// Must run after the three fields are set, since showShare and its platform callback
			// read them.
			showShare();
		}
	};
	/**
	 * Written by the share listener just before showShare reads them, so they hold the most
	 * recently shared topic.
	 */
	public String url;
	public String _title;
	public String _thumb;


	private View.OnClickListener favoriteClickListener = new View.OnClickListener() {
		public int newsId = 0;

		public void onClick(View v) {
			final Active topic = (Active) v.getTag();
			newsId = topic.getId();
			if (newsId == 0 || topic == null) {
				return;
			}

			// 是否已经登录
			final BaseApplication ac = (BaseApplication) context.getApplicationContext();
			// Logged-out users only get the login dialog, and no request is sent.
			if (!ac.isLogin()) {
				UIHelper.showLoginDialog(context);
			}
			else {
				// 调用接口
				final int uid = ac.getLoginUid();
				// Created on the click thread, so handleMessage runs there and can update the
				// button and show toasts. A what of 1 carries a Result; any other value carries an
				// AppException.
				final Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						if (msg.what == 1) {
							Result res = (Result) msg.obj;
							if (res.OK()) {
								// The worker thread doesn't change the flag, so it still holds the
								// state from before the request. Flipping it here mirrors the add
								// or delete that was just made.
								if (topic.getFavorited() == 1) {
									topic.setFavorited(0);
									((ImageView) v).setImageResource(R.drawable.widget_bar_favorite);
									UIHelper.ToastMessage(context, "已取消");
								} else {
									topic.setFavorited(1);
									((ImageView) v).setImageResource(R.drawable.widget_bar_favorite2);
									UIHelper.ToastMessage(context, "已点赞");
								}
								// Saves the updated topic under its cache key so the cached copy
								// shows the new favorite state.
								ac.saveObject(topic, topic.getCacheKey());
							}
							else {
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
							Result res;
							// The current state picks the call: favorited 1 sends a delete, any
							// other value an add.
							if (topic.getFavorited() == 1) {
								res = ac.delFavorite(uid, topic.getId(), 1);
							}
							else {
								res = ac.addFavorite(uid, topic.getId(), 1);
							}
							msg.what = 1;
							msg.obj = res;
						} catch (AppException e) {
							e.printStackTrace();
							msg.what = -1;
							msg.obj = e;
						}
						// Sent after success and after an AppException alike, so the handler gets
						// a reply for either outcome.
						handler.sendMessage(msg);
					}
				}.start();
			}
		}
	};

	private void showShare() {
		// Initializes the share SDK before a OnekeyShare is built.
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 标题
		oks.setTitle(context.getString(R.string.share));
		// 标题链接
		oks.setTitleUrl(url);
		// 分享文本
		oks.setText("分享美玩话题:「" + _title + "」链接 " + url);
		oks.setUrl(url);
		oks.setComment("");
		// 网站名称和地址
		oks.setSite(context.getString(R.string.app_name));
		oks.setSiteUrl("http://www.appsite.example");

		// 部分平台附带缩略图
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// Only these four platform names get the _thumb image URL; no image URL is set
				// here for any other platform.
				if ("WechatMoments".equals(platform.getName())
						|| "SinaWeibo".equals(platform.getName())
						|| "QZone".equals(platform.getName())
						|| "QQ".equals(platform.getName()) ){
					paramsToShare.setImageUrl(_thumb);
				}
			}});
		// 启动分享GUI
		oks.show(context);
	}


}
