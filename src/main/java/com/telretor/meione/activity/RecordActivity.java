package com.telretor.meione.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.adapter.CalendarAdapter;
import com.telretor.meione.adapter.RecordItemAdapter;
import com.telretor.meione.db.RecordModel;
import com.telretor.meione.entity.DateInfo;
import com.telretor.meione.entity.Record;
import com.telretor.meione.entity.User;
import com.telretor.meione.utils.DateUtils;
import com.telretor.meione.utils.StringUtils;
import com.telretor.meione.utils.TimeUtils;
import com.telretor.meione.window.LovePopupWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 记录: the month calendar, its period, fertile and ovulation days worked out from the user's
 * period settings, and the rows of the picked day's record (today at first).
 */
public class RecordActivity extends BaseActivity {

	private static final int REQUEST_CODE_RECORD = 1;

	/** Row ids of RecordItemAdapter, in the order shown. */
	private static final String[] ROWS = { "1", "9", "10", "2", "3", "6", "7", "4", "5", "8", "99" };

	private TextView topTxt, tv_month;
	private LinearLayout onBackLinear;
	private Button btn_prev_month, btn_next_month;
	private GridView gv_calendar;
	private ListView lv_record;

	private BaseApplication appContext;
	private User user;
	private CalendarAdapter calendarAdapter;
	private List<DateInfo> days = new ArrayList<DateInfo>();
	private List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
	/** 1st of the month shown */
	private Calendar month;
	/** 选中的日期, "yyyy-M-d" like the records' recordDate */
	private String _date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		appContext = (BaseApplication) getApplication();
		user = appContext.getLoginInfo();

		_date = DateUtils.formatDay(System.currentTimeMillis());
		month = Calendar.getInstance();
		month.setTime(DateUtils.parseDay(_date));
		month.set(Calendar.DAY_OF_MONTH, 1);
		for (String id : ROWS) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", id);
			rows.add(map);
		}

		initViews();
		initEvents();
		showMonth();
		showRecord();
	}

	@Override
	protected void initViews() {
		topTxt = (TextView) findViewById(R.id.txt_linear);
		topTxt.setText(getString(R.string.record_title));
		onBackLinear = (LinearLayout) findViewById(R.id.LL_back);
		tv_month = (TextView) findViewById(R.id.tv_month);
		btn_prev_month = (Button) findViewById(R.id.btn_prev_month);
		btn_next_month = (Button) findViewById(R.id.btn_next_month);
		gv_calendar = (GridView) findViewById(R.id.gv_calendar);
		lv_record = (ListView) findViewById(R.id.lv_record);
		calendarAdapter = new CalendarAdapter(this, days);
		gv_calendar.setAdapter(calendarAdapter);
	}

	@Override
	protected void initEvents() {
		onBackLinear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		btn_prev_month.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				month.add(Calendar.MONTH, -1);
				showMonth();
			}
		});
		btn_next_month.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				month.add(Calendar.MONTH, 1);
				showMonth();
			}
		});
		// 选择日期: days of the neighbouring months are shown greyed and cannot be picked
		gv_calendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (days.get(position).getStatus() == -1)
					return;
				_date = month.get(Calendar.YEAR) + "-" + (month.get(Calendar.MONTH) + 1) + "-"
						+ days.get(position).getDate();
				calendarAdapter.setSelectedPosition(position);
				calendarAdapter.notifyDataSetChanged();
				showRecord();
			}
		});
		// 爱爱, 心情日记 and 症状 rows open their screens for the picked day
		lv_record.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String row = (String) rows.get(position).get("id");
				Class<?> screen = null;
				if (row.equals("2")) {
					screen = LovePopupWindow.class;
				} else if (row.equals("3")) {
					screen = DiaryActivity.class;
				} else if (row.equals("6")) {
					screen = SymptomActivity.class;
				}
				if (screen != null) {
					Intent in = new Intent(RecordActivity.this, screen);
					in.putExtra("_date", _date);
					in.putExtra("userid", appContext.getLoginUid());
					in.putExtra("userStatus", user.getUserStatus());
					startActivityForResult(in, REQUEST_CODE_RECORD);
				}
			}
		});
	}

	/**
	 * Those screens save as they go (symptoms on every tap, even when left with the back key), so
	 * the rows are read again whatever the result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_RECORD) {
			showRecord();
		}
	}

	/**
	 * Whole weeks from Sunday, from the week of the 1st to the week of the month's last day.
	 */
	private void showMonth() {
		tv_month.setText(getString(R.string.record_month, month.get(Calendar.YEAR),
				month.get(Calendar.MONTH) + 1));
		Calendar jan1 = Calendar.getInstance();
		jan1.set(TimeUtils.getCurrentYear(), Calendar.JANUARY, 1);
		long now = System.currentTimeMillis();
		Date periodStart = StringUtils.isEmpty(user.getPeriodEndDate()) ? null
				: DateUtils.parseDay(user.getPeriodEndDate());

		days.clear();
		int selected = -1;
		Calendar c = (Calendar) month.clone();
		c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
		do {
			for (int i = 0; i < 7; i++) {
				DateInfo info = new DateInfo();
				long t = c.getTimeInMillis();
				info.setDate(c.get(Calendar.DAY_OF_MONTH));
				// counted from 1 January of this year, the index CalendarAdapter gives today
				info.setIndex((int) DateUtils.getDaysBetween(jan1.getTimeInMillis(), t) + 1);
				if (c.get(Calendar.MONTH) != month.get(Calendar.MONTH)) {
					info.setStatus(-1);
				} else {
					info.setStatus(status(periodStart, t, now));
					if (DateUtils.formatDay(t).equals(_date)) {
						selected = days.size();
					}
				}
				days.add(info);
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
		} while (c.get(Calendar.MONTH) == month.get(Calendar.MONTH));
		calendarAdapter.setSelectedPosition(selected);
		calendarAdapter.notifyDataSetChanged();
	}

	/**
	 * The day's place in the cycle, counted as the home ring counts it: from the last period's
	 * first day (periodEndDate, 末次经期) in steps of defaultCycle. The first periodLength days are
	 * the period (1); the ovulation day (3) is defaultOvulation days before the next period, with
	 * the fertile days (2) from 5 before to 4 after it, which outrank the period. An ordinary
	 * today is 9, any other day 0. Without the settings only today is marked.
	 */
	private int status(Date periodStart, long day, long now) {
		int cycle = user.getDefaultCycle();
		if (periodStart != null && cycle > 0) {
			long d = DateUtils.getDaysBetween(periodStart.getTime(), day) % cycle;
			if (d < 0) {
				d += cycle;
			}
			int ovulation = Math.abs(user.getDefaultOvulation() - cycle);
			if (d == ovulation) {
				return 3;
			} else if (d >= ovulation - 5 && d <= ovulation + 4) {
				return 2;
			} else if (d < user.getPeriodLength()) {
				return 1;
			}
		}
		return DateUtils.getDaysBetween(day, now) == 0 ? 9 : 0;
	}

	/**
	 * The picked day's stored record, or a new one for that day and user; the rows save into it.
	 */
	private void showRecord() {
		Record record = new RecordModel(appContext).queryByDate(_date);
		if (record == null) {
			record = new Record();
			record.setRecordDate(_date);
			record.setUserId(appContext.getLoginUid());
			record.setUserStatus(user.getUserStatus());
		}
		// each row inflates its own layout, so no item layout is passed
		lv_record.setAdapter(new RecordItemAdapter(appContext, rows, 0, record));
	}
}
