/*
 * Fetches the tests of the type in the "programId" extra on a background thread, then on the main
 * thread groups them by calendar month and charts each month's average as a line. The worker hands
 * its outcome to a Handler made on the main thread. On success it passes the TestList with what
 * set to the page size. On failure it passes the AppException with what set to -1. Chart setup and
 * line data come from Analyze1Activity's static helpers, and initChart runs before any data
 * arrives.
 */
package com.telretor.meione.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.telretor.meione.AppException;
import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.entity.Test;
import com.telretor.meione.entity.TestList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 月均 (tab 3 of AnalyzeDetailActivity): the average of each month over the last 365 tests of
 * the "programId" type, rounded up like the detail's average, as a line chart.
 */
public class Analyze3Activity extends Activity {

	private BaseApplication appContext;
	private Handler mHandler;
	private LineChart chart;
	private int item_type = 0; // 项目类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_analyze_3);
		appContext = (BaseApplication) getApplication();
		item_type = getIntent().getIntExtra("programId", 0);
		chart = (LineChart) findViewById(R.id.chart);
		Analyze1Activity.initChart(chart, item_type);

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// A success has what >= 0, and a page size of 0 still charts an empty set. A
				// failure has what -1 and an AppException in obj, which is toasted. A message with
				// a null obj does nothing.
				if (msg.what >= 0 && msg.obj != null) {
					// 按月汇总: {sum, count} per "yyyy-MM", in the list's (time) order
					Map<String, int[]> months = new LinkedHashMap<String, int[]>();
					// new Date treats getMtime as milliseconds since the epoch, and the "yyyy-MM"
					// key is formatted in the device's time zone.
					SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM");
					for (Test t : ((TestList) msg.obj).getTestlist()) {
						String m = fmt.format(new Date(t.getMtime()));
						int[] s = months.get(m);
						if (s == null) {
							// The assignment inside put makes s the stored array, so the two
							// updates below change the map entry itself.
							months.put(m, s = new int[2]);
						}
						s[0] += t.getMvalue();
						s[1]++;
					}
					// Labels and values both follow the LinkedHashMap's insertion order, so index
					// i of xVals and yVals belongs to the same month.
					ArrayList<String> xVals = new ArrayList<String>(months.keySet());
					ArrayList<Integer> yVals = new ArrayList<Integer>();
					for (int[] s : months.values()) {
						// Every entry was created by adding a test, so the count is never zero.
						// Real division is rounded up: a sum of 25 over 4 tests is 6.25, which
						// becomes 7.
						yVals.add((int) Math.ceil((double) s[0] / s[1]));
					}
					chart.setData(Analyze1Activity.lineData(Analyze3Activity.this, item_type,
							xVals, yVals));
					chart.animateY(700, Easing.EasingOption.EaseInCubic);
				} else if (msg.obj != null) {
					((AppException) msg.obj).makeToast(Analyze3Activity.this);
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The request time is in seconds since the epoch, cast to int.
					int _time = (int) (System.currentTimeMillis() / 1000);
					TestList list = appContext.getTestList(item_type, appContext.loginUid,
							_time, true, 1, 365);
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
}
