/*
 * Exercises the "me" tab and the status editor with the two users and content set up by MeBase,
 * with A logged in. The header is checked against a faked GPS fix and geocoder answer, the posts,
 * comments and likes tabs swap the main list's adapter, the shortcut rows start their screens with
 * A's id, and logging out empties the list. Other tests switch tabs while posts still load, delete
 * A's comment through its confirm dialog, and set a new-mum status whose result comes back to the
 * status list and reaches the server.
 */
package com.telretor.meione.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import antistatic.spinnerwheel.AbstractWheel;

import com.baidu.location.LocationClient;
import com.telretor.meione.R;
import com.telretor.meione.activity.LoginActivity;
import com.telretor.meione.activity.MyActivity;
import com.telretor.meione.activity.MyCommentActivity;
import com.telretor.meione.activity.MyFansActivity;
import com.telretor.meione.activity.MyFavoritesActivity;
import com.telretor.meione.activity.MyFollowActivity;
import com.telretor.meione.activity.MyInfoActivity;
import com.telretor.meione.activity.MyStatusActivity;
import com.telretor.meione.activity.SetStatusActivity;
import com.telretor.meione.adapter.MyCommentAdapter;
import com.telretor.meione.adapter.MySupportAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Locale;

/** The "me" tab: header, three tabs, shortcuts, deleting a comment; my status. */
@RunWith(RobolectricTestRunner.class)
public class MePageTest extends MeBase {

	/**
	 * Waits until A's three posts fill the list; they show two to a row, so three posts make two
	 * rows.
	 */
	private MyActivity me() throws Exception {
		MyActivity m = start(MyActivity.class, new Intent());
		ListView lv = (ListView) m.findViewById(R.id.main_list_view);
		waitFor(() -> rows(lv).getCount() == 2); // 3 posts, two a row
		return m;
	}

	@Test
	public void headerThreeTabsShortcutsAndLogout() throws Exception {
		// The location has to be faked before MyActivity starts: a fix stamped now, the
		// fine-location permission, and a geocoder answer for the area line.
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setTime(System.currentTimeMillis());
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
		Address addr = new Address(Locale.CHINA);
		addr.setAddressLine(0, "上海市浦东新区");
		// The app's location client keeps its Geocoder in a private field, so reflection reaches
		// it and its shadow is given the single address to return.
		Field g = LocationClient.class.getDeclaredField("geocoder");
		g.setAccessible(true);
		shadowOf((Geocoder) g.get(app.mLocationClient)).setFromLocation(Collections.singletonList(addr));

		MyActivity m = me();
		ListView lv = (ListView) m.findViewById(R.id.main_list_view);
		assertEquals("用户" + a, text(lv, R.id.user_info_username));
		assertEquals("我在记经期", text(lv, R.id.tv_mystatus_value));
		assertEquals("上海市浦东新区", text(m, R.id.user_info_area));
		// Each tab tap swaps the adapter behind the same ListView, so the waits check both the
		// adapter's class and its row count.
		lv.findViewById(R.id.text2).performClick();
		waitFor(() -> rows(lv) instanceof MyCommentAdapter && rows(lv).getCount() == 1);
		assertEquals("A的评论", text(row(lv, 0), R.id.topic_comment_content));
		m.findViewById(R.id.text3_b).performClick();
		waitFor(() -> rows(lv) instanceof MySupportAdapter && rows(lv).getCount() == 1);
		assertEquals("B的帖子", text(row(lv, 0), R.id.topic_listitem_title));

		// The two arrays are matched by index: each shortcut row must start its screen with A's id
		// in the "userid" extra.
		int[] ids = { R.id.LL_activity_1, R.id.LL_activity_2, R.id.LL_my_comment, R.id.LL_my_favorite };
		Class<?>[] to = { MyFollowActivity.class, MyFansActivity.class, MyCommentActivity.class, MyFavoritesActivity.class };
		for (int i = 0; i < ids.length; i++) {
			lv.findViewById(ids[i]).performClick();
			assertEquals(a, next(m, to[i]).getIntExtra("userid", 0));
		}
		lv.findViewById(R.id.user_info_userface).performClick();
		next(m, MyInfoActivity.class);

		// After logout the page only refreshes on a broadcast with the "MyActivity" action, which
		// is sent by hand here.
		app.logout();
		m.sendBroadcast(new Intent("MyActivity"));
		waitFor(() -> lv.findViewById(R.id.LL_login).getVisibility() == View.GONE);
		assertEquals(0, rows(lv).getCount());
		lv.findViewById(R.id.LL_activity_1).performClick();
		// From the logged-out page a shortcut leads to the login screen with login type 1.
		assertEquals(1, next(m, LoginActivity.class).getIntExtra("curLoginType", 0));
	}

	@Test
	public void switchingTabWhilePostsLoadKeepsEachListAndLeavesNoDialog() throws Exception {
		// A one-slot array lets the lambda hand back the posts adapter, which must be captured
		// before the comments tab replaces it.
		Adapter[] posts = new Adapter[1];
		ListView lv = withServerHeld(() -> {
			ListView l = (ListView) start(MyActivity.class, new Intent()).findViewById(R.id.main_list_view);
			posts[0] = rows(l);
			l.findViewById(R.id.text2).performClick();
			return l;
		});
		// Both loads must end in their own adapters: the comments adapter gets A's one comment and
		// the posts adapter captured earlier still reaches its two rows.
		waitFor(() -> rows(lv) instanceof MyCommentAdapter && rows(lv).getCount() == 1 && posts[0].getCount() == 2);
		// No dialog opened during the two loads may still be showing once both have ended.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	@Test
	public void deleteMyComment() throws Exception {
		MyActivity m = me();
		ListView lv = (ListView) m.findViewById(R.id.main_list_view);
		lv.findViewById(R.id.text2).performClick();
		waitFor(() -> rows(lv) instanceof MyCommentAdapter && rows(lv).getCount() == 1);
		row(lv, 0).findViewById(R.id.topic_listitem_delete).performClick();
		// Deleting asks for confirmation first; only the positive button of the latest alert sends
		// the delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> rows(lv).getCount() == 0);
		// The server's list of A's comments must be empty too, not only the screen's list.
		assertEquals(0, app.getActiveList(3, 1, true, a).getPageSize());
	}

	@Test
	public void statusNewMumWithPresetsAndThisYear() throws Exception {
		MyStatusActivity s = start(MyStatusActivity.class, new Intent());
		ListView lv = (ListView) s.findViewById(R.id.lv_my_status);
		// Row 3 of the status list is the status taken here; its tap must start SetStatusActivity,
		// and that intent is kept to return the result later.
		lv.performItemClick(row(lv, 3), 3, 0);
		Intent asked = next(s, SetStatusActivity.class);
		SetStatusActivity set = start(SetStatusActivity.class, asked);
		ListView pl = (ListView) set.findViewById(R.id.lv_status_param);
		assertEquals("经期5天，周期28天", text(row(pl, 1), R.id.info));
		// Choosing the second preset row must move the first period wheel to index 3, matching the
		// preset's 5-day period.
		pl.performItemClick(row(pl, 1), 1, 0);
		assertEquals(3, ((AbstractWheel) set.findViewById(R.id.WV_period_1)).getCurrentItem());
		((AbstractWheel) set.findViewById(R.id.WV_period_2)).setCurrentItem(30 - 15);
		// The second period wheel was just set to index 30 − 15 = 15, which must give the 30-day
		// cycle seen in the final text.
		set.findViewById(R.id.bt_period_ok).performClick();
		pl.performItemClick(row(pl, 0), 0, 0);
		// The year wheel's item is the year minus 1970, and the month and day wheels count from 0,
		// so month 1, day 29 asks for February 30th.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// February the 30th is taken as February's last day
		((AbstractWheel) set.findViewById(R.id.WV_date_1)).setCurrentItem(year - 1970);
		((AbstractWheel) set.findViewById(R.id.WV_date_2)).setCurrentItem(1);
		((AbstractWheel) set.findViewById(R.id.WV_date_3)).setCurrentItem(29);
		set.findViewById(R.id.bt_date_ok).performClick();
		// The asked-for February 30th must come back as the 28th in a common year and the 29th in
		// a leap year.
		assertEquals(year + "-2-" + (new GregorianCalendar().isLeapYear(year) ? 29 : 28), text(row(pl, 0), R.id.info));
		pl.performItemClick(row(pl, 0), 0, 0);
		((AbstractWheel) set.findViewById(R.id.WV_date_1)).setCurrentItem(year - 1970);
		((AbstractWheel) set.findViewById(R.id.WV_date_2)).setCurrentItem(0);
		((AbstractWheel) set.findViewById(R.id.WV_date_3)).setCurrentItem(1);
		// The second date is month 0, day 1, that is January 2nd of this year, and it replaces the
		// February date.
		set.findViewById(R.id.bt_date_ok).performClick();
		set.findViewById(R.id.LL_back).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
		// Robolectric does not pass results between activities, so the status screen's result is
		// handed to the status list by hand.
		shadowOf(s).receiveResult(asked, Activity.RESULT_OK, shadowOf(set).getResultIntent());
		assertEquals("宝宝出生日" + year + "-1-2|经期5天，周期30天", text(row(lv, 3), R.id.info));
		// The server takes the new status after the screen has closed, so the test waits for
		// status 4 before reading the birthday.
		waitFor(() -> app.getUserInformation(true, a).getUserStatus() == 4);
		assertEquals(year + "-1-2", app.getUserInformation(true, a).getBabyBirthday());
		assertTrue(app.getLoginInfo().getUserStatus() == 4);
	}
}
