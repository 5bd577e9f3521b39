/*
 * Builds the "my" screen: a profile header with the user's photo, name, signature and status, a
 * location line, and a list below it that switches between three tabs (posts, comments and a
 * favorites-backed third tab). Clicks on the header and tabs go through one shared listener. It
 * opens other screens or swaps the list adapter and reloads that tab. Each tab loads pages on a
 * background thread and hands the result to a Handler, which fills that tab's adapter on the main
 * thread. A broadcast with action "MyActivity" re-renders everything when login state changes, and
 * results from the status and info screens refresh only the matching part of the header.
 */
package com.telretor.meione.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telretor.meione.AppException;
import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.adapter.MyCommentAdapter;
import com.telretor.meione.adapter.MyPublishAdapter;
import com.telretor.meione.adapter.MySupportAdapter;
import com.telretor.meione.entity.Active;
import com.telretor.meione.entity.ActiveList;
import com.telretor.meione.entity.FavoriteList;
import com.telretor.meione.entity.MyInformation;
import com.telretor.meione.entity.Result;
import com.telretor.meione.entity.User;
import com.telretor.meione.utils.UIHelper;
import com.telretor.meione.widget.CircleImageView;
import com.telretor.meione.widget.LoadingDialog;

/**
 * 我的 界面，我的受孕状态、动态信息、粉丝、商城购物信息、评论、收藏信息
 * 
 */
public class MyActivity extends BaseActivity {
	public static final String TAG = "MyActivity";

	PullToRefreshScrollView mPullRefreshScrollView;
	private BaseApplication appContext;
	private LoadingDialog loading;

	/**
	 * Passed to startActivityForResult and matched again in onActivityResult to decide whether to
	 * redraw the status icon and text or the face, name and signature.
	 */
	int REQUEST_CODE_STATUS = 10001;
	int REQUEST_CODE_INFO = 10002;

	private ListView listView;

	private LinearLayout mLL_login;
	private LinearLayout mLL_logout;
	private CircleImageView face;
	private ImageView iv_userStatus;
	private TextView name;
	private ImageView user_info_setting;
	private ImageView user_info_cart;
	private TextView mystatus_value;
	private TextView tv_signature;
	private LinearLayout LL_activity_1;
	private LinearLayout LL_activity_2;
	private LinearLayout LL_activity_3;
	private LinearLayout LL_activity_4;

	/**
	 * A second copy of the tab bar that lives outside the list; onScroll shows it once the header
	 * has scrolled past aHeight, so the tabs stay reachable.
	 */
	private LinearLayout sectionB;
	private static final int TAB_COUNT = 3;
	/**
	 * Static, so these are shared by every instance of this screen; initImageView rewrites both on
	 * each create, and currentPage reads them to size the cursor steps.
	 */
	private static int lineWidth = 0;
	private static int offset = 0;
	private ImageView cursor = null;
	private ImageView cursor2 = null;
	private TextView text1;
	private TextView text2;
	private TextView text3;
	private TextView text_b1;
	private TextView text_b2;
	private TextView text_b3;
	private int current_index = 0;// 当前界面位置
	/**
	 * Scroll distance in pixels, read from a dimension resource, at which the outside tab bar
	 * appears.
	 */
	private int aHeight;

	private ImageLoader mImageLoader;
	DisplayImageOptions options;

	private MyPublishAdapter adapter;
	private MyCommentAdapter adapter2;
	private MySupportAdapter adapter3;

	/**
	 * Set true when a load starts and cleared only when a page arrives, so it stays true after a
	 * failed load.
	 */
	private boolean isLoadingMore = false;

	/**
	 * Last page requested for each tab; refresh resets it to 0 and the loader increments it before
	 * the request, so a fresh load always asks for page 1.
	 */
	private int currentPage = 0;
	private int currentPage2 = 0;
	private int currentPage3 = 0;

	/**
	 * Catalog numbers sent to the server with each request: posts use 1, comments use 3, and the
	 * third tab uses 1 against the favorites call.
	 */
	private int curActiveCatalog = 1;
	private int curActiveCatalog2 = 3;
	private int curActiveCatalog3 = 1;

	/**
	 * Sent with every list request; it is 0 while logged out and set from the application on
	 * login.
	 */
	private int userid = 0; // 用户id
	/**
	 * Holds -1 until initStatus copies it from the user; it is also sent to the status screen as
	 * the current value.
	 */
	private int userStatus = -1; // 用户状态

	// 定位相关
	private LocationClient mLocationClient;
	private TextView LocationResult;

	// 当前定位模式
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters here: views must exist before initEvents attaches listeners, and the
		// user data is loaded only after both, because initData and refreashData write into those
		// views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myview);
		appContext = (BaseApplication) getApplication();
		if (!appContext.isNetworkConnected())
			UIHelper.ToastMessage(this, R.string.network_not_connected);

		// 地址
		LocationResult = (TextView) findViewById(R.id.user_info_area);
		// 定位初始化
		mLocationClient = appContext.mLocationClient;
		// The address TextView is stored on the application object so that location results can be
		// shown in it; onRestart stores it again when the screen comes back.
		appContext.mLocationResult = LocationResult;
		InitLocation();// 配置定位参数
		mLocationClient.start();

		mImageLoader = ImageLoader.getInstance();
		// 显示图片的配置
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_menu_touxiang)
				.showImageForEmptyUri(R.drawable.ic_menu_touxiang)
				.showImageOnFail(R.drawable.ic_menu_touxiang).cacheInMemory(false)
				.cacheOnDisc(true).build();

		// Registered here and unregistered in onDestroy, so login-state broadcasts reach this
		// screen for its whole lifetime, even while it is stopped.
		this.registerReceiver(mLoginReceiver,
				new IntentFilter("MyActivity"));

		initViews();
		initEvents();

		// When logged out, no list is loaded and the header keeps both login and logout layouts
		// visible as initViews set them, until a broadcast arrives.
		if (appContext.isLogin()) {
			user = appContext.getLoginInfo();
			userid = appContext.getLoginUid();
			initData();
			refreashData();
		}
	}

	/**
	 * Must be applied before mLocationClient.start() in onCreate, since the options take effect
	 * for the session that start begins.
	 */
	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType("gcj02");// 返回的定位结果使用gcj02坐标系
		// The scan span is in milliseconds: 1000 * 60 = 60000, one request per minute while
		// started.
		int span = 1000 * 60;
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为60s
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
	}

	/**
	 * Location is stopped whenever the screen leaves view and restarted only in onRestart, so it
	 * runs only while this screen is visible.
	 */
	@Override
	protected void onStop() {
		// 停止定位
		mLocationClient.stop();
		super.onStop();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 回到本页时重新定位 (another screen may have taken the address view meanwhile)
		appContext.mLocationResult = LocationResult;
		mLocationClient.start();
	}

	/**
	 * Estimates how far the list has scrolled in pixels, assuming every row is as tall as the
	 * first visible one. If row 0 is visible with top -50, the result is 50. If row 2 is first,
	 * rows are 100 px tall, its top is -30 and the list is 800 px tall, the result is 30 + 200 +
	 * 800 = 1030.
	 */
	public int getScrollY() {
		View c = listView.getChildAt(0);
		if (c == null) {
			return 0;
		}

		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int top = c.getTop();
		int head = 0;
		// Once the header (position 0) has scrolled off, the list's own height is added, so any
		// position past the header counts as beyond aHeight.
		if (firstVisiblePosition >= 1) {
			head = listView.getHeight();
		}
		return -top + firstVisiblePosition * c.getHeight() + head;
	}

	protected void initViews() {
		listView = (ListView) findViewById(R.id.main_list_view);

		sectionB = (LinearLayout) findViewById(R.id.main_section_b_outside);
		// Converted to pixels by getDimensionPixelSize, so it compares directly with getScrollY's
		// pixel result.
		aHeight = getResources().getDimensionPixelSize(R.dimen.myview_a_height);
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.lv_myview_header, null);
		// The header is added before any setAdapter call. Android versions before KitKat reject
		// addHeaderView after an adapter is set.
		listView.addHeaderView(headerView);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				int height = getScrollY();
				// Both branches change visibility only when the state actually changes, so the bar
				// flips only when crossing aHeight and not on every scroll callback.
				if (height >= aHeight) {
					if (sectionB.getVisibility() == View.INVISIBLE) {
						sectionB.setVisibility(View.VISIBLE);
					}
				} else if (height < aHeight) {
					if (sectionB.getVisibility() == View.VISIBLE) {
						sectionB.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		// 登录后显示
		mLL_login = (LinearLayout) headerView.findViewById(R.id.LL_login);
		// Both layouts start visible; initData or the login receiver later hides one of them.
		mLL_login.setVisibility(View.VISIBLE);
		// 退出登录显示
		mLL_logout = (LinearLayout) headerView.findViewById(R.id.LL_logout);
		mLL_logout.setVisibility(View.VISIBLE);
		// 用户头像
		face = (CircleImageView) headerView
				.findViewById(R.id.user_info_userface);
		// 我的受孕状态
		iv_userStatus = (ImageView) headerView
				.findViewById(R.id.user_info_status);
		// 用户昵称
		name = (TextView) headerView.findViewById(R.id.user_info_username);
		// 用户设置
		user_info_setting = (ImageView) headerView
				.findViewById(R.id.user_info_setting);
		user_info_cart = (ImageView) headerView.findViewById(R.id.user_info_cart);
		// 我的状态描述
		mystatus_value = (TextView) headerView
				.findViewById(R.id.tv_mystatus_value);
		// 用户签名
		tv_signature = (TextView) headerView.findViewById(R.id.tv_signature);
		// 动态
		LL_activity_1 = (LinearLayout) headerView
				.findViewById(R.id.LL_activity_1);
		LL_activity_2 = (LinearLayout) headerView
				.findViewById(R.id.LL_activity_2);
		LL_activity_3 = (LinearLayout) headerView
				.findViewById(R.id.LL_activity_3);
		LL_activity_4 = (LinearLayout) headerView
				.findViewById(R.id.LL_activity_4);

		// 滑动动画
		cursor = (ImageView) headerView.findViewById(R.id.cursor);
		// The second cursor and the b titles are found in the activity layout, not the header,
		// because they belong to the outside tab bar.
		cursor2 = (ImageView) findViewById(R.id.cursor_b);
		// Needs cursor and cursor2 assigned first, since it sets their image matrices.
		initImageView();
		// 滑动标题
		text_b1 = (TextView) findViewById(R.id.text1_b);
		text_b2 = (TextView) findViewById(R.id.text2_b);
		text_b3 = (TextView) findViewById(R.id.text3_b);

		text1 = (TextView) headerView.findViewById(R.id.text1);
		text2 = (TextView) headerView.findViewById(R.id.text2);
		text3 = (TextView) headerView.findViewById(R.id.text3);
		// Only the posts adapter is attached at start; the other two are created now but attached
		// only when their tab is clicked.
		adapter = new MyPublishAdapter(appContext, mImageLoader);
		listView.setAdapter(adapter);
		// The comments adapter gets delClickListener, which expects each clicked view's tag to be
		// an Active.
		adapter2 = new MyCommentAdapter(appContext, mImageLoader, delClickListener);
		adapter3 = new MySupportAdapter(appContext, mImageLoader, 0);

		// The index in titles and titles_b matches the tab index used by currentPage and
		// current_index.
		titles[0] = text1;
		titles[1] = text2;
		titles[2] = text3;

		titles_b[0] = text_b1;
		titles_b[1] = text_b2;
		titles_b[2] = text_b3;
	}

	/**
	 * Moves both red cursors from the old tab to the new one and recolours the titles: the old one
	 * becomes gray and the new one red.
	 */
	private void currentPage(int index) {
		// One tab step equals one fifth of the screen width: with 1080 px width and a 60 px
		// marker, offset is 78, so the step is 78 * 2 + 60 = 216.
		int one = offset * 2 + lineWidth;// 页卡1 -> 页卡2 偏移量
		// 动画起点为切换前的位置
		final int from = current_index;

		// Posting with zero delay runs the animation on the next pass of the main queue, after
		// this click has been handled.
		handler_c.postDelayed(new Runnable() {

			@Override
			public void run() {
				Animation animation = null;

				// The animation moves from and to positions relative to the matrix start set in
				// initImageView; setFillAfter keeps the cursor at the end position rather than
				// snapping back.
				animation = new TranslateAnimation(one * from, one
						* index, 0, 0);

				animation.setFillAfter(true);
				animation.setDuration(1000);
				cursor.startAnimation(animation);
				// One Animation object drives both cursors, so the inner and outside tab bars stay
				// in step.
				cursor2.startAnimation(animation);

			}
		}, 0);

		// The old title is recoloured before the new one, so clicking the current tab again leaves
		// it red.
		titles[current_index].setTextColor(appContext.getResources().getColor(
				R.color.gray));
		titles[index].setTextColor(appContext.getResources().getColor(
				R.color.red));

		titles_b[current_index].setTextColor(appContext.getResources().getColor(
				R.color.gray));
		titles_b[index].setTextColor(appContext.getResources().getColor(
				R.color.red));
		// Updated last, after the Runnable captured the old index in from, so the animation starts
		// where the cursor actually was.
		current_index = index;
	}

	TextView[] titles = new TextView[TAB_COUNT];
	TextView[] titles_b = new TextView[TAB_COUNT];

	/**
	 * 初始化滑动标记的位置
	 */
	private void initImageView() {
		// The marker bitmap's width sets lineWidth, which currentPage also uses to size each step.
		lineWidth = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_red_active).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;

		Matrix matrix = new Matrix();
		// Centres the marker within one fifth of the screen: with width 1080 and marker 60, (216 -
		// 60) / 2 = 78.
		offset = (int) ((screenWidth / 5.0f - lineWidth) / 2.0f);
		// Shifts one more fifth, so tab 0 sits centred in the second fifth (78 + 216 = 294 px);
		// each later tab adds one fifth.
		matrix.postTranslate(offset + (screenWidth / 5), 0);

		cursor.setImageMatrix(matrix);// 设置动画初始位置
		cursor2.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * One listener instance serves every clickable view and dispatches on the view id.
	 */
	protected void initEvents() {
		MyOnclickListener mOnclickListener = new MyOnclickListener();
		face.setOnClickListener(mOnclickListener);
		mLL_logout.setOnClickListener(mOnclickListener);

		iv_userStatus.setOnClickListener(mOnclickListener);
		user_info_setting.setOnClickListener(mOnclickListener);
		user_info_cart.setOnClickListener(mOnclickListener);
		LL_activity_1.setOnClickListener(mOnclickListener);
		LL_activity_2.setOnClickListener(mOnclickListener);
		LL_activity_3.setOnClickListener(mOnclickListener);
		LL_activity_4.setOnClickListener(mOnclickListener);
		// 我的评论、我的收藏 (in the list header, which ListView searches too)
		listView.findViewById(R.id.LL_my_comment).setOnClickListener(mOnclickListener);
		listView.findViewById(R.id.LL_my_favorite).setOnClickListener(mOnclickListener);

		text1.setOnClickListener(mOnclickListener);
		text2.setOnClickListener(mOnclickListener);
		text3.setOnClickListener(mOnclickListener);

		text_b1.setOnClickListener(mOnclickListener);
		text_b2.setOnClickListener(mOnclickListener);
		text_b3.setOnClickListener(mOnclickListener);

	}

	/**
	 * Null until a login is seen; initInfo and initStatus read it, so they run only after it is
	 * assigned.
	 */
	private User user;

	/**
	 * Shows the logged-in layout, hides the logout one, then redraws the profile and status from
	 * user.
	 */
	private void initData() {
		mLL_login.setVisibility(View.VISIBLE);
		mLL_logout.setVisibility(View.GONE);
		initInfo();
		initStatus();
		initActivity();
	}

	/**
	 * The face image loads through the shared ImageLoader with the placeholder options, so an
	 * empty or failed URL shows the default avatar.
	 */
	private void initInfo() {
		String t = user.getFace();
		mImageLoader.displayImage(t, face, options);
		name.setText(user.getName());
		tv_signature.setText(user.getSignature());

	}

	/**
	 * Maps status 1 to 4 to an icon and a text. Any other value, including the initial -1, shows
	 * the unset icon and text.
	 */
	private void initStatus() {
		userStatus = user.getUserStatus();
		if (userStatus == 1) {
			iv_userStatus.setImageResource(R.drawable.ic_yuejingqi_active2);
		} else if (userStatus == 2) {
			iv_userStatus.setImageResource(R.drawable.ic_beiyun_active2);
		} else if (userStatus == 3) {
			iv_userStatus.setImageResource(R.drawable.ic_yunfu_active2);
		} else if (userStatus == 4) {
			iv_userStatus.setImageResource(R.drawable.ic_lama_active2);
		} else {
			iv_userStatus.setImageResource(R.drawable.ic_yuejingqi_normal2);
		}
		switch (userStatus) {
		case 1:
			mystatus_value.setText("我在记经期");
			break;
		case 2:
			mystatus_value.setText("我在备孕");
			break;
		case 3:
			mystatus_value.setText("我怀孕了");
			break;
		case 4:
			mystatus_value.setText("我是辣妈");
			break;
		default:
			mystatus_value.setText("尚未设置状态");
			break;
		}

	}

	private void initActivity() {
	}

	private class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Dispatches on the view id; the inner and outside tab titles share cases, so both
			// bars act the same.
			int mID = (Integer) v.getId();
			switch (mID) {
			// 点击修改状态
			case R.id.user_info_status:
				// Sends the current status under the extra key; a RESULT_OK return causes the
				// status to be re-read from the application.
				Intent intent4 = new Intent(MyActivity.this,
						MyStatusActivity.class);
				// 传送当前状态
				intent4.putExtra("com.telretor.meione.activity.MyStatusActivity.ACTION_USER_STATUS_VALUE",
						userStatus);
				startActivityForResult(intent4, REQUEST_CODE_STATUS);
				break;
			// 点击修改个人信息
			case R.id.user_info_userface:
				Intent intent5 = new Intent(MyActivity.this, MyInfoActivity.class);
				startActivityForResult(intent5, REQUEST_CODE_INFO);
				break;
			// 登录显示
			case R.id.LL_logout:
				Intent intent2 = new Intent(MyActivity.this, LoginActivity.class);
				startActivity(intent2);
				break;
			// 帖子
			case R.id.text1:
			case R.id.text1_b:
				currentPage(0);// 滑动动画切换
				listView.setAdapter(adapter);
				refreashData();
				break;
			// 回复
			case R.id.text2:
			case R.id.text2_b:
				currentPage(1);// 滑动动画切换
				listView.setAdapter(adapter2);
				refreashData2();
				break;
			// 支持
			case R.id.text3:
			case R.id.text3_b:
				currentPage(2);// 滑动动画切换
				listView.setAdapter(adapter3);
				refreashData3();
				break;
			case R.id.user_info_setting:
				// 点击设置界面
				Intent intent3 = new Intent(MyActivity.this, SettingActivity.class);
				startActivity(intent3);
				break;
			case R.id.user_info_cart:
				// 点击我的商城
				Intent intent6 = new Intent(MyActivity.this, MallActivity.class);
				startActivity(intent6);
				break;
			case R.id.LL_activity_1:
				// 是否登录
				if (appContext.isLogin()) {
					Intent intentLogin = new Intent(MyActivity.this,
							MyFollowActivity.class);
					intentLogin.putExtra("userid", user.getUserid());
					startActivity(intentLogin);
				} else {
					Intent intent = new Intent(MyActivity.this,
							LoginActivity.class);
					intent.putExtra("curLoginType", 1);
					startActivity(intent);
				}
				break;
			case R.id.LL_activity_2:
				if (appContext.isLogin()) {
					Intent intentLogin = new Intent(MyActivity.this,
							MyFansActivity.class);
					intentLogin.putExtra("userid", user.getUserid());
					startActivity(intentLogin);
				} else {
					Intent intent = new Intent(MyActivity.this,
							LoginActivity.class);
					intent.putExtra("curLoginType", 1);
					startActivity(intent);
				}
				break;
			case R.id.LL_activity_3:
				if (appContext.isLogin()) {
					Intent intentLogin = new Intent(MyActivity.this,
							MyOrderActivity.class);
					intentLogin.putExtra("userid", user.getUserid());
					startActivity(intentLogin);
				} else {
					Intent intent = new Intent(MyActivity.this,
							LoginActivity.class);
					intent.putExtra("curLoginType", 1);
					startActivity(intent);
				}

				break;
			case R.id.LL_activity_4:
				if (appContext.isLogin()) {
					Intent intentLogin = new Intent(MyActivity.this,
							AnalyzeActivity.class);
					startActivity(intentLogin);
				} else {
					Intent intent = new Intent(MyActivity.this,
							LoginActivity.class);
					intent.putExtra("curLoginType", 1);
					startActivity(intent);
				}
				break;
			case R.id.LL_my_comment:
			case R.id.LL_my_favorite:
				if (appContext.isLogin()) {
					Intent intentLogin = new Intent(MyActivity.this,
							mID == R.id.LL_my_comment ? MyCommentActivity.class : MyFavoritesActivity.class);
					intentLogin.putExtra("userid", user.getUserid());
					startActivity(intentLogin);
				} else {
					Intent intent = new Intent(MyActivity.this,
							LoginActivity.class);
					intent.putExtra("curLoginType", 1);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The user is re-read from the application rather than from data, and only on RESULT_OK; a
	 * cancelled screen changes nothing here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 从状态界面返回：检测状态是否有修改
		if (requestCode == REQUEST_CODE_STATUS) {
			if (resultCode == RESULT_OK) {
				user = appContext.getLoginInfo();
				initStatus();
			}
		} else if (requestCode == REQUEST_CODE_INFO) {
			if (resultCode == RESULT_OK) {
				user = appContext.getLoginInfo();
				initInfo();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with registerReceiver in onCreate.
		this.unregisterReceiver(mLoginReceiver);
	}

	/**
	 * Main-thread handler used only to post the cursor animation.
	 */
	private Handler handler_c = new Handler();

	/**
	 * Runs on each login-state broadcast. When logged in, it reloads user and userid, redraws the
	 * header and reloads only the visible tab.
	 */
	private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("Recevier", "接收到:");
			if (appContext.isLogin()) {
				user = appContext.getLoginInfo();
				userid = appContext.getLoginUid();
				initData();
				if (current_index == 0) {
					refreashData();
				} else if (current_index == 1) {
					refreashData2();
				} else if (current_index == 2) {
					refreashData3();
				}

			} else {
				// On logout, user is taken from getLoginInfo and redrawn as is; userid goes to 0
				// and all three tab lists are emptied so no earlier account's data remains.
				user = appContext.getLoginInfo();
				userid = 0;
				adapter.setEmpty();
				adapter2.setEmpty();
				adapter3.setEmpty();
				mLL_login.setVisibility(View.GONE);
				mLL_logout.setVisibility(View.VISIBLE);

				initInfo();
				initStatus();
				initActivity();
			}
		}
	};

	/**
	 * Delete action for rows in the comments tab. It reads the row's Active from the view tag and
	 * works only when the reply's objectPid is non-zero; otherwise it just logs.
	 */
	private View.OnClickListener delClickListener = new View.OnClickListener() {
		public int newsId = 0;

		public void onClick(View v) {

			Active topic = (Active) v.getTag();
			// Stored in a field so the background thread below can read the id when it runs.
			newsId = topic.getObjectReply().objectPid;

			if (!(newsId == 0) && topic != null) {
				if (!appContext.isLogin()) {
					UIHelper.showLoginDialog(MyActivity.this);
				} else {
					// Created on the main thread, so its handleMessage runs there and can touch
					// views. what == 1 carries a Result; anything else carries an AppException.
					final Handler handler = new Handler() {
						public void handleMessage(Message msg) {
							if (msg.what == 1) {
								Result res = (Result) msg.obj;
								if (res.OK()) {
									// After a successful delete, the comments tab reloads from
									// page 1.
									refreashData2();
								}
								UIHelper.ToastMessage(MyActivity.this,
										res.getErrorMessage());
							} else {
								((AppException) msg.obj).makeToast(MyActivity.this);
							}
						}
					};

					// The thread is built but not started here; it is passed to the comment option
					// dialog along with the screen.
					Thread thread = new Thread() {
						public void run() {
							Message msg = new Message();
							try {
								// A thrown AppException is sent with what = -1, so the handler
								// always gets exactly one message.
								Result res = appContext.delComment(newsId);
								msg.what = 1;
								msg.obj = res;
							} catch (AppException e) {
								e.printStackTrace();
								msg.what = -1;
								msg.obj = e;
							}
							handler.sendMessage(msg);
						}
					};
					UIHelper.showCommentOptionDialog(MyActivity.this, thread);
				}
			} else {
				Log.i("------", String.valueOf(newsId) + "--"
						+ topic.getObjectReply().objectBody);
			}
		}
	};

	/**
	 * Reloads the posts tab from page 1; its handler replaces the adapter's contents instead of
	 * appending.
	 */
	private void refreashData() {

		currentPage = 0;
		isLoadingMore = true;

		// The posts tab's own handler; the second tab's loaders use mHandler2.
		mHandler = new Handler() {

			// Runs on the main thread; the loading dialog closes whatever the outcome.
			public void handleMessage(Message msg) {
				// 取消正在加载的窗口
				if (loading != null)
					loading.dismiss();

				// A page size of 0 or more with a list counts as success; -1 carries the exception
				// for a toast.
				if (msg.what >= 0 && msg.obj != null) {
					adapter.setEmpty();
					ActiveList topiclist = (ActiveList) msg.obj;
					adapter.setDate(topiclist.getActivelist());
					adapter.notifyDataSetChanged();
					isLoadingMore = false;
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(MyActivity.this);
				}
			}
		};
		// The handler must be installed before the thread starts, since the thread sends to
		// mHandler.
		loadTopicDataThread();

	}

	/**
	 * Same as refreashData but keeps currentPage and appends the next page to the adapter.
	 */
	private void loadMoreData() {
		isLoadingMore = true;

		mHandler = new Handler() {

			public void handleMessage(Message msg) {
				// 取消正在加载的窗口
				if (loading != null)
					loading.dismiss();

				if (msg.what >= 0 && msg.obj != null) {
					ActiveList topiclist = (ActiveList) msg.obj;
					adapter.addDate(topiclist.getActivelist());
					adapter.notifyDataSetChanged();
					isLoadingMore = false;
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(MyActivity.this);
				}
			}
		};
		loadTopicDataThread();
	}

	/**
	 * Each tab has its own handler field, and each refresh or load-more replaces it.
	 */
	private Handler mHandler, mHandler2;

	/**
	 * Each load closes the dialog of a load still running and shows a new one, which is the one
	 * the handler dismisses.
	 */
	private void loadTopicDataThread() {
		// Each load closes the dialog of a load still running and shows a new one, which is the
		// one the handler dismisses.
		if (loading != null)
			loading.dismiss();
		loading = new LoadingDialog(this);
		loading.show();

		// Incremented on the main thread before the request: after a refresh it goes from 0 to 1.
		currentPage++;
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					ActiveList list = appContext.getActiveList(curActiveCatalog,
							currentPage, true, userid);
					// The server's page size is sent as msg.what, so success is any value of 0 or
					// more.
					msg.what = list.getPageSize();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// The field is read when the reply is sent, so the reply reaches whichever handler
				// the latest refresh or load-more installed.
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Comments tab counterpart of refreashData, using catalog 3, currentPage2 and adapter2; it is
	 * also called after a successful delete.
	 */
	private void refreashData2() {

		currentPage2 = 0;
		isLoadingMore = true;

		mHandler2 = new Handler() {

			public void handleMessage(Message msg) {
				// 取消正在加载的窗口
				if (loading != null)
					loading.dismiss();

				if (msg.what >= 0 && msg.obj != null) {
					adapter2.setEmpty();
					ActiveList topiclist = (ActiveList) msg.obj;
					adapter2.setDate(topiclist.getActivelist());
					adapter2.notifyDataSetChanged();
					isLoadingMore = false;
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(MyActivity.this);
				}
			}
		};
		loadTopicDataThread2();

	}

	/**
	 * Appends the next comments page to adapter2, keeping currentPage2.
	 */
	private void loadMoreData2() {
		isLoadingMore = true;

		mHandler2 = new Handler() {

			public void handleMessage(Message msg) {
				// 取消正在加载的窗口
				if (loading != null)
					loading.dismiss();

				if (msg.what >= 0 && msg.obj != null) {
					ActiveList topiclist = (ActiveList) msg.obj;
					adapter2.addDate(topiclist.getActivelist());
					adapter2.notifyDataSetChanged();
					isLoadingMore = false;
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(MyActivity.this);
				}
			}
		};
		loadTopicDataThread2();
	}

	/**
	 * Same dialog and page steps as loadTopicDataThread, for the comments tab.
	 */
	private void loadTopicDataThread2() {
		if (loading != null)
			loading.dismiss();
		loading = new LoadingDialog(this);
		loading.show();

		currentPage2++;
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					ActiveList list = appContext.getActiveList(curActiveCatalog2,
							currentPage2, true, userid);
					msg.what = list.getPageSize();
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

	/**
	 * Third tab counterpart; it parses FavoriteList rather than ActiveList, so its handler casts
	 * to that type.
	 */
	private void refreashData3() {

		currentPage3 = 0;
		isLoadingMore = true;

		mHandler3 = new Handler() {

			public void handleMessage(Message msg) {
				// 取消正在加载的窗口
				if (loading != null)
					loading.dismiss();

				if (msg.what >= 0 && msg.obj != null) {
					adapter3.setEmpty();
					FavoriteList topiclist = (FavoriteList) msg.obj;
					adapter3.setDate(topiclist.getFavoritelist());
					adapter3.notifyDataSetChanged();
					isLoadingMore = false;
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(MyActivity.this);
				}
			}
		};
		loadTopicDataThread3();

	}

	/**
	 * Appends the next page of the third tab to adapter3.
	 */
	private void loadMoreData3() {
		isLoadingMore = true;

		mHandler3 = new Handler() {

			public void handleMessage(Message msg) {
				// 取消正在加载的窗口
				if (loading != null)
					loading.dismiss();

				if (msg.what >= 0 && msg.obj != null) {
					FavoriteList topiclist = (FavoriteList) msg.obj;
					adapter3.addDate(topiclist.getFavoritelist());
					adapter3.notifyDataSetChanged();
					isLoadingMore = false;
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(MyActivity.this);
				}
			}
		};
		loadTopicDataThread3();
	}

	/**
	 * Handler for the third tab, replaced on each refresh or load-more like the others.
	 */
	private Handler mHandler3;

	private void loadTopicDataThread3() {
		if (loading != null)
			loading.dismiss();
		loading = new LoadingDialog(this);
		loading.show();

		currentPage3++;
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The third tab calls getFavoriteList with catalog 1 and the same page and
					// user arguments as the other loaders.
					FavoriteList list = appContext.getFavoriteList(curActiveCatalog3,
							currentPage3, true, userid);
					msg.what = list.getPageSize();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				mHandler3.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Logs only; location restarts in onRestart, not here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}

	/**
	 * 在后台执行任务，执行完毕更新界面
	 * 
	 */
	private class GetDataTask extends AsyncTask<Void, Void, MyInformation> {
		/**
		 * If the request throws, the empty MyInformation made first is returned, so onPostExecute
		 * still runs with its default field values.
		 */
		@Override
		protected MyInformation doInBackground(Void... params) {
			MyInformation user = new MyInformation();
			try {
				user = appContext.getMyInformation(true);
			} catch (AppException e) {
				e.printStackTrace();
			}
			return user;
		}

		@Override
		protected void onPostExecute(MyInformation info) {
			// 更新信息
			MyActivity.this.user.setFavoritecount(info.getFavoritecount());
			MyActivity.this.user.setPostcount(info.getPostcount());
			MyActivity.this.user.setComment(info.getComment());
			MyActivity.this.user.setFace(info.getFace());
			MyActivity.this.user.setName(info.getName());
			MyActivity.this.user.setSignature(info.getSignature());
			MyActivity.this.user.setUserStatus(info.getUserStatus());
			// Saves the updated user back to the application, so later getLoginInfo calls return
			// these values; the header is then redrawn from them.
			appContext.saveLoginInfo(user);

			initInfo();
			initStatus();
			initActivity();
		}
	}
}
