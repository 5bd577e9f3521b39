/*
 * Drives the record screens of a logged-in user through Robolectric and checks both what they show
 * and what reaches the local record store. setUp registers and logs in a user with a 28-day cycle
 * whose last period began on the 1st of the current month, so every calendar check can be worked
 * out from that date. Helpers open RecordActivity as the home tab does, find list rows by view tag
 * and read drawable resource ids from image views. tapRow and back work as a pair: back needs the
 * intent that tapRow returned to deliver the child screen's result to the record screen.
 */
package com.telretor.meione.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import com.telretor.meione.AppTestCase;
import com.telretor.meione.R;
import com.telretor.meione.activity.DiaryActivity;
import com.telretor.meione.activity.MainActivity;
import com.telretor.meione.activity.RecordActivity;
import com.telretor.meione.activity.SymptomActivity;
import com.telretor.meione.adapter.CalendarAdapter;
import com.telretor.meione.db.RecordModel;
import com.telretor.meione.entity.DateInfo;
import com.telretor.meione.entity.PeriodList;
import com.telretor.meione.entity.Record;
import com.telretor.meione.entity.User;
import com.telretor.meione.utils.DateUtils;
import com.telretor.meione.window.LovePopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.List;

/** The records area: calendar, day rows, symptoms, sex and the mood diary, for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest extends AppTestCase {

	/**
	 * Both the key that stored() looks records up by and the value every row screen must receive
	 * as its "_date" extra.
	 */
	private final String today = DateUtils.formatDay(System.currentTimeMillis());
	/**
	 * Lets the calendar checks single out today's cell, which is expected to read 9 where another
	 * day would read 0.
	 */
	private final int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

	@Before
	public void setUp() throws Exception {
		app.setConfigCheckUp(false);
		// Registration and login use the same credentials; the returned User is only changed in
		// memory until saveLoginInfo stores it below.
		app.reg("13800138000", "123456", "123456");
		User u = app.login("13800138000", "123456");
		// cycle 28, period 5 days, ovulation 14 days before the next period; the last period
		// started on the 1st of this month
		u.setDefaultCycle(28);
		u.setPeriodLength(5);
		u.setDefaultOvulation(14);
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH counts from zero, hence the +1; the month and day are not zero-padded, so
		// in March the end date ends in "-3-1".
		u.setPeriodEndDate(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-1");
		app.saveLoginInfo(u);
	}

	/** From the home tab: with the period set, its period row opens the day record. */
	private RecordActivity open() {
		// Clicking LL_period starts RecordActivity with no extras; building it from the recorded
		// intent gives it the same intent a real tap would.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.LL_period).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		RecordActivity a = Robolectric.buildActivity(RecordActivity.class, started).setup().get();
		// Runs pending work so the list rows exist before a test looks them up by tag.
		idle();
		return a;
	}

	private static View row(Activity a, String id) {
		// Rows are found by their tag, a string such as "7", not by position; a row that is not
		// laid out gives null, and callers then fail with a NullPointerException.
		return ((ListView) a.findViewById(R.id.lv_record)).findViewWithTag(id);
	}

	private static String rowText(Activity a, String id, int textId) {
		return ((TextView) row(a, id).findViewById(textId)).getText().toString();
	}

	private static int icon(View v) {
		// Reads the resource id the drawable was created from, so tests can compare icons with
		// R.drawable ids.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/** Taps a row of the list and returns the screen it starts for a result. */
	private Intent tapRow(Activity a, String id) {
		ListView lv = (ListView) a.findViewById(R.id.lv_record);
		View v = row(a, id);
		// Fires the list's item click listener at the row's current position, as a real tap would.
		lv.performItemClick(v, lv.getPositionForView(v), 0);
		// Taking the next started-for-result intent consumes it; the asserts require that every
		// row screen gets today's date and the logged-in user id.
		Intent in = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(today, in.getStringExtra("_date"));
		assertEquals(app.getLoginUid(), in.getIntExtra("userid", 0));
		return in;
	}

	/** Hands the started screen's result back to the record screen. */
	private static void back(Activity record, Intent started, Activity screen) {
		ShadowActivity s = shadowOf(screen);
		// Delivers the screen's result code and data to the record screen's result handling; the
		// started intent tells it which request is being answered.
		shadowOf(record).receiveResult(started, s.getResultCode(), s.getResultIntent());
		idle();
	}

	private Record stored(String date) {
		return new RecordModel(app).queryByDate(date);
	}

	/**
	 * Cells with status -1 are skipped, so a day number that also appears in such a cell, such as
	 * a neighbouring month's day, only matches in a cell that has a status.
	 */
	private static int status(List<DateInfo> days, int date) {
		for (DateInfo d : days)
			if (d.getStatus() != -1 && d.getDate() == date)
				return d.getStatus();
		// No dated cell for that day means it is not in the shown month, and the test fails naming
		// the day.
		throw new AssertionError("no day " + date);
	}

	@Test
	public void calendarShowsStatusesFromPeriodSettings() {
		// started as the home tab's period ring starts it, with no extras
		RecordActivity a = open();
		// The same list is read again after the month change without fetching it anew, so the
		// check relies on the adapter refilling this list in place.
		List<DateInfo> days = ((CalendarAdapter) ((GridView) a.findViewById(R.id.gv_calendar)).getAdapter()).getList();
		// 1-5 period, 10-19 fertile with ovulation on the 15th, 29th the next period
		int[][] expect = { { 1, 1 }, { 5, 1 }, { 6, 0 }, { 10, 2 }, { 14, 2 }, { 15, 3 }, { 19, 2 }, { 20, 0 }, { 28, 0 } };
		for (int[] e : expect)
			assertEquals("day " + e[0], e[0] == dayOfMonth && e[1] == 0 ? 9 : e[1], status(days, e[0]));
		// The grid holds whole weeks.
		assertEquals(0, days.size() % 7);
		// a month earlier the cycle is counted backwards: 28 days before the 1st starts a period,
		// still in that month, as its ovulation day is
		a.findViewById(R.id.btn_prev_month).performClick();
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		// With a 31-day previous month, the 1st minus 28 days is the 4th, so the 4th must read 1
		// and 4+14 = 18 must read 3.
		c.add(Calendar.DAY_OF_MONTH, -28);
		assertEquals(1, status(days, c.get(Calendar.DAY_OF_MONTH)));
		assertEquals(3, status(days, c.get(Calendar.DAY_OF_MONTH) + 14));
	}

	@Test
	public void dayRecordIsMadeChangedAndSeenAgain() throws Exception {
		// Built without the home tab intent and kept as a controller so it can be destroyed before
		// open(), proving later values come from storage, not from this screen's state.
		ActivityController<RecordActivity> ctl = Robolectric.buildActivity(RecordActivity.class).setup();
		RecordActivity a = ctl.get();
		idle();
		// Each click is saved at once, so stored(today) right after shows every choice.
		row(a, "7").findViewById(R.id.Record_img_breakfast).performClick();
		row(a, "1").findViewById(R.id.button21).performClick();
		row(a, "10").findViewById(R.id.button31).performClick();
		row(a, "9").findViewById(R.id.iv_flow_2).performClick();
		row(a, "9").findViewById(R.id.iv_color_4).performClick();
		row(a, "9").findViewById(R.id.iv_mucus_3).performClick();
		Record r = stored(today);
		assertEquals("1", r.getHabitBreakfast());
		// Row "1" (button21/button22) sets isFirst and row "10" (button31) sets isLast, as the
		// change below confirms.
		assertTrue(r.isFirst() && r.isLast());
		assertEquals(2, r.getFlow());
		assertEquals(4, r.getColor());
		assertEquals(3, r.getMucus());
		// the server has its copy: updating it is accepted
		assertTrue(app.upRecord(r).get().getValidate().OK());
		ctl.pause().stop().destroy();

		a = open();
		assertEquals(R.drawable.apk_record_breakfast_up, icon(row(a, "7").findViewById(R.id.Record_img_breakfast)));
		assertTrue(((RadioButton) row(a, "1").findViewById(R.id.button21)).isChecked());
		assertTrue(((RadioButton) row(a, "10").findViewById(R.id.button31)).isChecked());
		assertEquals(R.drawable.list_flow_2_normal_3_active, icon(row(a, "9").findViewById(R.id.iv_flow_2)));
		// The summary icon's drawable name combines flow 2 and colour 4 and is resolved by name at
		// runtime.
		assertEquals(a.getResources().getIdentifier("flow_2_normal_4_active", "drawable", a.getPackageName()),
				icon(row(a, "9").findViewById(R.id.iv_flow)));
		assertEquals(R.drawable.list_watery_3_active, icon(row(a, "9").findViewById(R.id.iv_mucus)));
		// change it
		row(a, "7").findViewById(R.id.Record_img_breakfast).performClick();
		row(a, "1").findViewById(R.id.button22).performClick();
		assertEquals("0", stored(today).getHabitBreakfast());
		assertTrue(!stored(today).isFirst() && stored(today).isLast());

		// another day picked in the calendar has its own record; today's is seen again
		GridView gv = (GridView) a.findViewById(R.id.gv_calendar);
		List<DateInfo> days = ((CalendarAdapter) gv.getAdapter()).getList();
		// The other day is the 1st, or the 2nd when today is the 1st, so it always differs from
		// today; positions are found as status() finds days.
		int other = dayOfMonth == 1 ? 2 : 1, otherPos = -1, todayPos = -1;
		for (int i = 0; i < days.size(); i++) {
			if (days.get(i).getStatus() != -1 && days.get(i).getDate() == other) otherPos = i;
			if (days.get(i).getStatus() != -1 && days.get(i).getDate() == dayOfMonth) todayPos = i;
		}
		gv.performItemClick(null, otherPos, 0);
		idle();
		// A day without its own record shows button32, not today's button31.
		assertTrue(((RadioButton) row(a, "10").findViewById(R.id.button32)).isChecked());
		row(a, "7").findViewById(R.id.Record_img_sport).performClick();
		// Today's string up to its last '-' plus the bare day number; the lookup only finds the
		// record if dates are stored with an unpadded day.
		String otherDate = today.substring(0, today.lastIndexOf('-') + 1) + other;
		assertEquals("1", stored(otherDate).getHabitSport());
		gv.performItemClick(null, todayPos, 0);
		idle();
		assertEquals(R.drawable.apk_record_breakfast, icon(row(a, "7").findViewById(R.id.Record_img_breakfast)));
		assertTrue(((RadioButton) row(a, "1").findViewById(R.id.button22)).isChecked());
		assertTrue(((RadioButton) row(a, "10").findViewById(R.id.button31)).isChecked());
		// Sport set on the other day did not leak into today's record.
		assertEquals("", stored(today).getHabitSport());
	}

	@Test
	public void symptomsAreSavedAndListed() {
		RecordActivity a = open();
		// Row "6" opens the symptom list.
		Intent in = tapRow(a, "6");
		assertEquals(SymptomActivity.class.getName(), in.getComponent().getClassName());
		SymptomActivity s = Robolectric.buildActivity(SymptomActivity.class, in).setup().get();
		idle();
		ListView lv = (ListView) s.findViewById(R.id.lv_symptom);
		// Child 0 gets img3 and then img2, so the later choice replaces the earlier one: img2
		// becomes active and img3 returns to normal.
		lv.getChildAt(0).findViewById(R.id.img3).performClick();
		lv.getChildAt(17).findViewById(R.id.img2).performClick();
		lv.getChildAt(0).findViewById(R.id.img2).performClick();
		idle();
		assertEquals(R.drawable.symp_0_2_active, icon(lv.getChildAt(0).findViewById(R.id.img2)));
		assertEquals(R.drawable.symp_0_3_normal, icon(lv.getChildAt(0).findViewById(R.id.img3)));
		// Eighteen dot-separated values, one per symptom row; rows 0 and 17 hold 2 from their img2
		// taps.
		assertEquals("2.0.0.0.0.0.0.0.0.0.0.0.0.0.0.0.0.2", stored(today).getBody());
		s.findViewById(R.id.LL_back).performClick();
		// Back finishes the symptom screen, and its result makes the record screen rewrite row "6"
		// with both symptoms in list order.
		back(a, in, s);
		assertEquals("[粉刺][发热]", rowText(a, "6", R.id.Record_text_body));
	}

	@Test
	public void sexIsSavedAndShown() {
		RecordActivity a = open();
		Intent in = tapRow(a, "2");
		assertEquals(LovePopupWindow.class.getName(), in.getComponent().getClassName());
		// The popup is a full activity started for a result.
		LovePopupWindow w = Robolectric.buildActivity(LovePopupWindow.class, in).setup().get();
		((AbstractWheel) w.findViewById(R.id.love_choose)).setCurrentItem(1);
		w.findViewById(R.id.love_btn_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
		// Wheel item 1 is stored as "2", one above the wheel index.
		assertEquals("2", stored(today).getLove());
		back(a, in, w);
		assertEquals("避孕套", rowText(a, "2", R.id.Record_text_love));
	}

	@Test
	public void moodDiaryIsSavedWithMoodAndEvents() {
		RecordActivity a = open();
		// The diary marker stays hidden until a diary has been saved.
		assertEquals(View.GONE, row(a, "3").findViewById(R.id.Record_img_diary).getVisibility());
		Intent in = tapRow(a, "3");
		assertEquals(DiaryActivity.class.getName(), in.getComponent().getClassName());
		DiaryActivity d = Robolectric.buildActivity(DiaryActivity.class, in).setup().get();
		ImageView mood = (ImageView) d.findViewById(R.id.btn_mood);
		// mood 4 is happy, and tapping it again clears it
		mood.performClick();
		popup().findViewById(R.id.img_happy).performClick();
		assertEquals("开心", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.happy_sel, icon(mood));
		mood.performClick();
		popup().findViewById(R.id.img_happy).performClick();
		assertEquals(R.drawable.note_mood, icon(mood));
		mood.performClick();
		popup().findViewById(R.id.img_angry).performClick();
		assertEquals("生气", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.btn_event).performClick();
		// The party event sets the tenth of the thirteen dot-separated flags checked below.
		popup().findViewById(R.id.img_party).performClick();
		// no text, no save
		d.findViewById(R.id.txt_save).performClick();
		assertEquals(null, stored(today));
		((EditText) d.findViewById(R.id.note_txt)).setText("今天不错");
		d.findViewById(R.id.txt_save).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		Record r = stored(today);
		assertEquals("今天不错", r.getDiary());
		// The last mood picked is the one saved.
		assertEquals(1, r.getMoods());
		assertEquals("0.0.0.0.0.0.0.0.0.1.0.0.0", r.getEvents());
		back(a, in, d);
		assertEquals(View.VISIBLE, row(a, "3").findViewById(R.id.Record_img_diary).getVisibility());
	}

	private static View popup() {
		// Returns the content of the popup most recently shown anywhere in the app, so it must be
		// called right after the click that opens that popup.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void periodYearStaysWithItsPeriod() throws Exception {
		// The root year and the period's own year differ, and each must end up in its own object.
		String xml = "<meione><year>2015</year><period><id>3</id><year>2014</year><month_2> 5,6 </month_2></period></meione>";
		PeriodList list = PeriodList.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		assertEquals(2015, list.getYear());
		assertEquals(2014, list.getPeriodlist().get(0).getYear());
	}
}
