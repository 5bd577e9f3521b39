/*
 * Shows the fans of the user given by the "userid" extra in a pull-to-refresh list; pulling down
 * reloads the list and pulling up loads the next page. Each load is fetched on a worker thread and
 * delivered to a Handler, which either replaces or appends the adapter's data. Refresh and
 * load-more share currentPage and mHandler: each installs its own handler, then
 * loadFavoriteDataThread advances the page and captures both before the thread starts.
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
import com.telretor.meione.adapter.ListRelationAdapter;
import com.telretor.meione.entity.RelationList;
import com.telretor.meione.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyFansActivity extends BaseActivity {

	private LoadingDialog loading;
	private PullToRefreshListView lv_favorite_list;
	private TextView topTxt;
	private LinearLayout onBackLinear;
	private ArrayList<RelationList.Relation> lvFansData = new ArrayList<RelationList.Relation>();
	/**
	 * Last page requested. A refresh resets it to 0, so the load that follows asks for page 1;
	 * e.g. a refresh requests 1, and pulling up twice then requests 2 and 3.
	 */
	private int currentPage = 0;
	private boolean isLoadingMore = false;
	private BaseApplication appContext;
	ListRelationAdapter adapter;
	private List<Map<String, Object>> mData;
	private Handler mHandler;
	int curId = 0;
	int curUserId = 0;
	ImageLoader mImageLoader;
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfans);
		appContext = (BaseApplication) getApplication();
		mImageLoader = ImageLoader.getInstance();
		curUserId = this.getIntent().getIntExtra("userid", 0);
		topTxt = (TextView) this.findViewById(R.id.txt_linear);
		onBackLinear = (LinearLayout) this.findViewById(R.id.LL_back);
		topTxt.setText(getString(R.string.fans));
		onBackLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyFansActivity.this.finish();

			}
		});
		initViews();
		refreashData();
	}

	@Override
	protected void initViews() {
		lv_favorite_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		// BOTH turns on pull-down and pull-up together, and each is routed to its own load below.
		lv_favorite_list.setMode(PullToRefreshBase.Mode.BOTH);

		lv_favorite_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					// 下拉刷新（最新）
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refreashData();
					}

					// 上拉加载更（多）
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadMoreData();
					}
				});
		adapter = new ListRelationAdapter(appContext, mImageLoader);
		lv_favorite_list.setAdapter(adapter);

	}

	@Override
	protected void initEvents() {
		
	}

	private void refreashData() {
		currentPage = 0;
		isLoadingMore = true;
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what >= 0 && msg.obj != null) {
					// A refresh empties the adapter before filling it, so any pages loaded by
					// pulling up are replaced by page 1 alone.
					adapter.setEmpty();
			        adapter.setDate(((RelationList) msg.obj).getRelationlist());
					adapter.notifyDataSetChanged();
					isLoadingMore = false;
					lv_favorite_list.onRefreshComplete();
				} else if (msg.what == -1) { 
					((AppException) msg.obj).makeToast(MyFansActivity.this);
					// The refresh indicator is stopped on failure too; otherwise the list would
					// stay in its refreshing state.
					lv_favorite_list.onRefreshComplete();
				}
			}
		};
		loadFavoriteDataThread();
	}

	private void loadMoreData() {
		isLoadingMore = true;
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what >= 0 && msg.obj != null) {
					// Load-more adds the fetched rows after the ones already shown instead of
					// replacing them.
					adapter.addDate(((RelationList) msg.obj).getRelationlist());
					adapter.notifyDataSetChanged();
					isLoadingMore = false;
					lv_favorite_list.onRefreshComplete();
				} else if (msg.what == -1) { 
					((AppException) msg.obj).makeToast(MyFansActivity.this);
					currentPage--; // 这一页下次再取
					lv_favorite_list.onRefreshComplete();
				}
			}
		};
		loadFavoriteDataThread();
	}

	/**
	 * 线程加载粉丝列表
	 */
	private void loadFavoriteDataThread() {
		// The page is advanced before the request is made, which is why a failed load-more has to
		// step it back.
		currentPage++;
		// The page and the handler of this load, taken before a later load changes the fields.
		final int page = currentPage;
		final Handler handler = mHandler;
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					RelationList relationlist = appContext.getRelationList(
							page, true, curUserId, 2);
					// what holds the result's page size; the handlers only check that it is
					// non-negative before reading obj as a RelationList.
					msg.what = relationlist.getPageSize();
					msg.obj = relationlist;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// The message goes to the handler captured for this load, so a refresh result is
				// never handled by a load-more handler installed later, or the reverse.
				handler.sendMessage(msg);
			}
		}.start();
	}
}
