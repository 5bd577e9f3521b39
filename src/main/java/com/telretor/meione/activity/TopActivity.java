/*
 * Shows a ranked list, fetched page by page from the application object, in a pull-to-refresh
 * list. Pulling down calls refreashData, which resets the page counter and installs a handler that
 * replaces the adapter's rows. Pulling up calls loadMoreData, whose handler appends rows instead.
 * Both then call loadTopDataThread, which advances currentPage, fetches on a new thread and posts
 * the result to the handler installed just before it. Each handler is created on the UI thread and
 * runs there, so adapter changes happen on that thread.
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
import com.telretor.meione.adapter.ListTopAdapter;
import com.telretor.meione.entity.Top;
import com.telretor.meione.entity.TopList;
import com.telretor.meione.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TopActivity extends BaseActivity{
	
	private LoadingDialog loading;
	private BaseApplication appContext;
	//刷新view
	private PullToRefreshListView lv_favorite_list;
	private List<Map<String,Object>> mData;//mData 为ListView要用到的数据
	private LinearLayout onBackLinear;
	private TextView topTxt;
	private  ArrayList<Top> lvTopData = new ArrayList<Top >();
	private int currentPage = 0;
	//是否是正在加载
	private boolean isLoadingMore = false;
	ImageLoader mImageLoader;
	ListTopAdapter adapter;
	int curId = 0;
	int curUserId = 0;
	DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_top);
		appContext = (BaseApplication)this.getApplication();
		mImageLoader = ImageLoader.getInstance();
		// The logged-in user's id is read once here and passed with every page request.
		curUserId = appContext.loginUid;
		topTxt = (TextView)findViewById(R.id.txt_linear);
		onBackLinear = (LinearLayout)findViewById(R.id.LL_back);
		topTxt.setText("颜值排行榜");
		onBackLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initViews();
		// The first load runs at once, so the list fills without the user having to pull.
		refreashData();
	}
	@Override
	protected void initViews() {
		
		lv_favorite_list = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		// BOTH enables pull-down and pull-up, which the listener below maps to refresh and
		// load-more.
		lv_favorite_list.setMode(PullToRefreshBase.Mode.BOTH);  
		lv_favorite_list.setOnRefreshListener(
				new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh( PullToRefreshBase<ListView> refreshView) {
						refreashData();
					}

					@Override
					public void onPullUpToRefresh( PullToRefreshBase<ListView>refreshView) {
						loadMoreData();
					}
				});
		
		 	adapter = new ListTopAdapter(appContext,mImageLoader);
		 	lv_favorite_list.setAdapter(adapter);
	}
	
       @Override
	protected void initEvents() {
		
	}
       private Handler mHandler;
       private void refreashData(){
			// Zeroed so that the increment in loadTopDataThread requests page 1.
			currentPage = 0 ;
			isLoadingMore = true;
			mHandler = new Handler() {
				public void handleMessage(Message msg) {
					// A non-negative what is the page size; a page size of 0 still takes this
					// branch, and after setEmpty the list is left empty.
					if(msg.what >= 0 && msg.obj != null){
						// Clearing first makes a refresh replace the rows rather than add to them.
						adapter.setEmpty();
						adapter.setDate(((TopList)msg.obj).getToplist());
						adapter.notifyDataSetChanged();
						isLoadingMore = false;
						// The refresh indicator is ended in both branches so that the user can
						// pull again.
						lv_favorite_list.onRefreshComplete();
					}
					else if(msg.what == -1)
					{
						((AppException)msg.obj).makeToast(TopActivity.this);
						lv_favorite_list.onRefreshComplete();
					}
				}
			};
			loadTopDataThread();
       }
       private void loadMoreData(){
			// 设置正在加载更多的通知编辑记录
			isLoadingMore = true;
			mHandler = new Handler() {
				public void handleMessage(Message msg) {
					if(msg.what >= 0 && msg.obj != null){
						
						adapter.addDate(((TopList)msg.obj).getToplist());
						adapter.notifyDataSetChanged();
						isLoadingMore = false;
						lv_favorite_list.onRefreshComplete();
					}
					else if(msg.what == -1){
						
						((AppException)msg.obj).makeToast(TopActivity.this);
						// Undoes the increment from loadTopDataThread: after page 2 fails,
						// currentPage goes back to 1, so the next pull-up asks for page 2 again.
						currentPage--; // 这一页下次再取
						lv_favorite_list.onRefreshComplete();
					}
				}
			};
			loadTopDataThread();
       }
   // 获取listview的数据
  	private void loadTopDataThread(){
  		// After a refresh this becomes 1, and each load-more moves it to 2, 3 and so on.
  		currentPage=currentPage +1 ;
  		// The worker keeps this load's page and handler, whatever a later load sets.
  		final int page = currentPage;
  		final Handler handler = mHandler;
  		new Thread() {
  			@Override
  			public void run() {
  				
  				Message msg = new Message();
  				try {
  					// Runs off the UI thread; the page, the true flag and the user id go unchanged
  					// to getTopList.
  					TopList list = appContext.getTopList(page,true,curUserId);
  					// The page size travels in what so that the handler can tell success (0 or
  					// more) from the -1 failure code set below.
  					msg.what = list.getPageSize();
  					msg.obj = list;
  				} catch (AppException e) {
  					e.printStackTrace();
  					msg.what = -1;
  					msg.obj = e;
  				}
  				// The reply goes to the handler installed with this load.
  				handler.sendMessage(msg);
  			}
  		}.start();
  	}
}
