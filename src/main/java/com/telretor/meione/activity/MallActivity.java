/*
 * Lists shop products: onCreate sets up the header and the list view, then initProductData creates
 * a UI-thread Handler and starts a background fetch of page 1 through the application object. The
 * worker thread sends back the ProductList or an AppException as a Message. The handler refills
 * the shared lvProductData list, attaches a fresh MyAdapter over it and wires item clicks to
 * openProduct, which starts ProductActivity with the chosen product's id. initProductData must run
 * after initViews because the handler uses lv_product_list.
 */
package com.telretor.meione.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.telretor.meione.AppException;
import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.entity.Product;
import com.telretor.meione.entity.ProductList;
import com.telretor.meione.view.NoScrollListview;
import com.telretor.meione.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 商城
 */
public class MallActivity extends BaseActivity {

	private Handler mHandler;
	private NoScrollListview lv_product_list;
	public MyAdapter adapter = null;

	private List<Map<String, Object>> mData;
	private BaseApplication appContext;
	/**
	 * Shared with each MyAdapter by reference, so the handler's clear and addAll change what the
	 * adapter shows; in this code it is only touched on the UI thread.
	 */
	private List<Product> lvProductData = new ArrayList<Product>();
	private LoadingDialog loading;

	ImageLoader mImageLoader;
	DisplayImageOptions options;

	private TextView topTxt;
	private LinearLayout onBackLinear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall);
		appContext = (BaseApplication) getApplication();

		mImageLoader = ImageLoader.getInstance();

		// Thumbnails are cached on disk but not in memory, and are decoded as RGB_565 at the exact
		// view size, which needs half the bytes per pixel of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.topic_default_img_2)
				.showImageForEmptyUri(R.drawable.topic_default_img_2)
				.showImageOnFail(R.drawable.topic_default_img_2)
				.cacheInMemory(false).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();

		topTxt = (TextView) findViewById(R.id.txt_linear);
		onBackLinear = (LinearLayout) findViewById(R.id.LL_back);
		topTxt.setText(getString(R.string.goods_list));
		onBackLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// initEvents is not called and is empty; the item click listener is attached later, in the
		// handler, once data exists.
		initViews();

		initProductData();

	}

	@Override
	protected void initViews() {

		lv_product_list = (NoScrollListview) findViewById(R.id.lv_product_list);
	}

	@Override
	protected void initEvents() {

	}

	/**
	 * Receives the Product id, not the row position, and passes it as the int extra "product_id".
	 */
	public void openProduct(int _id) {
		Intent intent = new Intent(this, ProductActivity.class);
		intent.putExtra("product_id", _id);
		this.startActivity(intent);

	}

	/**
	 * 初始化产品数据
	 */
	private void initProductData() {
		// 加载页面数据的Handler
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (loading != null)
					loading.dismiss();
				// The worker sets what to the list's page size on success and to -1 on
				// AppException. A page size of 10 therefore takes this branch, while a failure
				// takes the else branch, where obj is the exception.
				if (msg.what >= 0 && msg.obj != null) {
					ProductList tlist = (ProductList) msg.obj;
					tlist.getNotice();
					lvProductData.clear();// 先清除原有数据
					lvProductData.addAll(tlist.getProductlist());

					// A new adapter is built on every successful result; it holds lvProductData
					// itself, and its getView inflates R.layout.list_item_product.
					adapter = new MyAdapter(appContext, lvProductData,
							R.layout.list_item_product);

					lv_product_list.setAdapter(adapter);

					lv_product_list
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int position, long id) {
									// The row is looked up in lvProductData by position because
									// MyAdapter.getItem returns null.
									int itemid = lvProductData.get(position).getId();
									openProduct(itemid);
								}

							});
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(MallActivity.this);
				}
			}
		};
		this.loadProductDataThread(true, 1);
	}

	/**
	 * 异步加载产品列表
	 * 
	 * @param isRefresh
	 * @param curPage
	 */
	private void loadProductDataThread(final boolean isRefresh, final int curPage) {
		// The dialog is shown here on the UI thread and is dismissed by mHandler once a result
		// arrives.
		loading = new LoadingDialog(MallActivity.this);
		loading.show();
		// The list is fetched off the UI thread. mHandler was created on the UI thread, so
		// handleMessage runs there. initProductData assigns it before this call.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					ProductList list = appContext.getProductList(isRefresh,
							curPage);
					// The page size doubles as the success code that the handler tests with what
					// >= 0.
					msg.what = list.getPageSize();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// 发送消息给Handler
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 
	 * @类名 MyAdapter.java
	 * @作用 自定义适配器
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public Context context;
		private LayoutInflater listContainer; // 视图容器

		private List<Product> listItems;// 每行的内容
		private int itemViewResource;// 显示列表项的Layout

		/**
		 * Keeps the caller's list rather than a copy, so getCount reflects later changes to that
		 * list.
		 */
		public MyAdapter(Context context, List<Product> data, int resource) {
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
			listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
			itemViewResource = resource;
			listItems = data;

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
			ViewHolder holder;
			// Only a new row is inflated and has its subviews looked up; a recycled convertView
			// brings back its ViewHolder through the tag, which saves the findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_product, null);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.quantity = (TextView) convertView
						.findViewById(R.id.quantity);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Product _product = listItems.get(position);

			// Loads the thumbnail asynchronously with the activity's options, showing the default
			// topic image until it arrives or if it fails.
			mImageLoader.displayImage(_product.getThumb(), holder.image, options);

			holder.title.setText(_product.getName());
			Float price = _product.getPrice();
			// Concatenating the Float gives text such as "￥12.5" for a price of 12.5f.
			holder.price.setText("￥" + price);

			int quantity = _product.getQuantity();
			// For example, a quantity of 30 becomes the sold-count label "已售30".
			holder.quantity.setText("已售" + quantity);
			return convertView;
		}

	}

	/**
	 * Holds the four subviews of one row; getView stores it as that row's tag.
	 */
	public final class ViewHolder {
		public ImageView image;
		// 标题
		public TextView title;
		public TextView price;
		public TextView quantity;

	}
}
