package com.telretor.meione.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The spinner shown while a screen waits for the server.
 */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
		setMessage("加载中…");
		setCancelable(true);
	}

	public void setText(String text) {
		setMessage(text);
	}
}
