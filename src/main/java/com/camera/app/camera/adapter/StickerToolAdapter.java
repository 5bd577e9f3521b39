/*
 * Binds a list of Addon items to RecyclerView cells, each showing an image loaded through
 * ImageLoaderUtils from the item's id. Cell clicks are relayed to one optional listener. Views
 * created in onCreateViewHolder use the adapter itself as their click handler, and
 * onBindViewHolder stores the position in the view tag, which onClick reads to report the clicked
 * index.
 */
package com.camera.app.camera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.camera.app.model.Addon;
import com.common.util.ImageLoaderUtils;
import com.telretor.meione.R;

import java.util.List;

public class StickerToolAdapter extends RecyclerView.Adapter<StickerToolAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Null until setOnItemClickListener is called; clicks are ignored while it is null.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

	Context mContext;
	List<Addon> filterUris;

	public StickerToolAdapter(Context context, List<Addon> data) {
		this.filterUris = data;
		this.mContext = context;
	}

	// 创建新View，被LayoutManager所调用
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.item_bottom_tool, viewGroup, false);
        // One shared handler serves all cells; the reported position comes from the tag set in
        // onBindViewHolder.
        view.setOnClickListener(this);
		ViewHolder vh = new ViewHolder(view);
		return vh;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView logo;
		public ImageView container;

		public ViewHolder(View view) {
			super(view);
			logo = (ImageView) view.findViewById(R.id.effect_image);
			container = (ImageView) view.findViewById(R.id.effect_background);
		}
	}

	// 将数据与界面进行绑定的操作
	@Override
	public void onBindViewHolder(ViewHolder viewHolder, final int position) {
		Addon effect = filterUris.get(position);
		// The background image is hidden on every bind.
		viewHolder.container.setVisibility(View.GONE);
		// The numeric id is turned into a string key for displayDrawableImage.
		ImageLoaderUtils.displayDrawableImage(effect.getId() + "", viewHolder.logo, null);
        // The tag is refreshed on each bind, so a recycled view reports its current position
        // rather than an old one.
        viewHolder.itemView.setTag(position);
	}

	// 获取数据的数量
	@Override
	public int getItemCount() {
		return filterUris.size();
	}

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The Integer cast relies on onBindViewHolder having set the tag before any click.
            mOnItemClickListener.onItemClick(v,(Integer)v.getTag());
        }
    }

    /**
     * Replaces any previous listener; passing null stops click reports.
     */
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    //define interface
    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }
}
