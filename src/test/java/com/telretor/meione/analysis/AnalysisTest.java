/*
 * Drives the analysis screens as a logged-in user. setUp registers and logs in one account.
 * addTests posts three readings for it through the app's own calls. Each test builds an activity
 * with Robolectric, waits until its asynchronous load has filled a view, then checks chart point
 * counts, summary figures or the intent a click starts. Every posted reading carries the login
 * uid, so setUp must have run before addTests.
 */
package com.telretor.meione.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.github.mikephil.charting.data.LineData;
import com.telretor.meione.AppTestCase;
import com.telretor.meione.R;
import com.telretor.meione.activity.Analyze2Activity;
import com.telretor.meione.activity.AnalyzeActivity;
import com.telretor.meione.activity.AnalyzeDetailActivity;
import com.telretor.meione.entity.Test;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** Analysis screens over the stand-in server: overview charts, one type's figures, its records. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisTest extends AppTestCase {

	@Before
	public void setUp() throws Exception {
		// SDK 35's ActivityThread asks the (absent) SDK-sandbox service when an ActivityGroup
		// starts a page; that check sits behind this flag
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// Replacing the static FEATURE_FLAGS field by reflection makes Flags read the fake, so the
		// false set above is what the framework sees.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		// Each test starts from this account; a failed login stops the test here, before any
		// screen is built.
		app.reg("13800000001", "123456", "123456");
		assertTrue(app.login("13800000001", "123456").getValidate().OK());
	}

	/** Water 40 then 46 (eyes, face), one heart rate 72, hours ago. */
	private void addTests() throws Exception {
		// Rows are {type, value, parts}: two type-1 readings of 40 and 46, and one type-4 reading
		// of 72.
		int[][] tests = { { 1, 40, 1 }, { 4, 72, 4 }, { 1, 46, 2 } };
		long now = System.currentTimeMillis();
		for (int i = 0; i < tests.length; i++) {
			Test t = new Test();
			t.setType(tests[i][0]);
			t.setMvalue(tests[i][1]);
			t.setParts(tests[i][2]);
			t.setUserid(app.loginUid);
			// For i = 0, 1, 2 the readings land 3, 2 and 1 hours before now, so 40 is the oldest
			// and 46 the newest; the point and row positions asserted later rely on this.
			t.setMtime(now - (3 - i) * 3600000L);
			assertTrue(app.addTest(t).OK());
		}
	}

	private static int points(ListAdapter a, int row) {
		// Counts the Y values in the LineData item of that row, which is the number of readings
		// plotted.
		return ((LineData) a.getItem(row)).getDataSet().getYVals().size();
	}

	@org.junit.Test
	public void overviewSplitsTheUsersTestsIntoFiveCharts() throws Exception {
		addTests();
		AnalyzeActivity a = Robolectric.buildActivity(AnalyzeActivity.class).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.ls_analyze);
		// A non-null adapter is taken as the sign that the chart data has arrived; reading rows
		// earlier would fail.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null;
			}
		});
		ListAdapter ad = lv.getAdapter();
		assertEquals(5 + 1, ad.getCount()); // five charts and the footer
		// rows are water, oil, UV, heart rate, light
		assertEquals(2, points(ad, 0));
		// The water chart's second point is 46, the later reading, so points run oldest first.
		assertEquals(46f, ((LineData) ad.getItem(0)).getDataSet().getYVals().get(1).getVal(), 0f);
		// Oil had no readings, yet its row is still present with zero points, which keeps the row
		// positions fixed.
		assertEquals(0, points(ad, 1));
		// Row 3 is heart rate, holding the single 72 reading.
		assertEquals(1, points(ad, 3));

		// a row opens the detail of its type
		ad.getView(3, null, lv).findViewById(R.id.RL_item).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(AnalyzeDetailActivity.class.getName(), next.getComponent().getClassName());
		// The extra carries the test type, 4 for heart rate, not the row position 3.
		assertEquals(4, next.getIntExtra(AnalyzeDetailActivity.ACTION_ANALYZE_TYPE_VALUE, 0));
	}

	@org.junit.Test
	public void userWithoutTestsSeesEmptyChartsAndZeroFigures() throws Exception {
		AnalyzeActivity a = Robolectric.buildActivity(AnalyzeActivity.class).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.ls_analyze);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null;
			}
		});
		// Only the five chart rows are checked; row 5 is the footer.
		for (int row = 0; row < 5; row++)
			assertEquals(0, points(lv.getAdapter(), row));

		// Type 2 is opened directly for a user with no readings of any type.
		Intent it = new Intent(app, AnalyzeDetailActivity.class)
				.putExtra(AnalyzeDetailActivity.ACTION_ANALYZE_TYPE_VALUE, 2);
		final AnalyzeDetailActivity d = Robolectric.buildActivity(AnalyzeDetailActivity.class, it)
				.setup().get();
		// A non-empty max label marks the end of loading; the labels are read only after that.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) d.findViewById(R.id.tvMaxValue)).getText().length() > 0;
			}
		});
		// With no readings both figures are zero: the average is printed with one decimal and the
		// max as a whole number.
		assertEquals("平均值0.0", ((TextView) d.findViewById(R.id.tvAnalyzeDesc)).getText().toString());
		assertEquals("最高值:0", ((TextView) d.findViewById(R.id.tvMaxValue)).getText().toString());
	}

	@org.junit.Test
	public void detailShowsAverageMaxMinAndTheRecordTab() throws Exception {
		addTests();
		Intent it = new Intent(app, AnalyzeDetailActivity.class)
				.putExtra(AnalyzeDetailActivity.ACTION_ANALYZE_TYPE_VALUE, 1);
		final AnalyzeDetailActivity d = Robolectric.buildActivity(AnalyzeDetailActivity.class, it)
				.setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) d.findViewById(R.id.tvMaxValue)).getText().length() > 0;
			}
		});
		// Only the two type-1 readings count: (40 + 46) / 2 = 43.0. The heart-rate 72 is left out
		// of all three figures.
		assertEquals("平均值43.0", ((TextView) d.findViewById(R.id.tvAnalyzeDesc)).getText().toString());
		assertEquals("最高值:46", ((TextView) d.findViewById(R.id.tvMaxValue)).getText().toString());
		assertEquals("最低值:40", ((TextView) d.findViewById(R.id.tvMinValue)).getText().toString());

		// the record tab lists this type's tests with unit and part
		((RadioButton) d.findViewById(R.id.radio_button_1)).performClick();
		// The record tab runs as an embedded activity, held by the detail screen's
		// LocalActivityManager under the id Analyze2Activity.
		final Analyze2Activity records = (Analyze2Activity) d.getLocalActivityManager()
				.getActivity("Analyze2Activity");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The tab loads its records asynchronously, and its adapter field stays null until
				// that load is done.
				return records.adapter != null;
			}
		});
		// Two rows, one per type-1 reading; the type-4 reading is not listed.
		assertEquals(2, records.adapter.getCount());
		ListView lv = (ListView) records.findViewById(R.id.lv_record_info);
		TextView value = (TextView) records.adapter.getView(1, null, lv).findViewById(R.id.tv_value);
		// Row 1 holds the 46 reading, shown with a percent unit.
		assertEquals("46%", value.getText().toString());
	}
}
