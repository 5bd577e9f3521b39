/*
 * Robolectric tests that drive the launcher frame, the home tab, the period settings screen and
 * the tips tab against the test `server`, with the app's real network and local storage. Before
 * each test, `setUp` lets the tab host start real embedded activities, so `FrameActivity`'s tabs
 * can be inspected through its `LocalActivityManager`. Most tests first call `login`, which
 * registers and logs in one fixed account and can store a period end date some days before today.
 * The helpers turn a day offset into the app's day string, read pager sizes, find a tips page by
 * its text, and read which drawable resource an icon shows. The main looper is idled after tab
 * switches and broadcasts so that their queued work has run before the assertions.
 */
package com.telretor.meione.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import com.telretor.meione.AppTestCase;
import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.activity.FrameActivity;
import com.telretor.meione.activity.MainActivity;
import com.telretor.meione.activity.MallActivity;
import com.telretor.meione.activity.MyActivity;
import com.telretor.meione.activity.SetPeriodActivity;
import com.telretor.meione.activity.TestActivity;
import com.telretor.meione.activity.TipsActivity;
import com.telretor.meione.activity.TopicDetailActivity;
import com.telretor.meione.activity.TopicList2Activity;
import com.telretor.meione.db.TipsDB;
import com.telretor.meione.entity.Tips;
import com.telretor.meione.entity.Topic;
import com.telretor.meione.entity.User;
import com.telretor.meione.server.StubServer;
import com.telretor.meione.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/** The launcher and the home tab's jobs, for a logged-in user on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabShadows.Host.class, TabShadows.Spec.class, TabShadows.Tabs.class })
public class HomeTest extends AppTestCase {

	@Before
	public void setUp() throws Exception {
		// This must run before any tab activity starts, or the tabs' activities are never launched
		// and `getCurrentActivity()` has nothing to return.
		TabShadows.allowEmbeddedActivities(app);
	}

	/** Logs a new user in; a period end date (daysAgo >= 0) is kept in the local login info. */
	private User login(int daysAgo) throws Exception {
		app.reg("13800138000", "123456", "123456");
		User u = app.login("13800138000", "123456");
		// A negative `daysAgo` keeps the server's own period settings and stores nothing locally.
		if (daysAgo >= 0) {
			// `day(-daysAgo)` goes back in time, so `login(3)` stores the date three days before
			// today.
			u.setPeriodEndDate(day(-daysAgo));
			app.saveLoginInfo(u);
		}
		return u;
	}

	private static String day(int offset) {
		// Formats now, shifts by `offset` days and formats again, so the result uses the same day
		// string the app stores and shows: `day(0)` is today and `day(-45)` is 45 days ago.
		return DateUtils.formatDay(DateUtils.getBeforeAfterDate(DateUtils.formatDay(System.currentTimeMillis()), offset).getTime());
	}

	private static int count(Activity a, int pagerId) {
		ViewPager p = (ViewPager) a.findViewById(pagerId);
		// Returns -1 when no adapter is set, which tells "never loaded" apart from "loaded but
		// empty" (0), the two states the pull-to-refresh test checks.
		return p.getAdapter() == null ? -1 : p.getAdapter().getCount();
	}

	/** The home tab's tips page showing content. */
	private static View tipPage(Activity main, String content) {
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.pager2);
		// Only pages currently attached as the pager's children are searched, and each must
		// contain a `tv_tips_name` text view.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (content.equals(((TextView) pager.getChildAt(i).findViewById(R.id.tv_tips_name)).getText().toString()))
				return pager.getChildAt(i);
		// Returns null when no attached page shows `content`, so callers can keep checking while
		// the pager fills.
		return null;
	}

	private static int iconOf(View v) {
		// `getCreatedFromResId` gives the drawable resource the image was made from, so callers
		// compare the result with `R.drawable` ids.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void launcherOpensEachTabAndExitsOnDoubleBack() throws Exception {
		login(3);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The package's launch intent must resolve to the tab frame.
		assertEquals(FrameActivity.class.getName(), launch.getComponent().getClassName());
		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class, launch).setup().get();
		assertTrue(app.isLogin());
		// Listed in tab index order, so `tabs[i]` is the activity expected after
		// `setCurrentTab(i)`.
		Class<?>[] tabs = { MainActivity.class, TopicList2Activity.class, TestActivity.class, TipsActivity.class,
				MyActivity.class };
		assertEquals(5, frame.getTabWidget().getTabCount());
		for (int i = 0; i < tabs.length; i++) {
			frame.getTabHost().setCurrentTab(i);
			// Switching tabs queues work on the main looper, and the current activity is only
			// correct after it has run.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(tabs[i], frame.getLocalActivityManager().getCurrentActivity().getClass());
		}
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		frame.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// The first back press only shows the exit prompt and leaves the frame open.
		assertFalse(frame.isFinishing());
		frame.dispatchKeyEvent(back);
		// A second back press finishes the frame.
		assertTrue(frame.isFinishing());
	}

	@Test
	public void pushMessageReachesHomeTabOnlyWhileShown() throws Exception {
		login(3);
		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_MESSAGE, "经期提醒").putExtra(JPushInterface.EXTRA_EXTRA, "{\"day\":3}");
		String tag = "----------JPushInterface-----------";
		// The broadcast is addressed to the app's package with JPush's message-received action,
		// the same way a pushed message arrives.
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		// With the home tab shown, the message and its extras are logged exactly once.
		assertEquals(1, ShadowLog.getLogsForTag(tag).size());
		assertEquals("------------message : 经期提醒\nextras : {\"day\":3}\n", ShadowLog.getLogsForTag(tag).get(0).msg);
		// Tab 2 is the test tab, so the home tab is no longer the one shown.
		frame.getTabHost().setCurrentTab(2);
		shadowOf(Looper.getMainLooper()).idle();
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		// Still one entry: a push that arrives while another tab is shown is not logged.
		assertEquals(1, ShadowLog.getLogsForTag(tag).size());
	}

	@Test
	public void launcherWarnsWithoutNetwork() throws Exception {
		// A null active network makes the device look offline when the launcher starts.
		shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		Robolectric.buildActivity(FrameActivity.class).setup();
		assertEquals(app.getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ringShowsDayOfCycleAndNextPeriod() throws Exception {
		login(45); // cycle 28: day 45 % 28 = 17, next period 27 + 28 days after the end date
		// Clears the static tips cache so that this activity builds it again.
		TipsDB.myTips = null;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The ring has one child per day of the 28-day cycle.
		assertEquals(28, ((ViewGroup) main.findViewById(R.id.normal)).getChildCount());
		assertEquals("17", text(main, R.id.tv_day_val));
		// The 55 days are the 27 + 28 from the comment above, counted from the stored end date
		// `day(-45)`; the date is compared as a suffix because the text also has other words in
		// front of it.
		String next = new SimpleDateFormat("MM月dd日").format(DateUtils.getBeforeAfterDate(day(-45), 55));
		assertTrue(text(main, R.id.tv_next_date).endsWith(next));
		// the home tab's TipsDB was made with a context, so it can be used
		assertNull(TipsDB.getInstance(null).getTipsForDate("2015-1-1", 1, "DESC"));
		app.logout();
		// After logout this broadcast makes the home tab redraw for no user, leaving an empty ring
		// and day 0.
		main.sendBroadcast(new Intent("MyActivity"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.normal)).getChildCount());
		assertEquals("0", text(main, R.id.tv_day_val));
	}

	@Test
	public void setPeriodSavesDrawsAndUploads() throws Exception {
		login(-1); // the server's defaults: cycle 28, period 5, ovulation 14, no end date
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tapping the period block starts `SetPeriodActivity` for a result, which is then built
		// from the very intent `main` sent.
		main.findViewById(R.id.LL_period).performClick();
		Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(SetPeriodActivity.class.getName(), started.getComponent().getClassName());
		SetPeriodActivity set = Robolectric.buildActivity(SetPeriodActivity.class, started).setup().get();
		set.findViewById(R.id.RL_defaultCycle).performClick();
		((AbstractWheel) set.findViewById(R.id.WV_day)).setCurrentItem(5);
		// Picking wheel item 5 is expected to show a 30-day cycle.
		set.findViewById(R.id.bt_period_ok).performClick();
		assertEquals("30天", text(set, R.id.tv_DefaultCycle));
		// today can be picked on the date wheels
		Calendar c = Calendar.getInstance();
		// The wheel indexes are derived from today: year minus 2010, the 0-based `Calendar` month,
		// and day of month minus 1 (so the 15th is item 14).
		set.findViewById(R.id.RL_periodEndDate).performClick();
		((AbstractWheel) set.findViewById(R.id.WV_date_1)).setCurrentItem(c.get(Calendar.YEAR) - 2010);
		((AbstractWheel) set.findViewById(R.id.WV_date_2)).setCurrentItem(c.get(Calendar.MONTH));
		((AbstractWheel) set.findViewById(R.id.WV_date_3)).setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
		set.findViewById(R.id.bt_date_ok).performClick();
		assertEquals(day(0), text(set, R.id.tv_periodEndDate));
		set.findViewById(R.id.LL_back).performClick();
		// Going back returns `RESULT_OK` together with the new settings.
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
		// Robolectric does not pass the result to `main` by itself, so it is delivered by hand
		// with the same request intent.
		shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(set).getResultIntent());
		// The ring is redrawn for the new 30-day cycle, and day 0 follows from an end date of
		// today.
		assertEquals(30, ((ViewGroup) main.findViewById(R.id.normal)).getChildCount());
		assertEquals("0", text(main, R.id.tv_day_val));
		assertEquals(30, app.getLoginInfo().getDefaultCycle());
		// The upload to the server runs in the background and ends with the saved toast.
		waitFor(() -> "经期设置已保存".equals(ShadowToast.getTextOfLatestToast()));
		// `getMyInformation(true)` reads the server's copy, so this checks that the upload
		// arrived, not just that the settings were saved on the device.
		assertEquals(30, app.getMyInformation(true).getDefaultCycle());
		assertEquals(day(0), app.getMyInformation(true).getPeriodEndDate());
	}

	@Test
	public void recommendCarouselOpensTopic() throws Exception {
		login(3);
		File img = File.createTempFile("pic", ".png");
		// An empty temp file is enough as the image attached to each topic.
		new FileOutputStream(img).close();
		for (String s : new String[] { "第一篇", "第二篇" }) {
			Topic t = new Topic();
			t.setForumid(1);
			t.setSubject(s);
			t.setBody(s);
			t.setTypeid(1);
			t.setIfileList(new ArrayList<File>(java.util.Collections.singletonList(img)));
			// Two topics are published, so the carousel should reach two pages.
			assertTrue(app.pubTopic(t).OK());
		}
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		waitFor(() -> count(main, R.id.pager) == 2);
		waitFor(() -> main.findViewById(R.id.tv_title) != null);
		TextView title = (TextView) main.findViewById(R.id.pager).findViewById(R.id.tv_title);
		// The title found is the one from the second published topic.
		assertEquals("第二篇", title.getText().toString());
		title.performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(TopicDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Tapping the title opens the topic's detail page with a positive `topic_id`.
		assertTrue(detail.getIntExtra("topic_id", 0) > 0);
		// made again by the system (a rotation), the pages keep their topics and today's tips
		c.recreate();
		assertEquals("第二篇", text(c.get().findViewById(R.id.pager), R.id.tv_title));
		assertEquals("睡前彻底卸妆，再敷一片补水面膜。", text(c.get(), R.id.tv_tips_name));
	}

	@Test
	public void pullToRefreshAfterFailedFirstLoadFillsCarousel() throws Exception {
		login(3);
		// Port 1 on localhost is unreachable, so the first load fails and shows a toast.
		app.setProperty(BaseApplication.KEY_SERVER_URL, "http://localhost:1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The failed first load never set an adapter on the carousel.
		assertEquals(-1, count(main, R.id.pager));
		// The server URL is restored before refreshing, so that the pull-to-refresh can reach the
		// server.
		app.setProperty(BaseApplication.KEY_SERVER_URL, server.getBaseUrl());
		// pull the page down and let go
		View ptr = main.findViewById(R.id.pull_refresh_scrollview);
		long t = SystemClock.uptimeMillis();
		// A press at y 10, moves down to y 1500, then a release there: a long pull down that
		// should start a refresh.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y : new int[] { 60, 61, 1500 })
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1500, 0));
		// The refresh succeeds, but no topics exist, so the adapter is set with 0 pages rather
		// than staying at -1.
		waitFor(() -> count(main, R.id.pager) == 0);
	}

	@Test
	public void tipsCarouselShowsTodaysTipsAndOpensTips() throws Exception {
		login(3);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// today's tips for everyone plus those for status 1 (period)
		waitFor(() -> count(main, R.id.pager2) == 6);
		waitFor(() -> main.findViewById(R.id.tv_tips_name) != null);
		// The first page shows the first of today's tips.
		assertEquals("睡前彻底卸妆，再敷一片补水面膜。", text(main, R.id.tv_tips_name));
		((View) main.findViewById(R.id.tv_tips_name).getParent()).performClick();
		// Tapping a tips page opens the tips tab's activity.
		assertEquals(TipsActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tipsTabMarksTipUsedAndHomeReloads() throws Exception {
		int uid = login(3).getUserid();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.findViewById(R.id.iv_tips_status) != null);
		// Before any tip is used, the home page's icon is the plain one.
		assertEquals(R.drawable.icon_tips_nor, iconOf(main.findViewById(R.id.iv_tips_status)));
		ActivityController<TipsActivity> c = Robolectric.buildActivity(TipsActivity.class).setup();
		ListView lv = (ListView) c.get().findViewById(R.id.lv_tips);
		// The list needs both its 6 tips and at least one laid-out row before a row's icon can be
		// tapped.
		waitFor(() -> lv.getAdapter().getCount() == 6 && lv.getChildCount() > 0);
		final View icon = lv.getChildAt(0).findViewById(R.id.iv_tips_status);
		icon.performClick();
		// Tapping the icon marks the tip as used, and the icon switches to the active image.
		waitFor(() -> iconOf(icon) == R.drawable.ic_list_active);
		// The first of today's tips in descending order is read from the server, which should now
		// mark it as used.
		Tips first = app.getTipsList(uid, day(0), true, 1, "DESC").getTipslist().get(0);
		assertEquals(1, first.getUse_status());
		// By the time `TipsActivity` is paused, the used flag must also be in the local tips
		// database.
		c.pause();
		assertEquals(1, TipsDB.getInstance(app).findTips(first.getId(), uid).getUse_status());
		// The home pager, a separate activity, then shows the used icon on the page with that
		// tip's text.
		waitFor(() -> tipPage(main, first.getContent()) != null
				&& iconOf(tipPage(main, first.getContent()).findViewById(R.id.iv_tips_status)) == R.drawable.icon_tips);
	}

	@Test
	public void tipsTabShowsStoredTipsWhenServerIsDown() throws Exception {
		login(3);
		ActivityController<TipsActivity> c = Robolectric.buildActivity(TipsActivity.class).setup();
		// The first load, with the server reachable, fills the list with 6 tips.
		waitFor(() -> ((ListView) c.get().findViewById(R.id.lv_tips)).getAdapter().getCount() == 6);
		server.stop();
		server = StubServer.start(0); // another port: the app's URL now reaches nothing
		TipsActivity offline = Robolectric.buildActivity(TipsActivity.class).setup().get();
		// With the server unreachable, the new activity still lists the 6 tips kept on the device
		// and shows the network-failure toast.
		waitFor(() -> ((ListView) offline.findViewById(R.id.lv_tips)).getAdapter().getCount() == 6);
		assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lastTestValuesAndTilesSwitchToTestTab() throws Exception {
		login(3);
		// Only a water value is stored in the "share" preferences, and no oil value.
		app.getSharedPreferences("share", Context.MODE_PRIVATE).edit().putString("end_water_value", "42").commit();
		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
		// Right after setup, the frame's current activity is the home tab.
		Activity main = frame.getLocalActivityManager().getCurrentActivity();
		assertEquals("42%", text(main, R.id.tv_end_water));
		// A missing stored value shows as dashes followed by a percent sign.
		assertEquals("---%", text(main, R.id.tv_end_oil));
		// Tapping the heart tile moves the frame to tab 2, the test tab.
		main.findViewById(R.id.LL_heart).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, frame.getTabHost().getCurrentTab());
		// the test tab, opened for the first time, shows the tapped tile's page
		Activity test = frame.getLocalActivityManager().getCurrentActivity();
		// Page 2 of the test pager belongs to the heart tile.
		assertEquals(2, ((ViewPager) test.findViewById(R.id.vp_test)).getCurrentItem());
	}

	@Test
	public void mallShortcutOpensMall() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// No login is needed for the mall shortcut to start `MallActivity`.
		main.findViewById(R.id.LL_my).performClick();
		assertEquals(MallActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pushMessageIsLogged() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// This sends `MainActivity`'s own message action with its own extra keys, not JPush's,
		// straight to the home activity.
		Intent push = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
		push.putExtra(MainActivity.KEY_MESSAGE, "新活动");
		push.putExtra(MainActivity.KEY_EXTRAS, "{\"id\":1}");
		main.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		String logged = ShadowLog.getLogsForTag("----------JPushInterface-----------").get(0).msg;
		// The log entry contains both the message and its extras.
		assertTrue(logged.contains("message : 新活动") && logged.contains("extras : {\"id\":1}"));
	}
}
