package com.telretor.meione.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.telretor.meione.AppException;
import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.adapter.ListViewMainAdapter;
import com.telretor.meione.db.TipsDB;
import com.telretor.meione.entity.Tips;
import com.telretor.meione.entity.TipsList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/***
 * 今日说: today's tips. The list comes from the server and is kept in TipsDB; when the server
 * cannot be reached the day's stored tips are shown. Tapping a tip marks it used
 * (ListViewMainAdapter). When a status changed, leaving the screen stores it and tells the home
 * tab to reload its tips.
 */
public class TipsActivity extends BaseActivity {

	public static final String TIPS_ACTION = "com.telretor.meione.tips";

	private BaseApplication appContext;
	private TipsDB tipsDB;
	private ListView lv_tips;
	private TextView tv_tips_empty;
	private ListViewMainAdapter lvAdapter;
	private List<Tips> lvTipsData = new ArrayList<Tips>();
	// the status of each listed tip as loaded, to see what the user changed
	private int[] loadedStatus = new int[0];
	private String currentDate = "";
	private int curUserId = 0;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tips);
		appContext = (BaseApplication) getApplication();
		tipsDB = TipsDB.getInstance(appContext);
		// the same day string as the home tab: "yyyy-M-d", not zero-padded
		currentDate = new SimpleDateFormat("yyyy-M-d").format(new Date());
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		lv_tips = (ListView) findViewById(R.id.lv_tips);
		tv_tips_empty = (TextView) findViewById(R.id.tv_tips_empty);
		lv_tips.setEmptyView(tv_tips_empty);
		lvAdapter = new ListViewMainAdapter(this, lvTipsData, R.layout.tips_listitem);
		lv_tips.setAdapter(lvAdapter);
	}

	@Override
	protected void initEvents() {
		mHandler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				if (msg.what >= 0) {
					showTips((List<Tips>) msg.obj);
				} else {
					((AppException) msg.obj).makeToast(TipsActivity.this);
					// 网络不可用时显示本地保存的当天Tips
					showTips(tipsDB.getTipsForDate(currentDate, curUserId, "DESC"));
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// reloaded on each visit, as the login or the day may have changed
		curUserId = appContext.isLogin() ? appContext.getLoginUid() : 0;
		loadTipsThread();
	}

	@Override
	protected void onPause() {
		super.onPause();
		boolean changed = false;
		for (int i = 0; i < lvTipsData.size() && i < loadedStatus.length; i++) {
			Tips t = lvTipsData.get(i);
			if (t.getUse_status() != loadedStatus[i]) {
				tipsDB.updateStatus(t.getId(), t.getUse_status() == 1, curUserId);
				loadedStatus[i] = t.getUse_status();
				changed = true;
			}
		}
		if (changed) {
			sendBroadcast(new Intent(TIPS_ACTION));
		}
	}

	private void showTips(List<Tips> list) {
		lvTipsData.clear();
		if (list != null) {
			lvTipsData.addAll(list);
		}
		loadedStatus = new int[lvTipsData.size()];
		for (int i = 0; i < loadedStatus.length; i++) {
			loadedStatus[i] = lvTipsData.get(i).getUse_status();
		}
		lvAdapter.notifyDataSetChanged();
	}

	private void loadTipsThread() {
		final int uid = curUserId;
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					TipsList list = appContext.getTipsList(uid, currentDate, true, 1, "DESC");
					// 保存到本地
					for (Tips t : list.getTipslist()) {
						t.setUserid(uid);
						if (tipsDB.findTips(t.getId(), uid) == null) {
							tipsDB.insertTips(t);
						} else {
							tipsDB.updateStatus(t.getId(), t.getUse_status() == 1, uid);
						}
					}
					msg.what = list.getPageSize();
					msg.obj = list.getTipslist();
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
}
