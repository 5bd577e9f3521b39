/*
 * Shows the users who liked one topic, whose id comes from the "topic_id" extra, in a
 * pull-to-refresh list. refreashData and loadMoreData each install a Handler with its own way of
 * filling the adapter, then call loadFavoriteDataThread. That method shows a loading dialog, bumps
 * currentPage and fetches the page on a worker thread. The worker posts the SupportList, or the
 * AppException, back to whichever handler is installed.
 */
package com.telretor.meione.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telretor.meione.AppException;
import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.adapter.ListFavoriteAdapter;
import com.telretor.meione.entity.SupportList;
import com.telretor.meione.entity.Topic;
import com.telretor.meione.view.NoScrollListview;
import com.telretor.meione.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavoriteListActivity extends BaseActivity {

	private LinearLayout onBackLinear;
	private TextView topTxt;
	private BaseApplication appContext;

	private PullToRefreshListView lv_favorite_list;
	ListFavoriteAdapter adapter;
	private Handler mHandler;
	private LoadingDialog loading;
	private ArrayList<Topic.Favorite> lvFavoriteData = new ArrayList<Topic.Favorite>();
	/**
	 * Page last requested; refreashData resets it to 0 so the next fetch asks for page 1.
	 */
	private int currentPage = 0;
	/**
	 * Set when a fetch starts and cleared when a page arrives.
	 */
	private boolean isLoadingMore = false;
	ImageLoader mImageLoader;
	int curId = 0;
	int curUserId = 0;

	private NoScrollListview lv_product_list;
	private List<Map<String, Object>> mData;
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favoritelist);
		appContext = (BaseApplication) getApplication();
		mImageLoader = ImageLoader.getInstance();

		curId = this.getIntent().getIntExtra("topic_id", 0);

		topTxt = (TextView) findViewById(R.id.txt_linear);
		onBackLinear = (LinearLayout) findViewById(R.id.LL_back);

		topTxt.setText("赞过的用户");

		onBackLinear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FavoriteListActivity.this.finish();
			}
		});

		if (appContext.isLogin()) {
			// When no one is logged in, curUserId stays 0 and is still sent with every request.
			curUserId = appContext.loginUid;
		}

		initViews();

		refreashData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void initViews() {
		lv_favorite_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		adapter = new ListFavoriteAdapter(appContext, mImageLoader);
		lv_favorite_list.setAdapter(adapter);
	}

	@Override
	protected void initEvents() {

	}

	private void refreashData() {
		currentPage = 0;
		isLoadingMore = true;
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (loading != null) {
					loading.dismiss();
				}
				
				// msg.what carries the page size on success and -1 on error, where obj holds the
				// AppException.
				if (msg.what >= 0 && msg.obj != null) {
					// A refresh empties the adapter before setting the first page, dropping any
					// pages added by loadMoreData.
					adapter.setEmpty();
					adapter.setDate(((SupportList) msg.obj).getFavlist());
					 adapter.notifyDataSetChanged();
					isLoadingMore = false;
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(FavoriteListActivity.this);
				}
			};
		};
		loadFavoriteDataThread();
	}

	private void loadMoreData() {
		isLoadingMore = true;
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (loading != null) {
					loading.dismiss();
				}
				if (msg.what >= 0 && msg.obj != null) {
					// Appends the next page after the rows the adapter already holds.
					adapter.addDate(((SupportList) msg.obj).getFavlist());
					adapter.notifyDataSetChanged();
					isLoadingMore = false;
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(FavoriteListActivity.this);
				}
			};
		};
		loadFavoriteDataThread();
	}

	private void loadFavoriteDataThread() {
		// Each fetch makes a new dialog, and the handler dismisses only the one stored last.
		loading = new LoadingDialog(this);
		loading.show();
		// Incremented on the calling thread before the worker starts, so the worker reads the new
		// number, e.g. 1 after a refresh and 2 on the first load more.
		currentPage++;

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					SupportList list = appContext.getSupportList(currentPage, true, curId, curUserId);
					// The page size doubles as the success code the handlers check with msg.what
					// >= 0.
					msg.what = list.getPageSize();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// mHandler is read only when the result is ready, so the reply goes to whichever
				// handler the latest refresh or load-more installed. Both handlers are created on
				// the main thread, so handleMessage runs there.
				mHandler.sendMessage(msg);
			}
		}.start();
	}
}
