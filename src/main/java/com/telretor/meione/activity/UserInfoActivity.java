/*
 * Shows another user's profile, found by the "userid" intent extra, with a follow button and two
 * tabs of list content below a scrolling header. Each network call runs on a plain background
 * thread and posts a Message to a Handler created on the UI thread, so results are applied to
 * views there. The profile goes through mHandler, the published list through mHandler2 and the
 * support list through mHandler3. Tab switches move two cursor images with a shared animation and
 * swap the ListView adapter. A pinned copy of the tab bar (sectionB) becomes visible once the list
 * scrolls past the header height.
 */
package com.telretor.meione.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telretor.meione.AppException;
import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.adapter.MyPublishAdapter;
import com.telretor.meione.adapter.MySupportAdapter;
import com.telretor.meione.entity.ActiveList;
import com.telretor.meione.entity.FavoriteList;
import com.telretor.meione.entity.MyInformation;
import com.telretor.meione.entity.Result;
import com.telretor.meione.utils.UIHelper;
import com.telretor.meione.widget.CircleImageView;
import com.telretor.meione.widget.LoadingDialog;

public class UserInfoActivity extends BaseActivity {

	/**
	 * Two tabs, matching the two slots of titles and titles_b.
	 */
	private static final int TAB_COUNT = 2;
	public static final String TAG = "UserInfoActivity";
	private Handler mHandler;
	private Handler mHandler2;
	private Handler mHandler3;

	private CircleImageView face;
	private ImageView iv_edit_info;
	private ImageView iv_userStatus;
	private MyInformation user;
	private int userid;
	private LoadingDialog loading;
	private BaseApplication appContext;
	private ImageView btn_follow;
	private LinearLayout LL_follow, LL_fans;
	private TextView tv_follow_count, tv_fans_count;
	private TextView name;
	private TextView mystatus_value;
	private MyPublishAdapter adapter;
	private MySupportAdapter adapter3;
	private TextView LocationResult;
	private ImageView user_info_setting;
	private ImageView user_info_cart;
	private ListView listView;
	private LinearLayout sectionB;
	/**
	 * Header height in pixels; getScrollY() is compared against it to decide whether the pinned
	 * tab bar shows.
	 */
	private int aHeight;
	private ImageView onBackLinear;

	private int userStatus = -1;
	/**
	 * Static, so it is shared by every instance; initImageView() recomputes it each time a profile
	 * screen is created.
	 */
	private static int offset = 0; //动画图片偏移量
	private static int lineWidth = 0;
	private ImageView cursor = null;
	private ImageView cursor2 = null;
	private TextView text1;
	private TextView text3;
	private TextView text_b1;
	private TextView text_b3;

	/**
	 * Index of the selected tab, 0 or 1; currentPage() animates from it and then overwrites it.
	 */
	private int current_index = 0;

	private boolean isLoadingMore = false;
	/**
	 * Incremented before each published-list request, so the first request after refreashData()
	 * asks for page 1.
	 */
	private int currentPage = 0;
	private int currentPage2 = 0;
	private int currentPage3 = 0;
	private int curActiveCatalog = 1;
	private int curActiveCatalog3 = 1;

	private ImageLoader mImageLoader;
	DisplayImageOptions options;

	/**
	 * Header tab labels; titles_b holds the labels of the pinned bar in the same order, so one
	 * index recolours both.
	 */
	TextView[] titles = new TextView[2];
	TextView[] titles_b = new TextView[2];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		appContext = (BaseApplication) getApplication();
		if (!appContext.isNetworkConnected()) {
			UIHelper.ToastMessage(UserInfoActivity.this, R.string.network_not_connected);
		}
		mImageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_menu_touxiang) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.ic_menu_touxiang) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_menu_touxiang) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.build(); // 创建配置过得DisplayImageOption对象

		// Without a positive id there is nothing to load, so the activity closes before any views
		// are looked up.
		userid = getIntent().getIntExtra("userid", 0);
		if (userid < 1) {
			finish();
		} else {
			// Order matters: initEvents() attaches listeners to views that initViews() finds, and
			// initData() may call reView(), which writes to those views.
			initViews();
			initEvents();
			initData();
		}
	}

	/**
	 * Estimates how far the list has scrolled, in pixels, from the first visible child. With the
	 * header first and its top at -50 the result is 50. With row 2 first, top -10, rows 100 high
	 * and a list 800 high it is 10 + 200 + 800 = 1010, so any position past the header counts as
	 * beyond aHeight.
	 */
	public int getScrollY() {
		View c = listView.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int top = c.getTop();

		// The list height is added only once the header has scrolled out of view.
		return -top + firstVisiblePosition * c.getHeight() + (firstVisiblePosition >= 1 ? listView.getHeight() : 0); // 监听页面垂直滚动的距离
	}

	@Override
	protected void initViews() {
		listView = (ListView) findViewById(R.id.main_list_view);

		adapter = new MyPublishAdapter(appContext, mImageLoader);
		listView.setAdapter(adapter);
		adapter3 = new MySupportAdapter(appContext, mImageLoader, 1);
		// Tab bar kept outside the list; the scroll listener shows it so the tabs stay reachable
		// after the header has scrolled away.
		sectionB = (LinearLayout) findViewById(R.id.main_section_b_outside);
		aHeight = getResources().getDimensionPixelSize(R.dimen.userinfo_a_height);

		View headerView = LayoutInflater.from(UserInfoActivity.this).inflate(R.layout.lv_userinfo_header, null);
		// The header is added once here; later adapter swaps in MyOnclickListener keep it.
		listView.addHeaderView(headerView);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Visibility is only changed when it differs, so repeated scroll callbacks don't
				// reset it each frame.
				if (getScrollY() >= aHeight) {
					if (sectionB.getVisibility() == View.INVISIBLE) {
						sectionB.setVisibility(View.VISIBLE);
					}
				} else if (getScrollY() < aHeight) {
					if (sectionB.getVisibility() == View.VISIBLE)
						sectionB.setVisibility(View.INVISIBLE);
				}

			}
		});

		LocationResult = (TextView) headerView.findViewById(R.id.user_info_area);
		onBackLinear = (ImageView) headerView.findViewById(R.id.LL_back);
		onBackLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		LL_follow = (LinearLayout) headerView.findViewById(R.id.LL_follow);
		LL_fans = (LinearLayout) headerView.findViewById(R.id.LL_fans);

		tv_follow_count = (TextView) headerView.findViewById(R.id.tv_follow_count);
		tv_fans_count = (TextView) headerView.findViewById(R.id.tv_fans_count);

		// These views come from the activity layout, not the header, so they don't scroll with the
		// list.
		btn_follow = (ImageView) findViewById(R.id.btn_follow);
		face = (CircleImageView) findViewById(R.id.user_info_userface);
		iv_userStatus = (ImageView) findViewById(R.id.user_info_status);
		name = (TextView) findViewById(R.id.user_info_username);
		mystatus_value = (TextView) findViewById(R.id.tv_mystatus_value);

		cursor = (ImageView) headerView.findViewById(R.id.cursor);
		cursor2 = (ImageView) findViewById(R.id.cursor_b);
		// Must run after both cursors are found, since it sets their image matrices.
		initImageView(); // 初始化动画

		text_b1 = (TextView) findViewById(R.id.text1_b);
		text_b3 = (TextView) findViewById(R.id.text3_b);

		text1 = (TextView) headerView.findViewById(R.id.text1);
		text3 = (TextView) headerView.findViewById(R.id.text3);

		titles[0] = text1;
		titles[1] = text3;

		titles_b[0] = text_b1;
		titles_b[1] = text_b3;
	}

	/**
	 * Moves both cursors from the current tab to the given one and recolours the labels. With a
	 * 1080 px screen and a 60 px line, offset is 105 and one is 270, so tab 0 to 1 slides 270 px,
	 * a quarter of the screen.
	 */
	private void currentPage(int index) {
		final int one = offset * 2 + lineWidth; //两个相邻页面的偏移量
		// 动画起点为切换前的位置
		final int from = current_index;
		handler_c.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The same Animation object is started on both cursors, so they move in step.
				Animation animation = new TranslateAnimation(one * from, one * index, 0, 0);//平移动画
				animation.setFillAfter(true); // 动画终止时停留在最后一帧 ，不然会回到没有执行前的状态
				animation.setDuration(1000); //动画持续时间 1秒
				cursor.startAnimation(animation); //执行动画
				cursor2.startAnimation(animation); //执行动画
			}
		}, 0);

		titles[current_index].setTextColor(appContext.getResources().getColor(R.color.gray));
		titles[index].setTextColor(appContext.getResources().getColor(R.color.red));

		titles_b[current_index].setTextColor(appContext.getResources().getColor(R.color.gray));
		titles_b[index].setTextColor(appContext.getResources().getColor(R.color.red));

		current_index = index;
	}

	/**
	 * Sets the static lineWidth and offset used by currentPage(), and places both cursors at their
	 * start position.
	 */
	private void initImageView() {
		lineWidth = BitmapFactory.decodeResource(getResources(), R.drawable.icon_red_active).getWidth(); //获取上方滚动条宽度

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);//获取分辨率宽度
		int screenWidth = dm.widthPixels;

		Matrix matrix = new Matrix();
		// Centres the line in a quarter of the screen: 1080 px wide and a 60 px line gives (270 -
		// 60) / 2 = 105.
		offset = (int) (((screenWidth / 4.0f) - lineWidth) / 2);
		// Starts the cursors in the second quarter: 105 + 270 = 375 px for a 1080 px screen.
		matrix.postTranslate(offset + (screenWidth / 4), 0); //移动初始位置
		cursor.setImageMatrix(matrix);
		cursor2.setImageMatrix(matrix);
	}

	@Override
	protected void initEvents() {
		MyOnclickListener mOnclickListener = new MyOnclickListener();

		btn_follow.setOnClickListener(followClickListener);
		text1.setOnClickListener(mOnclickListener);
		text3.setOnClickListener(mOnclickListener);
		text_b1.setOnClickListener(mOnclickListener);
		text_b3.setOnClickListener(mOnclickListener);
		LL_follow.setOnClickListener(mOnclickListener);
		LL_fans.setOnClickListener(mOnclickListener);
	}

	private View.OnClickListener followClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Logged-out users get the login dialog and no request is sent.
			BaseApplication ac = (BaseApplication) appContext.getApplicationContext();
			if (!ac.isLogin())
				UIHelper.showLoginDialog(appContext);
			// Until the profile has loaded there is no follow state to flip.
			else if (user != null) {
				final int uid = ac.getLoginUid();
				// Created on the UI thread inside the click, so it can update the button and the
				// cached profile there.
				final Handler handler = new Handler() {
					public void handleMessage(Message msg) {

						if (msg.what == 1) {
							Result res = (Result) msg.obj;
							if (res.OK()) {
								// The local flag is flipped only after the server answers OK, so
								// the icon and the next request follow the confirmed state.
								if (user.isFollow) {
									user.isFollow = false;
									((ImageView) v).setImageResource(R.drawable.icon_gerenzhong_nor);
									UIHelper.ToastMessage(appContext, "已取消");
								} else {
									user.isFollow = true;
									((ImageView) v).setImageResource(R.drawable.icon_gerenzhong_act);
									UIHelper.ToastMessage(appContext, "已关注");
								}
							} else
								UIHelper.ToastMessage(appContext, res.getErrorMessage());
						} else {
							((AppException) msg.obj).makeToast(appContext);
						}
					}
				};
				new Thread() {
					public void run() {
						Message msg = new Message();
						try {
							Result res;
							// The current flag picks the call: a followed user is removed and any
							// other user is added.
							if (user.isFollow) {
								res = ac.delRelation(uid, userid, 2);
							} else
								res = ac.addRelation(uid, userid, 2);
							// what = 1 marks a Result and -1 an AppException; the handler casts
							// msg.obj according to it.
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
		}
	};

	/**
	 * Handles both tab bars and the two count areas; a header label and its pinned copy share one
	 * case, so either switches the same tab.
	 */
	private class MyOnclickListener implements View.OnClickListener {
		public void onClick(View v) {
			int mID = v.getId();
			switch (mID) {
				case R.id.text1:
				case R.id.text1_b:
					currentPage(0);
					// Swapping adapters replaces the rows but not the header, and each tab switch
					// reloads its first page.
					listView.setAdapter(adapter);
					refreashData();
					break;
				case R.id.text3:
				case R.id.text3_b:
					currentPage(1);
					listView.setAdapter(adapter3);
					refreashData3();
					break;
				case R.id.LL_follow: {
					Intent intent7 = new Intent(UserInfoActivity.this, MyFollowActivity.class);
					// The follow and fans screens are passed the profile's id, not the logged-in
					// user's.
					intent7.putExtra("userid", userid);
					startActivity(intent7);
				}
					break;
				case R.id.LL_fans: {
					Intent intent8 = new Intent(UserInfoActivity.this, MyFansActivity.class);
					intent8.putExtra("userid", userid);
					startActivity(intent8);
				}
					break;
				default:
					break;
			}
		}
	}

	private void initData() {
		// what = 1 with a non-null object is the only case that fills the views; otherwise an
		// exception in msg.obj is shown as a toast.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (loading != null)
					loading.dismiss();
				if (msg.what == 1 && (msg.obj != null)) {
					user = (MyInformation) msg.obj;
					reView();
				} else {
					if (msg.obj != null)
						((AppException) msg.obj).makeToast(UserInfoActivity.this);

				}
			}
		};
		loadUserInfoThread(true);
	}

	//下载信息个人信息
	private void loadUserInfoThread(final boolean isRefresh) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// isRefresh is passed through to getUserInformation; initData() always passes
					// true.
					MyInformation user = ((BaseApplication) getApplication()).getUserInformation(isRefresh, userid);
					msg.what = 1;
					msg.obj = user;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// mHandler is read here, when the thread finishes, so it must already be assigned,
				// which initData() does before starting the thread.
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Runs on the UI thread once user is set; every step after it reads that field.
	 */
	private void reView() {
		initInfo();
		initStatus();
		initActivity();
	}

	private void initInfo() {
		String t = user.getFace();
		mImageLoader.displayImage(t, face, options);
		name.setText(user.getName());
		LocationResult.setText(user.getCity());

		// Appending "" turns the number into text, so setText does not treat it as a resource id.
		tv_follow_count.setText(user.getFollowerscount() + "");
		tv_fans_count.setText(user.getFanscount() + "");
		if (user.isFollow) {
			btn_follow.setImageResource(R.drawable.icon_gerenzhong_act);
		} else
			btn_follow.setImageResource(R.drawable.icon_gerenzhong_nor);
	}

	/**
	 * Status codes 1 to 4 each get an icon and a label; any other value, including the initial -1,
	 * gets the default icon and the "not set" text.
	 */
	private void initStatus() {
		userStatus = user.getUserStatus();
		if (userStatus == 1)
			iv_userStatus.setImageResource(R.drawable.ic_yuejingqi_active2);
		else if (userStatus == 2)
			iv_userStatus.setImageResource(R.drawable.ic_beiyun_active2);
		else if (userStatus == 3)
			iv_userStatus.setImageResource(R.drawable.ic_yunfu_active2);
		else if (userStatus == 4)
			iv_userStatus.setImageResource(R.drawable.ic_lama_active2);
		else {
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

	/**
	 * Resets paging and replaces the published list with page 1 once the result arrives.
	 */
	private void refreashData() {
		currentPage = 0;
		isLoadingMore = true;

		// Assigned before the request starts because the worker thread reads mHandler2 only when
		// it sends its result.
		mHandler2 = new Handler() {
			public void handleMessage(Message msg) {
				if (loading != null)
					loading.dismiss();
				// what holds the page size, so 0 with a list still counts as success and clears
				// the adapter; -1 means msg.obj is an AppException.
				if (msg.what >= 0 && (msg.obj != null)) {
					adapter.setEmpty();
					adapter.setDate(((ActiveList) msg.obj).getActivelist());
					adapter.notifyDataSetChanged();
					isLoadingMore = false;
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(UserInfoActivity.this);

				}
			}
		};
		loadTopicDataThread();
	}

	/**
	 * Same request as refreashData() but appends the next page instead of clearing the rows.
	 */
	private void loadMoreData() {
		isLoadingMore = true;

		mHandler2 = new Handler() {
			public void handleMessage(Message msg) {
				if (loading != null)
					loading.dismiss();
				if (msg.what >= 0 && (msg.obj != null)) {
					adapter.addDate(((ActiveList) msg.obj).getActivelist());
					adapter.notifyDataSetChanged();
					isLoadingMore = false;
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(UserInfoActivity.this);

				}
			}
		};
		loadTopicDataThread();
	}

	private void loadTopicDataThread() {
		// A new dialog for each request, after the one of a request still running is closed; the
		// field keeps the latest, and that is the one the handlers dismiss.
		if (loading != null)
			loading.dismiss();
		loading = new LoadingDialog(this);
		loading.show();
		// Advanced on the UI thread before the thread starts, so the request sees the new page
		// number.
		currentPage++;
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					ActiveList list = appContext.getActiveList(curActiveCatalog, currentPage, true, userid);
					// Page size is sent as what, which is how handlers tell success (0 or more)
					// from failure (-1).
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
	 * Support-tab counterpart of refreashData(), using currentPage3, mHandler3 and adapter3.
	 */
	private void refreashData3() {
		currentPage3 = 0;
		isLoadingMore = true;

		mHandler3 = new Handler() {
			public void handleMessage(Message msg) {
				if (loading != null)
					loading.dismiss();
				if (msg.what >= 0 && (msg.obj != null)) {
					adapter3.setEmpty();
					adapter3.setDate(((FavoriteList) msg.obj).getFavoritelist());
					adapter3.notifyDataSetChanged();
					isLoadingMore = false;
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(UserInfoActivity.this);

				}
			}
		};
		loadTopicDataThread3();
	}

	private void loadMoreData3() {
		isLoadingMore = true;

		mHandler3 = new Handler() {
			public void handleMessage(Message msg) {
				if (loading != null)
					loading.dismiss();
				// Appends to adapter3 on success; on -1 the error is shown as a toast and rows are
				// kept.
				if (msg.what >= 0 && (msg.obj != null)) {
					adapter3.addDate(((FavoriteList) msg.obj).getFavoritelist());
					adapter3.notifyDataSetChanged();
					isLoadingMore = false;
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(UserInfoActivity.this);

				}
			}
		};
		loadTopicDataThread3();
	}

	/**
	 * Shares the loading field with loadTopicDataThread(), so a dialog from either tab is closed
	 * before a new one is shown.
	 */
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
					// curActiveCatalog3 stays at its initial value of 1, so every request uses it.
					FavoriteList list = appContext.getFavoriteList(curActiveCatalog3, currentPage3, true, userid);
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


	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// Loads the published tab only while its adapter is empty, so returning to the screen
		// keeps rows already loaded.
		if (adapter.getCount() == 0) {
			refreashData();
		}
	}

	@Override
	protected void onDestroy() {
		// 关闭仍在显示的加载框
		if (loading != null)
			loading.dismiss();
		super.onDestroy();
	}

	//用于投递光标动画
	private Handler handler_c = new Handler();

}
