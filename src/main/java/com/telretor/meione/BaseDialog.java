/*
 * Builds a two-button prompt from the common_base_dialog layout. The factory fills the title,
 * message and button texts and stores one listener per button. The dialog receives both button
 * clicks and routes each one to its listener, or closes itself if that button has none.
 */
package com.telretor.meione;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * 通用提示对话框: 标题、内容和两个按钮. A button's listener gets this dialog and
 * BUTTON_POSITIVE (button 1) or BUTTON_NEGATIVE (button 2).
 */
public class BaseDialog extends Dialog implements View.OnClickListener {

	private TextView mTvTitle;
	private TextView mTvMessage;
	private Button mBtn1;
	private Button mBtn2;
	private DialogInterface.OnClickListener mListener1;
	private DialogInterface.OnClickListener mListener2;

	/**
	 * Private, so instances come only from getDialog. The no-title feature must be requested
	 * before setContentView, and the views can be found only after it.
	 */
	private BaseDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_base_dialog);
		mTvTitle = (TextView) findViewById(R.id.dialog_title);
		mTvMessage = (TextView) findViewById(R.id.dialog_message);
		mBtn1 = (Button) findViewById(R.id.dialog_button1);
		mBtn2 = (Button) findViewById(R.id.dialog_button2);
		mBtn1.setOnClickListener(this);
		mBtn2.setOnClickListener(this);
	}

	public static BaseDialog getDialog(Context context, CharSequence title, CharSequence message,
			CharSequence button1, DialogInterface.OnClickListener listener1,
			CharSequence button2, DialogInterface.OnClickListener listener2) {
		BaseDialog dialog = new BaseDialog(context);
		dialog.mTvTitle.setText(title);
		dialog.mTvMessage.setText(message);
		dialog.mBtn1.setText(button1);
		dialog.mBtn2.setText(button2);
		dialog.mListener1 = listener1;
		dialog.mListener2 = listener2;
		return dialog;
	}

	public void setButton1Background(int resId) {
		mBtn1.setBackgroundResource(resId);
	}

	@Override
	public void onClick(View v) {
		// A listener replaces the default close, so it must dismiss the dialog itself if the
		// dialog should close. Without a listener, button 1 dismisses and button 2 cancels, which
		// also fires any cancel listener.
		if (v == mBtn1) {
			if (mListener1 != null) {
				mListener1.onClick(this, DialogInterface.BUTTON_POSITIVE);
			} else {
				dismiss();
			}
		} else if (v == mBtn2) {
			if (mListener2 != null) {
				mListener2.onClick(this, DialogInterface.BUTTON_NEGATIVE);
			} else {
				cancel();
			}
		}
	}
}
