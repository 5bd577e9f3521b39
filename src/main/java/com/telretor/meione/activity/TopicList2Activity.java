/*
 * Shows a paged topic feed in a RecyclerView: either all topics with a pager of category grids
 * above them or, when started with a positive forum_id, one category's topics with a back row.
 * refreashData and loadMoreData each install a new Handler in mHandler and then call
 * loadTopicDataThread, which advances currentPage, fetches that page on a background thread and
 * posts the result to the handler just installed, so the handler must be set before that call.
 * isLoadingMore blocks a second load while one runs, and hasMore stays true only while the server
 * returns full pages of PAGE_SIZE items. A publish broadcast triggers a refresh.
 */
package com.telretor.meione.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telretor.meione.AppException;
import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.adapter.ListTopicAdapter;
import com.telretor.meione.adapter.MyGridViewAdapter;
import com.telretor.meione.adapter.TopicFragmentAdapter;
import com.telretor.meione.entity.Topic;
import com.telretor.meione.entity.TopicList;
import com.telretor.meione.utils.UIHelper;

import java.util.ArrayList;

/**
 * 话题 (tab 2): the topic feed with the category grid above it; with the extra "forum_id" the
 * topics of that one category. Pull down to refresh, scroll to the end to load the next page.
 */
public class TopicList2Activity extends BaseActivity {

	// 话题分类 (the server's forums)
	public static final String[] CAT_NAMES = { "护肤心得", "美妆交流", "孕育妈妈" };
	/**
	 * Parallel to CAT_NAMES and CAT_IMAGES: index i of all three arrays describes one category, so
	 * the three must keep the same length and order.
	 */
	public static final int[] CAT_IDS = { 1, 2, 3 };
	public static final int[] CAT_IMAGES = { R.drawable.topic_cat_1, R.drawable.topic_cat_2, R.drawable.topic_cat_3 };

	// 每页话题数
	private static final int PAGE_SIZE = 20;

	private BaseApplication appContext;
	/**
	 * 0, the default when the extra is missing, means the whole feed; a positive id narrows the
	 * feed, the title and the publish target to that category.
	 */
	private int forumId;
	/**
	 * Stays empty when forumId matches no entry of CAT_IDS (including 0), and is then what the
	 * publish screen receives as cat_name.
	 */
	private String forumName = "";

	private LinearLayout onBackLinear;
	private TextView topTxt;
	private Button btnPublish, btnChannel;
	private ViewPager catPager;
	private SwipeRefreshLayout swipeRefresh;
	private RecyclerView rvTopic;
	private ListTopicAdapter adapter;
	private LinearLayoutManager layoutManager;

	/**
	 * Replaced on each load; loadTopicDataThread copies it into a final local, so a running thread
	 * keeps posting to the handler it started with even after a newer load replaces this field.
	 */
	private Handler mHandler;
	/**
	 * The last page asked for; it is 0 before any load because loadTopicDataThread increments it
	 * before use, so the first request is page 1.
	 */
	private int currentPage = 0;
	private boolean isLoadingMore = false;
	/**
	 * False until the first page arrives, which keeps the scroll listener from loading more before
	 * the first refresh has finished.
	 */
	private boolean hasMore = false;

	// 发布成功后刷新
	private BroadcastReceiver tweetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreashData();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_list2);
		appContext = (BaseApplication) getApplication();
		forumId = getIntent().getIntExtra("forum_id", 0);
		for (int i = 0; i < CAT_IDS.length; i++) {
			if (CAT_IDS[i] == forumId) {
				forumName = CAT_NAMES[i];
			}
		}
		initViews();
		initEvents();
		// Registered here and unregistered in onDestroy, so publish broadcasts refresh the list
		// only while this activity exists.
		registerReceiver(tweetReceiver, new IntentFilter(UIHelper.TWEET_ACTION));
		refreashData();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(tweetReceiver);
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		onBackLinear = (LinearLayout) findViewById(R.id.LL_back);
		topTxt = (TextView) findViewById(R.id.txt_linear);
		btnPublish = (Button) findViewById(R.id.btn_publish);
		btnChannel = (Button) findViewById(R.id.btn_channel);
		catPager = (ViewPager) findViewById(R.id.topic_cat_pager);
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		rvTopic = (RecyclerView) findViewById(R.id.rv_topic);

		layoutManager = new LinearLayoutManager(this);
		rvTopic.setLayoutManager(layoutManager);
		adapter = new ListTopicAdapter(this, ImageLoader.getInstance());
		rvTopic.setAdapter(adapter);

		if (forumId > 0) {
			// 分类话题: its name, a way back, no category grid
			topTxt.setText(forumName);
			catPager.setVisibility(View.GONE);
		} else {
			topTxt.setText("话题");
			onBackLinear.setVisibility(View.GONE);
			// Ceiling division, so a partly filled last grid page still gets a pager page: with 3
			// categories and a grid page size of 2, (3 + 2 - 1) / 2 = 2 pages.
			int pages = (CAT_IDS.length + MyGridViewAdapter.PAGE_SIZE - 1) / MyGridViewAdapter.PAGE_SIZE;
			String[] titles = new String[pages];
			int[] ids = new int[pages];
			int[] images = new int[pages];
			for (int p = 0; p < pages; p++) {
				// Each pager page is labeled by its first category; p * PAGE_SIZE stays below
				// CAT_IDS.length for every p < pages, because pages is rounded up only as far as
				// needed.
				titles[p] = CAT_NAMES[p * MyGridViewAdapter.PAGE_SIZE];
				// The page index is passed as the id, which TopicFragment.newInstance stores as
				// the grid's page index.
				ids[p] = p;
				images[p] = CAT_IMAGES[p * MyGridViewAdapter.PAGE_SIZE];
			}
			catPager.setAdapter(new TopicFragmentAdapter(getSupportFragmentManager(), titles, ids, images, forumId));
		}
	}

	@Override
	protected void initEvents() {
		onBackLinear.setOnClickListener(UIHelper.finish(this));
		btnPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TopicList2Activity.this, TopicPubActivity.class);
				// In the whole-feed view forumId is 0 here and forumName is empty.
				intent.putExtra("cat_id", forumId);
				intent.putExtra("cat_name", forumName);
				startActivity(intent);
			}
		});
		btnChannel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TopicList2Activity.this, TopicActivity.class));
			}
		});
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreashData();
			}
		});
		rvTopic.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// 滑到最后一条时加载下一页
				if (hasMore && !isLoadingMore
						&& layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
					// Runs on each scroll step that shows the last row; isLoadingMore, set at once
					// in loadMoreData, keeps repeated steps from starting several loads of the
					// same page.
					loadMoreData();
				}
			}
		});
	}

	private void refreashData() {
		currentPage = 0;
		// Set before the fetch, so reaching the end of the list during a refresh cannot start a
		// load-more at the same time.
		isLoadingMore = true;
		// Created on the main thread, as onCreate, the listeners and the receiver call this, so
		// handleMessage runs there and may touch the views.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				swipeRefresh.setRefreshing(false);
				isLoadingMore = false;
				// msg.what is the page's item count on success (0 or more) and -1 on failure, as
				// loadTopicDataThread sets it.
				if (msg.what >= 0) {
					// A refresh replaces the whole list, while loadMoreData appends to it.
					adapter.setEmpty();
					adapter.setDate(new ArrayList<Topic>(((TopicList) msg.obj).getTopiclist()));
					adapter.notifyDataSetChanged();
					// Only a full page keeps paging on: with PAGE_SIZE 20, a page of 20 keeps
					// hasMore true and a page of 7 ends it.
					hasMore = msg.what == PAGE_SIZE;
				} else {
					((AppException) msg.obj).makeToast(TopicList2Activity.this);
				}
			}
		};
		loadTopicDataThread();
	}

	private void loadMoreData() {
		isLoadingMore = true;
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				isLoadingMore = false;
				if (msg.what >= 0) {
					// Appended after the rows already shown; a failed page leaves the list as it
					// was.
					adapter.addDate(new ArrayList<Topic>(((TopicList) msg.obj).getTopiclist()));
					adapter.notifyDataSetChanged();
					hasMore = msg.what == PAGE_SIZE;
				} else {
					// the same page is asked for again at the next scroll
					currentPage--;
					((AppException) msg.obj).makeToast(TopicList2Activity.this);
				}
			}
		};
		loadTopicDataThread();
	}

	/**
	 * Advances currentPage, then fetches that page off the main thread and sends the TopicList or
	 * the AppException to the handler installed just before the call.
	 */
	private void loadTopicDataThread() {
		currentPage++;
		// Copied into finals so the thread uses this call's page and handler even if a later call
		// changes the fields.
		final int page = currentPage;
		final Handler handler = mHandler;
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					TopicList list = appContext.getTopicList(forumId, page, true);
					msg.what = list.getPageSize();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					// -1 marks failure; both handlers test for it as msg.what < 0 and then treat
					// msg.obj as the AppException.
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
