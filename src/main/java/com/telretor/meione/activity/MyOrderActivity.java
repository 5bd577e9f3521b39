/*
 * Shows the user's orders in a list where a pull-down reloads from the first page and a pull-up
 * appends the next one. refreashData and loadMoreData each install their own mHandler and then
 * call loadOrderDataThread. That method moves currentPage forward and fetches the page with
 * getOrderList on a new thread. The result returns as a Message, and the handler refills or
 * extends the adapter and stops the refresh indicator on the main thread.
 */
package com.telretor.meione.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telretor.meione.AppException;
import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.adapter.ListOrderAdapter;
import com.telretor.meione.entity.Order;
import com.telretor.meione.entity.OrderList;
import com.telretor.meione.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * 说明：我的订单
 */

public class MyOrderActivity extends BaseActivity {

    private TextView topTxt;
    private LinearLayout onBackLinear;
    private BaseApplication appContext;
    private PullToRefreshListView lv_order_list;
    private List<Map<String, Object>> mData;
    private ArrayList<Order> lvOrderData = new ArrayList<Order>();

    /**
     * The last order page requested; 0 before any load, so the first request is for page 1.
     */
    private int currentPage = 0;
    // 是否正在加载中
    private boolean isLoadingMore = false;

    private Handler mHandler;
    private LoadingDialog loading;

    int curId = 0;

    int curUserId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_myorder);

        appContext = (BaseApplication) getApplication();
        // The adapter built in initViews takes this loader, so it must be obtained first.
        mImageLoader = ImageLoader.getInstance();

        // The user whose orders are listed; defaults to 0 when the intent carries no "userid".
        curUserId = getIntent().getIntExtra("userid", 0);

        topTxt = (TextView) findViewById(R.id.txt_linear);
        onBackLinear = (LinearLayout) findViewById(R.id.LL_back);
        topTxt.setText(getString(R.string.order));
        onBackLinear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // The list and adapter must exist before the first load posts its result.
        initViews();
        refreashData();
    }

    @Override
    protected void initViews() {
        lv_order_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Allows pulling from either end; the listener maps a pull-down to a reload and a pull-up
        // to the next page.
        lv_order_list.setMode(PullToRefreshBase.Mode.BOTH);
        lv_order_list
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        refreashData();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        loadMoreData();
                    }
                });

        adapter = new ListOrderAdapter(appContext, mImageLoader);
        lv_order_list.setAdapter(adapter);

    }

    ListOrderAdapter adapter;

    @Override
    protected void initEvents() {

    }

    /**
     * 刷新订单列表
     */

    private void refreashData() {
        // The first request after a reload is page 1, because loadOrderDataThread increments
        // before reading.
        currentPage = 0;
        isLoadingMore = true;
        // Each load installs a new mHandler before its thread starts. A thread posts to the
        // handler that was installed when it started.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what >= 0 && msg.obj != null) {
                    // Empties the adapter first so a reload shows only the fresh first page.
                    adapter.setEmpty();
                    adapter.setDate(((OrderList) msg.obj).getOrderlist());
                    adapter.notifyDataSetChanged();
                    isLoadingMore = false;
                    lv_order_list.onRefreshComplete();
                } else if (msg.what == -1) {
                    // 有异常--弹出错误消息
                    ((AppException) msg.obj).makeToast(MyOrderActivity.this);
                    // Stops the pull animation even when the request failed.
                    lv_order_list.onRefreshComplete();
                }
            }
        };
        loadOrderDataThread();
    }

    /**
     * 加载更多订单
     */
    private void loadMoreData() {
        isLoadingMore = true;
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what >= 0 && msg.obj != null) {
                    // Adds the new page below the orders already shown.
                    adapter.addDate(((OrderList) msg.obj).getOrderlist());
                    adapter.notifyDataSetChanged();
                    isLoadingMore = false;
                    lv_order_list.onRefreshComplete();
                } else if (msg.what == -1) {
                    // 有异常--弹出错误消息
                    ((AppException) msg.obj).makeToast(MyOrderActivity.this);
                    // After a failed fetch of page 4, currentPage returns to 3, so the next
                    // pull-up asks for page 4 again.
                    currentPage--; // 这一页下次再取
                    lv_order_list.onRefreshComplete();
                }

            }
        };
        loadOrderDataThread();
    }

    private void loadOrderDataThread() {
        // Incremented on the calling thread. The worker thread reads copies of the page and the
        // handler, taken before a later load changes the fields.
        currentPage++;
        final int page = currentPage;
        final Handler handler = mHandler;
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    // Sends the page copy, true, the listed user's id and 0.
                    OrderList list = appContext.getOrderList(
                            page, true, curUserId, 0);
                    msg.what = list.getPageSize();
                    msg.obj = list;
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;

                }

                // Delivered to the handler captured before the thread started, which runs on the
                // thread that created it.
                handler.sendMessage(msg);
            }
        }.start();
    }

    ImageLoader mImageLoader;
    DisplayImageOptions options;
}
