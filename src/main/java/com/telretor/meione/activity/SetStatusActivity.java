/*
 * Lets the user confirm or edit the settings for one of four statuses passed in by the caller,
 * then hands the edited values back as the activity result. onCreate reads the status and current
 * values from the launching Intent's extras, titles the screen with initShow, and lists one or two
 * editable rows from getData. Tapping a row opens a bottom wheel panel for either period and cycle
 * length or a year-month-day date. MyOnclickListener writes the picked values back into both the
 * row list and the activity fields. The top-left back control returns those fields only when the
 * ones needed for the status are set.
 */
package com.telretor.meione.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.telretor.meione.R;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 状态参数设置
 */
public class SetStatusActivity extends Activity{

	/**
	 * Keys for the extras that the launching Intent supplies; the result uses separate "user_b_"
	 * keys instead.
	 */
	public static final String ACTION_USER_STATUS_VALUE = "com.telretor.meione.activity.SetStatusActivity.ACTION_USER_STATUS_VALUE";
	public static final String ACTION_USER_PERIOD_LENGTH = "com.telretor.meione.activity.SetStatusActivity.ACTION_USER_PERIOD_LENGTH"; // 传递经期天数
	public static final String ACTION_USER_DEFAULT_CYCLE = "com.telretor.meione.activity.SetStatusActivity.ACTION_DEFAULT_CYCLE"; // 传递周期天数
	public static final String ACTION_USER_DUE_DATE = "com.telretor.meione.activity.SetStatusActivity.ACTION_USER_DUE_DATE"; // 传递预产期
	public static final String ACTION_USER_BABY_BIRTHDAY = "com.telretor.meione.activity.SetStatusActivity.ACTION_USER_BABY_BIRTHDAY"; // 传递宝宝出生日
	
	private TextView topTxt,tv_status_title,tv_status_desc;
	private LinearLayout onBackLinear;
	private ListView lv_status;
	private View mShowDialogPeriodLayout ;
    private View mPeriodDialogLayout;
    private View mShowDialogDateLayout ;
    private View mDateDialogLayout;
	
    //转轮
	private AbstractWheel periodWheel;
    private AbstractWheel cycleWheel;
    private AbstractWheel yearWheel;
    private AbstractWheel monthWheel;
    private AbstractWheel dayWheel;
    //按钮
    private Button  btnPeriodOk  , btnPeriodCancel;
    private Button	btnDateOk  	 , btnDateCancel;
    // 标题
    private TextView tv_period_title , tv_date_title;

    /**
     * currStatus is the status from the Intent (1 to 4), currentPosition is the tapped list row,
     * and currentValue is that row's "id" (1 period/cycle, 2 due date, 3 baby birthday), which
     * decides what the panels show and what their OK buttons write back.
     */
    private int currStatus,currentPosition,currentValue;  					// 标记点击的状态值，列表点击位置，当前值
    /**
     * Zero means not yet set; the back control returns no result while either value needed for the
     * status is still zero.
     */
    private int periodLength=0 ,default_cycle=0;							  // 经期天数和周期天数初始值
    /**
     * Dates are kept as year-month-day text split on '-', as written by the date OK button.
     */
    private String due_date ="" , baby_birthday="";							  // 预产期初始值，宝宝出生日
	MyAdapter adapter = null;
	private List<Map<String, Object>> mData ;
    /**
     * Each is true while its bottom panel is shown, so onKeyDown can close the panel instead of
     * leaving the screen.
     */
    private boolean periodShow =false, dateShow=false ;  					  // 底部页面是否显示
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setstatus);
		
		// getCount reads mData, so the adapter must not be attached to the list until initShow has
		// filled mData.
		adapter  = new MyAdapter(this);
		// The starting Intent must carry an extras bundle; a missing status defaults to -1, which
		// matches no case, so the list stays empty and the back control returns nothing.
		int _status = this.getIntent().getExtras().getInt(ACTION_USER_STATUS_VALUE, -1);
		periodLength = this.getIntent().getExtras().getInt(ACTION_USER_PERIOD_LENGTH, 0);
		default_cycle = this.getIntent().getExtras().getInt(ACTION_USER_DEFAULT_CYCLE, 0);
		due_date = this.getIntent().getExtras().getString(ACTION_USER_DUE_DATE, "");
		baby_birthday = this.getIntent().getExtras().getString(ACTION_USER_BABY_BIRTHDAY, "");

		currStatus = _status;
		
		topTxt = (TextView) findViewById(R.id.txt_linear);
		onBackLinear = (LinearLayout) findViewById(R.id.LL_back);
		onBackLinear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// 关闭页面，返回数据
				Intent in = new Intent();
				Bundle bundle = new Bundle();
				
				// Each status returns only the values it uses, and only when all of them are set;
				// otherwise no setResult call is made and the caller gets Activity's default
				// cancelled result.
				switch (currStatus) {
				case 1:
					// Statuses 1 and 2 share the same row and so need the same two values, e.g. 5
					// and 28 gives status, 5 and 28 in the result.
					if (periodLength!=0 && default_cycle!=0) {
						bundle.putInt("user_b_status", currStatus);
						bundle.putInt("user_b_periodLength",periodLength);
						bundle.putInt("user_b_defaultCycle",default_cycle);
						in.putExtras(bundle);
						// 标识页面跳转结果
						setResult(RESULT_OK, in);
					}
					break;
				case 2:
					if (periodLength!=0 && default_cycle!=0) {
						bundle.putInt("user_b_status", currStatus);
						bundle.putInt("user_b_periodLength",periodLength);
						bundle.putInt("user_b_defaultCycle",default_cycle);
						in.putExtras(bundle);
						// 标识页面跳转结果
						setResult(RESULT_OK, in);
					}
					break;
				case 3:
					// The pregnancy status needs only the due date.
					if (!StringUtils.isEmpty(due_date)) {
						bundle.putInt("user_b_status", currStatus);
						bundle.putString("user_b_dueDate",due_date);
						in.putExtras(bundle);
						// 标识页面跳转结果
						setResult(RESULT_OK, in);
					}
					break;
				case 4:
					// Status 4 shows both the birthday row and the period row, so both values must
					// be set before a result is returned.
					if (periodLength!=0 && default_cycle!=0
							&&  !StringUtils.isEmpty(baby_birthday)) {
						bundle.putInt("user_b_status", currStatus);
						bundle.putInt("user_b_periodLength",periodLength);
						bundle.putInt("user_b_defaultCycle",default_cycle);
						bundle.putString("user_b_babyBirthday",baby_birthday);
						in.putExtras(bundle);
						// 标识页面跳转结果
						setResult(RESULT_OK, in);
					}
					break;

				default:
					break;
				}
				// Runs whether or not a result was set, so leaving with unset values still closes
				// the screen.
				SetStatusActivity.this.finish();
			}
		});
		lv_status = (ListView) findViewById(R.id.lv_status_param);
		tv_status_title = (TextView) findViewById(R.id.tv_status_title);
		tv_status_desc = (TextView) findViewById(R.id.tv_status_desc);
		// Runs before the wheels and panels are looked up; that is fine because they are only used
		// once a row is tapped.
		initShow(_status);
		
		//底部动态布局初始化
		mShowDialogPeriodLayout = findViewById(R.id.dialog_show_period_layout);
		mPeriodDialogLayout = findViewById(R.id.LL_period);
        mShowDialogDateLayout  = findViewById(R.id.dialog_show_date_layout);
        mDateDialogLayout = findViewById(R.id.LL_date);
        
        // 设置转轮的取值范围和显示格式
        periodWheel = (AbstractWheel) findViewById(R.id.WV_period_1);
        // Wheel ranges fix the index offsets used in showStatusDialog and MyOnclickListener: period
        // 2-14, cycle 15-100, year 1970-2025, month 1-12, day 1-31.
        periodWheel.setViewAdapter(new NumericWheelAdapter(SetStatusActivity.this, 2, 14,"经期%02d天"));
        periodWheel.setCyclic(true);
        cycleWheel = (AbstractWheel) findViewById(R.id.WV_period_2);
        cycleWheel.setViewAdapter(new NumericWheelAdapter(SetStatusActivity.this, 15, 100,"周期%02d天"));
        cycleWheel.setCyclic(true);
        yearWheel = (AbstractWheel) findViewById(R.id.WV_date_1);
        // The year wheel's last item follows the device clock, one year after the current year.
        yearWheel.setViewAdapter(new NumericWheelAdapter(SetStatusActivity.this, 1970, java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1,"%04d年"));
        yearWheel.setCyclic(true);
        monthWheel = (AbstractWheel) findViewById(R.id.WV_date_2);
        monthWheel.setViewAdapter(new NumericWheelAdapter(SetStatusActivity.this, 1, 12,"%02d月"));
        monthWheel.setCyclic(true);
        dayWheel = (AbstractWheel) findViewById(R.id.WV_date_3);
        dayWheel.setViewAdapter(new NumericWheelAdapter(SetStatusActivity.this, 1, 31,"%02d日"));
        dayWheel.setCyclic(true);
       
        // One listener serves all four panel buttons and tells them apart by view id.
        MyOnclickListener mOnclickListener=new MyOnclickListener();
        btnPeriodOk = (Button) findViewById(R.id.bt_period_ok);
        btnPeriodOk.setOnClickListener(mOnclickListener);
        btnPeriodCancel = (Button) findViewById(R.id.bt_period_cancel);
        btnPeriodCancel.setOnClickListener(mOnclickListener);
        tv_period_title = (TextView) findViewById(R.id.tv_period_title);
        
        btnDateOk = (Button) findViewById(R.id.bt_date_ok);
        btnDateOk.setOnClickListener(mOnclickListener);
        btnDateCancel = (Button) findViewById(R.id.bt_date_cancel);
        btnDateCancel.setOnClickListener(mOnclickListener);
        tv_date_title = (TextView) findViewById(R.id.tv_date_title);
		
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key first closes whichever bottom panel is open and skips the default
		// back handling; with no panel open it falls to the default, which finishes without
		// calling setResult, unlike the top-left back control.
		if (keyCode==KeyEvent.KEYCODE_BACK) {  //监听返回按钮是否被按下
			if (periodShow ) {
				showPeriodDialogState(false);
				return false;
			}
			if (dateShow) {
				showDateDialogState(false);
				return false;
			}
		} 
		return super.onKeyDown(keyCode, event);	
	}

	// 底部弹出经期设置框
	private void showPeriodDialogState(boolean isVisible){
		// The animation is attached before the view is shown so the panel slides up into place; on
		// hide it is attached and the views are then set GONE.
		Animation anim;
		tv_period_title.setText("经期");
		// Kept in step with the visibility change so onKeyDown sees whether the panel is open.
		periodShow = isVisible;
		if (isVisible) {  		//显示状态
			anim =  AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_up);
			
			mShowDialogPeriodLayout.setVisibility(View.VISIBLE);
			mPeriodDialogLayout.setVisibility(View.VISIBLE);
			mPeriodDialogLayout.setAnimation(anim);
			
		} else {
			// Both the panel and its outer layout are hidden so nothing of the panel stays on
			// screen.
			anim = AnimationUtils.loadAnimation(this, R.anim.slide_up_to_bottom);
			mPeriodDialogLayout.setAnimation(anim);
			
			mPeriodDialogLayout.setVisibility(View.GONE);
			mShowDialogPeriodLayout.setVisibility(View.GONE);
			
		}
	}
		
	// 底部弹出日期设置框
		private void showDateDialogState(boolean isVisible){
			Animation anim;
			// The title depends on currentValue, so showStatusDialog sets currentValue before
			// calling this.
			dateShow = isVisible;
			// Value 1 never reaches this panel, so only the two date titles are needed.
			if (currentValue==2) {
				tv_date_title.setText("预产期");
			}else if (currentValue==3) {
				tv_date_title.setText("宝宝出生日");
			}
			if (isVisible) {  		//显示状态
				anim =  AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_up);
				
				mDateDialogLayout.setAnimation(anim);
				mDateDialogLayout.setVisibility(View.VISIBLE);
				mShowDialogDateLayout.setVisibility(View.VISIBLE);
				
			} else {
				anim = AnimationUtils.loadAnimation(this, R.anim.slide_up_to_bottom);
				mDateDialogLayout.setAnimation(anim);
				mDateDialogLayout.setVisibility(View.GONE);
				mShowDialogDateLayout.setVisibility(View.GONE);
			}
	}
		
	
	
	/**
	 * 初始化视图信息
	 */
	private void initShow(int status) 
	{
		// Statuses 1 to 4 each set the three header texts; any other value leaves them as the
		// layout defines them.
		switch (status) {
		case 1:
			topTxt.setText("我要记经期");
			tv_status_title.setText("进入记经期状态");
			tv_status_desc.setText("进入记经期状态，下次月经来之前我们提前通知您哦。");
			break;
		case 2: //备孕
			topTxt.setText("我在备孕");
			tv_status_title.setText("进入备孕状态");
			tv_status_desc.setText("进入备孕状态，贴心排卵日提醒助您实现造人计划。");
			break;
		case 3:	//怀孕
			topTxt.setText("我怀孕了");
			tv_status_title.setText("进入怀孕状态");
			tv_status_desc.setText("进入怀孕状态，让您掌握孕妈变化及胎儿成长发育情况哦。");
			break;
		case 4: //哺育期
			topTxt.setText("我是辣妈");
			tv_status_title.setText("进入辣妈状态");
			tv_status_desc.setText("进入辣妈状态，记录宝宝成长点滴，与您分享育儿心得。");
			break;
		default:
			break;
		}
		// mData is assigned here, before setAdapter, because the adapter reads it for its row
		// count.
		mData = getData(status);
		lv_status.setAdapter(adapter);
		lv_status.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// The row position is kept so the OK buttons can replace that row in mData.
				currentPosition = position;
				// The row's "id" key, not its position, picks the panel, because status 4 lists
				// the birthday row first and the period row second.
				int itemid = (Integer) mData.get(position).get("id");
				showStatusDialog(itemid);
			}
		});
	}
	
	/**
	 * Preloads the wheels from the stored values, then slides up the matching panel; ids other
	 * than 1, 2 or 3 only record currentValue.
	 */
	public void showStatusDialog(int _id){
		currentValue = _id;
		if (_id==1) {
			// Wheel indexes count from each wheel's minimum, so index = value - minimum, e.g. 5
			// days -> index 3 on periodWheel and 28 days -> index 13 on cycleWheel.
			// Values not set yet (0) start the wheels at their first item.
			periodWheel.setCurrentItem(Math.max(periodLength-2, 0));	
			cycleWheel.setCurrentItem(Math.max(default_cycle-15, 0));
			showPeriodDialogState(true);
		}else if (_id==2) {
			// Requires a '-' after the first character and a value other than the text "null";
			// e.g. "2020-3-7" sets the year index to 50, the month to 2 and the day to 6.
			// Otherwise the wheels keep their last positions.
			if (!StringUtils.isEmpty(due_date) && !due_date.equals("null") && due_date.indexOf("-")>0) {
				String [] s = due_date.split("-");
				yearWheel.setCurrentItem(Integer.parseInt(s[0])-1970);
				monthWheel.setCurrentItem(Integer.parseInt(s[1])-1);
				dayWheel.setCurrentItem(Integer.parseInt(s[2])-1);
			}
			showDateDialogState(true);
		}else if (_id==3) {
			// Same parsing as the due date, so both dates share the one set of date wheels.
			if (!StringUtils.isEmpty(baby_birthday) && !baby_birthday.equals("null") && baby_birthday.indexOf("-")>0) {
				String [] s = baby_birthday.split("-");
				yearWheel.setCurrentItem(Integer.parseInt(s[0])-1970);
				monthWheel.setCurrentItem(Integer.parseInt(s[1])-1);
				dayWheel.setCurrentItem(Integer.parseInt(s[2])-1);
			}
			showDateDialogState(true);
		}
		
	}
	
	/**
	 * Builds one row per editable value for the status: the period/cycle row for 1 and 2, the due
	 * date for 3, and the birthday then period/cycle for 4; other statuses get an empty list.
	 */
	private List<Map<String, Object>> getData(int status) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// This first map is replaced in every case before use, so each row gets its own map.
		Map<String, Object> map = new HashMap<String, Object>();
		switch (status) {
		case 1:
			map = new HashMap<String, Object>();
			map.put("id", 1);
			map.put("title", "设置经期、周期");
			map.put("info", "经期"+periodLength+"天，周期"+default_cycle+"天");
			list.add(map);
			break;
		case 2:
			map = new HashMap<String, Object>();
			map.put("id", 1);
			map.put("title", "设置经期、周期");
			map.put("info", "经期"+periodLength+"天，周期"+default_cycle+"天");
			list.add(map);
			break;
		case 3:
			map = new HashMap<String, Object>();
			map.put("id",2);
			map.put("title", "预产期");
			map.put("info", "预产期"+due_date);
			list.add(map);
			break;
		case 4:
			map = new HashMap<String, Object>();
			map.put("id",3);
			map.put("title", "宝宝出生日期");
			map.put("info", "宝宝出生日"+baby_birthday);
			list.add(map);
			
			map = new HashMap<String, Object>();
			map.put("id", 1);
			map.put("title", "设置经期、周期");
			map.put("info", "经期"+periodLength+"天，周期"+default_cycle+"天");
			list.add(map);
			break;
		default:
			break;
		}
		
		return list;
	}

	/**
	 * Caches a row's two TextViews in the row view's tag so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public TextView title;
		public TextView info;
	}

	/**
	 * Shows each map in mData as a row of its "title" and "info" text; getItem and getItemId
	 * return placeholders, so the list click handler reads mData directly.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled convertView already holds its ViewHolder from the first inflate; only new
			// views are inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_statusvalue,
						null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.info = (TextView) convertView.findViewById(R.id.info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Both keys must hold Strings, as every map in getData and the OK buttons does.
			holder.title.setText((String) mData.get(position).get("title"));
			holder.info.setText((String) mData.get(position).get("info"));

			return convertView;
		}

	}
	
	//底部时间选择
    private class MyOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        	// The date parts and the two lengths are wheel values, not indexes, once their offsets
        	// are added back.
        	int date1,date2,date3,period1,period2;
        	// Each OK branch swaps in a new map for the tapped row.
        	Map<String, Object> map = new HashMap<String, Object>();
            int mID = v.getId();
            switch (mID) {
            case R.id.bt_date_ok:
            	// Year wheel starts at 1970 and month/day wheels at 1, so add the same offsets
            	// that showStatusDialog subtracts.
            	date1=yearWheel.getCurrentItem()+1970;
            	date2=monthWheel.getCurrentItem()+1;
            	date3=dayWheel.getCurrentItem()+1;
            	// A day past the month's end (2-30) becomes its last day (2-28 or 2-29).
            	Calendar month = Calendar.getInstance();
            	// Calendar months count from 0, so date2 - 1 selects the chosen month on its first
            	// day before its length is read.
            	month.set(date1, date2 - 1, 1);
            	date3 = Math.min(date3, month.getActualMaximum(Calendar.DAY_OF_MONTH));
            	// The panel is closed before the row and fields are updated; currentValue still
            	// holds the tapped row's id.
            	showDateDialogState(false);
            	// Parts are not zero-padded, e.g. "2020-3-7"; showStatusDialog splits on '-', so this
            	// format must stay in step with it.
            	String _date = date1+"-"+date2+"-"+date3;
            	// The new row keeps the same id as the one it replaces, so tapping it again
            	// reopens the same kind of panel.
            	if (currentValue==2) {
            		map = new HashMap<String, Object>();
        			map.put("id", 2);
        			map.put("title", "预产期");
        			map.put("info", _date);
				}else if (currentValue==3) {
					map = new HashMap<String, Object>();
        			map.put("id", 3);
        			map.put("title", "宝宝出生日");
        			map.put("info", _date);
				}
            	
            	//需要更改的参数替换原数据
    			mData.set(currentPosition,map);

    			// 提示list View更新
    			adapter.notifyDataSetChanged(); 
    			// The field is updated too, so reopening the panel and the back control's result
    			// both see the new date.
    			if (currentValue==2) {
    				due_date = _date;
				}else if (currentValue==3) {
					baby_birthday = _date;
				}
            	
                break;
            case R.id.bt_date_cancel:
            	showDateDialogState(false);
                break;
            case R.id.bt_period_ok:
            	// Reverses the index mapping in showStatusDialog: index 3 -> 5 days, index 13 -> 28
            	// days.
            	period1=periodWheel.getCurrentItem()+2;
            	period2=cycleWheel.getCurrentItem()+15;
            	// The period wheels need no clamping: every index maps back into its range.
            	showPeriodDialogState(false);
            	map = new HashMap<String, Object>();
    			map.put("id", 1);
    			map.put("title", "设置经期、周期");
    			// The new text replaces this row's "info" at once, before the fields are written.
    			map.put("info", "经期"+period1+"天、周期"+period2+"天");
            	//需要更改的参数替换原数据
    			mData.set(currentPosition,map);

    			// 提示list View更新
    			adapter.notifyDataSetChanged(); 
    			// Storing the chosen values makes both nonzero, which meets the back control's
    			// condition for returning a result for statuses 1, 2 and 4.
    			periodLength = period1;
    			default_cycle = period2;
                break;
            case R.id.bt_period_cancel:
            	showPeriodDialogState(false);
                break;
            default:
                break;
            }
        }
    }

}
