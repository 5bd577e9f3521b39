/*
 * Shows one analysis category for the logged-in user: a header with icon, title and a circular
 * progress view, plus three radio-button tabs that swap an embedded child activity. onCreate picks
 * the category from the launching Intent, builds the header, shows the first tab and calls
 * initData. initData creates a Handler, then loadLvTestData fetches the category's test list on a
 * worker thread and posts it back. The handler computes average, maximum and minimum over the list
 * and writes them into the header. item_type is shared by the header, every tab and the data
 * request.
 */
package com.telretor.meione.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telretor.meione.AppException;
import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.entity.Test;
import com.telretor.meione.entity.TestList;
import com.telretor.meione.view.AbstractMyActivityGroup;
import com.telretor.meione.widget.NumberCircleProgressBar;

import java.util.List;

public class AnalyzeDetailActivity extends AbstractMyActivityGroup

{
	private static final String TAG = "AnalyzeDetailActivity";

	/**
	 * Intent extra key holding the category number (1 to 6) that selects the header and the data
	 * requested.
	 */
	public static final String ACTION_ANALYZE_TYPE_VALUE = "com.telretor.meione.activity.AnalyzeDetailActivity.ACTION_ANALYZE_TYPE_VALUE";
	private LinearLayout onBackLinear, onTestLinear;
	private TextView topTxt;
	private ImageView iv_img;
	private LinearLayout LL_header;
	private View view_line;
	private RadioGroup RG_table;
	private BaseApplication appContext;
	private int userid;
	private Handler mHandler;
	private int item_type = 0;
	/**
	 * Page requested from the application; only page 1 is loaded here.
	 */
	private int pageIndex = 1;// 分页标记
	private TextView tvAnalyzeDesc, tvMaxValue, tvMinValue;
	/**
	 * Progress view taken from whichever header layout the category inflated; it receives the
	 * rounded average.
	 */
	private NumberCircleProgressBar bnp;
	private RelativeLayout RL;

	/**
	 * Names passed to setContainerView, one per tab, alongside the child activity class.
	 */
	private static final String CONTENT_ACTIVITY_NAME_0 = "Analyze1Activity";
	private static final String CONTENT_ACTIVITY_NAME_1 = "Analyze2Activity";
	private static final String CONTENT_ACTIVITY_NAME_2 = "Analyze3Activity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_analyze_detail);
		super.onCreate(savedInstanceState);
		Intent it = getIntent();// 获取传过来的参数
		// A missing extra gives 0, which matches no case below, so no header layout is added.
		item_type = it.getIntExtra(ACTION_ANALYZE_TYPE_VALUE, 0);

		appContext = (BaseApplication) getApplication();
		userid = appContext.loginUid;
		topTxt = (TextView) findViewById(R.id.txt_linear);
		onBackLinear = (LinearLayout) findViewById(R.id.LL_back);

		onBackLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnalyzeDetailActivity.this.finish();
			}
		});

		LL_header = (LinearLayout) findViewById(R.id.LL_header);
		RG_table = (RadioGroup) findViewById(R.id.RG_table);
		view_line = findViewById(R.id.view_line);

		// 测量
		onTestLinear = (LinearLayout) findViewById(R.id.LL_test);
		onTestLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent testIn = new Intent(AnalyzeDetailActivity.this,
						TestActivity.class);
				startActivity(testIn);

			}
		});

		RL = (RelativeLayout) findViewById(R.id.RelativeLayout);
		LayoutInflater inflater = getLayoutInflater();
		tvAnalyzeDesc = (TextView) findViewById(R.id.tvAnalyzeDesc);
		iv_img = (ImageView) findViewById(R.id.iv_img);
		tvMaxValue = (TextView) findViewById(R.id.tvMaxValue);
		tvMinValue = (TextView) findViewById(R.id.tvMinValue);
		// Each category inflates its own progress layout into RL and sets a matching icon and
		// title.
		switch (item_type) {

		case 1:
			View v1 = inflater.inflate(R.layout.lv_progressbar_1, null);
			topTxt.setText(getString(R.string.water_analyze));
			iv_img.setImageResource(R.drawable.ic_water_analysis_normal);
			bnp = (NumberCircleProgressBar) v1
					.findViewById(R.id.numbercircleprogress_bar);
			RL.addView(v1);
			break;
		case 2:
			iv_img.setImageResource(R.drawable.ic_oil_analysis_normal);
			topTxt.setText(getString(R.string.oil_analyze));
			View v2 = inflater.inflate(R.layout.lv_progressbar_2, null);
			bnp = (NumberCircleProgressBar) v2
					.findViewById(R.id.numbercircleprogress_bar);
			RL.addView(v2);

			break;
		case 3:
			iv_img.setImageResource(R.drawable.ic_uv_analysis_normal);
			topTxt.setText(getString(R.string.ultraviolet_analyze));
			View v3 = inflater.inflate(R.layout.lv_progressbar_3, null);
			bnp = (NumberCircleProgressBar) v3
					.findViewById(R.id.numbercircleprogress_bar);
			RL.addView(v3);
			break;
		case 4:
			iv_img.setImageResource(R.drawable.ic_heartrate_analysis_normal);
			topTxt.setText(getString(R.string.heart_rate_analyze));
			View v4 = inflater.inflate(R.layout.lv_progressbar_4, null);
			bnp = (NumberCircleProgressBar) v4
					.findViewById(R.id.numbercircleprogress_bar);
			RL.addView(v4);
			break;

		case 5:

			iv_img.setImageResource(R.drawable.ic_bloodoxygen_analysis_normal);
			topTxt.setText(R.string.spo2h_analyze);
			View v5 = inflater.inflate(R.layout.lv_progressbar_5, null);
			bnp = (NumberCircleProgressBar) v5
					.findViewById(R.id.numbercircleprogress_bar);
			RL.addView(v5);
			break;
		case 6:
			iv_img.setImageResource(R.drawable.ic_guanzhao_analysis_normal);
			topTxt.setText(getString(R.string.light_analyze));
			View v6 = inflater.inflate(R.layout.lv_progressbar_6, null);
			bnp = (NumberCircleProgressBar) v6
					.findViewById(R.id.numbercircleprogress_bar);
			RL.addView(v6);
			break;

		}

		// Checking the first tab here matches the child activity shown just below.
		RadioButton rbt0 = (RadioButton) findViewById(R.id.radio_button_0);
		rbt0.setChecked(true);

		setContainerView(CONTENT_ACTIVITY_NAME_0, Analyze1Activity.class,
				item_type);

		// 加载测量数据
		initData();
	}

	@Override
	protected ViewGroup getContainer() {
		return (ViewGroup) findViewById(R.id.container);
	}

	/**
	 * Registers the three tab buttons, whose changes arrive in onCheckedChanged.
	 */
	@Override
	protected void initRadioBtns() {
		initRadioBtn(R.id.radio_button_0);
		initRadioBtn(R.id.radio_button_1);
		initRadioBtn(R.id.radio_button_2);

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking the previous tab also fires this callback, so only the newly checked button
		// switches the child activity.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_button_0:
				setContainerView(CONTENT_ACTIVITY_NAME_0,
						Analyze1Activity.class, item_type);
				break;
			case R.id.radio_button_1:
				setContainerView(CONTENT_ACTIVITY_NAME_1,
						Analyze2Activity.class, item_type);
				break;
			case R.id.radio_button_2:
				setContainerView(CONTENT_ACTIVITY_NAME_2,
						Analyze3Activity.class, item_type);
				break;
			}
		}
	}

	/**
	 * Last list received by the handler; replaced on each successful load.
	 */
	TestList tlist = null;

	private void initData() {
		// Created during onCreate, so messages are handled on the UI thread and may touch views.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A non-negative what carries a TestList; the worker sets what to -1 and puts the
				// AppException in obj on failure.
				if (msg.what >= 0 && msg.obj != null) {
					tlist = (TestList) msg.obj;

					int maxValue = getMaxValue(tlist.getTestlist());
					int minValue = getMinValue(tlist.getTestlist());
					double avgValue = getAvg(tlist.getTestlist());
					tvAnalyzeDesc.setText(getString(R.string.avg)
							+ (double) avgValue);
					tvMaxValue.setText(getString(R.string.max_value) + ":"
							+ maxValue);
					tvMinValue.setText(getString(R.string.min_value) + ":"
							+ minValue);
					// The fractional part is dropped, so an average of 4.0 shows as progress 4.
					bnp.setProgress((int) avgValue);

				} else if (msg.obj != null) {
					((AppException) msg.obj).makeToast(AnalyzeDetailActivity.this);
				}
			}
		};

		// Action 1 makes the request a refresh.
		loadLvTestData(userid, pageIndex, 1);
	}

	private void loadLvTestData(final int userid, final int pageIndex,
			final int action) {

		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				// Actions 1, 2 and 3 all request a refresh; any other value reads without refresh.
				if (action == 2
						|| action == 3
						|| action == 1) {
					isRefresh = true;
				}
				try {
					Log.e(TAG, Integer.toString(userid) + "---------------"
							+ pageIndex);
					// Current time in whole seconds since the epoch, sent with the request.
					int intime = (int) Math.ceil(System.currentTimeMillis() / 1000L);// 当前时间的时间戳
					// Requests up to 30 records of this category for the given user and page.
					TestList list = appContext.getTestList(item_type, userid,
							intime, isRefresh, pageIndex, 30);
					// The page size becomes what, which the handler checks for being non-negative.
					msg.what = list.getPageSize();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// Keeps the action with the message; the handler does not read it.
				msg.arg1 = action;
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Returns the largest value, or 0 for an empty list; values 3, 9, 5 give 9.
	 */
	private int getMaxValue(List<Test> list) {
		int maxvalue = 0;
		if (list.size() > 0) {
			int mvalue[] = new int[list.size()];
			for (int i = 0; i < list.size(); i++) {

				int intvalue = list.get(i).getMvalue();
				mvalue[i] = intvalue;
			}
			// Starting from the first element, not 0, lets an all-negative list return its true
			// maximum.
			maxvalue = mvalue[0];
			for (int i = 0; i < mvalue.length; i++) {
				if (maxvalue < mvalue[i])
					maxvalue = mvalue[i];
			}
		}
		return maxvalue;
	}

	/**
	 * Returns the smallest value, or 0 for an empty list; values 3, 9, 5 give 3.
	 */
	private int getMinValue(List<Test> list) {
		int minValue = 0;
		if (list.size() > 0) {
			int mvalue[] = new int[list.size()];
			for (int i = 0; i < list.size(); i++) {
				int intvalue = list.get(i).getMvalue();
				mvalue[i] = intvalue;
			}
			// Seeding with the first element keeps 0 from winning when every value is positive.
			minValue = mvalue[0];
			for (int i = 0; i < mvalue.length; i++) {
				if (minValue > mvalue[i]) {
					minValue = mvalue[i];
				}
			}
		}
		return minValue;
	}

	/**
	 * Returns the mean rounded up to a whole number, or 0 for an empty list.
	 */
	private double getAvg(List<Test> list) {
		double avgvalue = 0;
		if (list.size() != 0) {
			int mvalue[] = new int[list.size()];
			for (int i = 0; i < list.size(); i++) {
				int intvalue = list.get(i).getMvalue();
				mvalue[i] = intvalue;
			}
			int re = 0;
			for (int i = 0; i < mvalue.length; i++) {
				re += mvalue[i];
			}
			// Values 3 and 4 sum to 7; 7 / 2 = 3.5, and ceil gives 4.0.
			avgvalue = Math.ceil((double) re / mvalue.length);
		}
		return avgvalue;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Orientation 2 is landscape and 1 is portrait; landscape hides the header, tabs and
		// divider so the container gets the screen, portrait restores them.
		if (this.getResources().getConfiguration().orientation == 2) {
			Log.d(TAG, "ORIENTATION_LANDSCAPE=2");
			LL_header.setVisibility(View.GONE);
			RG_table.setVisibility(View.GONE);
			view_line.setVisibility(View.GONE);

		} else if (this.getResources().getConfiguration().orientation == 1) {
			Log.d(TAG, "ORIENTATION_PORTRAIT=1");
			LL_header.setVisibility(View.VISIBLE);
			RG_table.setVisibility(View.VISIBLE);
			view_line.setVisibility(View.VISIBLE);

		}
		// The base class is called after the visibility changes, so it sees the updated layout.
		super.onConfigurationChanged(newConfig);
	}

}
