/*
 * Builds a topic screen with a rolling banner, a list of the user's channels and a list of
 * recommended sections, all filled from values fixed in this class. onCreate finds the views first
 * and then wires the add button, starts the banner and binds both lists, so each later step relies
 * on the views found in initViews. A pull from the top of the scroll view starts GetDataTask. That
 * task waits one second off the UI thread, then, back on the UI thread, ends the refresh and
 * rebinds both lists with newly built adapters. The add button opens TopicChannelActivity.
 */
package com.telretor.meione.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.adapter.ListViewChannelAdapter;
import com.telretor.meione.adapter.RecommendAdapter;
import com.telretor.meione.entity.Channel;
import com.telretor.meione.widget.RollViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主题
 */
public class TopicActivity extends BaseActivity{

	private BaseApplication appContext;
	private ListViewChannelAdapter lvChannelAdapter;
	private List<Channel> lvChannelData = new ArrayList<Channel>();
	private List<Map<String,Object>> mRecommendData;// 为推荐频道要用到的数据
	private ListView mMyListView;
	private ListView lv_recommend;
	private Button btAddCat;
	private PullToRefreshScrollView mPullRefreshScrollView;
	//广告轮播
	private Handler lvTweetHandler;
	private RollViewPager rollViewPager;
	private TextView title;
	private ArrayList<String> uriList;
	private String []titles;
	private ArrayList<View> dots;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic);
		appContext = (BaseApplication)this.getApplication();
		initViews();
		// Must follow initViews, because it sets a listener on btAddCat, which is null until
		// initViews finds it.
		initEvents();
		// Needs rollViewPager, title and dots, which initViews has already looked up.
		initAds();
		initMyChannel();
		initRecommend();
		
	}
	@Override
	protected void initViews() {
		
		mPullRefreshScrollView = (PullToRefreshScrollView)findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				new GetDataTask().execute();
			}
		});
		// Only a pull from the top triggers onRefresh; this screen does no pull-up loading.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// 轮播标题
		title = (TextView)findViewById(R.id.title);
		rollViewPager = (RollViewPager) findViewById(R.id.viewpager);
		// 圆点集合
		dots = new ArrayList<View>();
		// Five dots, matching the five image URIs and five titles that initAds hands to the same
		// RollViewPager.
		dots.add(findViewById(R.id.dot_0));
		dots.add(findViewById(R.id.dot_1));
		dots.add(findViewById(R.id.dot_2));
		dots.add(findViewById(R.id.dot_3));
		dots.add(findViewById(R.id.dot_4));
		// 获取我的版块
		mMyListView = (ListView)findViewById(R.id.lv_my_channel);
		// 获取推荐版块
		lv_recommend = (ListView)findViewById(R.id.lv_recommend);
		btAddCat = (Button)findViewById(R.id.btn_add_cat);
		
	}
	
	public void initAds(){
		// Titles pair with uriList entries by index, so both arrays hold five items in the same
		// order.
		titles = new String[] { "11111", "22222222", "3333333333",
				"4444444444", "55555555555"};
		
		uriList = new ArrayList<String>();
		uriList.add("http://www.banner-host.example/apps/a.png");
		uriList.add("http://www.banner-host.example/apps/c.png");
		uriList.add("http://www.banner-host.example/apps/d.png");
		uriList.add("http://www.banner-host.example/apps/e.png");
		uriList.add("http://www.banner-host.example/apps/f.png");
		// 设置图片uri
		rollViewPager.setUriList(uriList);
		// 设置圆点图片
		rollViewPager.setDot(dots, R.drawable.dot_focus, R.drawable.dot_normal);
		// 设置图片点击
		rollViewPager.setPagerCallback(new RollViewPager.OnPagerClickCallback() {
			@Override
			public void onPagerClick(int position) {
				/**
				 * position表示点击了第几个
				 */
			}
		});
		// 设置标题
		rollViewPager.setTitle(title, titles);
		// 开始轮播
		rollViewPager.startRoll();
		
	}
	
	// 初始化我的版块
	private void initMyChannel(){
		// 绑定我的数据源到适配器
		lvChannelData = getMyData();
		// 再次绑定数据源，实现数据更新
		lvChannelAdapter = new ListViewChannelAdapter(this,lvChannelData , R.layout.channel_listitem);
		// Each call builds a new adapter over a freshly built list, so a refresh replaces the rows
		// instead of appending to them.
		mMyListView.setAdapter(lvChannelAdapter);
    }
	
	// 初始化推荐版块
	private void initRecommend(){
		// Rebuilt from getRecommendData on every call; the adapter is a local variable, so no
		// reference to it is kept between refreshes.
		mRecommendData = getRecommendData();
		RecommendAdapter reAdapter = new RecommendAdapter(this,mRecommendData, R.layout.recommend_item);
		lv_recommend.setAdapter(reAdapter);
	}
	

	@Override
	protected void initEvents() {
		MyOnclickListener mOnclickListener = new MyOnclickListener();
		// Only btAddCat is registered with this listener, which dispatches by view id.
		btAddCat.setOnClickListener(mOnclickListener);
	}
	/**
	 * Started on each pull-down; the background step only sleeps and returns null, and
	 * onPostExecute ignores that result.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshScrollView.onRefreshComplete();
			// onPostExecute runs on the UI thread, so rebuilding the adapters here is allowed; the
			// lists come back with the same fixed contents each time.
			initMyChannel();
			initRecommend();
			super.onPostExecute(result);
		}
	}
	/**
	 * Returns a new list on each call holding three channels named 频道1 to 频道3, each with a
	 * today-post count of 10000 and the same last-post text.
	 */
	private List<Channel> getMyData() {
		Channel obj1 = null;
		List<Channel> list = new ArrayList<Channel>();
		obj1 = new Channel();
			obj1.setName("频道" + 1);
			obj1.setTodayposts(10000);
			obj1.setLastpost("画好眉毛你几是梅娘");
			list.add(obj1);
			obj1 = new Channel();
			obj1.setName("频道" + 2);
			obj1.setTodayposts(10000);
			obj1.setLastpost("画好眉毛你几是梅娘");
			list.add(obj1);
			obj1 = new Channel();
			obj1.setName("频道" + 3);
			obj1.setTodayposts(10000);
			obj1.setLastpost("画好眉毛你几是梅娘");
			list.add(obj1);
		return list;
	}
	/**
	 * Builds five maps keyed title, info and img, where img holds a drawable resource id;
	 * initRecommend passes them to RecommendAdapter with recommend_item as the row layout.
	 */
	private List<Map<String, Object>> getRecommendData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", "版块1.。。。。");
			map.put("info", ".我们的目的是不管什么控件，");
			map.put("img", R.drawable.ic_launcher);
			list.add(map);
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("title", "版块2。。。。。。。");
			map1.put("info", "我们的目的是不管什么控件，");
			map1.put("img", R.drawable.ic_launcher);
			list.add(map1);
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("title", "版块3。。。。。。");
			map2.put("info", "我们的目的是不管什么控件，");
			map2.put("img", R.drawable.ic_launcher);
			list.add(map2);
			Map<String, Object> map3 = new HashMap<String, Object>();
			map3.put("title", "版块4。。。。。。");
			map3.put("info", "我们的目的是不管什么控件，");
			map3.put("img", R.drawable.ic_launcher);
			list.add(map3);
			Map<String, Object> map4 = new HashMap<String, Object>();
			map4.put("title", "版块5。。。。");
			map4.put("info", "我们的目的是不管什么控件，");
			map4.put("img", R.drawable.ic_launcher);
			list.add(map4);
		return list;
	}
	
	private class MyOnclickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int mID = v.getId();
			// Dispatching on the clicked view's id lets this one listener serve more buttons; ids
			// other than btn_add_cat do nothing.
			switch (mID) {
			 case R.id.btn_add_cat:
			 {
				 // Starts TopicChannelActivity without extras; this activity does not finish, so
				 // it stays on the back stack.
				 Intent intent = new Intent(TopicActivity.this,TopicChannelActivity.class);
				 TopicActivity.this.startActivity(intent);
			 }
				 break;
			default:
				break;
			}
		}
	}
}
