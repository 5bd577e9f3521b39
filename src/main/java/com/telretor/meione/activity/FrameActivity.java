/*
 * Hosts the app's five bottom tabs, each running its own activity inside a TabHost. On creation it
 * warns when there is no network, loads login info, optionally checks for an app update, then
 * builds the tabs. Back presses go through a double-press exit helper, and exit shows a
 * confirmation dialog that sends the user to the home screen and ends the process.
 */
package com.telretor.meione.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.UpdateManager;
import com.telretor.meione.utils.DoubleClickExitHelper;
import com.telretor.meione.utils.UIHelper;

public class FrameActivity extends TabActivity {

	private TabHost mTabHost;

	private BaseApplication appContext;

	private DoubleClickExitHelper mDoubleClickExitHelper;

	public int currentTestItem = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_frame);

		appContext = (BaseApplication) getApplication();

		// 判断网络是否可用
		if (!appContext.isNetworkConnected()) {
			UIHelper.ToastMessage(this, R.string.network_not_connected);
		}

		// 初始化登录信息
		appContext.initLoginInfo();

		// 检测应用更新
		if (appContext.isCheckUp())
			UpdateManager.getUpdateManager().checkAppUpdate(this, false);

		// Must exist before dispatchKeyEvent can forward back presses to it.
		mDoubleClickExitHelper = new DoubleClickExitHelper(this);

		initViews();

		initTabs();
	}

	// 初始化控件
	private void initViews() {
		mTabHost = getTabHost();
	}

	// 初始化选项卡
	private void initTabs() {
		// Tabs are added in the order home, topic, test, tips, my, giving them indexes 0 to 4;
		// each tab's tag is its activity's class name.
		LayoutInflater inflater = LayoutInflater.from(this);

		// 首页
		View mainView = inflater.inflate(
				R.layout.common_bottombar_tab_main, null);
		TabSpec nearbyTabSpec = mTabHost
				.newTabSpec(MainActivity.class.getName())
				.setIndicator(mainView);
		// The tab's content is an Intent, so TabActivity starts that activity inside the tab area
		// rather than inflating a view.
		nearbyTabSpec.setContent(new Intent(this, MainActivity.class));
		mTabHost.addTab(nearbyTabSpec);
		
		// 主题
		View topicView = inflater.inflate(
				R.layout.common_bottombar_tab_topic, null);
		TabSpec nearbyFeedsTabSpec = mTabHost.newTabSpec(
				TopicList2Activity.class.getName()).setIndicator(topicView);
		Intent intent = new Intent(this, TopicList2Activity.class);
		nearbyFeedsTabSpec.setContent(intent);
		mTabHost.addTab(nearbyFeedsTabSpec);

		// 测试
		View testView = inflater.inflate(
				R.layout.common_bottombar_tab_test, null);
		TabSpec sessionListTabSpec = mTabHost.newTabSpec(
				TestActivity.class.getName()).setIndicator(testView);
		sessionListTabSpec.setContent(new Intent(this, TestActivity.class));
		mTabHost.addTab(sessionListTabSpec);

		// 今日说
		View tipsView = inflater.inflate(
				R.layout.common_bottombar_tab_tips, null);
		TabSpec nearbyTipsTabSpec = mTabHost.newTabSpec(
				TipsActivity.class.getName()).setIndicator(tipsView);
		nearbyTipsTabSpec.setContent(new Intent(this, TipsActivity.class));
		mTabHost.addTab(nearbyTipsTabSpec);

		// 我的
		View myView = inflater.inflate(R.layout.common_bottombar_tab_my,
				null);
		TabSpec userSettingTabSpec = mTabHost.newTabSpec(
				MyActivity.class.getName()).setIndicator(myView);
		userSettingTabSpec.setContent(new Intent(this, MyActivity.class));
		mTabHost.addTab(userSettingTabSpec);
	}

	/**
	 * Index 2 is the TestActivity tab, the third one added in initTabs; changing the tab order
	 * would change which tab this selects.
	 */
	public void setTestCurrent() {
		mTabHost.setCurrentTab(2);
	}

	// 捕获返回键，点两次返回键退出应用程序
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first ACTION_DOWN of a back press reaches the helper; key-up and auto-repeat
		// events are consumed by returning true, so default back handling never runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				return mDoubleClickExitHelper.onKeyDown(event.getKeyCode(),
						event);
			} else {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	// 退出程序
	public void exit() {
		new AlertDialog.Builder(this)
				.setTitle("退出")
				.setMessage("确定退出吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The home screen is brought forward before the process is killed, so the
						// user lands on the launcher; FLAG_ACTIVITY_NEW_TASK is needed to start it
						// as a separate task.
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);
						// Ends the whole process, including every tab activity hosted here.
						System.exit(0);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

}
