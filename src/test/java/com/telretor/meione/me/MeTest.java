/*
 * Runs the profile, follow, comment and favourite screens against the users and content set up by
 * MeBase. Another user's page shows A's three posts, the topics A liked and A's follows; following
 * and unfollowing change the fans and follow lists on the server; a nickname and signature saved
 * from the profile editor reach the server, the login info and the local user database. A's
 * comment and favourite lists are read, and the comment list is pulled down to fetch a new
 * comment.
 */
package com.telretor.meione.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.activity.ModifyPwdActivity;
import com.telretor.meione.activity.MyCommentActivity;
import com.telretor.meione.activity.MyFansActivity;
import com.telretor.meione.activity.MyFavoritesActivity;
import com.telretor.meione.activity.MyFollowActivity;
import com.telretor.meione.activity.MyInfoActivity;
import com.telretor.meione.activity.SetNicknameActivity;
import com.telretor.meione.activity.UserInfoActivity;
import com.telretor.meione.db.UserDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Profiles, follows and fans, my comments and my favourites. */
@RunWith(RobolectricTestRunner.class)
public class MeTest extends MeBase {

	@Test
	public void anotherUsersPageShowsPostsLikesAndCounts() throws Exception {
		// B logs in so that A's page is seen by another user.
		app.login("13900000002", "123456");
		UserInfoActivity u = start(UserInfoActivity.class, new Intent().putExtra("userid", a));
		ListView lv = (ListView) u.findViewById(R.id.main_list_view);
		// 3 posts in two columns: 2 rows, the last with one post
		waitFor(() -> text(u, R.id.user_info_username).length() > 0 && rows(lv).getCount() == 2);
		assertEquals("用户" + a, text(u, R.id.user_info_username));
		assertEquals("我在记经期", text(u, R.id.tv_mystatus_value));
		// Topics come back newest first, so row 0 holds A's posts 3 and 2 and row 1 holds post 1
		// with its second slot left invisible.
		assertEquals("A的帖子1", text(row(lv, 1), R.id.topic_listitem_title));
		assertEquals(android.view.View.INVISIBLE, row(lv, 1).findViewById(R.id.LL_topic_item_2).getVisibility());
		// This tab tap must switch the list to the topics A liked; B's topic is the only one.
		lv.findViewById(R.id.text3).performClick();
		waitFor(() -> rows(lv).getCount() == 1);
		assertEquals("B的帖子", text(row(lv, 0), R.id.topic_listitem_title));
		lv.findViewById(R.id.LL_follow).performClick();
		assertEquals(a, next(u, MyFollowActivity.class).getIntExtra("userid", 0));
	}

	@Test
	public void followUnfollowAndBothLists() throws Exception {
		app.login("13900000002", "123456");
		// a tap on follow before the profile has come (here it never comes) does nothing
		Throwable[] crash = new Throwable[1];
		// A crash on another thread would not fail the test by itself, so the default handler
		// records it and the test asserts that nothing was recorded.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		app.setProperty(BaseApplication.KEY_SERVER_URL, "http://localhost:1");
		// With the server unreachable the profile never loads, so this tap on follow happens
		// before any profile data exists.
		start(UserInfoActivity.class, new Intent().putExtra("userid", a)).findViewById(R.id.btn_follow).performClick();
		Thread.sleep(300);
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertNull(crash[0]);
		app.setProperty(BaseApplication.KEY_SERVER_URL, server.getBaseUrl());

		UserInfoActivity u = start(UserInfoActivity.class, new Intent().putExtra("userid", a));
		waitFor(() -> text(u, R.id.user_info_username).length() > 0);
		// The profile is loaded this time, so the follow tap goes through and shows its toast.
		u.findViewById(R.id.btn_follow).performClick();
		waitFor(() -> "已关注".equals(ShadowToast.getTextOfLatestToast()));
		// B now follows A, so A's fans list opened from the profile must show B as its only row.
		u.findViewById(R.id.main_list_view).findViewById(R.id.LL_fans).performClick();
		MyFansActivity fans = start(MyFansActivity.class, next(u, MyFansActivity.class));
		PullToRefreshListView fp = (PullToRefreshListView) fans.findViewById(R.id.pull_refresh_list);
		ListView fl = fp.getRefreshableView();
		waitFor(() -> rows(fl).getCount() == 1);
		assertEquals("用户" + b, text(row(fl, 0), R.id.comment_listitem_username));

		MyFollowActivity follow = start(MyFollowActivity.class, new Intent().putExtra("userid", b));
		PullToRefreshListView lp = (PullToRefreshListView) follow.findViewById(R.id.pull_refresh_list);
		ListView ll = lp.getRefreshableView();
		waitFor(() -> rows(ll).getCount() == 1);
		// B's follow list holds only A; its button unfollows, and the server's relation list for B
		// must then be empty.
		row(ll, 0).findViewById(R.id.btnFollow).performClick();
		waitFor(() -> "已取消".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, app.getRelationList(1, true, b, 1).getPageSize());

		// with the server gone, a pull down or up ends its spinner
		app.setProperty(BaseApplication.KEY_SERVER_URL, "http://localhost:1");
		for (PullToRefreshListView p : new PullToRefreshListView[] { fp, lp })
			for (int dy : new int[] { 300, -300 }) {
				// Each drag starts 10 px inside the list: from the top for the pull down, from the
				// bottom for the pull up.
				int from = dy > 0 ? 10 : p.getHeight() - 10;
				drag(p, from, from + dy);
				assertTrue(p.isRefreshing());
				waitFor(() -> !p.isRefreshing());
			}
	}

	@Test
	public void profileEditSavesNicknameOnServerAndLocally() throws Exception {
		MyInfoActivity info = start(MyInfoActivity.class, new Intent());
		assertEquals("用户" + a, text(info, R.id.tv_nickname));
		// The password row must open ModifyPwdActivity; the next start consumed afterwards is then
		// the nickname screen's.
		info.findViewById(R.id.LL_modify_pwd).performClick();
		next(info, ModifyPwdActivity.class);
		info.findViewById(R.id.LL_nickname).performClick();
		Intent asked = next(info, SetNicknameActivity.class);
		SetNicknameActivity set = start(SetNicknameActivity.class, asked);
		assertEquals("用户" + a, text(set, R.id.edt_nickname));
		((EditText) set.findViewById(R.id.edt_nickname)).setText("小美");
		((EditText) set.findViewById(R.id.edt_signature)).setText("爱美丽");
		set.findViewById(R.id.btn_save_nickname).performClick();
		// The nickname screen's result is handed back by hand, as Robolectric does not pass it
		// between activities.
		shadowOf(info).receiveResult(asked, Activity.RESULT_OK, shadowOf(set).getResultIntent());
		waitFor(() -> "小美".equals(text(info, R.id.tv_nickname)));
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		// The new signature is checked on the server and the new name in the login info and in
		// UserDB, so a change saved in only one place fails.
		assertEquals("爱美丽", app.getUserInformation(true, a).getSignature());
		assertEquals("小美", app.getLoginInfo().getName());
		assertEquals("小美", UserDB.getInstance(app).findUser(a).getName());
	}

	@Test
	public void myCommentsListAndPullRefresh() throws Exception {
		MyCommentActivity c = start(MyCommentActivity.class, new Intent().putExtra("userid", a));
		ListView lv = (ListView) c.findViewById(R.id.frame_listview_tweet);
		waitFor(() -> rows(lv).getCount() == 1);
		assertEquals("B的帖子", text(row(lv, 0), R.id.tweet_listitem_title));
		// The footer shows the "all loaded" text, since the single comment fits on one page.
		assertEquals(c.getString(R.string.load_full), text(lv, R.id.listview_foot_more));
		// A second comment is added on the same topic behind the screen's back, so only a refresh
		// can show it.
		app.pubComment(app.getActiveList(1, 1, true, a).getActivelist().get(0).getId(), 0, "A的第二条评论");
		pull(lv);
		waitFor(() -> rows(lv).getCount() == 2);
		// The refresh shows a custom toast whose message must report one new item, the one comment
		// added.
		assertEquals("更新了1条数据", text(ShadowToast.getLatestToast().getView(), R.id.new_data_toast_message));
	}

	@Test
	public void myFavouritesList() throws Exception {
		MyFavoritesActivity f = start(MyFavoritesActivity.class, new Intent().putExtra("userid", a));
		ListView lv = (ListView) f.findViewById(R.id.frame_listview_tweet);
		waitFor(() -> rows(lv).getCount() == 1);
		assertEquals("B的帖子", text(row(lv, 0), R.id.tweet_listitem_title));
		assertEquals("用户" + b, text(row(lv, 0), R.id.tweet_listitem_username));
	}

	/** Drags the list down from its top by 600 px and lets go. */
	private static void pull(ListView lv) {
		// The three events share one down time and are spaced 10 ms apart; the 600 px move from y
		// 0 is the pull that makes the list refresh.
		long t = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 600, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 600, 0));
	}
}
