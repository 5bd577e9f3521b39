/*
 * Drives the shop through Robolectric against the server of AppTestCase: the "me" page's cart
 * opens the mall, its first product is opened, and the buy button is checked from three sides. A
 * logged-in buyer gets an order that shows as awaiting payment and can be paid only after
 * PayService is told it is paid; a product page whose load failed makes no order; a logged-out
 * buyer is sent to log in. Every screen after the first is built from the exact intent its
 * predecessor started, so the tests follow the app's own navigation order.
 */
package com.telretor.meione.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telretor.meione.AppTestCase;
import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.activity.LoginActivity;
import com.telretor.meione.activity.MallActivity;
import com.telretor.meione.activity.MyActivity;
import com.telretor.meione.activity.MyCouponsActivity;
import com.telretor.meione.activity.MyOrderActivity;
import com.telretor.meione.activity.OrderInfoActivity;
import com.telretor.meione.activity.ProductActivity;
import com.telretor.meione.pay.PayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Mall: products from the "me" page's cart, buying, my orders, paying, logged-out buyer. */
@RunWith(RobolectricTestRunner.class)
public class MallTest extends AppTestCase {

	/**
	 * Pops the next intent the activity started and asserts its target class; each call consumes
	 * one recorded start, so calls must come in the order the screens were launched.
	 */
	private static Intent next(Activity a, Class<?> expected) {
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), it.getComponent().getClassName());
		return it;
	}

	/** Opens the mall from the "me" page's cart and the product of the first row. */
	private ProductActivity openFirstProduct() throws Exception {
		// The mall is reached the way a user reaches it, by tapping the cart on the "me" page, so
		// the mall is built from whatever extras that tap put in its intent.
		MyActivity me = Robolectric.buildActivity(MyActivity.class).setup().get();
		me.findViewById(R.id.user_info_cart).performClick();
		MallActivity mall = Robolectric.buildActivity(MallActivity.class, next(me, MallActivity.class))
				.setup().get();
		final ListView lv = (ListView) mall.findViewById(R.id.lv_product_list);
		// The product list fills in asynchronously, so the adapter stays null until the server's
		// answer arrives and the count below is read only after that.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null;
			}
		});
		assertEquals(3, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("补水保湿面膜", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("￥99.0", ((TextView) row.findViewById(R.id.price)).getText().toString());
		// A tap on row 0 (the first product) makes the mall start ProductActivity, which is built
		// next from that recorded intent.
		lv.performItemClick(row, 0, 0);
		final ProductActivity p = Robolectric.buildActivity(ProductActivity.class,
				next(mall, ProductActivity.class)).setup().get();
		// The product name text stays empty until the product's details have loaded, so buying
		// before this wait would act on an unloaded page.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) p.findViewById(R.id.tv_product_name)).getText().length() > 0;
			}
		});
		return p;
	}

	@Test
	public void boughtProductIsListedUnpaidAndPayingReportsUnpaid() throws Exception {
		// The buyer is registered and logged in first; without a login the buy button leads to the
		// login screen instead, as the last test shows.
		app.reg("13800000002", "123456", "123456");
		assertTrue(app.login("13800000002", "123456").getValidate().OK());
		final ProductActivity p = openFirstProduct();
		// One tap on add raises the quantity from 1 to 2, so the order below carries 2 items at
		// ¥99.0 each, 2 × 99 = 198.
		p.findViewById(R.id.btn_add).performClick();
		p.findViewById(R.id.btnBuy).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return p.isFinishing();
			}
		});
		Intent pay = next(p, OrderInfoActivity.class);
		assertEquals(2, pay.getIntExtra("order_quantity", 0));
		assertEquals(198f, pay.getFloatExtra("order_amount", 0), 0.001f);

		// my orders lists it as awaiting payment; its pay button opens the order again
		Intent mine = new Intent(app, MyOrderActivity.class).putExtra("userid", app.loginUid);
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, mine).setup().get();
		final ListView lv = ((com.handmark.pulltorefresh.library.PullToRefreshListView) orders
				.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The orders list is a header/footer-wrapped adapter, so it only holds a real order once
		// its count exceeds the header and footer rows.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount();
			}
		});
		// with the server gone, a pull down or up ends its spinner
		PullToRefreshListView ptr = (PullToRefreshListView) orders.findViewById(R.id.pull_refresh_list);
		app.setProperty(BaseApplication.KEY_SERVER_URL, "http://localhost:1");
		// The first pass drags 300 px down from 10 px below the top, the second 300 px up from 10
		// px above the bottom; each must start a refresh that ends although no answer comes.
		for (int dy : new int[] { 300, -300 }) {
			int from = dy > 0 ? 10 : ptr.getHeight() - 10;
			drag(ptr, from, from + dy);
			assertTrue(ptr.isRefreshing());
			waitFor(() -> !ptr.isRefreshing());
		}
		// The real server address is restored before the pay button is used, so the rest of the
		// test talks to the server again.
		app.setProperty(BaseApplication.KEY_SERVER_URL, server.getBaseUrl());
		// The first real row sits right after the header rows, hence the position
		// lv.getHeaderViewsCount().
		View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		assertEquals("等待付款", ((TextView) row.findViewById(R.id.my_order_status)).getText().toString());
		row.findViewById(R.id.btn_pay).performClick();
		Intent again = next(orders, OrderInfoActivity.class);
		// The pay button on the order row must reopen the same order, so both intents carry the
		// same order id.
		assertEquals(pay.getStringExtra("order_orderid"), again.getStringExtra("order_orderid"));

		// the payment service answers unpaid, and the page says so
		OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, again).setup().get();
		// Tapping the coupon row must open the coupon list; next() consumes that start so the pay
		// tap below is checked on its own.
		info.findViewById(R.id.LL_coupon).performClick();
		next(info, MyCouponsActivity.class);
		info.findViewById(R.id.btn_pay).performClick();
		assertEquals("支付未完成，订单仍为等待付款", ShadowToast.getTextOfLatestToast());
		assertFalse(info.isFinishing());
		// only a test marks it paid
		PayService.setPaidForTest(again.getStringExtra("order_orderid"));
		info.findViewById(R.id.btn_pay).performClick();
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(info.isFinishing());
	}

	@Test
	public void productThatFailedToLoadIsNotOrdered() throws Exception {
		// The product load is made to fail by pointing the app at the unreachable server before
		// the page starts, and the test waits for the error toast.
		int uid = user("13800000003");
		app.setProperty(BaseApplication.KEY_SERVER_URL, "http://localhost:1");
		ProductActivity p = start(ProductActivity.class, new Intent().putExtra("product_id", 1));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		app.setProperty(BaseApplication.KEY_SERVER_URL, server.getBaseUrl());
		p.findViewById(R.id.btnBuy).performClick();
		// The sleep and idle give any order request the buy tap might have sent time to reach the
		// server before the order count is read.
		Thread.sleep(300);
		idle();
		assertFalse(p.isFinishing());
		// A page size of 0 means the user has no orders at all, so the failed page sent nothing.
		assertEquals(0, app.getOrderList(1, true, uid, 0).getPageSize());
	}

	@Test
	public void loggedOutBuyerIsSentToLogIn() throws Exception {
		ProductActivity p = openFirstProduct();
		p.findViewById(R.id.btnBuy).performClick();
		// With nobody logged in the buy tap goes straight to the login screen with login type 0,
		// unlike the 1 the "me" page passes.
		assertEquals(0, next(p, LoginActivity.class).getIntExtra("curLoginType", -1));
	}
}
