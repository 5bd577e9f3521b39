/*
 * Displays the user's orders, binding each Order to a recycled row: creation time, a status label,
 * a finished mark and delete icon for status 10, the first product's thumbnail and name, the
 * amount, and a pay button while unpaid. The Order is stored as the tag of the thumbnail, pay
 * button and delete icon, so the listeners read it back. The thumbnail opens ProductActivity, the
 * pay button passes the order fields to OrderInfoActivity, and the delete icon only shows a toast.
 * setDate adopts and then prepends lists, and addDate appends.
 */
package com.telretor.meione.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.telretor.meione.R;
import com.telretor.meione.activity.OrderInfoActivity;
import com.telretor.meione.activity.ProductActivity;
import com.telretor.meione.entity.Order;
import com.telretor.meione.entity.Product;
import com.telretor.meione.utils.DateUtils;
import com.telretor.meione.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 我的订单
 */
public class ListOrderAdapter extends MyBaseAdapter{

	private LayoutInflater listContainer; // 视图容器
	private int itemViewResource; // 自定义项视图源
	private ArrayList<Order> listItems; 
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	public Context context;
	DisplayImageOptions options;

	private ImageLoader mImageLoader;

	/**
	 * Holds the row's child views, looked up once when the row is inflated and fetched from its
	 * tag afterwards.
	 */
	static class ViewHolder {
		// 订单时间
		public TextView order_datetime;
		// 订单状态
		public TextView order_status;
		// 是否完成
		public ImageView order_finish;
		// 删除
		public ImageView iv_delete;

		// 商品图片
		public ImageView product_img;
		// 商品名
		public TextView product_name;
		// 实付款
		public TextView order_amount;
		// 付款按钮
		public Button btn_pay;
	}

	public ListOrderAdapter(Context context, ImageLoader imageLoader) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.topic_default_img_2)
				.showImageForEmptyUri(R.drawable.topic_default_img_2)
				.showImageOnFail(R.drawable.topic_default_img_2)
				.cacheInMemory(false).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		mImageLoader = imageLoader;

	}

	public int getCount() {
		return listItems == null ? 0 : listItems.size();
	}

	public Object getItem(int position) {

		return null;
	}

	public long getItemId(int position) {

		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.myorder_listitem, null);
			viewHolder.order_datetime = (TextView) convertView.findViewById(R.id.my_order_datetime);
			viewHolder.order_status = (TextView) convertView.findViewById(R.id.my_order_status);
			viewHolder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_order_delete);
			
			viewHolder.product_img = (ImageView) convertView.findViewById(R.id.product_img);
			viewHolder.product_name = (TextView) convertView.findViewById(R.id.product_name);
			viewHolder.order_amount = (TextView) convertView.findViewById(R.id.my_order_amount);
			viewHolder.btn_pay = (Button) convertView.findViewById(R.id.btn_pay);
			viewHolder.order_finish = (ImageView) convertView.findViewById(R.id.iv_order_finish);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Order _order = listItems.get(position);

		// 订单时间
		String _tmp = DateUtils.formatDateTime(_order.getAddtime()*1000L);
		// The 1000L literal makes the multiplication long even if addtime is an int, where e.g.
		// 1,500,000,000 × 1000 would exceed the int maximum 2,147,483,647.
		viewHolder.order_datetime.setText(_tmp);
		
		// 订单状态
		switch (_order.getStatus()) {
		// Statuses 0 to 3 get a label; 4, 10 and any other value get an empty string.
		case 0:
			_tmp = "等待付款";
			break;
		case 1:
			_tmp = "已付款";
			break;
		case 2:
			_tmp = "出库中";
			break;
		case 3:
			_tmp = "已发货";
			break;
		case 4:
			_tmp = "";
			break;
		case 10:
			_tmp = "";
			break;
		default:
			_tmp = "";
			break;
		}
		// Both branches set visibility because a recycled row may still show the previous order's
		// icons; only status 10 shows the delete icon and finished mark.
		if(_order.getStatus()==10)
		{
			//该状态下可以删除
			viewHolder.iv_delete.setVisibility(View.VISIBLE);
			//已完成
			viewHolder.order_finish.setVisibility(View.VISIBLE);
		}else{
			viewHolder.iv_delete.setVisibility(View.GONE);
			viewHolder.order_finish.setVisibility(View.GONE);
		}
		viewHolder.order_status.setText(_tmp);
		// 已完成的订单才可以删除，目前版本暂不处理
		if(_order.getStatus()==10)
		{
			viewHolder.iv_delete.setOnClickListener(mOnclickListener);
			viewHolder.iv_delete.setTag(_order);
			viewHolder.iv_delete.setVisibility(View.VISIBLE);
		}else
		{
			viewHolder.iv_delete.setVisibility(View.GONE);
		}
		// 商品图片
		String imgURL = _order.getProducts().get(0).getThumb();
		// An empty URL or one ending in portrait.gif falls back to the local default image rather
		// than a network load.
		if(StringUtils.isEmpty(imgURL) || imgURL.endsWith("portrait.gif"))
			viewHolder.product_img.setImageResource(R.drawable.widget_dface);
		else
			mImageLoader.displayImage(imgURL, viewHolder.product_img, options);
		
		viewHolder.product_img.setOnClickListener(productClickListener);
		viewHolder.product_img.setTag(_order);
		// 商品名
		viewHolder.product_name.setText(_order.getProducts().get(0).getName());
		// 实付款
		viewHolder.order_amount.setText("实付款:￥" + _order.getAmount());
		// 是否付款
		if(_order.getPay_status()==1)
		{
			// 已付款
			viewHolder.btn_pay.setVisibility(View.GONE);
		}else
		{
			// 未付款
			viewHolder.btn_pay.setVisibility(View.VISIBLE);
			// Only orders whose pay status is not 1 get the listener and the Order tag; status 1
			// hides the button instead.
			viewHolder.btn_pay.setOnClickListener(payClickListener);
			viewHolder.btn_pay.setTag(_order);
		}
		
		return convertView;
	}

	/**
	 * Shared by every delete icon; it only shows a toast and sends no request.
	 */
	private View.OnClickListener mOnclickListener = new View.OnClickListener() {
		public int newsId = 0;

		@Override
		public void onClick(final View v) {
			Toast.makeText(context, "暂时不可以删除", Toast.LENGTH_SHORT).show();
			
		}
	};
	// 支付
	private View.OnClickListener payClickListener = new View.OnClickListener() {
		// Copies the tapped order's fields into extras, with name and thumbnail from its first
		// product; FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context.
		public void onClick(View v) {
			Order _order = (Order) v.getTag();

			Intent payIn = new Intent(v.getContext(),
					OrderInfoActivity.class);
			payIn.putExtra("order_pro_name", _order.getProducts().get(0).getName());
			payIn.putExtra("order_orderid", _order.getOrderId());
			payIn.putExtra("order_productid", _order.getProductId());
			payIn.putExtra("order_quantity", _order.getQuantity());
			payIn.putExtra("order_amount", _order.getAmount());
			payIn.putExtra("order_price", _order.getPrice());
			payIn.putExtra("order_pro_thumb", _order.getProducts().get(0).getThumb());
			payIn.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
			v.getContext().startActivity(payIn);

		}
	};
	
	// 转到商品详情
	private View.OnClickListener productClickListener = new View.OnClickListener() {
		// Opens the detail page of the order's first product by its id.
		public void onClick(View v) {
			Order _order = (Order) v.getTag();
			Intent intent = new Intent(v.getContext(), ProductActivity.class);
			intent.putExtra("product_id", _order.getProducts().get(0).getId());  
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			v.getContext().startActivity(intent);
		}
	};

	/**
	 * Drops the list reference so getCount returns 0 and the next setDate adopts a new list.
	 */
	@SuppressWarnings("deprecation")
	public void setEmpty() {
		listItems = null;
	}

	/**
	 * The first call keeps the given list itself; later non-empty lists are inserted at the front,
	 * e.g. [A, B] plus [C, D] gives [C, D, A, B].
	 */
	public void setDate(ArrayList<Order> items) {
		if (items == null)
			return;
		if (listItems == null) {
			listItems = items;
		} else {
			int size = items.size();
			if (size == 0)
				return;
			listItems.addAll(0, items);
		}
	}

	/**
	 * Appends at the end, which requires setDate to have supplied a list first.
	 */
	public void addDate(ArrayList<Order> items) {
		if (items == null)
			return;
		listItems.addAll(items);
	}

	/**
	 * Removes items from the tail until 20 remain; size 21 removes only index 20.
	 */
	private void cutDate() {
		int size = listItems == null ? 0 : listItems.size();
		if (size > 20) {
			for (int i = size; i > 20; i--) {
				listItems.remove(i - 1);
			}
		}
	}

	/**
	 * Static list of URIs shared by all instances, so the 500 ms fade-in plays only on the first
	 * completed load of each URI.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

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

}
