/*
 * Turns the back key into a two-step exit: the first back press sets isOnKeyBacking, shows a toast
 * and posts a reset on the main looper for EXIT_DELAY ms, and a back press while the flag is still
 * set finishes the activity. Other keys return false so the caller can handle them.
 */
package com.telretor.meione.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import com.telretor.meione.R;

/**
 * 双击返回键退出: the first back press shows a toast, a second one within two seconds finishes
 * the activity.
 */
public class DoubleClickExitHelper {

	private static final int EXIT_DELAY = 2000;

	private final Activity mActivity;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean isOnKeyBacking = false;
	private Toast mBackToast;

	private final Runnable onBackTimeRunnable = new Runnable() {
		@Override
		public void run() {
			isOnKeyBacking = false;
			if (mBackToast != null) {
				mBackToast.cancel();
			}
		}
	};

	public DoubleClickExitHelper(Activity activity) {
		mActivity = activity;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		if (isOnKeyBacking) {
			// The pending reset is dropped so it does not run after the activity is finishing.
			mHandler.removeCallbacks(onBackTimeRunnable);
			if (mBackToast != null) {
				mBackToast.cancel();
			}
			mActivity.finish();
			return true;
		}
		isOnKeyBacking = true;
		mBackToast = Toast.makeText(mActivity, R.string.back_exit_tips, Toast.LENGTH_SHORT);
		mBackToast.show();
		mHandler.postDelayed(onBackTimeRunnable, EXIT_DELAY);
		return true;
	}
}
