/*
 * Shows one line chart per test type for the logged-in user: five charts, in type order 1, 2, 3,
 * 4, 6. onCreate wires the back and test buttons and the list footer, then initData creates
 * mHandler and starts a worker thread that fetches all the records in one request. On the UI
 * thread, the handler splits the records by type with extractTypeData, turns each group into a
 * LineData with generateData, and hands the list to ChartDataAdapter. The adapter uses a row's
 * position to index the parallel arrays types, items and imgs, so their order must match the order
 * in which the handler builds the charts. Tapping a row opens AnalyzeDetailActivity for that row's
 * type.
 */
package com.telretor.meione.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
 * 数据分析
 * 
 */
public class AnalyzeActivity extends BaseActivity {
	
	private static final String TAG = "AnalyzeActivity";
	private TextView topTxt;
	private LinearLayout onBackLinear;
	private LinearLayout onTestLinear;
	private BaseApplication appContext;
	private Handler mHandler;
	private int userid = 0;
	/**
	 * Last successfully loaded records; only the handler assigns it.
	 */
	TestList tlist = null;
	
	/**
	 * Parallel to items, imgs and the chart order built in initData: position 2 means type 3, and
	 * position 4 means type 6.
	 */
	private int[] types = new int[] { 1, 2, 3, 4, 6 };
	private String[] items = new String[5];
	
	private int[] imgs = new int[]{
		R.drawable.ic_water_analysis_normal,
		R.drawable.ic_oil_analysis_normal,
		R.drawable.ic_uv_analysis_normal,
		R.drawable.ic_heartrate_analysis_normal,
		R.drawable.ic_guanzhao_analysis_normal
	};
	
	/**
	 * ListView
	 */
	private ListView lvAnalyze;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_analyze);
		appContext = (BaseApplication) getApplication();
		items[0] = getString(R.string.water);
		items[1] = getString(R.string.oil);
		items[2] = getString(R.string.ultraviolet);
		items[3] = getString(R.string.heart_rate);
		items[4] = getString(R.string.light);
		userid = appContext.loginUid;
		// 头标题控件
		topTxt = (TextView) findViewById(R.id.txt_linear);
		// 后退控件
		onBackLinear = (LinearLayout) findViewById(R.id.LL_back);
		// 设置头标题
		topTxt.setText(getString(R.string.data_analyze));
		// 点击后退
		onBackLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 鉴定按钮
		onTestLinear = (LinearLayout) findViewById(R.id.LL_test);
		onTestLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent testIn = new Intent(AnalyzeActivity.this,
						TestActivity.class);
				startActivity(testIn);
			}
		});
		// 点击列表进行对比查看
		lvAnalyze = (ListView) findViewById(R.id.ls_analyze);
		// Added in onCreate, before the handler sets the adapter once data arrives.
		View lvComment_footer = getLayoutInflater().inflate(
				R.layout.null_footer, null);
		lvAnalyze.addFooterView(lvComment_footer);// 底部添加留空控件
		initData();
	}

	/**
	 * 根据值 生成曲线的数据
	 * 
	 * @param type
	 *            数据类型
	 * @param list
	 *            该类型的测试数据
	 * @return
	 */
	private LineData generateData(int type, List<Test> list) {
		//动态填充各项数据
		int[] value = new int[list.size()];
		String[] _date = new String[list.size()];
		
		// Each test gives one x label and one y entry at the same index i, which keeps labels and
		// points aligned. For example, two tests with mvalue 40 and 55 yield entries (40, 0) and
		// (55, 1) under their two formatted times. An empty list gives a chart with no points.
		for (int i = 0; i < list.size(); i++) {
			int v = list.get(i).getMvalue();
			value[i] = v;
			
			long d = list.get(i).getMtime();
			_date[i] = DateUtils.formatShortDateTime(d);
		}
		
		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < _date.length; i++) {
			xVals.add(_date[i]);
		}
		
		ArrayList<Entry> yVals = new ArrayList<Entry>();
		for (int i = 0; i < value.length; i++) {
			yVals.add(new Entry(value[i],i));
		}
		
		String typeName = "";
		
		// A type outside 1 to 6 keeps an empty label and the data set's default color.
		switch (type) {
			case 1:
				typeName = getString(R.string.water_value);
				break;
			case 2:
				typeName = getString(R.string.oil_value);
				break;
			case 3:
				typeName = getString(R.string.ultraviolet_value);
				break;
			case 4:
				typeName = getString(R.string.heart_rate_value);
				break;
			case 5:
				typeName = getString(R.string.spo2h_value);
				break;
			case 6:
				typeName = getString(R.string.light_value);
				break;
		}
		
		LineDataSet set1 = new LineDataSet(yVals,typeName);
		
		// Line and fill share one color resource per type; the rest of the styling below is the
		// same for every type.
		set1.setDrawFilled(true);
		switch (type) {
		case 1:
			set1.setColor(getResources().getColor(R.color.test_item_1));
			set1.setFillColor(getResources().getColor(R.color.test_item_1));
			break;
		case 2:
			set1.setColor(getResources().getColor(R.color.test_item_2));
			set1.setFillColor(getResources().getColor(R.color.test_item_2));
			break;
		case 3:
			set1.setColor(getResources().getColor(R.color.test_item_3));
			set1.setFillColor(getResources().getColor(R.color.test_item_3));
			break;
		case 4:
			set1.setColor(getResources().getColor(R.color.test_item_4));
			set1.setFillColor(getResources().getColor(R.color.test_item_4));
			break;
		case 5:
			set1.setColor(getResources().getColor(R.color.test_item_5));
			set1.setFillColor(getResources().getColor(R.color.test_item_5));
			break;
		case 6:
			set1.setColor(getResources().getColor(R.color.test_item_6));
			set1.setFillColor(getResources().getColor(R.color.test_item_6));
			break;
		}
		set1.setCircleSize(3f);
		set1.setCircleColor(Color.WHITE);
		set1.setLineWidth(1.5f);
		set1.setHighLightColor(Color.rgb(244, 117, 117));
		// Values are not printed at the points; only the line, circles and fill are drawn.
		set1.setDrawValues(false);
		
		LineData cd = new LineData(xVals,set1);
		return cd;
	}

	/**
	 * 提取类型值
	 * 
	 * @param type
	 * @return
	 */
	private List<Test> extractTypeData(int type,List<Test> _data) {
		// Keeps the input order and returns an empty list, not null, when no test has the given
		// type.
		List<Test> d = new ArrayList<Test>();
		
		for (int i = 0; i < _data.size(); i++) {
			if(_data.get(i).getType() == type){
				d.add(_data.get(i));
			}
		}
		
		return d;
	}

	/**
	 * 自定义 ListView 上的数据配置
	 * 
	 */
	private class ChartDataAdapter extends ArrayAdapter<LineData> {
		private Typeface mTf;
		
		@SuppressWarnings("deprecation")
		public ChartDataAdapter(Context context, List<LineData> objects) {
			super(context, 0, objects);
			// The font asset is loaded once per adapter and applied to the data and both axes on
			// every bind.
			mTf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
		}
		
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			
			LineData data = getItem(position);
			
			ViewHolder holder = null;
			
			// The type comes from the row position, not from the LineData, so the handler must add
			// charts in the same order as types.
			final int type = types[position];
			
			if (convertView == null) {
				holder = new ViewHolder();
				// 填充layout
				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater.inflate(R.layout.list_item_barchart,
						null);
				
				holder.RL_item = (RelativeLayout) convertView
						.findViewById(R.id.RL_item);
				holder.chart = (LineChart) convertView.findViewById(R.id.chart);
				holder.img = (ImageView) convertView.findViewById(R.id.iv_img);
				holder.title = (TextView) convertView.findViewById(R.id.tv_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 绑定数据
			holder.RL_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Set on each bind because a recycled row may have shown another type before.
					// The captured type goes out as an extra, and 10001 is the request code that
					// comes back to onActivityResult.
					Intent analyzeIn = new Intent(AnalyzeActivity.this,
							AnalyzeDetailActivity.class);
					analyzeIn.putExtra(
							"com.telretor.meione.activity.AnalyzeDetailActivity.ACTION_ANALYZE_TYPE_VALUE",
							type);
					startActivityForResult(analyzeIn, 10001);
				}
			});
			// 各属性配置
			data.setValueTypeface(mTf);
			data.setValueTextColor(Color.BLACK);
			
			holder.chart.setDescription("");
			
			holder.chart.setDrawGridBackground(true);
			holder.chart.setBackgroundColor(Color.WHITE);
			
			holder.chart.setPinchZoom(true);
			
			XAxis xAxis = holder.chart.getXAxis();
			xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
			xAxis.setTypeface(mTf);
			xAxis.setDrawGridLines(true);
			
			// Ceiling shared by all charts; only type 3 overrides it below.
			float MaxValue = 100.0f;
			// 设置 紫外 类型最大值为 15
			if (type == 3) {
				MaxValue = 15.0f;
			}
			
			YAxis leftAxis = holder.chart.getAxisLeft();
			leftAxis.setTypeface(mTf);
			leftAxis.setLabelCount(5);
			leftAxis.setSpaceTop(15.0f);
			leftAxis.setAxisMaxValue(MaxValue);
			
			YAxis rightAxis = holder.chart.getAxisRight();
			rightAxis.setTypeface(mTf);
			rightAxis.setLabelCount(5);
			rightAxis.setSpaceTop(15.0f);
			// Only the left axis is shown; the right one is configured but disabled.
			rightAxis.setEnabled(false);
			
			// set data
			holder.chart.setData(data);
			// The Y values animate over 700 ms each time a row is bound, recycled rows included.
			holder.chart.animateY(700,Easing.EasingOption.EaseInCubic);
			
			holder.title.setText(items[position]);
			holder.img.setImageResource(imgs[position]);
			
			return convertView;
		}
		
		private class ViewHolder {
			TextView title;
			LineChart chart;
			ImageView img;
			RelativeLayout RL_item;
		}
	}
	
	/**
	 * 从服务器获取所有类型的数据，并生成各类型的图表
	 */
	private void initData() {
		
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what >= 0 && msg.obj != null) {
					tlist = (TestList) msg.obj;
					// 根据数据填充图表数据--生成数据
					ArrayList<LineData> list = new ArrayList<LineData>();
					
					// Loops types 1 to 6 and skips 5, giving exactly five charts to match the
					// five-entry types, items and imgs arrays. Adding a sixth chart would index
					// past those arrays in getView.
					for (int i = 0; i < 6; i++) {
						int type = i + 1;
						
						// 类型 5 不显示图表
						if (type == 5) {
							continue;
						} else {
							List<Test> data = extractTypeData(type, tlist.getTestlist());
							list.add(generateData(type, data));
						}
					}
					// Each successful load builds a new adapter that replaces any earlier one.
					ChartDataAdapter cda = new ChartDataAdapter(getApplicationContext(), list);
					lvAnalyze.setAdapter(cda);
					
				} else {// 失败处理
					if (msg.obj != null) {
						((AppException) msg.obj).makeToast(AnalyzeActivity.this);
					}
				}
			}
		};
		
		// 异步加载初始话数据后，才能进行接下来的操作
		loadLvTestData(userid, 1, 1);
		
	}
	
	/**
	 * 异步加载数据
	 */
	private void loadLvTestData(final int userid, final int pageIndex, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				// Actions 1 to 3 all mean refresh; initData passes 1.
				if (action == 2 || action == 3 || action == 1) {
					isRefresh = true;
				}
				try {
					// Whole seconds since the epoch; the long division truncates before ceil, so
					// ceil changes nothing.
					int _time = (int) Math.ceil(System.currentTimeMillis() / 1000);
					// A single request with type 0 feeds all the charts; the handler then splits
					// its result by type.
					int type = 0;
					TestList _list = appContext.getTestList(type, userid, _time, isRefresh, pageIndex, 30);
					msg.what = _list.getPageSize();
					msg.obj = _list;
					
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}

				msg.arg1 = action;
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only logs; returning from the detail screen does not reload the charts.
		Log.i("ddddddd", "-------onActivityResult------------");
	}
	
	@Override
	protected void initViews() {
		
	}
	
	@Override
	protected void initEvents() {
		
	}
}// end of class
