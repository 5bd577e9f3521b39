/*
 * Settings screen that shows the app's toggles, cache size, app version and the bound device's
 * serial number and firmware, and routes row and button clicks to other screens or actions.
 * onCreate sets the layout and stores the application object, then binds views and toggles
 * (initViews), attaches click handling (initEvents), sets the header, and fills the read-only
 * labels (initData). Three segmented toggles read their first state from the application object
 * and write each change back through it or UIHelper. Device details come from the "share"
 * SharedPreferences file, read both when the screen is filled and when the firmware row is tapped.
 */
package com.telretor.meione.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telretor.meione.BaseApplication;
import com.telretor.meione.MethodsCompat;
import com.telretor.meione.R;
import com.telretor.meione.UpdateManager;
import com.telretor.meione.utils.FileUtils;
import com.telretor.meione.utils.UIHelper;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.File;

public class SettingActivity extends BaseActivity {

	private BaseApplication appContext;

	private TextView topTxt;
	private RelativeLayout More_list_picture;
	private RelativeLayout More_list_sound;
	private RelativeLayout More_list_check_version;
	private RelativeLayout More_list_cache;
	private RelativeLayout More_list_help;
	private RelativeLayout More_list_feedback;
	private RelativeLayout More_list_update;
	private RelativeLayout More_list_about;
	private RelativeLayout More_list_os;
	private RelativeLayout More_list_SerialNumber;

	private TextView tv_cache_size;
	private TextView tv_soft_version;
	private TextView tv_os_version;
	private TextView tv_serial_number;
	private Button mBtnLogout;
	private Button mBtnExit;
	private LinearLayout onBackLinear;
	private ImageView mMore_list_likeapp;
	private ImageView mMore_list_moreapp;
	private ImageView mMore_list_tuanapp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		// Must be assigned before initViews, which calls isLogin, isCheckUp, isLoadImage and
		// isVoice on it; running initViews first would throw a NullPointerException.
		appContext = (BaseApplication) getApplication();
		initViews();
		// Runs after initViews because it attaches listeners to the fields that initViews assigns.
		initEvents();

		topTxt = (TextView) findViewById(R.id.txt_linear);
		onBackLinear = (LinearLayout) findViewById(R.id.LL_back);
		topTxt.setText("系统设置");
		onBackLinear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Runs after initViews so the label fields it writes to are already bound.
		initData();
	}

	protected void initViews() {
		More_list_picture = (RelativeLayout) findViewById(R.id.More_list_picture);
		More_list_sound = (RelativeLayout) findViewById(R.id.More_list_sound);
		More_list_check_version = (RelativeLayout) findViewById(R.id.More_list_check_version);
		More_list_cache = (RelativeLayout) findViewById(R.id.More_list_cache);
		More_list_help = (RelativeLayout) findViewById(R.id.More_list_help);
		More_list_feedback = (RelativeLayout) findViewById(R.id.More_list_feedback);
		More_list_update = (RelativeLayout) findViewById(R.id.More_list_update);
		More_list_os = (RelativeLayout) findViewById(R.id.More_list_os);
		More_list_SerialNumber = (RelativeLayout) findViewById(R.id.More_list_SerialNumber);
		More_list_about = (RelativeLayout) findViewById(R.id.More_list_about);
		tv_cache_size = (TextView) findViewById(R.id.tv_cache_size);
		tv_soft_version = (TextView) findViewById(R.id.tv_soft_version);
		tv_os_version = (TextView) findViewById(R.id.tv_os_version);
		tv_serial_number = (TextView) findViewById(R.id.tv_serial_number);
		mBtnLogout = (Button) findViewById(R.id.btn_logout);
		// The hidden logout button still gets a click listener in initEvents, but a GONE view
		// cannot be tapped.
		if (!appContext.isLogin())
			mBtnLogout.setVisibility(View.GONE);
		mBtnExit = (Button) findViewById(R.id.btn_exit);

		SegmentedGroup segmented1 = (SegmentedGroup) findViewById(R.id.segmented1);
		segmented1.setTintColor(0xff1b7ce8);

		// Each toggle is checked before its listener is attached, so setting the starting state
		// does not fire onCheckedChanged and write the same value back.
		Boolean isUp = appContext.isCheckUp();
		if (isUp) {
			segmented1.check(R.id.button11);
		} else {
			segmented1.check(R.id.button12);
		}
		// Only the two known button ids change the setting; any other checked id falls through the
		// switch and changes nothing.
		segmented1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.button11:
					appContext.setConfigCheckUp(true);
					break;
				case R.id.button12:
					appContext.setConfigCheckUp(false);
					break;
				}
			}
		});

		SegmentedGroup segmented2 = (SegmentedGroup) findViewById(R.id.segmented2);
		segmented2.setTintColor(0xff1b7ce8);
		Boolean isLoad = appContext.isLoadImage();
		if (isLoad) {
			segmented2.check(R.id.button21);
		} else {
			segmented2.check(R.id.button22);
		}
		// Unlike the other two toggles, this one saves through UIHelper and not directly on the
		// application object.
		segmented2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.button21:
					UIHelper.changeSettingIsLoadImage(SettingActivity.this, true);
					break;
				case R.id.button22:
					UIHelper.changeSettingIsLoadImage(SettingActivity.this, false);
					break;
				}
			}
		});

		SegmentedGroup segmented3 = (SegmentedGroup) findViewById(R.id.segmented3);
		segmented3.setTintColor(0xff1b7ce8);
		Boolean isVoice = appContext.isVoice();
		if (isVoice) {
			segmented3.check(R.id.button31);
		} else {
			segmented3.check(R.id.button32);
		}
		segmented3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.button31:
					appContext.setConfigVoice(true);
					break;
				case R.id.button32:
					appContext.setConfigVoice(false);
					break;
				}
			}
		});
	}

	/**
	 * Sums the byte sizes of the internal files and cache directories, plus the external cache
	 * directory on Android 2.2 and later, and shows the total as formatted text.
	 */
	private void initData() {

		/*
		 * 缓存文件
		 */
		long fileSize = 0;
		String cacheSize = "0KB";
		File filesDir = getFilesDir();
		File cacheDir = getCacheDir();

		fileSize += FileUtils.getDirSize(filesDir);
		fileSize += FileUtils.getDirSize(cacheDir);
		// 2.2版本才有将应用缓存转移到sd卡的功能
		if (BaseApplication.isMethodsCompat(android.os.Build.VERSION_CODES.FROYO)) {
			File externalCacheDir = MethodsCompat.getExternalCacheDir(this);
			fileSize += FileUtils.getDirSize(externalCacheDir);
		}
		// A total of zero keeps the preset "0KB" label, so formatFileSize is only called for a
		// positive size.
		if (fileSize > 0)
			cacheSize = FileUtils.formatFileSize(fileSize);
		tv_cache_size.setText(cacheSize);

		/* 获取软件版本号*/
		try {
			// Reads the versionName of this app's own package; if the lookup throws, the stack
			// trace is printed and the label keeps its layout text.
			String version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			tv_soft_version.setText(version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		/* 获取系统版本与序列号*/
		SharedPreferences sharedPreferences = getSharedPreferences("share", MODE_PRIVATE);
		// Missing keys give empty strings, so both labels are blank until a device has been
		// stored. These key names, including "device_firware", must match the ones written into
		// the same "share" file and read again in the firmware branch below.
		String device = sharedPreferences.getString("device_address", "");
		String firmware = sharedPreferences.getString("device_firware", "");
		tv_serial_number.setText(device);
		tv_os_version.setText(firmware);

	}

	protected void initEvents() {

		// A single listener instance serves every row and both buttons and tells them apart by
		// view id.
		MyOnclickListener mOnclickListener = new MyOnclickListener();
		More_list_picture.setOnClickListener(mOnclickListener);
		More_list_sound.setOnClickListener(mOnclickListener);
		More_list_check_version.setOnClickListener(mOnclickListener);
		More_list_cache.setOnClickListener(mOnclickListener);
		More_list_help.setOnClickListener(mOnclickListener);
		More_list_feedback.setOnClickListener(mOnclickListener);
		More_list_update.setOnClickListener(mOnclickListener);
		More_list_os.setOnClickListener(mOnclickListener);
		More_list_SerialNumber.setOnClickListener(mOnclickListener);
		More_list_about.setOnClickListener(mOnclickListener);
		mBtnLogout.setOnClickListener(mOnclickListener);
		mBtnExit.setOnClickListener(mOnclickListener);
	}

	/**
	 * Routes a click by the clicked view's id; ids with no case end in the default branch and do
	 * nothing.
	 */
	private class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int mID = v.getId();
			switch (mID) {
			case R.id.More_list_cache:
				UIHelper.clearAppCache(SettingActivity.this);
				// The label is reset to the literal "0KB" and not re-measured after clearAppCache
				// returns.
				tv_cache_size.setText("0KB");
				break;
			case R.id.More_list_help:
				Intent intent2 = new Intent(SettingActivity.this, WebActivity.class);
				// Help opens WebActivity with info_id 1, while feedback below passes info_id 0 to
				// FeedbackActivity.
				intent2.putExtra("info_id", 1);
				startActivity(intent2);
				break;
			case R.id.More_list_feedback:
				Intent intent3 = new Intent(SettingActivity.this, FeedbackActivity.class);
				intent3.putExtra("info_id", 0);
				startActivity(intent3);
				break;
			case R.id.More_list_update:
				UpdateManager.getUpdateManager().checkAppUpdate(SettingActivity.this, true);
				break;
			case R.id.btn_logout:
				// 退出登录, 通知首页和"我的"
				appContext.logout();
				// After logout, sends a broadcast with action "MyActivity" so that receivers
				// registered for it can update, then shows a toast and closes this screen.
				sendBroadcast(new Intent("MyActivity"));
				UIHelper.ToastMessage(SettingActivity.this, "已退出登录");
				finish();
				break;
			case R.id.More_list_os:
				// 固件升级: the bound device's address, firmware date and battery level
				SharedPreferences share = getSharedPreferences("share", MODE_PRIVATE);
				// An empty stored address counts as no bound device: a toast is shown and break
				// skips the launch of the update screen.
				if (share.getString("device_address", "").length() == 0) {
					UIHelper.ToastMessage(SettingActivity.this, R.string.setting_no_device);
					break;
				}
				// Passes the stored name, address, firmware and power level to the update screen;
				// the power defaults to 0 when none was stored.
				Intent intent4 = new Intent(SettingActivity.this, SuotaUpdateActivity.class);
				intent4.putExtra(SuotaUpdateActivity.EXTRAS_DEVICE_NAME, share.getString("device_name", ""));
				intent4.putExtra(SuotaUpdateActivity.EXTRAS_DEVICE_ADDRESS, share.getString("device_address", ""));
				intent4.putExtra(SuotaUpdateActivity.EXTRAS_DEVICE_FIRMWARE, share.getString("device_firware", ""));
				intent4.putExtra(SuotaUpdateActivity.EXTRAS_DEVICE_POWER, share.getInt("device_power", 0));
				startActivity(intent4);
				break;
			case R.id.btn_exit:
				// 退出应用: closes every screen of the app
				finishAffinity();
				break;
			case R.id.More_list_about:
				Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
				startActivity(intent);
			default:
				break;
			}
		}

	}
}
