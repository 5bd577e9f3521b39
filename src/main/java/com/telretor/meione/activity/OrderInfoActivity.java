/*
 * Shows the order from the order_* extras and keeps its id and amount for payment. The coupon row
 * opens MyCouponsActivity. The pay button calls PayService.pay directly in the click handler. The
 * screen closes with a toast on true and stays open with a toast on false.
 */
package com.telretor.meione.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telretor.meione.R;
import com.telretor.meione.pay.PayService;
import com.telretor.meione.utils.UIHelper;

/**
 * 订单详情/付款: shows the order passed in the order_* extras (from ProductActivity after
 * ordering, or from an unpaid row of MyOrderActivity) and pays it through the payment service.
 */
public class OrderInfoActivity extends BaseActivity {

	private TextView topTxt;
	private LinearLayout onBackLinear;
	private LinearLayout LL_coupon;
	private Button btn_pay;

	/**
	 * From order_orderid; null if the extra is absent.
	 */
	private String orderId;
	/**
	 * From order_amount, or 0 if absent. It is both shown and passed to pay.
	 */
	private float amount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderinfo);
		topTxt = (TextView) findViewById(R.id.txt_linear);
		onBackLinear = (LinearLayout) findViewById(R.id.LL_back);
		topTxt.setText(getString(R.string.order_info));
		onBackLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		Intent it = getIntent();
		orderId = it.getStringExtra("order_orderid");
		// Prices are floats formatted with String.valueOf, so 12.5f shows as "12.5" and 10f as
		// "10.0". A missing price or quantity shows 0.
		amount = it.getFloatExtra("order_amount", 0);
		ImageLoader.getInstance().displayImage(it.getStringExtra("order_pro_thumb"),
				(ImageView) findViewById(R.id.iv_order_thumb));
		((TextView) findViewById(R.id.tv_order_pro_name)).setText(it
				.getStringExtra("order_pro_name"));
		((TextView) findViewById(R.id.tv_order_orderid)).setText(getString(
				R.string.order_orderid, orderId));
		((TextView) findViewById(R.id.tv_order_price)).setText(getString(
				R.string.order_price, String.valueOf(it.getFloatExtra("order_price", 0))));
		((TextView) findViewById(R.id.tv_order_quantity)).setText(getString(
				R.string.order_quantity, it.getIntExtra("order_quantity", 0)));
		((TextView) findViewById(R.id.tv_order_amount)).setText(getString(
				R.string.order_amount, String.valueOf(amount)));
		LL_coupon = (LinearLayout) findViewById(R.id.LL_coupon);
		btn_pay = (Button) findViewById(R.id.btn_pay);
	}

	@Override
	protected void initEvents() {
		// 我的优惠券
		LL_coupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Started without requesting a result, so no chosen coupon comes back to this
				// screen.
				startActivity(new Intent(OrderInfoActivity.this, MyCouponsActivity.class));
			}
		});
		// 付款: the order stays unpaid unless the payment service answers paid
		btn_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// pay runs on the main thread and the click waits until it returns.
				if (PayService.pay(orderId, amount)) {
					UIHelper.ToastMessage(OrderInfoActivity.this, R.string.pay_ok);
					finish();
				} else {
					// A false answer keeps the order screen open so payment can be tried again.
					UIHelper.ToastMessage(OrderInfoActivity.this, R.string.pay_unpaid);
				}
			}
		});
	}
}
