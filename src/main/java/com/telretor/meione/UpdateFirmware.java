package com.telretor.meione;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.telretor.meione.entity.Firmware;

import java.io.File;

/**
 * 设备固件更新: asks the server for the newest firmware and, when it is newer than the device's,
 * downloads the image to /Meione/Update and broadcasts "SuotaUpdateActivity" (firmname, version),
 * which the update screen then writes to the device.
 */
public class UpdateFirmware {

	private static UpdateFirmware updateFirmware;

	public static UpdateFirmware getUpdateManager() {
		if (updateFirmware == null) {
			updateFirmware = new UpdateFirmware();
		}
		return updateFirmware;
	}

	/**
	 * 检查固件更新. curTime is the device firmware's date in ms; isShowMsg also tells when the
	 * device is up to date or the check failed.
	 */
	public void checkFirmwareUpdate(final Context context, final boolean isShowMsg, final long curTime) {
		final Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Firmware fw = (Firmware) msg.obj;
					if (fw.getVersionTime() * 1000 > curTime) {
						showNoticeDialog(context, fw);
					} else if (isShowMsg) {
						Toast.makeText(context, "当前已是最新固件", Toast.LENGTH_SHORT).show();
					}
				} else if (isShowMsg) {
					((AppException) msg.obj).makeToast(context);
				}
			}
		};
		final BaseApplication app = (BaseApplication) context.getApplicationContext();
		new Thread() {
			public void run() {
				Message msg = Message.obtain();
				try {
					msg.obj = app.getFirmware();
					msg.what = 1;
				} catch (AppException e) {
					msg.obj = e;
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void showNoticeDialog(final Context context, final Firmware fw) {
		new AlertDialog.Builder(context).setTitle("发现新固件 " + fw.getVersion())
				.setMessage(fw.getUpdateLog())
				.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						downloadFirmware(context, fw);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void downloadFirmware(final Context context, final Firmware fw) {
		final BaseApplication app = (BaseApplication) context.getApplicationContext();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				try {
					// SuotaUpdateActivity reads the image from this folder
					File dir = new File(Environment.getExternalStorageDirectory(), "Meione/Update");
					app.download(fw.getDownloadUrl(), new File(dir, fw.getFileName()));
					Intent intent = new Intent("SuotaUpdateActivity");
					intent.putExtra("firmname", fw.getFileName());
					// the device reports its firmware as this date
					intent.putExtra("version", fw.getVersionDate());
					context.sendBroadcast(intent);
				} catch (final AppException e) {
					handler.post(new Runnable() {
						public void run() {
							e.makeToast(context);
						}
					});
				}
			}
		}.start();
	}
}
