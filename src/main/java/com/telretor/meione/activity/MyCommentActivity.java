/*
 * Shows the user's comments in a pull-to-refresh list that loads pages of Active items on a
 * background thread and hands them back to the main thread through a Handler. onCreate builds the
 * list, then initListViewData creates that Handler and starts the first load. Pulling down reloads
 * page 0, and reaching the footer loads the next page. The list's tag holds its load state (1 more
 * available, 2 loading, 3 all loaded, 4 empty): the scroll listener reads it and the Handler
 * writes it. handleLvData merges each result into lvTopicData, the list the adapter shows, and
 * returns any notice to broadcast.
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
import com.telretor.meione.adapter.ListViewMyAdapter;
import com.telretor.meione.entity.Active;
import com.telretor.meione.entity.ActiveList;
import com.telretor.meione.entity.Notice;
import com.telretor.meione.entity.Result;
import com.telretor.meione.utils.StringUtils;
import com.telretor.meione.utils.UIHelper;
import com.telretor.meione.view.NewDataToast;
import com.telretor.meione.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的评论
 */
public class MyCommentActivity extends BaseActivity {

    private BaseApplication appContext;

    private PullToRefreshListView lvTopic;
    private ListViewMyAdapter lvTopicAdapter;
    /**
     * Backing list shared with lvTopicAdapter; it is changed only in handleLvData, which runs
     * inside the Handler on the main thread, and the adapter is notified afterwards.
     */
    private List<Active> lvTopicData = new ArrayList<Active>();
    private View lvTweet_footer;
    private TextView lvTweet_foot_more;
    private ProgressBar lvTweet_foot_progress;
    /**
     * Sum of the page sizes loaded so far; divided by 20 it gives the next page index, e.g. 40
     * loaded items request page 2.
     */
    private int lvTweetSumData;

    private Handler lvTweetHandler;

    /**
     * Catalog sent with every load; a finished load is delivered only if this still equals the
     * catalog the load was started with.
     */
    private int curActiveCatalog = 3;
    public Button mHeadPub_topic;
    private int mCurSel = 2;
    /**
     * When set, the next handled load result also clears notices of curClearNoticeType, after
     * which both fields are reset.
     */
    private boolean isClearNotice = false;	//是否清除通知
    private int curClearNoticeType = 0;	//当前清除通知类型
    private int curUserId = 0;
    /**
     * Taken from the launching intent's "userid" extra (0 when absent) and passed to every
     * getActiveList call.
     */
    public int userid;

    private TextView topTxt;
    private LinearLayout onBackLinear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comment);
        this.appContext = (BaseApplication) getApplication();

        topTxt = (TextView) this.findViewById(R.id.txt_linear);
	    onBackLinear = (LinearLayout) this.findViewById(R.id.LL_back);
        
        topTxt.setText("评论");
        onBackLinear.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyCommentActivity.this.finish();
				
			}
		});
        
        userid = getIntent().getIntExtra("userid", 0);
        
        // initListView must run first, because initListViewData builds the Handler from the list
        // view, adapter and footer views it creates.
        initListView();
        initListViewData();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {

    }



    private void initListView() {
        lvTopicAdapter = new ListViewMyAdapter(this, lvTopicData, R.layout.mytopic_listitem_2,null);
        lvTweet_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
        lvTweet_foot_more = (TextView)lvTweet_footer.findViewById(R.id.listview_foot_more);
        lvTweet_foot_progress = (ProgressBar)lvTweet_footer.findViewById(R.id.listview_foot_progress);
        lvTopic = (PullToRefreshListView)findViewById(R.id.frame_listview_tweet);
        // The footer shows the load-state text and spinner, and it also marks the bottom of the
        // list for the scroll listener.
        lvTopic.addFooterView(lvTweet_footer);// 添加底部视图
        lvTopic.setAdapter(lvTopicAdapter);
        lvTopic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 0 and the footer are ignored; other rows carry their Active as a tag,
                // either on the view itself when it is a TextView or on its username TextView.
                if(position == 0 || view == lvTweet_footer) return;
                Active active = null;
                //判断是否是TextView
                if(view instanceof TextView){
                    active = (Active)view.getTag();
                }else{
                    TextView tv = (TextView)view.findViewById(R.id.tweet_listitem_username);
                    active = (Active)tv.getTag();
                }
                // A row without a tagged Active opens nothing; otherwise topic detail opens with
                // the item's forum id and id.
                if(active == null) return;

                //跳转话题详情
                UIHelper.showTopicDetail(view.getContext(), active.getForumid(), active.getId());
            }
        });
        lvTopic.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Forwarded first so the pull-to-refresh list keeps its own scroll handling, even
                // when there is no data.
                lvTopic.onScrollStateChanged(view, scrollState);

                if(lvTopicData.isEmpty()) return;

                //判断是否滚动到底部
                boolean scrollEnd = false;
                try {
                    // The bottom counts as reached when the footer's position is the last visible
                    // one; if that lookup throws, the list is treated as not at the end.
                    if(view.getPositionForView(lvTweet_footer) == view.getLastVisiblePosition())
                        scrollEnd = true;
                } catch (Exception e) {
                    scrollEnd = false;
                }

                int lvDataState = StringUtils.toInt(lvTopic.getTag());
                // More is loaded only at the bottom and in state 1; switching to state 2 at once
                // stops further scroll events from starting a second load of the same page.
                if(scrollEnd && lvDataState==1)
                {
                    lvTopic.setTag(2);
                    lvTweet_foot_more.setText(R.string.load_ing);
                    lvTweet_foot_progress.setVisibility(View.VISIBLE);
                    // Pages hold 20 items, so the next index is the count loaded so far divided by
                    // 20, e.g. 20 loaded items give page 1.
                    int pageIndex = lvTweetSumData/20;
                    loadLvActiveData(curActiveCatalog, pageIndex, lvTweetHandler,3);
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                lvTopic.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        lvTopic.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down always reloads page 0 with action 2, which replaces the list and
                // toasts how many items are new.
                loadLvActiveData(curActiveCatalog, 0, lvTweetHandler,2);
            }
        });
    }

    private void initListViewData(){
        // Created here in onCreate on the main thread, so handleMessage, and with it every change
        // to lvTopicData, runs on the UI thread; pageSize 20 matches the paging in the scroll
        // listener.
        lvTweetHandler = this.getLvHandler(lvTopic,lvTopicAdapter,
                lvTweet_foot_more,lvTweet_foot_progress,20);
        if(lvTopicData.isEmpty()){
            loadLvActiveData(curActiveCatalog,0,lvTweetHandler,1);
        }
    }

    private Handler getLvHandler(final PullToRefreshListView lv,final BaseAdapter adapter,
                                 final TextView more,final ProgressBar progress,final int pageSize){
        return new Handler() {
            public void handleMessage(Message msg) {
                // A non-negative what is the result's page size. Fewer than pageSize means the
                // last page was reached (state 3); exactly pageSize means more may follow (state
                // 1), unless the list already holds the total count the result reports, e.g. 20
                // items shown of 20 total.
                if (msg.what >= 0) {
                    Notice notice = handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
                    if (msg.what < pageSize) {
                        lv.setTag(3);
                        adapter.notifyDataSetChanged();
                        more.setText(R.string.load_full);
                    } else if (msg.what == pageSize) {
                        lv.setTag(1);
                        adapter.notifyDataSetChanged();
                        more.setText(R.string.load_more);
                        if (lv == lvTopic) {
                            ActiveList tlist = (ActiveList) msg.obj;
                            if (lvTopicData.size() == tlist.getActiveCount()) {
                                lv.setTag(3);
                                more.setText(R.string.load_full);
                            }
                        }
                    }
                    if (notice != null) {
                        UIHelper.sendBroadCast(lv.getContext(), notice);
                    }
                    // Notice clearing runs only after the list is updated, and the flag is reset
                    // so it happens once per request.
                    if (isClearNotice) {
                        ClearNotice(curClearNoticeType);
                        isClearNotice = false;
                        curClearNoticeType = 0;
                    }
                } else if (msg.what == -1) {
                    lv.setTag(1);
                    more.setText(R.string.load_error);
                    ((AppException) msg.obj).makeToast(appContext);
                }
                // Checked after the branches above, so an empty adapter always ends in state 4
                // with the empty text, whatever the result.
                if (adapter.getCount() == 0) {
                    lv.setTag(4);
                    more.setText(R.string.load_empty);
                }
                progress.setVisibility(ProgressBar.GONE);
                // arg1 carries the action: a pull refresh (2) ends with the update time in the
                // header, action 4 ends the refresh without text, and both scroll back to the top.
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
     * 线程加载动态数据
     */
    private void loadLvActiveData(final int catalog,final int pageIndex,final Handler handler,final int action){
        // The request runs off the main thread. In the Message, what holds the page size or -1,
        // obj holds the ActiveList or AppException, arg1 holds the action, and arg2 holds object
        // type 4, which handleLvData reads as an ActiveList.
        new Thread(){
            public void run() {
                Message msg = new Message();
                boolean isRefresh = false;
                // Actions 1, 2 and 3 pass true as isRefresh to getActiveList; any other action
                // passes false.
                if(action == 2 || action == 3||action == 1)
                    isRefresh = true;
                try {
                    Log.e("TopicListActivity", Integer.toString(catalog)+"---------------"+pageIndex);
                    ActiveList list = appContext.getActiveList(catalog, pageIndex, isRefresh,userid);
                    msg.what = list.getPageSize();
                    msg.obj = list;
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                msg.arg1 = action;
                msg.arg2 = 4;
                // Results for a catalog that is no longer current are dropped, so the Handler
                // never mixes them into the list.
                if(curActiveCatalog == catalog)
                    handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * objtype chooses how obj is read (only 4, an ActiveList, is handled) and actiontype chooses
     * between replacing and appending; the page size in what updates lvTweetSumData, and the
     * result's notice is returned.
     */
    private Notice handleLvData(int what,Object obj,int objtype,int actiontype){
        Notice notice = null;
        // Actions 1, 2 and 4 replace the list with the new page; action 3 appends to it.
        switch(actiontype){
            case 1:
            case 2:
            case 4:
                int newdata = 0;
                switch(objtype){
                    case 4:
                        ActiveList tlist = (ActiveList)obj;
                        notice = tlist.getNotice();
                        lvTweetSumData = what;
                        // On a pull refresh, new items are counted by id against the current list
                        // before it is cleared, e.g. shown ids 1,2,3 and fetched ids 0,1,2 give
                        // newdata 1; with nothing shown, every fetched item counts as new.
                        if(actiontype == 2){
                            if(lvTopicData.size() > 0){
                                for(Active tweet1 : tlist.getActivelist()){
                                    boolean b = false;
                                    for(Active tweet2 : lvTopicData){
                                        if(tweet1.getId() == tweet2.getId()){
                                            b = true;
                                            break;
                                        }
                                    }
                                    if(!b) newdata++;
                                }
                            }else{
                                newdata = what;
                            }
                        }
                        lvTopicData.clear();//先清除原有数据
                        lvTopicData.addAll(tlist.getActivelist());
                        break;
                }

                if(actiontype == 2 ){
                    if(newdata > 0){
                        // The new-data toast plays a sound only if the app's sound setting is on;
                        // the no-new-data toast is always silent.
                        NewDataToast.makeText(this,getString(R.string.new_data_toast_message, newdata), appContext.isAppSound()).show();
                    }else{
                        NewDataToast.makeText(this, getString(R.string.new_data_toast_none), false).show();
                    }
                }
                break;
            case 3:
                switch(objtype){
                    case 4:
                        ActiveList tlist = (ActiveList)obj;
                        notice = tlist.getNotice();
                        // The count grows by the full page size even when duplicates are dropped
                        // below, so the next page index follows the pages fetched, not the items
                        // kept.
                        lvTweetSumData += what;
                        // Only items whose id is not already shown are appended, and each new item
                        // is checked against the whole list.
                        if(lvTopicData.size() > 0){
                            for(Active topic1 : tlist.getActivelist()){
                                boolean b = false;
                                for(Active topic2 : lvTopicData){
                                    if(topic1.getId() == topic2.getId()){
                                        b = true;
                                        break;
                                    }
                                }
                                if(!b) lvTopicData.add(topic1);
                            }
                        }else{
                            lvTopicData.addAll(tlist.getActivelist());
                        }
                        break;
                }
        }
        return notice;
    }

    /**
     * 清除通知信息
     * @param type 通知类型
     */
    private void ClearNotice(final int type)
    {
        // The login uid is read here before the worker starts, and the handler is built on the
        // calling thread so the result comes back there.
        final int uid = appContext.getLoginUid();
        final Handler handler = new Handler(){
            public void handleMessage(Message msg) {
                // Success (what 1 with a Result) broadcasts the returned notice when the result is
                // OK and carries one; any other message is read as an AppException and shown as a
                // toast.
                if(msg.what == 1 && msg.obj != null){
                    Result res = (Result)msg.obj;
                    //发送通知广播
                    if(res.OK() && res.getNotice() != null){
                        UIHelper.sendBroadCast(appContext, res.getNotice());
                    }
                }else{
                    ((AppException)msg.obj).makeToast(appContext);
                }
            }
        };
        new Thread(){
            public void run() {
                Message msg = new Message();
                try {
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

}
