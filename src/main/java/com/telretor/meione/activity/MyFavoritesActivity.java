/*
 * Shows the user's favorite posts in a pull-to-refresh list that loads pages of 20 entries on
 * worker threads. onCreate reads the user id, builds the list with its footer and listeners, then
 * starts the first load. A pull-down reloads page 0, and scrolling the footer into view fetches
 * the next page. Each load runs loadLvActiveData on a new thread, which posts a Message with the
 * FavoriteList, its page size and an action code to the handler from getLvHandler. That handler
 * calls handleLvData to replace or extend lvTopicData, then sets the footer text and the list's
 * tag: 1 more can load, 2 loading, 3 all loaded, 4 empty.
 */
package com.telretor.meione.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telretor.meione.AppException;
import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.adapter.FavoriteAdapter;
import com.telretor.meione.entity.Active;
import com.telretor.meione.entity.FavoriteList;
import com.telretor.meione.entity.Notice;
import com.telretor.meione.entity.Result;
import com.telretor.meione.utils.StringUtils;
import com.telretor.meione.utils.UIHelper;
import com.telretor.meione.view.NewDataToast;
import com.telretor.meione.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyFavoritesActivity extends BaseActivity {

    private TextView topTxt;
    private LinearLayout onBackLinear;
    private BaseApplication appContext;
    private PullToRefreshListView lvTopic;
    private FavoriteAdapter lvTopicAdapter;
    private List<Active> lvTopicData = new ArrayList<Active>();
    public Button mHeadPub_topic;
    private View lvTweet_footer;
    private TextView lvTweet_foot_more;
    private ProgressBar lvTweet_foot_progress;
    /**
     * Created in initListViewData, after the listeners that use it are attached; they only fire
     * later, once the handler exists.
     */
    private Handler lvTweetHandler;
    public int userid;
    /**
     * Running total of the page sizes the server reported, not of the entries kept after
     * duplicates are dropped; dividing it by 20 gives the next page index.
     */
    private int lvTweetSumData;
    /**
     * Passed to every getFavoriteList call; a worker thread posts its result only while this still
     * equals the catalog it loaded.
     */
    private int curActiveCatalog = 3;
    private int mCurSel = 2;
    /**
     * When set, the next successful load calls ClearNotice with curClearNoticeType and then resets
     * both fields.
     */
    private boolean isClearNotice = false;
    private int curClearNoticeType = 0;
    private int curUserId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_favorites);

        appContext = (BaseApplication) getApplication();

        topTxt = (TextView) findViewById(R.id.txt_linear);
        onBackLinear = (LinearLayout) findViewById(R.id.LL_back);
        topTxt.setText("收藏");
        onBackLinear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // Falls back to 0 when the intent has no "userid" extra; every favorites request sends
        // this id.
        userid = getIntent().getIntExtra("userid", 0);
        // initListView must run first: the handler built in initListViewData wraps the adapter,
        // footer views and list created there.
        initListView();
        initListViewData();

    }

    /**
     * 初始化列表
     */
    private void initListView() {

        lvTopicAdapter = new FavoriteAdapter(this, lvTopicData,
                R.layout.mytopic_listitem_2);
        lvTweet_footer = getLayoutInflater().inflate(
                R.layout.listview_footer, null);
        lvTweet_foot_more = (TextView) lvTweet_footer
                .findViewById(R.id.listview_foot_more);
        lvTweet_foot_progress = (ProgressBar) lvTweet_footer
                .findViewById(R.id.listview_foot_progress);

        lvTopic = (PullToRefreshListView) findViewById(R.id.frame_listview_tweet);
        lvTopic.addFooterView(lvTweet_footer);// 添加底部视图 必须在setAdapter前
        lvTopic.setAdapter(lvTopicAdapter);
        lvTopic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // 点击头部、底部栏无效
                if (position == 0 || view == lvTweet_footer)
                    return;

                Active active = null;
                // The Active is read from the tag of the row itself when the row is a TextView,
                // otherwise from the tag of its username TextView; a row without one is ignored.
                if (view instanceof TextView) {
                    active = (Active) view.getTag();
                } else {
                    TextView tv = (TextView) view
                            .findViewById(R.id.tweet_listitem_username);
                    active = (Active) tv.getTag();
                }
                if (active == null)
                    return;

                // 跳转到帖子详情
                UIHelper.showTopicDetail(view.getContext(),
                        active.getForumid(), active.getId());
            }
        });
        lvTopic.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Forwards the event so the pull-to-refresh list can still run its own scroll
                // handling.
                lvTopic.onScrollStateChanged(view, scrollState);

                // 数据为空--不用继续下面代码了
                if (lvTopicData.isEmpty())
                    return;

                // 判断是否滚动到底部
                boolean scrollEnd = false;
                try {
                    // The page counts as scrolled to the end only when the footer is the last
                    // visible row; any exception from the lookup leaves scrollEnd false.
                    if (view.getPositionForView(lvTweet_footer) == view
                            .getLastVisiblePosition())
                        scrollEnd = true;
                } catch (Exception e) {
                }

                int lvDataState = StringUtils.toInt(lvTopic.getTag());
                // Only state 1 (more can load) starts a fetch, so a full, empty or already loading
                // list ignores the scroll.
                if (scrollEnd && lvDataState == 1) {
                    // Setting state 2 before the thread starts blocks repeat loads from further
                    // scroll events until the handler sets a new state.
                    lvTopic.setTag(2);
                    lvTweet_foot_more.setText(R.string.load_ing);
                    lvTweet_foot_progress.setVisibility(View.VISIBLE);
                    // 当前pageIndex
                    int pageIndex = lvTweetSumData / 20;
                    loadLvActiveData(curActiveCatalog, pageIndex,
                            lvTweetHandler, 3);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                lvTopic.onScroll(view, firstVisibleItem, visibleItemCount,
                        totalItemCount);
            }
        });
        lvTopic.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            public void onRefresh() {
                // Action 2 reloads from page 0 and makes handleLvData count and announce new
                // entries.
                loadLvActiveData(curActiveCatalog, 0, lvTweetHandler,
                        2);
            }
        });
    }

    /**
     * 初始化列表数据
     */
    private void initListViewData() {

        // The page size 20 here must match the divisor in the scroll listener, or the next page
        // index and the "more" test disagree.
        lvTweetHandler = this.getLvHandler(lvTopic, lvTopicAdapter,
                lvTweet_foot_more, lvTweet_foot_progress, 20);

        // Action 1 is the first load and replaces the list without a new-data toast.
        if (lvTopicData.isEmpty()) {
            loadLvActiveData(curActiveCatalog, 0, lvTweetHandler,
                    1);
        }
    }

    /**
     * listview初始化handler
     */

    private Handler getLvHandler(final PullToRefreshListView lv,
            final BaseAdapter adapter, final TextView more,
            final ProgressBar progress, final int pageSize) {
        return new Handler() {
            public void handleMessage(Message msg) {
                // A value of 0 or more is the page size of a successful load; -1 marks an
                // AppException in msg.obj.
                if (msg.what >= 0) {
                    Notice notice = handleLvData(msg.what, msg.obj, msg.arg2,
                            msg.arg1);

                    // A page shorter than 20 means the server has nothing more, so the list is
                    // marked full (state 3).
                    if (msg.what < pageSize) {
                        lv.setTag(3);
                        adapter.notifyDataSetChanged();
                        more.setText(R.string.load_full);
                    } else if (msg.what == pageSize) {
                        lv.setTag(1);
                        adapter.notifyDataSetChanged();
                        more.setText(R.string.load_more);
                        if (lv == lvTopic) {
                            // 已加载全部收藏时标记为已满
                            FavoriteList tlist = (FavoriteList) msg.obj;
                            // A full page can still be the last one: when the local list size
                            // equals the total favorite count, state 3 is set instead of 1.
                            if (lvTopicData.size() == tlist.getFavoriteCount()) {
                                lv.setTag(3);
                                more.setText(R.string.load_full);
                            }
                        }
                    }
                    if (notice != null) {
                        UIHelper.sendBroadCast(lv.getContext(), notice);
                    }
                    // The notice is cleared only after a successful load, and the flag and type
                    // are reset so it runs once.
                    if (isClearNotice) {
                        ClearNotice(curClearNoticeType);
                        isClearNotice = false;
                        curClearNoticeType = 0;
                    }
                } else if (msg.what == -1) {
                    // 有异常--显示加载出错 & 弹出错误消息
                    lv.setTag(1);
                    more.setText(R.string.load_error);
                    ((AppException) msg.obj).makeToast(appContext);
                }
                // An empty adapter overrides every state above with 4 and the empty text, on
                // success or failure.
                if (adapter.getCount() == 0) {
                    lv.setTag(4);
                    more.setText(R.string.load_empty);
                }
                progress.setVisibility(ProgressBar.GONE);
                // After a pull-down (action 2) the header shows the update time and the list jumps
                // to the top; action 4 does the same without the time text.
                if (msg.arg1 == 2) {
                    lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)
                            + new Date().toLocaleString());
                    lv.setSelection(0);
                } else if (msg.arg1 == 4) {
                    lv.onRefreshComplete();
                    lv.setSelection(0);
                }
            }
        };
    }

    /**
     * 线程加载显示数据
     */
    private void loadLvActiveData(final int catalog, final int pageIndex,
            final Handler handler, final int action) {
        new Thread() {
            public void run() {
                Message msg = new Message();
                boolean isRefresh = false;
                // Actions 1, 2 and 3 each pass true as the third argument of getFavoriteList.
                if (action == 2
                        || action == 3
                        || action == 1)
                    isRefresh = true;
                try {
                    Log.e("TopicListActivity", Integer.toString(catalog)
                            + "---------------" + pageIndex);
                    FavoriteList list = appContext.getFavoriteList(catalog,
                            pageIndex, isRefresh, userid);
                    // The page size goes in msg.what so the handler can compare it with 20 without
                    // casting msg.obj.
                    msg.what = list.getPageSize();
                    msg.obj = list;
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                msg.arg1 = action;// listview的加载方式
                // Type 4 selects the FavoriteList branch in handleLvData; any other type leaves
                // the list unchanged.
                msg.arg2 = 4;// 数据类型
                if (curActiveCatalog == catalog)
                    handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 处理列表数据
     */

    private Notice handleLvData(int what, Object obj, int objtype,
            int actiontype) {
        // Actions 1, 2 and 4 replace lvTopicData with the new page; action 3 appends it. The
        // returned Notice comes from the list and is broadcast by the handler.
        Notice range = null;
        int newdata = 0;
        switch (actiontype) {
        case 1:
        case 2:
        case 4:
            switch (objtype) {
            case 4:
                FavoriteList tlist = (FavoriteList) obj;
                range = tlist.getNotice();
                // A reload restarts the running total at this page's size, so paging continues
                // from the first page.
                lvTweetSumData = what;
                if (actiontype == 2) {
                    // For a pull-down, new entries are those whose id is absent from the current
                    // list: a page of 20 with 18 ids already shown gives newdata 2.
                    if (lvTopicData.size() > 0) {
                        for (Active tweet1 : tlist.getFavoritelist()) {
                            boolean b = false;
                            for (Active tweet2 : lvTopicData) {
                                if (tweet1.getId() == tweet2.getId()) {
                                    b = true;
                                    break;
                                }
                            }
                            if (!b)
                                newdata++;
                        }
                    } else {
                        // With nothing shown yet, every entry of the page counts as new.
                        newdata = what;
                    }
                }
                // The old entries are cleared only after the new ones were compared with them.
                lvTopicData.clear();// 先清除原有数据
                lvTopicData.addAll(tlist.getFavoritelist());
                break;
            }
            // The "new data" toast uses the app's sound setting; the "nothing new" toast is always
            // silent.
            if (actiontype == 2) {
                if (newdata > 0) {
                    NewDataToast.makeText(
                            appContext,
                            getString(R.string.new_data_toast_message,
                                    newdata), appContext.isAppSound()).show();
                } else {
                    NewDataToast.makeText(appContext,
                            getString(R.string.new_data_toast_none), false)
                            .show();
                }
            }
            break;
        case 3:
            switch (objtype) {
            case 4:
                FavoriteList tlist = (FavoriteList) obj;
                range = tlist.getNotice();
                // Adds the reported page size even when some entries are dropped as duplicates
                // below, so the next page index still advances.
                lvTweetSumData += what;
                // Entries whose id is already in the list are skipped, so pages that overlap after
                // a change on the server do not show an item twice.
                if (lvTopicData.size() > 0) {
                    for (Active topic1 : tlist.getFavoritelist()) {
                        boolean b = false;
                        for (Active topic2 : lvTopicData) {
                            if (topic1.getId() == topic2.getId()) {
                                b = true;
                                break;
                            }
                        }
                        if (!b)
                            lvTopicData.add(topic1);
                    }
                } else {
                    lvTopicData.addAll(tlist.getFavoritelist());
                }
                break;
            }
            break;
        }
        return range;
    }

    /**
     * 清除新通知信息
     */
    private void ClearNotice(final int type) {
        // The login uid is read on the calling thread before the worker starts.
        final int uid = appContext.getLoginUid();
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A successful Result with a notice is broadcast; any other message is shown as
                // the AppException toast.
                if (msg.what == 1 && msg.obj != null) {
                    Result res = (Result) msg.obj;
                    if (res.OK() && res.getNotice() != null) {
                        UIHelper.sendBroadCast(appContext, res.getNotice());
                    }
                } else {
                    ((AppException) msg.obj).makeToast(appContext);
                }
            }
        };
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    // The request runs off the main thread; its outcome returns through the
                    // handler created above on the calling thread.
                    Result res = appContext.noticeClear(uid, type);
                    msg.what = 1;
                    msg.obj = res;
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {

    }

}
