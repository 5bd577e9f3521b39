/*
 * Lets a logged-in user view and change four cycle settings: cycle length, period length,
 * ovulation day and last period end date. Tapping a row opens one of two slide-up panels: a shared
 * number wheel whose range depends on currentItem, or a year/month/day wheel. Confirming writes
 * the value into user, copies it back into the m* fields and labels through initVal, and pushes
 * the user to the application through upInfo. The header back button returns the four values in a
 * RESULT_OK bundle, while the device back key first closes any open panel.
 */
package com.telretor.meione.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.telretor.meione.AppException;
import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.entity.User;

import java.util.Calendar;

public class SetPeriodActivity extends BaseActivity {
	private AbstractWheel numberWheel;
	private AbstractWheel yearWheel;
	private AbstractWheel monthWheel;
	private AbstractWheel dayWheel;
	// 退出按钮
	private LinearLayout onBackLinear;
	/**
	 * Which setting the number wheel edits: 1 cycle, 2 period length, 3 ovulation. startBrowser
	 * sets it; the OK handler and saveSet read it to convert and store the wheel value.
	 */
	private int currentItem;
	private BaseApplication appContext;

	private Handler mHandler;

	private TextView tv_DefaultCycle;// 默认周期
	private TextView tv_PeriodLength;// 默认经期
	private TextView tv_DefaultOvulation;// 默认排卵日
	private TextView tv_periodEndDate;// 末次经期
	/**
	 * Copies of the user's fields, refreshed only by initVal; startBrowser and showDateDialogState
	 * position the wheels from them, and the header back button returns them.
	 */
	private int mDefaultCycle = 0;// 默认周期
	private int mPeriodLength = 0;// 默认经期
	private int mDefaultOvulation = 0;// 默认排卵日
	private String mPeriodEndDate = "";// 末次经期

	private RelativeLayout RL_defaultCycle, RL_periodLength,
			RL_defaultOvulation, RL_periodEndDate;
	private RelativeLayout dialog_show_day_layout, dialog_show_date_layout;
	private View mPeriodDialogLayout, mDateDialogLayout;
	private Button btnPeriodOk, btnPeriodCancel, btnDateOk, btnDateCancel;

	private TextView topTxt, tv_period_title, tv_date_title;

	/**
	 * Stays an empty User unless the login check succeeds and replaces it with the stored login
	 * info.
	 */
	private User user = new User();

	/**
	 * Track which panel is open so onKeyDown can close it instead of leaving the screen.
	 */
	private boolean periodShow = false;
	private boolean dateShow = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setperiod);

		// 获得全局变量对象
		appContext = (BaseApplication) getApplication();
		topTxt = (TextView) findViewById(R.id.txt_linear);
		onBackLinear = (LinearLayout) findViewById(R.id.LL_back);
		topTxt.setText(getString(R.string.period_setting));
		onBackLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The bundle holds the m* copies, so any edit confirmed and passed through initVal
				// is included.
				Intent result = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("user_b_default_cycle", mDefaultCycle);
				bundle.putInt("user_b_period_length", mPeriodLength);
				bundle.putInt("user_b_default_ovulation", mDefaultOvulation);
				bundle.putString("user_b_period_enddate", mPeriodEndDate);
				result.putExtras(bundle);
				setResult(RESULT_OK, result);
				finish();
			}
		});
		
		// initViews must run before initVal, because initVal writes into the text views it looks
		// up.
		initViews();
		initEvents();
		// When not logged in, the screen closes without calling initVal, so the labels are never
		// filled.
		if (!appContext.isLogin()) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("curLoginType", 1);
			startActivity(intent);
			finish();
		} else {
			user = appContext.getLoginInfo();

			initVal();
		}
	}

	protected void initViews() {
		/***** 选择器事件 **********/
		numberWheel = (AbstractWheel) findViewById(R.id.WV_day);
		yearWheel = (AbstractWheel) findViewById(R.id.WV_date_1);
		// The year range starts at 2010, so a wheel index is the year minus 2010; the OK handler
		// and showDateDialogState both rely on that offset.
		yearWheel.setViewAdapter(new NumericWheelAdapter(this, 2010, java.util.Calendar.getInstance().get(java.util.Calendar.YEAR), "%04d年"));
		yearWheel.setCyclic(true);

		monthWheel = (AbstractWheel) findViewById(R.id.WV_date_2);
		monthWheel.setViewAdapter(new NumericWheelAdapter(this, 1, 12, "%02d月"));
		monthWheel.setCyclic(true);

		dayWheel = (AbstractWheel) findViewById(R.id.WV_date_3);
		// The day wheel always offers 31 days whatever month is chosen; the date OK handler clamps
		// the day afterwards.
		dayWheel.setViewAdapter(new NumericWheelAdapter(this, 1, 31, "%02d日"));
		dayWheel.setCyclic(true);

		tv_DefaultCycle = (TextView) findViewById(R.id.tv_DefaultCycle);
		tv_PeriodLength = (TextView) findViewById(R.id.tv_PeriodLength);
		tv_DefaultOvulation = (TextView) findViewById(R.id.tv_DefaultOvulation);
		tv_periodEndDate = (TextView) findViewById(R.id.tv_periodEndDate);

		RL_defaultCycle = (RelativeLayout) findViewById(R.id.RL_defaultCycle);
		RL_periodLength = (RelativeLayout) findViewById(R.id.RL_periodLength);
		RL_defaultOvulation = (RelativeLayout) findViewById(R.id.RL_defaultOvulation);
		RL_periodEndDate = (RelativeLayout) findViewById(R.id.RL_periodEndDate);

		dialog_show_day_layout = (RelativeLayout) findViewById(R.id.dialog_show_day_layout);
		dialog_show_date_layout = (RelativeLayout) findViewById(R.id.dialog_show_date_layout);
		mPeriodDialogLayout = findViewById(R.id.LL_period_day);
		mDateDialogLayout = findViewById(R.id.LL_date);

		// One listener instance serves the four rows and the four panel buttons, dispatching on
		// the clicked view's id.
		MyOnclickListener mOnclickListener = new MyOnclickListener();
		btnPeriodOk = (Button) findViewById(R.id.bt_period_ok);
		btnPeriodOk.setOnClickListener(mOnclickListener);
		btnPeriodCancel = (Button) findViewById(R.id.bt_period_cancel);
		btnPeriodCancel.setOnClickListener(mOnclickListener);
		btnDateOk = (Button) findViewById(R.id.bt_date_ok);
		btnDateOk.setOnClickListener(mOnclickListener);
		btnDateCancel = (Button) findViewById(R.id.bt_date_cancel);
		btnDateCancel.setOnClickListener(mOnclickListener);

		tv_period_title = (TextView) findViewById(R.id.tv_period_title);
		tv_date_title = (TextView) findViewById(R.id.tv_date_title);

		RL_defaultCycle.setOnClickListener(mOnclickListener);
		RL_periodLength.setOnClickListener(mOnclickListener);
		RL_defaultOvulation.setOnClickListener(mOnclickListener);
		RL_periodEndDate.setOnClickListener(mOnclickListener);
	}

	protected void initEvents() {
	}

	/**
	 * 点击事件
	 * 
	 */
	private class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int mID = v.getId();
			switch (mID) {
			case R.id.RL_defaultCycle:
				startBrowser(1);
				break;
			case R.id.RL_periodLength:
				startBrowser(2);
				break;
			case R.id.RL_defaultOvulation:
				startBrowser(3);
				break;
			case R.id.RL_periodEndDate:
				showDateDialogState(true);
				break;
			case R.id.bt_period_cancel:
				showDayDialog(false);
				break;
			case R.id.bt_period_ok:
				// Each wheel index is turned back into a value by adding its adapter's minimum,
				// e.g. index 3 on the 25-60 cycle wheel gives 28.
				if (currentItem == 1) {
					int val =  (numberWheel.getCurrentItem() + 25);
					// Breaking here skips showDayDialog(false), so the panel stays open after the
					// toast.
					if(val < 25) {
						Toast.makeText(appContext, "默认周期不可以小于25！", Toast.LENGTH_SHORT).show();
						// 保持对话框打开
						break;
					} else {
						saveSet(val);
					}
				} else if (currentItem == 2) {
					int val = numberWheel.getCurrentItem() + 1;
					saveSet(val);
				} else if (currentItem == 3) {
					// Ovulation wheel spans 10-19, so index 4 gives 14.
					int val = numberWheel.getCurrentItem() + 10;
					saveSet(val);
				}
				showDayDialog(false);
				break;
			case R.id.bt_date_cancel:
				showDateDialogState(false);
				break;
			case R.id.bt_date_ok:
				int date1 = yearWheel.getCurrentItem() + 2010;
				int date2 = monthWheel.getCurrentItem() + 1;
				int date3 = dayWheel.getCurrentItem() + 1;
				// A day past the month's end (2-30) becomes its last day (2-28 or 2-29).
				Calendar month = Calendar.getInstance();
				// Calendar months are zero-based, hence date2 - 1; day 1 keeps the date valid
				// before reading the month's length.
				month.set(date1, date2 - 1, 1);
				date3 = Math.min(date3, month.getActualMaximum(Calendar.DAY_OF_MONTH));
				// Parts are not zero-padded, e.g. 2015-2-28, and showDateDialogState later splits
				// this string on "-" and parses each part back.
				String _d = new StringBuilder().append(date1).append("-")
						.append(date2).append("-").append(date3).toString();
				user.setPeriodEndDate(_d);
				// initVal runs before upInfo so mPeriodEndDate matches the new date before the
				// panel repositions from it.
				initVal();
				upInfo();
				showDateDialogState(false);
				break;
			}
		}
	}

	private void showDateDialogState(boolean isVisible) {
		dateShow = isVisible;
		tv_date_title.setText(getString(R.string.last_date));
		// Runs on both opening and closing, moving the wheels to the stored date; an empty date
		// leaves them where they were. The string must hold year, month and day separated by "-".
		if (!mPeriodEndDate.equals("")) {
			String[] temp = mPeriodEndDate.split("-");
			yearWheel.setCurrentItem(Integer.parseInt(temp[0]) - 2010);
			monthWheel.setCurrentItem(Integer.parseInt(temp[1]) - 1);
			dayWheel.setCurrentItem(Integer.parseInt(temp[2]) - 1);
		}
		// The panel and its surrounding layout are toggled together; when hiding, GONE is set
		// straight after the slide-down animation is attached.
		if (isVisible) {
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.slide_bottom_to_up);
			// 为mDateDialogLayout设置动画效果
			mDateDialogLayout.setAnimation(anim);
			mDateDialogLayout.setVisibility(View.VISIBLE);
			dialog_show_date_layout.setVisibility(View.VISIBLE);
		} else {
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.slide_up_to_bottom);
			// 为mDateDialogLayout设置动画效果
			mDateDialogLayout.setAnimation(anim);
			mDateDialogLayout.setVisibility(View.GONE);
			dialog_show_date_layout.setVisibility(View.GONE);
		}
	}

	private void saveSet(int val) {
		// The target field comes from currentItem as set by the last startBrowser call; any other
		// value stores nothing but still refreshes and pushes the user.
		switch (currentItem) {
		case 1:// 周期
			user.setDefaultCycle(val);
			break;
		case 2:// 经期
			user.setPeriodLength(val);
			break;
		case 3:// 排卵期
			user.setDefaultOvulation(val);
			break;
		}
		initVal();
		upInfo();
	}

	/**
	 * Copies user into the m* fields, then shows the three day counts with the days string
	 * appended and the end date as stored.
	 */
	private void initVal() {
		mDefaultCycle = user.getDefaultCycle();
		mPeriodLength = user.getPeriodLength();
		mDefaultOvulation = user.getDefaultOvulation();
		mPeriodEndDate = user.getPeriodEndDate();
		tv_DefaultCycle.setText(mDefaultCycle + getString(R.string.days));
		tv_PeriodLength.setText(mPeriodLength + getString(R.string.days));
		tv_DefaultOvulation.setText(mDefaultOvulation
				+ getString(R.string.days));
		tv_periodEndDate.setText(mPeriodEndDate);
	}

	/**
	 * 天数选择
	 * 
	 * @param item
	 */
	public void startBrowser(int item) {
		currentItem = item;

		// Each case swaps the adapter range and positions the wheel at the stored value minus that
		// range's minimum, e.g. a period length of 5 gives index 4 on the 1-15 wheel.
		switch (item) {
		case 1:
			tv_period_title.setText(getString(R.string.default_period));
			numberWheel.setViewAdapter(new NumericWheelAdapter(this, 25, 60));
			numberWheel.setCurrentItem(mDefaultCycle - 25);
			break;
		case 2:
			tv_period_title.setText(getString(R.string.default_days));
			numberWheel.setViewAdapter(new NumericWheelAdapter(this, 1, 15));
			numberWheel.setCurrentItem(mPeriodLength - 1);
			break;
		case 3:
			tv_period_title.setText(getString(R.string.default_ovulation));
			numberWheel.setViewAdapter(new NumericWheelAdapter(this, 10, 19));
			numberWheel.setCurrentItem(mDefaultOvulation - 10);
			break;
		}
		showDayDialog(true);
	}

	private void upInfo() {
		try {
			// A failed update is only logged, so the screen and the in-memory user keep the new
			// value.
			appContext.updateUser(user);
		} catch (AppException e) {
			e.printStackTrace();
		}
	}

	// 显示输入对话框
	private void showDayDialog(boolean isVisible) {
		// Unlike the date panel, the panel is made visible before its slide-up animation is
		// attached.
		periodShow = isVisible;
		if (isVisible) {
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.slide_bottom_to_up);
			dialog_show_day_layout.setVisibility(View.VISIBLE);
			mPeriodDialogLayout.setVisibility(View.VISIBLE);
			// 为mPeriodDialogLayout设置动画效果
			mPeriodDialogLayout.setAnimation(anim);
		} else {
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.slide_up_to_bottom);
			// 为mPeriodDialogLayout设置动画效果
			mPeriodDialogLayout.setAnimation(anim);
			mPeriodDialogLayout.setVisibility(View.GONE);
			dialog_show_day_layout.setVisibility(View.GONE);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下键盘上返回按钮
		boolean handled = false;
		// With a panel open, back closes it and returns false without calling super, so the
		// activity stays; otherwise the base handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (periodShow) {
				showDayDialog(false);
				return handled;
			}
			if (dateShow) {
				showDateDialogState(false);
				return handled;
			}
		}
		handled = super.onKeyDown(keyCode, event);
		return handled;
	}

}
