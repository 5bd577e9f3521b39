/*
 * Base screen that starts AsyncTasks through putAsyncTask, remembers them, and cancels any not yet
 * cancelled in onDestroy. It also offers a short toast and a single loading dialog, created on
 * first use and closed again on destroy.
 */
package com.telretor.meione.activity;

import java.util.ArrayList;
import java.util.List;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.telretor.meione.widget.LoadingDialog;

/**
 * Base of the app's screens: subclasses look up their views in initViews and bind listeners in
 * initEvents. Tasks handed to putAsyncTask are cancelled when the screen is destroyed.
 */
public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Holds each task that putAsyncTask has started, so onDestroy can cancel it. The list is
	 * emptied in onDestroy.
	 */
	private final List<AsyncTask<Void, Void, Boolean>> mAsyncTasks = new ArrayList<AsyncTask<Void, Void, Boolean>>();

	private LoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		for (AsyncTask<Void, Void, Boolean> task : mAsyncTasks) {
			if (!task.isCancelled()) {
				// cancel(true) also asks for the task's running thread to be interrupted.
				task.cancel(true);
			}
		}
		mAsyncTasks.clear();
		// Closes a dialog still showing before the window goes away.
		dismissLoadingDialog();
		super.onDestroy();
	}

	protected abstract void initViews();

	protected abstract void initEvents();

	protected void putAsyncTask(AsyncTask<Void, Void, Boolean> asyncTask) {
		// execute() starts the task at once and returns it, so the task is listed after it has
		// started. An AsyncTask runs only once, so every call needs a fresh task.
		mAsyncTasks.add(asyncTask.execute());
	}

	protected void showCustomToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	protected void showLoadingDialog(String text) {
		// The dialog is built once and reused; later calls only change its text and show it again.
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(this);
		}
		mLoadingDialog.setText(text);
		mLoadingDialog.show();
	}

	protected void dismissLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}
}
