/*
 * Binds a RecyclerView of circular avatars, one per Topic.Favorite in the list handed to the
 * constructor. Tapping an avatar opens UserInfoActivity with that favorite's objectUid. Avatars
 * load through the caller's ImageLoader with the options built in the constructor. Empty URLs and
 * those ending in portrait.gif instead show a bundled default face. Each bind stores the favorite
 * as the avatar's tag, which the one shared click listener reads back.
 */
package com.telretor.meione.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.telretor.meione.R;
import com.telretor.meione.activity.UserInfoActivity;
import com.telretor.meione.entity.Topic;
import com.telretor.meione.utils.StringUtils;
import com.telretor.meione.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FavAdapter extends RecyclerView.Adapter<FavAdapter.ViewHolder> {

	private LayoutInflater listContainer;
	private int itemViewResource;
	private Context context;
	private ArrayList<Topic.Favorite> listItems;

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public CircleImageView userface;
		public ViewHolder(View v) {
			super(v);
			userface = (CircleImageView) v.findViewById(R.id.topic_listitem_userface);
		}
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so onBindViewHolder is not called when there is no data.
		return listItems == null ? 0 : listItems.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		Topic.Favorite fav = listItems.get(position);

		// 头像
		String faceURL = fav.objectFace;
		// Missing or placeholder avatars use a local drawable and skip the network load.
		if (StringUtils.isEmpty(faceURL) || faceURL.endsWith("portrait.gif"))
			viewHolder.userface.setImageResource(R.drawable.widget_dface);
		else
			mImageLoader.displayImage(faceURL, viewHolder.userface, options);
		viewHolder.userface.setOnClickListener(faceClickListener);
		// Re-tagged on every bind because holders are reused; the click listener reads this tag to
		// know which favorite was tapped.
		viewHolder.userface.setTag(fav);
		
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_fav_view, viewGroup, false);
		return new ViewHolder(v);
	}


	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	DisplayImageOptions options;
	private ImageLoader mImageLoader;

	/**
	 * 收藏用户头像 Adapter
	 * 
	 * @param context
	 * @param mImageLoader
	 * @param _listItems
	 */
	public FavAdapter(Context context, ImageLoader mImageLoader, ArrayList<Topic.Favorite> _listItems) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.listItems = _listItems;
		// Stub, empty-URI and failure states all show the same placeholder. Images are cached on
		// disk but not in memory, and are decoded as RGB_565, 2 bytes per pixel instead of 4. They
		// are scaled to the view's exact size.
		this.options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.topic_default_img_2)
				.showImageForEmptyUri(R.drawable.topic_default_img_2)
				.showImageOnFail(R.drawable.topic_default_img_2)
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		this.mImageLoader = mImageLoader;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Static, so the URIs already faded in are shared by every instance of the listener. The
		 * synchronized wrapper guards concurrent access, and the list grows with each distinct
		 * URI.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first completed load of a URI fades in over 500 ms; later loads of the
				// same URI appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	private View.OnClickListener faceClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Topic.Favorite fav = (Topic.Favorite) v.getTag();
			Intent intent4 = new Intent(v.getContext(), UserInfoActivity.class);
			intent4.putExtra("userid", fav.objectUid);
			v.getContext().startActivity(intent4);
		}
	};

}
