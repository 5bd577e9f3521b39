/*
 * Bound service that owns one GATT connection for the firmware update screen. The screen binds
 * through LocalBinder, calls initialize, then connect, and gets every event back through its
 * listener. A successful connection starts service discovery right away, so onServicesReady
 * follows onConnectionStateChange. Reads, writes and notification changes go through the single
 * mBluetoothGatt, and unbinding closes it and drops the listener.
 */
package com.telretor.meione.suota.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.telretor.meione.activity.SuotaUpdateActivity;

import java.util.List;
import java.util.UUID;

/**
 * 蓝牙BLE服务: holds the GATT connection to one device for the firmware update screen. Every
 * GATT event is handed to the listener on the main thread.
 */
public class BluetoothLeService extends Service {

	private static final String TAG = BluetoothLeService.class.getSimpleName();

	// 通知开关描述符
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Set by initialize; connect refuses to run while it is null.
	 */
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Address of the last device passed to connect, used to reuse the existing connection for the
	 * same device.
	 */
	private String mBluetoothDeviceAddress;
	private BluetoothGatt mBluetoothGatt;
	private onBleServiceStatusListener mListener;

	/**
	 * GATT callbacks come in on a Bluetooth binder thread; posting to the main looper lets the
	 * listener touch the UI directly.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final IBinder mBinder = new LocalBinder();

	/**
	 * GATT events for the screen that binds this service.
	 */
	public interface onBleServiceStatusListener {
		// SPOTA服务状态通知
		void onSuotaServiceStatusChange(BluetoothGattCharacteristic characteristic);

		void onCharacteristicWriteStatus(int status);

		void onReadRemoteRssi(int rssi);

		void onCharacteristicRead(BluetoothGattCharacteristic characteristic);

		void onConnectionStateChange(boolean connect);

		void onServicesReady(boolean isSuccess);
	}

	/**
	 * Binding from the same process returns this object, so the screen calls the service's methods
	 * directly.
	 */
	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, final int newState) {
			Log.i(TAG, "onConnectionStateChange,newState=" + newState);
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// Discovery starts as soon as the link is up, and its result arrives later in
				// onServicesDiscovered.
				gatt.discoverServices();
			}
			mHandler.post(new Runnable() {
				public void run() {
					// The listener is checked when the Runnable runs, not when it is posted,
					// because onUnbind may clear it in between.
					if (mListener != null)
						mListener.onConnectionStateChange(newState == BluetoothProfile.STATE_CONNECTED);
				}
			});
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, final int status) {
			mHandler.post(new Runnable() {
				public void run() {
					if (mListener != null)
						mListener.onServicesReady(status == BluetoothGatt.GATT_SUCCESS);
				}
			});
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
				final int status) {
			mHandler.post(new Runnable() {
				public void run() {
					if (mListener != null)
						mListener.onCharacteristicWriteStatus(status);
				}
			});
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic,
				int status) {
			// Failed reads are dropped here, so the listener hears nothing when a read fails.
			if (status != BluetoothGatt.GATT_SUCCESS)
				return;
			mHandler.post(new Runnable() {
				public void run() {
					if (mListener != null)
						mListener.onCharacteristicRead(characteristic);
				}
			});
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
			// Only changes of the SPOTA status characteristic are passed on; notifications from
			// any other characteristic are ignored.
			if (!SuotaUpdateActivity.SPOTA_SERV_STATUS_UUID.equals(characteristic.getUuid()))
				return;
			mHandler.post(new Runnable() {
				public void run() {
					if (mListener != null)
						mListener.onSuotaServiceStatusChange(characteristic);
				}
			});
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, final int rssi, int status) {
			mHandler.post(new Runnable() {
				public void run() {
					if (mListener != null)
						mListener.onReadRemoteRssi(rssi);
				}
			});
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// 界面解绑后断开连接
		if (mBluetoothGatt != null) {
			// close releases the connection and its resources, so a later connect has to build a
			// new GATT object.
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		mListener = null;
		return super.onUnbind(intent);
	}

	/**
	 * Finds the Bluetooth adapter; false when the phone has none.
	 */
	public boolean initialize() {
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (manager != null)
			mBluetoothAdapter = manager.getAdapter();
		// If the system returns no manager, any adapter found by an earlier call is kept.
		return mBluetoothAdapter != null;
	}

	/**
	 * Connects to the device at address, or reconnects the same device. The result comes
	 * through onConnectionStateChange.
	 */
	public boolean connect(String address) {
		// checkBluetoothAddress accepts only the uppercase colon form, such as 00:11:22:AA:BB:CC,
		// so a lowercase address is rejected here.
		if (mBluetoothAdapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
			Log.w(TAG, "connect,no adapter or bad address " + address);
			return false;
		}
		if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
			// The same device with an existing GATT object reconnects it instead of opening a
			// second connection.
			return mBluetoothGatt.connect();
		}
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (mBluetoothGatt != null)
			mBluetoothGatt.close();
		// autoConnect is false, so this makes a direct connection attempt rather than waiting for
		// the device to show up.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		mBluetoothDeviceAddress = address;
		return mBluetoothGatt != null;
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		if (mBluetoothGatt == null)
			return null;
		// Before discovery finishes this list may still be empty.
		return mBluetoothGatt.getServices();
	}

	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothGatt != null)
			mBluetoothGatt.readCharacteristic(characteristic);
	}

	public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothGatt != null)
			mBluetoothGatt.writeCharacteristic(characteristic);
	}

	/**
	 * Turns notifications of the characteristic on or off, on the phone and on the device.
	 */
	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothGatt == null)
			return;
		// This enables the callback on the phone only; the descriptor write below asks the device
		// itself to send notifications.
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		// If the characteristic has no client configuration descriptor, only the local setting is
		// changed.
		if (descriptor != null) {
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			// onDescriptorWrite is not overridden, so the listener is not told when this write
			// completes.
			mBluetoothGatt.writeDescriptor(descriptor);
		}
	}

	public void setBleServiceStatusListener(onBleServiceStatusListener listener) {
		// Events that arrive while no listener is set are dropped, not queued.
		mListener = listener;
	}
}
