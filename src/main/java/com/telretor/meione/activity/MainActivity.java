/*
 * Drives the home tab: it reads the logged-in user's cycle settings and lays out one icon per
 * cycle day in the CircleLayout, with today's icon highlighted. It also shows the last stored test
 * readings each time it resumes. Recommended topics and tips are fetched on plain background
 * threads and handed to main-thread Handlers that rebuild the two ViewPagers, and a
 * pull-to-refresh AsyncTask reloads the topics. Three receivers, registered in onCreate and
 * unregistered in onDestroy, redraw the cycle after a login broadcast, reload tips, and log push
 * messages. Cycle edits come back from SetPeriodActivity through onActivityResult, where they are
 * saved locally, redrawn and uploaded.
 */
package com.telretor.meione.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telretor.meione.AppException;
import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.adapter.RecommendFragmentAdapter;
import com.telretor.meione.adapter.TipsFragmentAdapter;
import com.telretor.meione.db.TipsDB;
import com.telretor.meione.entity.Result;
import com.telretor.meione.entity.Tips;
import com.telretor.meione.entity.TipsList;
import com.telretor.meione.entity.Topic;
import com.telretor.meione.entity.TopicList;
import com.telretor.meione.entity.User;
import com.telretor.meione.utils.DateUtils;
import com.telretor.meione.utils.JPushUtil;
import com.telretor.meione.utils.StringUtils;
import com.telretor.meione.utils.UIHelper;
import com.telretor.meione.view.CircleLayout;
import com.telretor.meione.widget.LoadingDialog;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/***
 * 首页
 *
 */
public class MainActivity extends BaseActivity implements
		GestureDetector.OnGestureListener {
	
	//接收广播相关==================================
	public static boolean isForeground = false;
	/**
	 * Action string that MessageReceiver filters on; MessageReceiver reads the message and extras
	 * extras named by the KEY_ constants below.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/**
	 * Kept in a field so onDestroy can unregister the same instance that registerMessageReceiver
	 * created.
	 */
	private MessageReceiver mMessageReceiver;
	//============================================

	private CircleLayout CL;
	private LinearLayout LL_water,LL_oil,LL_uv,LL_period,LL_heart,LL_spo2,LL_my,LinearLayout1,LinearLayout2;
	private TextView  tv_set_period,tv_day_val,tv_next_date,tv_end_water,tv_end_oil,tv_end_uv,tv_end_heart,tv_end_light;
	private static final String TAG = "MainActivity";
	private BaseApplication appContext;
	private LoadingDialog loading;
	private PopupWindow popupWindow;
	private View view;
	
	/**
	 * Request code shared by both SetPeriodActivity launches; onActivityResult reacts only to this
	 * code together with RESULT_OK.
	 */
	int REQUEST_CODE_PERIOD = 1;
	/**
	 * Stays 0 unless a user is logged in at onCreate; it is the user id sent with the tips
	 * request.
	 */
	private int curUserId = 0;
	/**
	 * Cached cycle settings: zero or empty values make initPeriod draw nothing, and
	 * onActivityResult compares new values against these to skip unchanged edits.
	 */
	private int mDefaultCycle = 0;
	private int mPeriodLength = 0;
	private int mDefaultOvulation = 0;
	private String  mPeriodEndDate = "";
	
	/**
	 * Replaced by the stored login info when logged in; the period tap handler reads its settings
	 * to choose between SetPeriodActivity and RecordActivity.
	 */
	User user = new User();
	
	// Declare Variable

	RecommendFragmentAdapter mAdapter;
	ViewPager mPager;
	PageIndicator mIndicator;

	TipsFragmentAdapter mAdapter2;
	ViewPager mPager2;

	/**
	 * Parallel arrays rebuilt from lvTopicData on each topic load; index i of every array
	 * describes the same topic, and all five are passed together to RecommendFragmentAdapter.
	 */
	String[] urlItem = null;
	String[] titleItem = null;
	int [] fids = null;
	int [] tids = null;
	String [] fnames = null;
	private Handler lvTweetHandler,mHandler2;
	private int lvTweetSumData;
	private ArrayList<Topic> lvTopicData = new ArrayList<Topic>();


	//Tips 
	private String currentDate = "";
	/**
	 * Tip list plus three parallel arrays derived from it for TipsFragmentAdapter, all rebuilt
	 * whenever a tips result arrives.
	 */
	private List<Tips> lvTipsData = new ArrayList<Tips>();
	String[] tipsTimeItem = null;
	String[] tipsTitleItem = null;
	int[] tipsStatus = null;
	/**
	 * Receives the tips thread's result; initTipsData replaces it on every call, and a running
	 * thread reads the field only at the moment it sends.
	 */
	private Handler mHandler;
	
	TipsDB tipsDB;
	
	PullToRefreshScrollView mPullRefreshScrollView;

	/**
	 * initViews runs before initPeriod and initEvents because both use the views it binds.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		tipsDB = TipsDB.getInstance(getApplication());

		//获取屏幕宽高像素点density等属性
		DisplayMetrics metric = new DisplayMetrics();
		// Screen size and density are only logged, not used for layout.
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 宽度（PX）
		int height = metric.heightPixels; // 高度（PX）
		float density = metric.density; // 密度（0.75 / 1.0 / 1.5）
		int densityDpi = metric.densityDpi; // 密度DPI（120 / 160 / 240）
		Log.i("TopicListActivity", "----"+width+"------"+height+"-----"+density+"---"+densityDpi);
		
		appContext = (BaseApplication) getApplication();
		
		// Only a warning: the topic and tips loads below still start without a connection.
		if (!appContext.isNetworkConnected()) {
			UIHelper.ToastMessage(this, R.string.network_not_connected);
		}
		
		Date date = new Date();
		// Month and day are not zero-padded; this string is set only here and is sent with every
		// tips request.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		currentDate = sdf.format(date);
		
		initViews();

		if (appContext.isLogin()) {
			this.curUserId = appContext.loginUid;
			user = appContext.getLoginInfo();
			mDefaultCycle = user.getDefaultCycle();
			 mPeriodLength = user.getPeriodLength();
			 mDefaultOvulation = user.getDefaultOvulation();
			// Trimmed so that an end date made only of spaces counts as empty in initPeriod's
			// guard.
			mPeriodEndDate = user.getPeriodEndDate().toString().trim();
			initPeriod(mDefaultCycle, mPeriodLength, mDefaultOvulation, mPeriodEndDate);
		}
		
		// Login changes arrive with action MyActivity; mLoginReceiver then redraws or clears the
		// cycle ring.
		registerReceiver(mLoginReceiver, new IntentFilter("MyActivity"));
		registerReceiver(tipsReceiver, new IntentFilter("com.telretor.meione.tips"));
		//注册接收
		registerMessageReceiver();
		
		initEvents();
		initTopicData();  //加载推荐文章轮播
		
		initTipsData();  //加载 tips 轮播
		

		// Add Pull-to-Refresh,scrollview 推荐文章刷新
				mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
				// Only pulling down from the top triggers a refresh, which reloads the recommended
				// topics through GetDataTask.
				mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						new GetDataTask().execute();
					}
				});
		
	}
	
	/**
	 * Builds one code per cycle day, marks today, rotates the codes and adds one ImageView per
	 * code to CL, then writes the day number and the next start date. Codes are 0 for a plain day,
	 * 1 for a period day, 2 for the days around ovulation and 3 for the ovulation day; today's
	 * code gets 10 added, so values 10 to 13 select the active icons.
	 */
	private void initPeriod(int defaultCycle , int periodLength , int defaultOvulation , String periodEndDate){
		Animation mAnimation=AnimationUtils.loadAnimation(this,R.anim.balloonscale); 
		
		// All three counts must be at least 1 and a date must be given; otherwise the ring and
		// texts keep their previous contents.
		if(defaultCycle >= 1 && periodLength >= 1 && defaultOvulation >= 1 && !periodEndDate.equals("")){
			
			long _t = 0;
			// If the date fails to parse, _t stays 0, so the day count is measured from the epoch.
			try {
				_t = DateUtils.dayToMillis(periodEndDate);    //上次月事结束时间
			} catch (ParseException e) {
				e.printStackTrace();
			}
			long currTime = System.currentTimeMillis();    //当前时间
			long interval = DateUtils.getDaysBetween(_t, currTime);   //时间差，跨越天数
			// _inter is the day within the current cycle and _in2 the days covered by completed
			// cycles. For example, 40 days since the end date with a 28-day cycle gives _inter 12
			// and _in2 28.
			long _inter = interval%defaultCycle;
			int _in2 = (int) (interval - _inter );
			
			int[] arrayCycle = new int[defaultCycle] ; //月经周期
			
			for(int i = 0 ; i < arrayCycle.length ; i++){
				arrayCycle[i] = 0;
			}
			// The first periodLength days get code 1, which requires periodLength not to exceed
			// defaultCycle.
			for(int i = 0 ; i < periodLength ; i++){
				arrayCycle[i] = 1;
			}
			
			// The ovulation index counts back from the cycle length: a 28-day cycle with
			// defaultOvulation 14 gives index 14, so indexes 9 to 13 and 15 to 18 become 2 and
			// index 14 becomes 3. Indexes ovulation-5 through ovulation+4 must fit the array, so
			// this index has to lie between 5 and defaultCycle-5.
			int ovulation = Math.abs(defaultOvulation - defaultCycle); 
			//(defaultOvulation - length)<i<(defaultOvulation + length)
			arrayCycle[ovulation-5] = 2;
			arrayCycle[ovulation-4] = 2;
			arrayCycle[ovulation-3] = 2;
			arrayCycle[ovulation-2] = 2;
			arrayCycle[ovulation-1] = 2;
			
			//排卵
			arrayCycle[ovulation] = 3;
			
			//(defaultOvulation + length)<i<(defaultOvulation + length)
			arrayCycle[ovulation+1] = 2;
			arrayCycle[ovulation+2] = 2;
			arrayCycle[ovulation+3] = 2;
			arrayCycle[ovulation+4] = 2;
			
			// Adds 10 to the code at index _inter-1, so with _inter 12 index 11 is highlighted;
			// when _inter is 0 no index matches and nothing is highlighted.
			for(int i = 0 ; i < arrayCycle.length ; i++){
				if(i == _inter-1){
					arrayCycle[i] = arrayCycle[i] + 10;
				}
			}
			// Rotates the codes left by half the cycle before drawing; with a 28-day cycle, code
			// index 14 is drawn first and index 0 is drawn at position 14.
			int pos = defaultCycle/2;
			
			//排序方式， 建议用移位算法防止位置不对
			//从上次月经结束时间开始计算
			int[] showCycle = arrMoveDemo(arrayCycle,pos) ; 
			
			
			// Clears earlier icons so that redraws from the login receiver or onActivityResult do
			// not stack up.
			CL.removeAllViews();
			CL.clearDisappearingChildren();
			for(int i = 0 ; i < showCycle.length ; i++ ){
				ImageView imgView = new ImageView(MainActivity.this);
				imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// One Animation instance is shared; only the highlighted icon gets it.
				if(showCycle[i] == 0){
					imgView.setImageResource(R.drawable.ic_round_normal);
				}else if(showCycle[i] == 1){
					imgView.setImageResource(R.drawable.ic_shengliqi_normal);
				}else if(showCycle[i] == 2){
					imgView.setImageResource(R.drawable.ic_yiyunqi_normal);
				}else if(showCycle[i] == 3){
					imgView.setImageResource(R.drawable.ic_pailuanqi_normal);
				}else if(showCycle[i] == 10){
					imgView.setImageResource(R.drawable.ic_round_active);
					imgView.setAnimation(mAnimation);
					mAnimation.start(); 
				}else if(showCycle[i] == 11){
					imgView.setImageResource(R.drawable.ic_shengliqi_active);
					imgView.setAnimation(mAnimation);
					mAnimation.start(); 
				}else if(showCycle[i] == 12){
					imgView.setImageResource(R.drawable.ic_yiyunqi_active);
					imgView.setAnimation(mAnimation);
					mAnimation.start(); 
				}else if(showCycle[i] == 13){
					imgView.setImageResource(R.drawable.ic_pailuanqi_active);
					imgView.setAnimation(mAnimation);
					mAnimation.start(); 
				}
					// Ids start at 10000, one per position in the rotated array.
					imgView.setId(10000+i);
				CL.addView(imgView);
			}
			// Shows the day within the cycle, from 0 to defaultCycle-1.
			tv_day_val.setText(String.valueOf(_inter));
			
			// The offset is defaultCycle-1 plus the completed-cycle days; in the 28-day example
			// above it is 27+28 = 55 days from the end date. The field mPeriodEndDate is used
			// here, and every caller passes that same field as periodEndDate.
			Date nextDate = DateUtils.getBeforeAfterDate(mPeriodEndDate ,defaultCycle-1 +_in2);
			SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
			String t1 = format.format(nextDate);
			tv_next_date.setText(getString(R.string.next)+t1);   //下次月经开始
			
		}
	}

	/**
	 * Rotates a left by x positions in place, one step per pass, and returns the same array; for
	 * {0,1,2,3} and x 1 the result is {1,2,3,0}. Cost grows as x times the length.
	 */
	public static int[] arrMoveDemo(int a[], int x) {  
	    for (int i = 0; i < x; i++) {  
	        int temp = a[0];  
	        for (int j = 1; j < a.length; j++) {  
	            a[j - 1] = a[j];  
	        }  
	        a[a.length - 1] = temp;  
	    }  
	    return a;  
	}  
	
	/**
	 * Sets the static flag, then refreshes the test readings every time the tab comes back, so
	 * values written to the share preferences since the last visit appear.
	 */
	protected void onResume() {
		isForeground = true;
		super.onResume();
		showTestData();
	}
	
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}
	
	private void showTestData(){
		// Every key falls back to ---; water and oil get a percent sign and heart rate gets the
		// unit string, while UV and light are shown bare.
		SharedPreferences _sp = getSharedPreferences("share", Context.MODE_PRIVATE);
		String endWater = _sp.getString("end_water_value", "---");
		String endOil = _sp.getString("end_oil_value","---");
		String endUV= _sp.getString("end_uv_value","---");
		String endHeat= _sp.getString("end_heart_value","---");
		String endLight= _sp.getString("end_ii_value","---");
		
		tv_end_water.setText(endWater+"%");
		tv_end_oil.setText(endOil+"%");
		tv_end_uv.setText(endUV);
		tv_end_heart.setText(endHeat+getString(R.string.heart_util));
		tv_end_light.setText(endLight);
		
		
		
	}

	/**
	 * Only looks up views; the tv_end_ views hold the last test readings that showTestData fills
	 * in.
	 */
	@Override
	protected void initViews() {
		CL = (CircleLayout) findViewById(R.id.normal);
		tv_day_val = (TextView) findViewById(R.id.tv_day_val);
		tv_next_date = (TextView) findViewById(R.id.tv_next_date);
		LL_water = (LinearLayout) findViewById(R.id.LL_water);
		LL_oil = (LinearLayout) findViewById(R.id.LL_oil);
		LL_uv = (LinearLayout) findViewById(R.id.LL_uv);
		LL_heart = (LinearLayout) findViewById(R.id.LL_heart);
		LL_spo2 = (LinearLayout) findViewById(R.id.LL_spo2);
		LL_period = (LinearLayout) findViewById(R.id.LL_period);
		LinearLayout1 = (LinearLayout) findViewById(R.id.LinearLayout1);
		LinearLayout2 = (LinearLayout) findViewById(R.id.LinearLayout2);
		tv_set_period = (TextView) findViewById(R.id.tv_set_period);
		//test value
		tv_end_water = (TextView) findViewById(R.id.tv_end_water);
		tv_end_oil = (TextView) findViewById(R.id.tv_end_oil);
		tv_end_uv = (TextView) findViewById(R.id.tv_end_uv);
		tv_end_heart = (TextView) findViewById(R.id.tv_end_heart);
		tv_end_light = (TextView) findViewById(R.id.tv_end_light);
		
		LL_my = (LinearLayout) findViewById(R.id.LL_my);

	}

	@Override
	protected void initEvents() {
		// One shared listener handles all taps and dispatches on the view id.
		MyOnclickListener mOnclickListener = new MyOnclickListener();
		LL_water.setOnClickListener(mOnclickListener);
		LL_oil.setOnClickListener(mOnclickListener);
		LL_uv.setOnClickListener(mOnclickListener);
		LL_period.setOnClickListener(mOnclickListener);
		LL_heart.setOnClickListener(mOnclickListener);
		LL_spo2.setOnClickListener(mOnclickListener);
		LL_my.setOnClickListener(mOnclickListener);
		LinearLayout1.setOnClickListener(mOnclickListener);
		tv_set_period.setOnClickListener(mOnclickListener);
	}
	
	/**
	 * When logged in, reloads the settings and redraws the ring; otherwise resets the day count
	 * and next-date text and removes every icon.
	 */
	private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("Recevier","接收到:");
			if(appContext.isLogin()){
				user = appContext.getLoginInfo();
				mDefaultCycle = user.getDefaultCycle();
				 mPeriodLength = user.getPeriodLength();
				 mDefaultOvulation = user.getDefaultOvulation();
				mPeriodEndDate = user.getPeriodEndDate().toString().trim();
				initPeriod(mDefaultCycle,mPeriodLength,mDefaultOvulation,mPeriodEndDate);
			}else{
				tv_day_val.setText("0");
				tv_next_date.setText(getString(R.string.next_period_date));
				CL.removeAllViews();
			}
		}
	};
	
	/**
	 * Reloads the tips pager, which also replaces mHandler with a new Handler.
	 */
	private BroadcastReceiver tipsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.telretor.meione.tips")){
				Log.i("----------", "------tipsReceiver------");
				initTipsData();
			}
		}
	};
	/**
	 * Broadcasts the test item index with action com.telretor.meione.TestActivity under extra
	 * test_item; the cast requires this activity to be hosted inside FrameActivity.
	 */
	private void sendTestItemBroad(int item){
		// the test tab must exist to receive the item: open it first
		((FrameActivity)getParent()).setTestCurrent();
		Intent i = new Intent();
	  	i.setAction("com.telretor.meione.TestActivity");
	  	i.putExtra("test_item",item);
	  	sendBroadcast(i);
	}

	/**
	 * Unregisters the three receivers registered in onCreate; unregistering one that was never
	 * registered throws, so the two places must stay in step.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mLoginReceiver);
		unregisterReceiver(tipsReceiver);
		unregisterReceiver(mMessageReceiver);
	}
	
	/**
	 * Accepts the result only when every value is positive and the date is non-empty, and acts
	 * only if something differs from the cached settings. It then updates the fields and user,
	 * saves the login info, redraws the ring and uploads.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_CODE_PERIOD && resultCode == RESULT_OK){
			 Bundle b = data.getExtras(); //data为B中回传的Intent  
			int _default_cycle = b.getInt("user_b_default_cycle");
			int _period_length = b.getInt("user_b_period_length");
			int _default_ovulation = b.getInt("user_b_default_ovulation");
			String _period_enddate = b.getString("user_b_period_enddate").trim();
			
			
			if(_default_cycle > 0 && _period_length > 0 && _default_ovulation > 0 && !_period_enddate.equals("")){
				//与现有设置不同时才更新
				if(_default_cycle != mDefaultCycle || _period_length != mPeriodLength 
						|| _default_ovulation != mDefaultOvulation || !_period_enddate.equals(mPeriodEndDate) ){
					
					this.mDefaultCycle = _default_cycle;
					this.mPeriodLength = _period_length ;
					this.mDefaultOvulation = _default_ovulation;
					this.mPeriodEndDate = _period_enddate;
					
					user.setDefaultCycle(mDefaultCycle);
					user.setPeriodLength(mPeriodLength);
					user.setDefaultOvulation(mDefaultOvulation);
					user.setPeriodEndDate(mPeriodEndDate);
					// Saved before the upload starts, so the local settings change even if the
					// server call fails.
					appContext.saveLoginInfo(user);
					
					initPeriod(mDefaultCycle,mPeriodLength,mDefaultOvulation,mPeriodEndDate);
					
					 //上交服务器
					upPeriodData(_default_cycle,_period_length,_default_ovulation,_period_enddate);
				}
			}
			
			
		}
	}
	
	/**
	 * The no-argument Handler binds to the calling thread, the main thread here, so its toasts run
	 * there; the worker sends what 1 with the Result or -1 with the AppException.
	 */
	private void upPeriodData(final int defaultCycle , final int periodLength ,final int defaultOvulation,final String periodEndDate){
		 final Handler handler = new Handler() {
			 public void handleMessage(Message msg) {
				 if (msg.what == 1) {
					 UIHelper.ToastMessage(MainActivity.this, ((Result) msg.obj).getErrorMessage());
				 } else {
					 ((AppException) msg.obj).makeToast(MainActivity.this);
				 }
			 }
		 };
		 new Thread() {
			 public void run() {
				 Result res = null;
				 Message msg = new Message();
				 try {
					res = appContext.upPeriod(defaultCycle,periodLength,defaultOvulation,periodEndDate);
					msg.what = 1;
					msg.obj = res;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				 handler.sendMessage(msg);
			 }
		 }.start();
	}
	
	/**
	 * LinearLayout1 and LL_period share one case: if any cycle setting is zero or the end date is
	 * empty, they open SetPeriodActivity for a result; otherwise they open RecordActivity.
	 */
	private class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int mID = v.getId();
			switch (mID) {
			case R.id.LinearLayout1:
			case R.id.LL_period:
				if(user.getDefaultCycle() == 0 || user.getDefaultOvulation()==0
						|| user.getPeriodLength()==0 || StringUtils.isEmpty(user.getPeriodEndDate())){
					Intent setPeriodIn = new Intent(MainActivity.this,SetPeriodActivity.class);
					startActivityForResult(setPeriodIn, REQUEST_CODE_PERIOD);  // 设置月经周期
				}else{
					Intent recordIn = new Intent(MainActivity.this,RecordActivity.class);
					startActivity(recordIn);
				}
				break;
			case R.id.LL_my:
				Intent myIn = new Intent(MainActivity.this,MallActivity.class);
				startActivity(myIn);
				break;
			// Always opens the settings screen, even when settings exist, and passes item_id 4.
			case R.id.tv_set_period:  //点击设置周期
				Intent periodIn = new Intent(MainActivity.this,SetPeriodActivity.class);
				periodIn.putExtra("item_id", 4);
				startActivityForResult(periodIn, REQUEST_CODE_PERIOD);
				break;
				
			// Each test panel sends its item index: water 0, oil 1, heart 2, UV 3, SpO2 3.
			// sendTestItemBroad already switches to the test tab before broadcasting, so the call
			// after it selects the tab a second time.
			case R.id.LL_water:
				//显示测试Activity
				//补水
				sendTestItemBroad(0);
				((FrameActivity)getParent()).setTestCurrent();
				break;
			case R.id.LL_oil:
				//控油
				sendTestItemBroad(1);
				((FrameActivity)getParent()).setTestCurrent();
				break;
			case R.id.LL_uv:
				//紫外
				sendTestItemBroad(3);
				((FrameActivity)getParent()).setTestCurrent();
				break;
			case R.id.LL_heart:
				//心率
				sendTestItemBroad(2);
				((FrameActivity)getParent()).setTestCurrent();
				break;
			case R.id.LL_spo2:
				//血氧
				sendTestItemBroad(3);
				((FrameActivity)getParent()).setTestCurrent();
				break;
				
			}
		}

	}
	/**
	 * These GestureDetector callbacks all return false or do nothing, so they consume no touch
	 * event.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	
	//-----------加载推荐，轮播
	
	/**
	 * 初始化推荐文章数据
	 */
	private void initTopicData() {
	
		// Created before the thread starts because the worker sends straight to this field. It
		// dismisses the loading dialog; on success it copies each topic into the parallel arrays
		// and rebuilds the adapter and indicator, and on failure it toasts the AppException.
		mHandler2 = new Handler() {
			public void handleMessage(Message msg) {
				if (loading != null) {
					loading.dismiss();
				}
				if (msg.what == 1 && msg.obj != null) {
					TopicList tlist = (TopicList) msg.obj;

					lvTopicData.clear();
					lvTopicData.addAll(tlist.getTopiclist()); // * 这里应该修改 topic 的出口直接返回列表
					int len = lvTopicData.size();
					urlItem = new String[len];
					titleItem = new String[len];
					fids = new int[len];
					tids = new int[len];
					fnames = new String[len];
			
					for(int i = 0 ;i<len ; i++){
						Topic t = lvTopicData.get(i);
						urlItem[i] = t.getImgBig();
						titleItem[i] = t.getSubject();
						fids[i] = t.getForumid();
						tids[i] = t.getId();
						fnames[i] = t.getForumname();
					}
					
					mAdapter = new RecommendFragmentAdapter(getSupportFragmentManager(),
							urlItem, titleItem, fids, tids, fnames);
				    
				    mPager = (ViewPager) findViewById(R.id.pager);
				    mPager.setAdapter(mAdapter);
				    mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
				    
				    mIndicator.setViewPager(mPager);

				} else {
					if (msg.obj != null) {
						((AppException) msg.obj).makeToast(MainActivity.this);
					}
				}
			}
		};

		loadTopicInfoThread(false);
	}

	/**
	 * Shows a new LoadingDialog that mHandler2 later dismisses; the worker fetches the recommended
	 * list with 5 as the argument and posts what 1 with the TopicList or -1 with the exception.
	 */
	private void loadTopicInfoThread(final boolean isRefresh) {
		loading = new LoadingDialog(this);
		loading.show();
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					TopicList list = appContext.getCommendTopicList(5);			
					msg.what = 1;
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();

					msg.what = -1;
					msg.obj = e;
				}
				mHandler2.sendMessage(msg);
			}
		}.start();
	}
	
	
	
	//-------------tips相关
	
	/**
	 * 初始化TIPS数据
	 */
	private void initTipsData() {
		
		// Success is any what of 0 or more, because the worker stores the list's page size there;
		// -1 marks an AppException. Each tip yields a short formatted time, its content and its
		// use status at the same index.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what >= 0 && msg.obj != null) {
					TipsList tlist = (TipsList) msg.obj;
					com.telretor.meione.entity.Notice notice= tlist.getNotice();

					lvTipsData.clear();
					lvTipsData.addAll(tlist.getTipslist()); // * 这里应该修改 topic 的出口直接返回列表
					int len = lvTipsData.size();
					tipsTimeItem = new String[len];
					tipsTitleItem = new String[len];
					tipsStatus = new int[len];
					for(int i = 0 ;i<len ; i++){
						Tips t = lvTipsData.get(i);
						long _time = t.getInputtime();
						String strTime = DateUtils.formatShortDateTime(_time);
						tipsTimeItem[i] = strTime;
						tipsTitleItem[i] = t.getContent();
						tipsStatus[i] = t.getUse_status();
					}
					
					mAdapter2 = new TipsFragmentAdapter(getSupportFragmentManager(),
							tipsTimeItem, tipsTitleItem, tipsStatus);
				    
				    mPager2 = (ViewPager) findViewById(R.id.pager2);
				    mPager2.setAdapter(mAdapter2);

				} else {
					if (msg.what == -1
							) {
						((AppException) msg.obj).makeToast(MainActivity.this);
					}
				}
				
			}
		};

		// Always loads page 1 in descending order, for curUserId and the date fixed in onCreate.
		loadTipsDataThread(false,curUserId,1);
	}
	
	private void loadTipsDataThread(final boolean isRefresh ,final int userid , final int pageIndex) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					TipsList list = appContext.getTipsList(userid,currentDate, isRefresh, pageIndex, "DESC");
			
					// The page size doubles as the success code, which is why the handler treats
					// every non-negative what as a result.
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
	
	//=========================================
	/**
	 * 下拉刷新推荐文章数据
	 */
	private class GetDataTask extends AsyncTask<Void, Void,TopicList> {

		/**
		 * On AppException, the empty TopicList created first is returned, so onPostExecute still
		 * runs and rebuilds the pager from it.
		 */
		@Override
		protected TopicList doInBackground(Void... params) {
			TopicList list = new TopicList();
			try {
				list = appContext.getCommendTopicList(5);
			} catch (AppException e) {
				e.printStackTrace();
			}		
			
			return list;
		}

		@Override
		protected void onPostExecute(TopicList tlist) {
			// Ends the pull indicator before the rebuild, so it stops whatever the result.
			mPullRefreshScrollView.onRefreshComplete();
			
			lvTopicData.clear();
			lvTopicData.addAll(tlist.getTopiclist()); // * 这里应该修改 topic 的出口直接返回列表
			int len = lvTopicData.size();
			urlItem = new String[len];
			titleItem = new String[len];
			fids = new int[len];
			tids = new int[len];
			fnames = new String[len];
	
			for(int i = 0 ;i<len ; i++){
				Topic t = lvTopicData.get(i);
				urlItem[i] = t.getImgBig();
				titleItem[i] = t.getSubject();
				fids[i] = t.getForumid();
				tids[i] = t.getId();
				fnames[i] = t.getForumname();
			}
			
			mAdapter = new RecommendFragmentAdapter(getSupportFragmentManager(),
					urlItem, titleItem, fids, tids, fnames);
		    
			// Looked up here too: a failed first load in mHandler2 leaves them unset.
			mPager = (ViewPager) findViewById(R.id.pager);
			mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
			mPager.setAdapter(mAdapter);
			mIndicator.setViewPager(mPager);
		}
	} 

	
	/**
     * 注册接收
     */
    public void registerMessageReceiver() {
        // Registered with high priority for MESSAGE_RECEIVED_ACTION only; onDestroy unregisters
        // this same instance.
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }
    
    /**
     * Builds a line for the message and, when the extras are not empty, a second line for the
     * extras, then hands the text to setCostomMsg.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String message = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append(KEY_MESSAGE + " : " + message + "\n");
                if (!JPushUtil.isEmpty(extras)) {
                	showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                }
                setCostomMsg(showMsg.toString());
            }
        }
    }
    
    
    /**
     * Only logs the text; nothing is shown on screen.
     */
    private void setCostomMsg(String msg){
        Log.i("----------JPushInterface-----------", "------------"+msg);
    }

	
}
