/*
 * Scans for a Bluetooth LE device that advertises a fixed name. The first such device whose
 * advertising data carries status 1 is saved to shared preferences, returned to the caller as the
 * activity result, and the activity then finishes. onCreate builds the device lists, wires the
 * views and requests Bluetooth if it is off. Both scan buttons go through scanLeDevice, which
 * starts a scan and posts a 10-second timeout on mHandler. Scan results are moved onto the UI
 * thread, where they are filtered. The two parsing methods walk the raw scan record as a chain of
 * length-prefixed structures.
 */
package com.telretor.meione.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telretor.meione.R;
import com.telretor.meione.utils.UIHelper;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class FindDeviceActivity extends BaseActivity {

	// 定义标签
	private static final String TAG = FindDeviceActivity.class.getSimpleName();
	// 请求打开蓝牙KEY
	int REQUEST_ENABLE_BT = 1;
	// 扫描ble设备的时长
	private static final long SCAN_PERIOD = 10000;
	// 存储设备的链表
	private ArrayList<BluetoothDevice> mLeDevices;
	// 链表对应的信号强度
	private ArrayList<Integer> rssis;

	// 初始化蓝牙相关的组件
	// 初始化蓝牙适配器
	BluetoothAdapter mBluetoothAdapter;
	// 设备扫描状态标志
	private boolean mScanning;
	// 蓝牙扫描的Handler
	private Handler mHandler;
	private String mDeviceName;
	private String mDeviceAddress;
	/**
	 * A device is accepted only if its name equals this string exactly, and the match is
	 * case-sensitive. device_address is static, so the last accepted address remains readable
	 * through the class after this activity finishes.
	 */
	protected static String device_name = "sweetips";
	protected static String device_address = "";

	private TextView topTxt;
	private LinearLayout onBackLinear, LL_my;
	private ImageButton mSearchButton;
	private LinearLayout mLL_status;
	private ProgressBar progressBar1, progressBar_test;
	private TextView tv_status;
	private Button btn_find;
	private ImageView ProgressBar_bg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_find_device);

		topTxt = (TextView) findViewById(R.id.txt_linear);
		onBackLinear = (LinearLayout) findViewById(R.id.LL_back);
		topTxt.setText("设备配对");
		onBackLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		LL_my = (LinearLayout) findViewById(R.id.LL_my);
		LL_my.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIn = new Intent(FindDeviceActivity.this,
						MallActivity.class);
				startActivity(myIn);
			}
		});

		rssis = new ArrayList<Integer>();
		mLeDevices = new ArrayList<BluetoothDevice>();
		initViews();
		// 初始化蓝牙组件
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		// A missing adapter also takes this branch, which launches the system enable-Bluetooth
		// request with code 1.
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}

		// The Handler is created after initViews, but only click listeners use it, so it exists
		// before any scanLeDevice call.
		mHandler = new Handler();
	}

	@Override
	protected void initViews() {

		// 点击搜索一个设备当邻居的时候开始扫描
		mSearchButton = (ImageButton) findViewById(R.id.ib_refresh_search);
		mSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击搜索后，开始扫描
				scanLeDevice(true);
			}
		});

		mLL_status = (LinearLayout) findViewById(R.id.LL_status);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		// The status row stays hidden until the first scan starts.
		mLL_status.setVisibility(View.GONE);
		tv_status = (TextView) findViewById(R.id.tv_status);

		btn_find = (Button) findViewById(R.id.btn_find);
		btn_find.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scanLeDevice(true);
			}
		});
	}

	@Override
	protected void initEvents() {

	}

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				final byte[] scanRecord) {
			// onLeScan runs on a Bluetooth thread, so list access and UI work are posted to the
			// main thread. The println lines below still run on the callback thread for every
			// advertisement, including rejected ones.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Repeated advertisements from a device already in the list are skipped. A
					// device is only added once it is accepted.
					if (!mLeDevices.contains(device)) {
						String _name = device.getName();
						if(_name != null && _name.equals(device_name)){
							// A record with no matching manufacturer field yields 0, so the device
							// is ignored and scanning continues.
							if(getRwBleStatus(scanRecord) == 1){
								mLeDevices.add(device);
								rssis.add(rssi);
								device_address = device.getAddress();
								
								SharedPreferences sharedPre=FindDeviceActivity.this.getSharedPreferences("share",MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPre.edit();
								editor.putString("device_address", device_address);
								editor.putString("device_name", device_name);
								// commit writes synchronously, so the address is stored before the
								// result is set and the activity finishes.
								editor.commit();
								
								scanLeDevice(false);
								UIHelper.ToastMessage(FindDeviceActivity.this, "配对成功！");
								Intent in = new Intent();
								in.putExtra("device_address", device_address);
								in.putExtra("device_name", device_name);
								setResult(RESULT_OK, in);
								
								finish();
							}
						}
					}
				}
			});

			System.out.println("Address:" + device.getAddress());
			System.out.println("Name:" + device.getName());
			System.out.println("rssi:" + rssi);

		}
	};

	private void scanLeDevice(final boolean enable) {
		if (enable) {
			// Clearing the old timeout restarts the window on each tap. For example, taps at 0 s
			// and 6 s end the scan at 16 s rather than 10 s.
			mHandler.removeCallbacksAndMessages(null); // 上一次查找的超时不算在这一次
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// On timeout the scan stops and the status row stays visible with the timeout
					// text. The search button reappears so the user can retry.
					mScanning = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					progressBar1.setVisibility(View.GONE);
					tv_status.setText("超时，未查找到设备");
					mSearchButton.setVisibility(View.VISIBLE);
				}
			}, SCAN_PERIOD);
			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
			mLL_status.setVisibility(View.VISIBLE);
			progressBar1.setVisibility(View.VISIBLE);
			tv_status.setText("查找设备中...");
			mSearchButton.setVisibility(View.GONE);
		} else {
			// The stop path hides the whole status row instead of showing a message.
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			mLL_status.setVisibility(View.GONE);
		}
	}

    // 按AD结构遍历广播数据，查找长度为9的厂商自定义字段(0xFF)并返回其状态字节
    public int getStatus(byte[] data){
    	// next is the offset of the next structure, and the loop acts only when i reaches it. For
    	// example, with a length of 2 at offset 0, next becomes 3. If offset 3 then holds length 9
    	// and type 0xFF, the result is data[5]. Records shorter than 62 bytes return 0.
    	int next = 0;
    	int status = 0;
    	if(data.length >= 62){
    		for(int i=0;i<data.length;i++){
    			if (i == next) {
                    if (i + 2 >= data.length) {
                    	break;
                    }
                    int len = data[i] & 0xFF;
                    // The type byte is read signed, so 0xFF compares as -1.
                    int type = data[i+1];
                    if(len == 9 && type == -1){
                    	// The status is a signed byte, so values above 127 come back negative.
                    	status = data[i+2];
                    	break;
                    }
                    next = next + len + 1;Log.i("sssssssssss","-----------"+next);
                  }
    		}
    	}
    	return status;
    }
    
    
    // 在广播数据中查找标识为"RW-BLE"的厂商自定义字段(0xFF)，返回其状态字节
    public int getRwBleStatus(byte[] data){
    	// The loop uses the same structure walk, but steps by length+1 in the loop header and only
    	// tests starts below offset 53. A structure matches when its type is 0xFF and the six
    	// bytes at offsets 4 to 9 equal the fixed identifier. Its length byte is not checked.
    	int status = 0;
    	if(data.length >= 62){
    		for(int i=0;i<53;i+=(data[i] & 0xFF)+1){
    			if(data[i+1] == -1 && data[i+4] == 82 && data[i+5] == 87 && data[i+6] == 45 && data[i+7] == 66 && data[i+8] == 76 && data[i+9] == 69){
	    			status = data[i+2];
	    			break;
    			}
    		}
    	}
    	return status;
    }
}
