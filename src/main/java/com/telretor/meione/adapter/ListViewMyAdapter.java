/*
 * Binds a caller-supplied list of Active items to reused list rows, caching the row's child views
 * in a holder kept in the row's tag. Each clickable child is tagged with its Active item, or the
 * image URL for the picture, so shared listeners know which item was clicked. The share listener
 * writes the title, link and thumbnail into adapter fields, opens the topic detail, then calls
 * showShare, which reads those fields. The favorite listener runs the add or remove request on a
 * worker thread and hands the result to a Handler, which flips the item's flag, swaps the icon and
 * saves the item.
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
import com.telretor.meione.utils.StringUtils;
import com.telretor.meione.utils.UIHelper;

import java.util.List;

public class ListViewMyAdapter extends MyBaseAdapter {

	private Context context;
	private LayoutInflater listContainer;
	/**
	 * Held by reference rather than copied, so changes the caller makes to this list show up on
	 * the next getCount and getView.
	 */
	private List<Active> listItems;
	private int itemViewResource;
	private ImageLoader mImageLoader;
	private BaseApplication ac;
	/**
	 * Supplied by the caller and attached to every row's delete icon, which is tagged with that
	 * row's Active item.
	 */
	private View.OnClickListener delClickListener;

	public ListViewMyAdapter(Context context, List<Active> data,
			int resource, View.OnClickListener _delClickListener) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		listItems = data;
		mImageLoader = ImageLoader.getInstance();
		// Requires the application object to be a BaseApplication; it answers the login checks and
		// sends the favorite requests.
		ac = (BaseApplication) context.getApplicationContext();
		delClickListener = _delClickListener;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows carry their data in view tags, so getItem returns null and getItemId returns 0.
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
			convertView = listContainer.inflate(itemViewResource, null);

			listItemView = new ListItemView();
			listItemView.username = (TextView) convertView.findViewById(R.id.tweet_listitem_username);
			listItemView.title = (TextView) convertView.findViewById(R.id.tweet_listitem_title);
			listItemView.image = (ImageView) convertView.findViewById(R.id.tweet_listitem_image);
			listItemView.commentCount = (TextView) convertView.findViewById(R.id.tweet_listitem_commentCount);

			listItemView.client = (TextView) convertView.findViewById(R.id.tweet_listitem_client);
			listItemView.imgShare = (ImageView) convertView.findViewById(R.id.topic_listitem_share);
			listItemView.imgFavorite = (ImageView) convertView.findViewById(R.id.topic_listitem_favorite);
			listItemView.imgDelete = (ImageView) convertView.findViewById(R.id.topic_listitem_delete);


			// Storing the holder lets a recycled row skip the findViewById lookups.
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置文字和图片
		Active topic = (Active) listItems.get(position);
		listItemView.username.setText(topic.getAuthor());
		// The Active item is set as a tag so click listeners can get back to it from the clicked
		// view.
		listItemView.username.setTag(topic);

		listItemView.title.setText(topic.getSubject());
		listItemView.title.setTag(topic);
		listItemView.title.setOnClickListener(linkViewClickListener);

		listItemView.commentCount.setText(topic.getCommentCount() + "");

		listItemView.client.setText(topic.getAppClient());

		String imgBig = topic.getImgBig();
		// Visibility is set on both branches because a recycled row may still show the state left
		// by the item it displayed before.
		if (!StringUtils.isEmpty(imgBig)) {
			mImageLoader.displayImage(imgBig, listItemView.image);
			listItemView.image.setOnClickListener(imageClickListener);
			// This view is tagged with the URL string, not the Active item, since
			// imageClickListener casts its tag to String.
			listItemView.image.setTag(topic.getImgBig());
			listItemView.image.setVisibility(View.VISIBLE);
		} else {
			listItemView.image.setVisibility(View.GONE);
		}
		
		listItemView.imgShare.setTag(topic);
		listItemView.imgShare.setOnClickListener(shareClickListener);

		// A value of 1 shows the filled icon and any other value shows the outline. Both branches
		// are set so a recycled row never keeps the previous item's icon.
		if (topic.getFavorited() == 1) {
			listItemView.imgFavorite.setImageResource(R.drawable.widget_bar_favorite2);
		} else {
			listItemView.imgFavorite.setImageResource(R.drawable.widget_bar_favorite);
		}

		listItemView.imgFavorite.setTag(topic);
		listItemView.imgFavorite.setOnClickListener(favoriteClickListener);

		listItemView.imgDelete.setTag(topic);
		listItemView.imgDelete.setOnClickListener(delClickListener);

		return convertView;
	}

	static class ListItemView {
		public TextView username;
		public TextView title;
		public ImageView image;
		public TextView commentCount;
		public TextView client;

		public ImageView imgShare;
		public ImageView imgFavorite;
		public ImageView imgDelete;

	}

	private View.OnClickListener faceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Active tweet = (Active) v.getTag();
		}
	};

	// 显示大图片.
	private View.OnClickListener imageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the image URL set in getView, so the zoom dialog shows the large image.
			UIHelper.showImageZoomDialog(v.getContext(), (String) v.getTag());
		}
	};
	
	private View.OnClickListener linkViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isLinkViewClick();
			setLinkViewClick(false);
		}
	};

	/**
	 * Shared across all rows and written on every share click; showShare reads whichever item was
	 * clicked last.
	 */
	public String _title;
	public String url;
	private View.OnClickListener shareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Active topic = (Active) v.getTag();

			_title = topic.getSubject();
			// Keeps at most the first 20 characters; a 35-character subject becomes its first 20.
			if (_title.length() > 20)
				_title = _title.substring(0, 20);

			url = "http://www.sharehub.example/topic_detail.php?id=" + topic.getId();
			// Falls back to a fixed default image when the item has no large image.
			_thumb = StringUtils.isEmpty(topic.getImgBig()) ? "http://www.sharehub.example/uploadfile/image/default_image.jpg" : topic.getImgBig();
			
			// The topic detail screen opens before the share sheet is built.
			UIHelper.showTopicDetail(v.getContext(), topic.getForumid(), topic.getId());

			showShare();
		}
	};

	public String _thumb;

	// 快捷分享.
	private void showShare() {
		// The SDK is initialised on every share, before the OnekeyShare sheet is configured.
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
					// Only the four platforms named above get the thumbnail; the others share text
					// and link without an image.
					paramsToShare.setImageUrl(_thumb);
				}
			}
		});
		oks.show(context);
		
	}
	
	 
	
	private View.OnClickListener favoriteClickListener = new View.OnClickListener() {
		// Overwritten on each click with the clicked item's id; an id of 0 stops the click before
		// any login check.
		public int newsId = 0;
		
		@Override
		public void onClick(View v) {

			final Active topic = (Active) v.getTag();
			newsId = topic.getId();

			if (newsId == 0 || topic == null)
				return;

			// A user who is not logged in gets the login dialog, and no request is sent.
			if (!ac.isLogin()) {
				UIHelper.showLoginDialog(context);
			} else {
				final int uid = ac.getLoginUid();
				// Built on the click's UI thread, so handleMessage runs there and may update the
				// view and show toasts.
				final Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						if (msg.what == 1) {
							Result res = (Result) msg.obj;
							if (res.OK()) {
								// The flag is flipped only after the server reports OK, using the
								// same value the worker read to choose remove or add.
								if (topic.getFavorited() == 1) {
									topic.setFavorited(0);
									((ImageView) v).setImageResource(R.drawable.widget_bar_favorite);
									UIHelper.ToastMessage(context, "已取消");
								} else {
									topic.setFavorited(1);
									((ImageView) v).setImageResource(R.drawable.widget_bar_favorite2);
									UIHelper.ToastMessage(context, "已点赞");
								}
								// Saves the updated item under its cache key so the new favorite
								// state is kept.
								ac.saveObject(topic, topic.getCacheKey());
							} else {
								UIHelper.ToastMessage(context, res.getErrorMessage());
							}
						} else {
							((AppException) msg.obj).makeToast(context);
						}
					}
				};
				// The network call runs off the UI thread, and its outcome reaches the UI only
				// through the handler.
				new Thread() {
					public void run() {
						Message msg = new Message();
						try {
							Result res = null;
							// If the item is already favorited (1), the request removes it,
							// otherwise it adds it.
							if (topic.getFavorited() == 1)
								res = ac.delFavorite(uid, topic.getId(), 1);
							else
								res = ac.addFavorite(uid, topic.getId(), 1);
							msg.what = 1;
							msg.obj = res;
						} catch (AppException e) {
							e.printStackTrace();
							// A what of -1 tells the handler that obj holds the AppException,
							// which it shows as a toast.
							msg.what = -1;
							msg.obj = e;
						}
						handler.sendMessage(msg);
					}
				}.start();
			}
		}
	};
}
