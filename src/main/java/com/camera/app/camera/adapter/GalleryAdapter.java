/*
 * Supplies photo tiles to an AbsListView with a camera tile prepended, so position 0 inflates the
 * camera layout and each later position p shows values.get(p - 1). Every tile is made square using
 * the width from DistanceUtil.getCameraAlbumWidth. Photo tiles reuse a GalleryHolder kept in the
 * view tag. setSelectItem records one position, and getView draws a border behind that position's
 * view.
 */
package com.camera.app.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.camera.app.model.PhotoItem;
import com.common.util.DistanceUtil;
import com.common.util.ImageLoaderUtils;
import com.telretor.meione.R;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {
	/**
	 * -1 matches no position, so no tile is bordered until setSelectItem is called.
	 */
	private int selectItem = -1;

	private static final int TYPE_CAMERA = 0;
	private static final int TYPE_NORMAL = 1;

	LayoutInflater layoutInflater;
	private Context mContext;
	private List<PhotoItem> values;
	public static GalleryHolder holder;

	public GalleryAdapter(Context context, List<PhotoItem> values) {
		mContext = context;
		this.values = values;
		this.layoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// One extra slot for the camera tile; with an empty photo list the count is 1.
		return values.size() + 1;
	}

	// position 0 is the camera entry, photos start at position 1
	@Override
	public Object getItem(int position) {
		// Position 0 would request index -1; getView calls this only for TYPE_NORMAL positions,
		// which start at 1.
		return values.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 is TYPE_CAMERA; every other position is a photo.
		return position == 0 ? TYPE_CAMERA : TYPE_NORMAL;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int ivWidth = DistanceUtil.getCameraAlbumWidth(mContext);

		int itemViewType = getItemViewType(position);

		if (itemViewType == TYPE_CAMERA) {
			// The camera tile is inflated fresh each time, ignoring convertView. Its tag is
			// cleared so that, if this view is later recycled for a photo position, the null-tag
			// branch below rebuilds it instead of casting.
			convertView = layoutInflater.inflate(R.layout.list_item_camera, parent, false);
			ImageView sample = (ImageView) convertView.findViewById(R.id.gallery_sample_image);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(ivWidth, ivWidth);
			sample.setLayoutParams(params);
			convertView.setTag(null);
		} else if (itemViewType == TYPE_NORMAL) {
			GalleryHolder holder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.item_gallery, parent, false);

				holder = new GalleryHolder();
				holder.sample = (ImageView) convertView.findViewById(R.id.gallery_sample_image);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(ivWidth, ivWidth);
				holder.sample.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (GalleryHolder) convertView.getTag();
				// A null tag means the recycled view was a camera tile, so a photo layout is
				// inflated in its place.
				if (holder == null) {
					convertView = layoutInflater.inflate(R.layout.item_gallery, parent, false);
					holder = new GalleryHolder();
					holder.sample = (ImageView) convertView.findViewById(R.id.gallery_sample_image);
					AbsListView.LayoutParams params = new AbsListView.LayoutParams(ivWidth, ivWidth);
					holder.sample.setLayoutParams(params);
				}
			}
			if (holder != null) {
				PhotoItem gallery = (PhotoItem) getItem(position);
				ImageLoaderUtils.displayLocalImage(gallery.getImageUri(), holder.sample, null);
			}
		}

		// Runs after both branches because a recycled view may still carry the border from an
		// earlier selected position; clearing it otherwise removes the stale highlight.
		if (position == selectItem) {
			convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.border_4));
		} else {
			convertView.setBackgroundDrawable(null);
		}

		return convertView;
	}

	class GalleryHolder {
		ImageView sample;
	}

	/**
	 * Takes effect only as views are rebound; this method does not notify the adapter of a change.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

}
