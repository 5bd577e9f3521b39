/*
 * Runs skin, heart-rate and UV tests against a Bluetooth LE tester and records the results. A page
 * calls startTest, which stores the command, part and page. It then writes the command at once if
 * the link is ready, or connects and sets mPending. GATT callbacks arrive off the UI thread and
 * step through one chain: discover services, enable notifications, read firmware, read battery.
 * ready() then marks the link usable on the UI thread and sends any pending command. Readings are
 * posted to the UI thread, collected per test and averaged. finishTest shows the result and saves
 * it to preferences, TestDB, the server when logged in, and the day's record for skin tests.
 */
package com.telretor.meione.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;

import com.telretor.meione.AppException;
import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.adapter.TestFragmentAdapter;
import com.telretor.meione.db.RecordModel;
import com.telretor.meione.db.TestDB;
import com.telretor.meione.entity.Record;
import com.telretor.meione.entity.Result;
import com.telretor.meione.entity.Test;
import com.telretor.meione.utils.DateUtils;
import com.telretor.meione.utils.UIHelper;

import java.util.UUID;

/**
 * 测试(tab 3): 水分、油分、心率、紫外线四页, 通过蓝牙LE与测试仪通信.
 * 协议: 测量服务 SERVICE_UUID 下, 向 CMD_UUID 写入 {命令, 部位} 开始测试(命令 2 皮肤, 3 紫外线, 4 心率;
 * 部位 1 眼部, 2 脸部, 3 手部, 4 心率, 5 紫外线); 测试仪从 DATA_UUID 通知读数:
 * {2, 水分, 油分} 一次皮肤采样, {4, 心率} 一次心率采样(0 = 未检测到脉搏), {3, 紫外线指数, 光照(4字节, 低位在前)}.
 * 固件版本(日期 yyyy-M-d)读自设备信息服务的 Firmware Revision, 电量读自电池服务的 Battery Level.
 */
@SuppressLint("NewApi")
public class TestActivity extends BaseActivity {

	public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID CMD_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	public static final UUID DATA_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	public static final UUID DIS_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
	public static final UUID FIRMWARE_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
	public static final UUID BATTERY_UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
	public static final UUID BATTERY_LEVEL_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

	/**
	 * The same string is the broadcast action mItemReceiver listens for, and it carries the page
	 * index in the "test_item" extra.
	 */
	public static final String ACTION_TEST_ITEM = "com.telretor.meione.TestActivity";
	/**
	 * Request code for FindDeviceActivity, checked in onActivityResult.
	 */
	private static final int REQUEST_FIND_DEVICE = 1;

	// 页面顺序: 水分, 油分, 心率, 紫外线
	private static final int[] ITEMS = { 1, 4, 2, 3 };
	// 每页对应的测试类型(Test.type)与首页显示的最近一次测试值
	private static final int[] TYPES = { 1, 2, 4, 3 };
	/**
	 * Indexed by page number like TYPES, so page 2 (heart rate) stores its result under
	 * "end_heart_value" and as Test type 4.
	 */
	private static final String[] END_KEYS = { "end_water_value", "end_oil_value", "end_heart_value", "end_uv_value" };

	/**
	 * While false, onReading drops every reading and ready() does not send a pending command;
	 * finishTest and stopTest clear it.
	 */
	public boolean isTesting = false;
	// 尚未出结果的皮肤测试数, 为0时不再收皮肤读数
	public int skinTestCount = 0;
	/**
	 * Next free slot in skin_val; a skin result is taken once it reaches five.
	 */
	public int skin_count = 0;
	public int[] skin_val = new int[5];
	/**
	 * Next free slot in hrm_val; a heart-rate result is taken after ten non-zero samples.
	 */
	public int hrm_count = 0;
	public int[] hrm_val = new int[10];

	private BaseApplication appContext;
	private ViewPager mViewPager;
	private TestFragmentAdapter mAdapter;
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables move GATT
	 * callbacks onto the UI thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Null while there is no connection; cleared by onDestroy and disconnected() so the next
	 * startTest connects again.
	 */
	private BluetoothGatt mGatt;
	/**
	 * Set on service discovery; writeCommand runs only once mReady is set, which comes after
	 * discovery.
	 */
	private BluetoothGattCharacteristic mCmdChar;
	// 读电量时暂存已读到的固件版本
	private String mFirmware;
	/**
	 * Read again on every startTest and saved as each Test's device id.
	 */
	private String mAddress;
	/**
	 * mReady is set only at the end of the setup chain; mPending marks a command that waits for
	 * it.
	 */
	private boolean mReady = false;
	private boolean mPending = false;
	/**
	 * The running test: onReading matches frames against testCmd, and testItem picks the page and,
	 * for skin tests, the byte to read.
	 */
	private byte testCmd;
	private int testPart;
	private int testItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		appContext = (BaseApplication) getApplication();
		initViews();
		initEvents();
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mItemReceiver, new IntentFilter(ACTION_TEST_ITEM));
	}

	@Override
	protected void initViews() {
		mViewPager = (ViewPager) findViewById(R.id.vp_test);
		mAdapter = new TestFragmentAdapter(getSupportFragmentManager(), ITEMS);
		// The limit equals the page count, so all four pages stay alive and their views can be
		// updated while another page shows.
		mViewPager.setOffscreenPageLimit(ITEMS.length);
		mViewPager.setAdapter(mAdapter);
	}

	@Override
	protected void initEvents() {
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Refreshes the history chart of the page that just became visible.
				showHistory(position);
			}
		});
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mItemReceiver);
		if (mGatt != null) {
			mGatt.close();
			mGatt = null;
		}
		super.onDestroy();
	}

	// 首页点击测试项时跳到对应页
	private BroadcastReceiver mItemReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives 0, the water page; values outside 0..3 are ignored.
			int item = intent.getIntExtra("test_item", 0);
			if (item >= 0 && item < ITEMS.length) {
				mViewPager.setCurrentItem(item);
			}
		}
	};

	/**
	 * The tag matches the form FragmentPagerAdapter gives the pages it adds to the pager.
	 */
	private TestFragment fragment(int item) {
		// A page that the system made again (after a rotation) is the one the pager shows.
		Object shown = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_test + ":" + item);
		return shown != null ? (TestFragment) shown : (TestFragment) mAdapter.getItem(item);
	}

	/**
	 * 开始测试: cmd 2 皮肤, 3 紫外线, 4 心率; part 测试部位; item 页面序号.
	 */
	public void startTest(byte cmd, int part, int item) {
		// Stored before any check, so callbacks that arrive later know which test and page they
		// belong to.
		testCmd = cmd;
		testPart = part;
		testItem = item;
		// An empty address means no tester has been paired yet.
		mAddress = getSharedPreferences("share", MODE_PRIVATE).getString("device_address", "");
		if (mAddress.equals("")) {
			// 未配对, 先查找设备
			stopTest();
			// On return the user only sees a toast and must start the test again.
			startActivityForResult(new Intent(this, FindDeviceActivity.class), REQUEST_FIND_DEVICE);
			return;
		}
		// With no adapter, or Bluetooth off, the flags are reset and the system is asked to enable
		// it; the test is not resumed afterwards.
		BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			stopTest();
			startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
			return;
		}
		fragment(item).showProgress(true, item);
		// Skin tests light the button of their part; other tests always pass 1. For example, cmd 4
		// gives 1.
		fragment(item).SetButtonActive(item, cmd == 2 ? part : 1);
		// When not ready, the command waits in mPending for ready(). A connection that is already
		// in progress is reused rather than opened twice.
		if (mReady) {
			writeCommand();
		} else {
			mPending = true;
			if (mGatt == null) {
				BluetoothDevice device = adapter.getRemoteDevice(mAddress);
				mGatt = device.connectGatt(this, false, mGattCallback);
			}
		}
	}

	/**
	 * Clears only the test flags; the GATT connection stays open for the next test.
	 */
	private void stopTest() {
		isTesting = false;
		skinTestCount = 0;
		mPending = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_FIND_DEVICE && resultCode == RESULT_OK) {
			UIHelper.ToastMessage(this, "设备已配对，请选择测试项目");
		}
	}

	/**
	 * mPending is cleared first so ready() cannot send the same command again. The payload is
	 * {cmd, part}; for example, a face skin test writes {2, 2}.
	 */
	private void writeCommand() {
		mPending = false;
		mCmdChar.setValue(new byte[] { testCmd, (byte) testPart });
		mGatt.writeCharacteristic(mCmdChar);
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// Setup continues in onServicesDiscovered.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// Closing releases the connection, and disconnected() then nulls mGatt so the next
				// startTest opens a new one.
				gatt.close();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						disconnected("设备连接已断开");
					}
				});
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = gatt.getService(SERVICE_UUID);
			if (service == null) {
				gatt.close();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						disconnected("不是配对的测试仪");
					}
				});
				return;
			}
			// Kept for writeCommand.
			mCmdChar = service.getCharacteristic(CMD_UUID);
			BluetoothGattCharacteristic data = service.getCharacteristic(DATA_UUID);
			// setCharacteristicNotification only enables local delivery, while writing
			// ENABLE_NOTIFICATION_VALUE to the CCCD tells the device to send. Android GATT runs
			// one request at a time, so the next read waits for onDescriptorWrite.
			gatt.setCharacteristicNotification(data, true);
			BluetoothGattDescriptor cccd = data.getDescriptor(CCCD_UUID);
			cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(cccd);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// 通知已打开, 再读固件版本
			BluetoothGattService dis = gatt.getService(DIS_UUID);
			// A device without the device information service skips straight to the battery read,
			// with no firmware.
			if (dis != null && dis.getCharacteristic(FIRMWARE_UUID) != null) {
				gatt.readCharacteristic(dis.getCharacteristic(FIRMWARE_UUID));
			} else {
				readBattery(gatt, null);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
			if (FIRMWARE_UUID.equals(c.getUuid())) {
				// A failed read passes null, so no firmware is stored.
				readBattery(gatt, status == BluetoothGatt.GATT_SUCCESS ? c.getStringValue(0) : null);
			} else if (BATTERY_LEVEL_UUID.equals(c.getUuid())) {
				// Battery level is one unsigned byte at offset 0, so 0x55 gives 85. mFirmware
				// carries the firmware from the previous read.
				ready(mFirmware, status == BluetoothGatt.GATT_SUCCESS
						? c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) : null);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
			if (DATA_UUID.equals(c.getUuid())) {
				// The copy keeps this frame intact if the characteristic value changes before the
				// posted runnable runs.
				final byte[] value = c.getValue().clone();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onReading(value);
					}
				});
			}
		}
	};

	/** 固件版本之后再读电量; 没有电池服务的设备直接就绪. */
	private void readBattery(BluetoothGatt gatt, String firmware) {
		// mFirmware is set only when a battery read follows, because onCharacteristicRead must
		// then pass it on to ready().
		BluetoothGattService battery = gatt.getService(BATTERY_UUID);
		if (battery != null && battery.getCharacteristic(BATTERY_LEVEL_UUID) != null) {
			mFirmware = firmware;
			gatt.readCharacteristic(battery.getCharacteristic(BATTERY_LEVEL_UUID));
		} else {
			ready(firmware, null);
		}
	}

	/**
	 * Called from GATT callback threads, so all work is posted to the UI thread; a null value
	 * leaves that preference unchanged.
	 */
	private void ready(final String firmware, final Integer power) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (firmware != null) {
					getSharedPreferences("share", MODE_PRIVATE).edit()
							.putString("device_firware", firmware.trim()).commit();
				}
				if (power != null) {
					getSharedPreferences("share", MODE_PRIVATE).edit().putInt("device_power", power).commit();
				}
				// A pending command is sent only if the test is still running, so a test reset in
				// the meantime sends nothing.
				mReady = true;
				if (mPending && isTesting) {
					writeCommand();
				}
			}
		});
	}

	/**
	 * Runs on the UI thread. The page UI and toast are reset only if a test was running.
	 */
	private void disconnected(String msg) {
		mGatt = null;
		mReady = false;
		if (isTesting) {
			fragment(testItem).showProgress(false, testItem);
			fragment(testItem).SetButtonActive(testItem, 0);
			UIHelper.ToastMessage(this, msg);
		}
		stopTest();
	}

	/** 处理测试仪的一条读数(UI线程). */
	private void onReading(byte[] v) {
		// Frames from another command are dropped; for example, a UV frame that arrives during a
		// skin test is ignored.
		if (!isTesting || v.length < 2 || v[0] != testCmd) {
			return;
		}
		switch (v[0]) {
		case 2:// 皮肤: 水分页取水分, 油分页取油分
			// skinTestCount of 0 means no skin result is awaited, so extra samples are ignored.
			if (skinTestCount == 0 || v.length < 3) {
				return;
			}
			// Byte 1 + testItem is read, so the water page (0) takes v[1] and the oil page (1)
			// takes v[2]. Masking with 0xFF reads it as unsigned 0..255.
			skin_val[skin_count++] = v[1 + testItem] & 0xFF;
			// Five samples 40, 42, 41, 43 and 44 sum to 210, which averages to 42; skin tests
			// carry no lux.
			if (skin_count == skin_val.length) {
				skinTestCount = 0;
				finishTest(average(skin_val, skin_count), 0);
			}
			break;
		case 4:// 心率: 0 为未检测到脉搏
			int hr = v[1] & 0xFF;
			// A zero sample is not counted, so only samples with a detected pulse go into the ten.
			if (hr == 0) {
				return;
			}
			hrm_val[hrm_count++] = hr;
			// Each sample is shown live before the final average.
			fragment(testItem).showData2(String.valueOf(hr));
			if (hrm_count == hrm_val.length) {
				finishTest(average(hrm_val, hrm_count), 0);
			}
			break;
		case 3:// 紫外线与光照
			if (v.length < 6) {
				return;
			}
			// Little-endian: v[2..5] = 0x10, 0x27, 0, 0 gives 10000. Each byte is masked so its
			// sign bit does not spread into the higher bytes.
			int lux = (v[2] & 0xFF) | (v[3] & 0xFF) << 8 | (v[4] & 0xFF) << 16 | (v[5] & 0xFF) << 24;
			// A UV test ends on its first valid frame.
			finishTest(v[1] & 0xFF, lux);
			break;
		}
	}

	/**
	 * Callers pass only full arrays, so count is never zero here.
	 */
	private static int average(int[] val, int count) {
		int sum = 0;
		for (int i = 0; i < count; i++) {
			sum += val[i];
		}
		// Float division and then rounding, so a sum of 7 over 2 gives 3.5, which rounds to 4.
		return Math.round((float) sum / count);
	}

	/** 显示结果与建议, 保存到本地、服务器和首页. */
	private void finishTest(int value, int lux) {
		// isTesting is cleared before anything else, so readings that arrive late are dropped.
		final int item = testItem;
		isTesting = false;
		TestFragment f = fragment(item);
		f.showProgress(false, item);
		f.SetButtonActive(item, 0);
		f.showData2(String.valueOf(value));
		f.showTips(item, value, lux);

		// One editor collects both keys and commits once after the saves.
		SharedPreferences.Editor editor = getSharedPreferences("share", MODE_PRIVATE).edit();
		editor.putString(END_KEYS[item], String.valueOf(value));
		// The part is stored only for skin tests; other tests store 0.
		saveTest(TYPES[item], value, testCmd == 2 ? testPart : 0);
		if (testCmd == 2) {
			saveRecord(item, value);
		}
		if (testCmd == 3) {
			// 紫外线测试同时测得光照
			editor.putString("end_ii_value", String.valueOf(lux));
			// Light is saved as its own Test type 6, so a UV test at 5 with 10000 lux adds two
			// rows, of type 3 and type 6.
			saveTest(6, lux, 0);
		}
		editor.commit();
		// Redraws the chart so it includes the row just saved locally.
		showHistory(item);
	}

	/**
	 * The local row is always written, on the caller's thread. The server upload runs only when
	 * logged in, on a worker thread, and any failure message is shown through mHandler.
	 */
	private void saveTest(int type, int value, int parts) {
		final Test t = new Test();
		t.setType(type);
		t.setMtime(System.currentTimeMillis());
		t.setUserid(appContext.loginUid);
		t.setMvalue(value);
		t.setDeviceid(mAddress);
		t.setParts(parts);
		TestDB.getInstance(appContext).add(t);
		if (!appContext.isLogin()) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					final Result res = appContext.addTest(t);
					if (!res.OK()) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								UIHelper.ToastMessage(TestActivity.this, res.getErrorMessage());
							}
						});
					}
				} catch (final AppException e) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							e.makeToast(TestActivity.this);
						}
					});
				}
			}
		}.start();
	}

	/** 水分、油分记入当天的记录(本地与服务器), 没有当天的记录时新建, 同记录页. */
	private void saveRecord(int item, int value) {
		// The day's existing record is reused if there is one, so water and oil taken on the same
		// day share a single record.
		String date = DateUtils.formatDay(System.currentTimeMillis());
		RecordModel model = new RecordModel(appContext);
		Record record = model.queryByDate(date);
		if (record == null) {
			record = new Record();
			record.setRecordDate(date);
			record.setUserId(appContext.getLoginUid());
			record.setUserStatus(appContext.getLoginInfo().getUserStatus());
		}
		// Page 0 sets water and any other page sets oil; only skin tests reach here, from pages 0
		// and 1.
		if (item == 0) {
			record.setWater(value);
		} else {
			record.setOil(value);
		}
		model.update(record);
	}

	/** 页面的历史测试曲线(本地记录). */
	private void showHistory(int item) {
		TestFragment f = fragment(item);
		// Skips pages whose view has not been created yet; the local query is for this user with a
		// limit of 30.
		if (f.getView() != null) {
			f.showValue(TestDB.getInstance(appContext).lastTests(TYPES[item], appContext.loginUid, 30));
		}
	}
}
