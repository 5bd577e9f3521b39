/*
 * Charts recent test results of one test type. onCreate sets up the chart for the type given in
 * the programId extra and creates a handler. loadTestData then fetches up to 30 records on a
 * worker thread and sends them, or the failure, to that handler. The handler turns the records
 * into date labels and values and passes them to lineData. initChart and lineData take the chart
 * and context as arguments and keep no state of their own.
 */
package com.telretor.meione.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.telretor.meione.AppException;
import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.entity.Test;
import com.telretor.meione.entity.TestList;
import com.telretor.meione.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 趋势 (tab 1 of AnalyzeDetailActivity): the last 30 tests of the "programId" type as a line
 * chart, oldest on the left.
 */
public class Analyze1Activity extends Activity {

	private BaseApplication appContext;
	private Handler mHandler;
	private LineChart chart;
	/**
	 * Stays 0 when the intent has no programId; then the axis maximum is 100 and lineData sets no
	 * type colour.
	 */
	private int item_type = 0; // 项目类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_analyze_1);
		appContext = (BaseApplication) getApplication();
		item_type = getIntent().getIntExtra("programId", 0);
		chart = (LineChart) findViewById(R.id.chart);
		initChart(chart, item_type);

		// Created here on the main thread, so handleMessage runs on the UI thread. It is assigned
		// before loadTestData starts the worker that uses it.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// On success, what holds the list's page size; on failure it is -1 and obj holds
				// the AppException.
				if (msg.what >= 0 && msg.obj != null) {
					List<Test> list = ((TestList) msg.obj).getTestlist();
					ArrayList<String> xVals = new ArrayList<String>();
					ArrayList<Integer> yVals = new ArrayList<Integer>();
					// Labels and values stay index-aligned: the i-th test supplies both x label i
					// and point i.
					for (Test t : list) {
						xVals.add(DateUtils.formatShortDateTime(t.getMtime()));
						yVals.add(t.getMvalue());
					}
					chart.setData(lineData(Analyze1Activity.this, item_type, xVals, yVals));
					chart.animateY(700, Easing.EasingOption.EaseInCubic);
				} else if (msg.obj != null) {
					((AppException) msg.obj).makeToast(Analyze1Activity.this);
				}
			}
		};
		loadTestData(30);
	}

	/**
	 * 异步加载该类型最近的 pageSize 条测试记录
	 */
	private void loadTestData(final int pageSize) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					int _time = (int) (System.currentTimeMillis() / 1000);
					TestList list = appContext.getTestList(item_type, appContext.loginUid,
							_time, true, 1, pageSize);
					msg.what = list.getPageSize();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 图表设置, as on the overview: x labels below, y from 0 to 100 (15 for UV, type 3).
	 */
	static void initChart(LineChart chart, int type) {
		chart.setDescription("");
		chart.setDrawGridBackground(true);
		chart.setBackgroundColor(Color.WHITE);
		chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
		YAxis leftAxis = chart.getAxisLeft();
		leftAxis.setLabelCount(5);
		// The axis tops out at 15 for type 3 and at 100 for every other type. The right axis is
		// hidden, so only one scale shows.
		leftAxis.setAxisMaxValue(type == 3 ? 15.0f : 100.0f);
		chart.getAxisRight().setEnabled(false);
	}

	/**
	 * 曲线数据: one point per value, labelled by xVals, in the colour of the type.
	 */
	static LineData lineData(Context context, int type, ArrayList<String> xVals,
			List<Integer> values) {
		ArrayList<Entry> yVals = new ArrayList<Entry>();
		for (int i = 0; i < values.size(); i++) {
			// Each Entry pairs a value with its index as x. For example, values [40, 55] become 40
			// at 0 and 55 at 1, matching xVals by position.
			yVals.add(new Entry(values.get(i), i));
		}
		int[] colors = { R.color.test_item_1, R.color.test_item_2, R.color.test_item_3,
				R.color.test_item_4, R.color.test_item_5, R.color.test_item_6 };
		LineDataSet set1 = new LineDataSet(yVals, "");
		set1.setDrawFilled(true);
		if (type >= 1 && type <= 6) {
			// colors holds resource ids, so type 2 picks test_item_2, and getColor turns it into
			// the colour used for both line and fill. Types outside 1..6 keep the data set's
			// default colour.
			int color = context.getResources().getColor(colors[type - 1]);
			set1.setColor(color);
			set1.setFillColor(color);
		}
		set1.setCircleSize(3f);
		set1.setCircleColor(Color.WHITE);
		set1.setLineWidth(1.5f);
		set1.setDrawValues(true);
		return new LineData(xVals, set1);
	}
}
