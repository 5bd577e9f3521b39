/*
 * Shows the accounts a user follows in a list that can be pulled down to reload or pulled up to
 * append the next page. A pull-down calls refreashData and a pull-up calls loadMoreData; each one
 * installs its own mHandler and then calls loadFavoriteDataThread. That method moves currentPage
 * forward and fetches the page with getRelationList on a new thread. The handler then replaces or
 * extends the adapter's data and ends the refresh animation on the main thread.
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

/*
 * 说明：用户详情---我的关注
 */

public class MyFollowActivity extends BaseActivity {

    private TextView topTxt;
    private LinearLayout onBackLinear;
    private BaseApplication appContext;
    private PullToRefreshListView lv_favorite_list;
    private List<Map<String, Object>> mData;
    private ArrayList<RelationList.Relation> lvFollowData = new ArrayList<RelationList.Relation>();

    /**
     * The last page requested; 0 means none yet, so the first request asks for page 1.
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

        setContentView(R.layout.activity_myfollow);

        appContext = (BaseApplication) getApplication();
        // The loader must exist before initViews, because the adapter is built with it.
        mImageLoader = ImageLoader.getInstance();

        // The id of the user whose follows are shown; 0 when the intent has no "userid" extra.
        curUserId = getIntent().getIntExtra("userid", 0);

        topTxt = (TextView) findViewById(R.id.txt_linear);
        onBackLinear = (LinearLayout) findViewById(R.id.LL_back);
        topTxt.setText(getString(R.string.follow));
        onBackLinear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // initViews must run before refreashData so the adapter exists when the first result
        // arrives.
        initViews();
        refreashData();
    }

    @Override
    protected void initViews() {
        lv_favorite_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH enables the pull-down and the pull-up gestures that the listener below handles.
        lv_favorite_list.setMode(PullToRefreshBase.Mode.BOTH);
        lv_favorite_list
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

        adapter = new ListRelationAdapter(appContext, mImageLoader);
        lv_favorite_list.setAdapter(adapter);

    }

    ListRelationAdapter adapter;

    @Override
    protected void initEvents() {

    }

    /**
     * 刷新关注列表
     */

    private void refreashData() {
        // Resetting to 0 makes the next increment request page 1 again, whatever page was loaded
        // before.
        currentPage = 0;
        isLoadingMore = true;
        // Each load installs a new mHandler before its thread starts. A thread posts to the
        // handler that was installed when it started.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what >= 0 && msg.obj != null) {
                    // The old rows are cleared before the first page is set, so a reload does not
                    // keep stale entries.
                    adapter.setEmpty();
                    adapter.setDate(((RelationList) msg.obj).getRelationlist());
                    adapter.notifyDataSetChanged();
                    isLoadingMore = false;
                    lv_favorite_list.onRefreshComplete();
                } else if (msg.what == -1) {
                    // 有异常--弹出错误消息
                    ((AppException) msg.obj).makeToast(MyFollowActivity.this);
                    // The refresh indicator is stopped on failure as well, or the list stays in
                    // its loading state.
                    lv_favorite_list.onRefreshComplete();
                }
            }
        };
        loadFavoriteDataThread();
    }

    /**
     * 加载更多关注
     */
    private void loadMoreData() {
        isLoadingMore = true;
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what >= 0 && msg.obj != null) {
                    // Appends the page to the rows already shown instead of replacing them.
                    adapter.addDate(((RelationList) msg.obj).getRelationlist());
                    adapter.notifyDataSetChanged();
                    isLoadingMore = false;
                    lv_favorite_list.onRefreshComplete();
                } else if (msg.what == -1) {
                    // 有异常--弹出错误消息
                    ((AppException) msg.obj).makeToast(MyFollowActivity.this);
                    // With pages 1 and 2 loaded, a failed pull-up for page 3 drops currentPage
                    // back to 2, so the next pull-up asks for page 3 again.
                    currentPage--; // 这一页下次再取
                    lv_favorite_list.onRefreshComplete();
                }

            }
        };
        loadFavoriteDataThread();
    }

    private void loadFavoriteDataThread() {
        // Incremented on the calling thread. The worker thread reads copies of the page and the
        // handler, taken before a later load changes the fields.
        currentPage++;
        final int page = currentPage;
        final Handler handler = mHandler;
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    // The arguments are the page copy, true, the shown user's id and 1.
                    RelationList list = appContext.getRelationList(
                            page, true, curUserId, 1);
                    msg.what = list.getPageSize();
                    msg.obj = list;
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;

                }

                // The message goes to the handler copied before the thread started, on the thread
                // that created it.
                handler.sendMessage(msg);
            }
        }.start();
    }

    ImageLoader mImageLoader;
    DisplayImageOptions options;
}
