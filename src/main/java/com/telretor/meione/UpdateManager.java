/*
 * Checks the server for a newer app version and offers to install it. checkAppUpdate fetches the
 * version record on a worker thread and sends it, or the failure, to a main-looper handler. That
 * handler compares version codes and opens the notice dialog. Accepting the dialog starts
 * downloadApk, which fetches the package on another thread and posts either the installer launch
 * or an error toast back to the main thread.
 */
package com.telretor.meione;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.telretor.meione.entity.Update;

import java.io.File;

/**
 * 应用程序更新: compares the app's versionCode with the newest on the server and offers to
 * download and install the newer package.
 */
public class UpdateManager {

	/**
	 * One shared instance, created by the first getUpdateManager call and returned by every later
	 * call.
	 */
	private static UpdateManager updateManager;

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * 检查App更新. isShowMsg also tells when the app is up to date or the check failed (the
	 * automatic check at start-up stays silent then).
	 */
	public void checkAppUpdate(final Context context, final boolean isShowMsg) {
		// Bound to the main looper, so the dialog and toasts appear on the UI thread whichever
		// thread called this.
		final Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// what is 1 with an Update in obj, or -1 with the AppException. For example, with
				// installed code 12, server code 13 opens the dialog, while server code 12 only
				// toasts when isShowMsg is set.
				if (msg.what == 1) {
					Update update = (Update) msg.obj;
					if (update.getVersionCode() > getCurrentVersionCode(context)) {
						showNoticeDialog(context, update);
					} else if (isShowMsg) {
						Toast.makeText(context, "您当前已经是最新版本", Toast.LENGTH_SHORT).show();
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
					msg.obj = app.getAppVersion();
					msg.what = 1;
				} catch (AppException e) {
					msg.obj = e;
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private static int getCurrentVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package yields 0, so any positive server versionCode counts as newer.
			return 0;
		}
	}

	private void showNoticeDialog(final Context context, final Update update) {
		new AlertDialog.Builder(context).setTitle("发现新版本 " + update.getVersionName())
				.setMessage(update.getUpdateLog())
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						downloadApk(context, update);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	/** Downloads the package to /Meione/Update and hands it to the installer. */
	private void downloadApk(final Context context, final Update update) {
		final BaseApplication app = (BaseApplication) context.getApplicationContext();
		final Handler handler = new Handler(Looper.getMainLooper());
		Toast.makeText(context, "正在下载新版本", Toast.LENGTH_SHORT).show();
		new Thread() {
			public void run() {
				File dir = new File(Environment.getExternalStorageDirectory(), "Meione/Update");
				// Named from the version name: versionName 2.1 gives meione_2.1.apk in
				// Meione/Update on external storage.
				final File apk = new File(dir, "meione_" + update.getVersionName() + ".apk");
				try {
					app.download(update.getDownloadUrl(), apk);
					handler.post(new Runnable() {
						public void run() {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							// context may be the application rather than an Activity, and starting
							// an activity from such a context needs a new task.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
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
