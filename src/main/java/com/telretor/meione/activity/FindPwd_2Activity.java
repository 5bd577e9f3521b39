/*
 * Collects a new password twice for a phone-number account and submits it with the area code and
 * verification code passed in the launching Intent. A button click runs validate, then setPwd,
 * which calls BaseApplication.setPwd on a worker thread and posts the outcome to a Handler on the
 * UI thread. On success the activity sets RESULT_OK for its caller and closes.
 */
package com.telretor.meione.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telretor.meione.AppException;
import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.entity.Result;
import com.telretor.meione.utils.UIHelper;

public class FindPwd_2Activity extends BaseActivity{

	private TextView topTxt;
	private LinearLayout onBackLinear;

	private EditText edt_verifycode;
	private EditText edt_pwd;
	private EditText edt_repwd;
	private Button btnReg;

	/**
	 * Filled from the Intent extras in onCreate; stays null if the caller did not supply them.
	 */
	String phoneNumber;
	String areaCode;

	private int mReSendTime = 60; // 重新发送验证

	String mVerifyCode;
	String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd_2);

		/*
		 * 自定义Title 
		 */
		topTxt = (TextView) findViewById(R.id.txt_linear);
		onBackLinear = (LinearLayout) findViewById(R.id.LL_back);

		topTxt.setText("重设密码");

		onBackLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FindPwd_2Activity.this.finish();
			}
		});
		// initEvents attaches a listener to btnReg, so initViews must run first or the button
		// reference would still be null.
		initViews();
		initEvents();
		
		Intent intent = getIntent();
		phoneNumber = intent.getStringExtra("register_phone");
		areaCode = intent.getStringExtra("register_areacode");
		mVerifyCode = intent.getStringExtra("register_verifycode");
		
	}

	@Override
	protected void initViews() {
		edt_verifycode = (EditText) findViewById(R.id.edt_verifycode);
		edt_pwd = (EditText) findViewById(R.id.edt_pwd);
		edt_repwd = (EditText) findViewById(R.id.edt_repwd);
		btnReg = (Button) findViewById(R.id.btnReg);
	}

	@Override
	protected void initEvents() {
		MyOnclickListener mOnclickListener = new MyOnclickListener();
		btnReg.setOnClickListener(mOnclickListener);
	}

	private void setPwd(final String account, final String pwd,String repwd) {
		// Created on the UI thread during the button click, so handleMessage runs there and may
		// show toasts and finish the activity. The what codes are 1 for success with the Result, 0
		// for a refusal with its error message, and -1 for an AppException.
		final Handler _handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Result reg = (Result) msg.obj;
					if (reg != null) {
						UIHelper.ToastMessage(FindPwd_2Activity.this, "修改成功");
						goLogin();
						FindPwd_2Activity.this.finish();
					}
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(FindPwd_2Activity.this, "修改失败：" + msg.obj);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(FindPwd_2Activity.this);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					BaseApplication ac = (BaseApplication) getApplication();
					// Sends the area code and verification code taken from the launch Intent
					// together with the account and password.
					Result res = ac.setPwd(account, pwd, areaCode, mVerifyCode);
					if (res.OK()) {
						msg.what = 1;
						msg.obj = res;
					} else {
						msg.what = 0;
						msg.obj = res.getErrorMessage();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				_handler.sendMessage(msg);
			}
		}.start();
	}

	public void goLogin() {
		Intent in = new Intent();
		// The result Intent carries no extras, so the caller only learns that the reset succeeded.
		this.setResult(Activity.RESULT_OK, in);
		this.finish();
	}

	/**
	 * Checks run in order and stop at the first failure, which shows a toast and focuses that
	 * field. Both values are trimmed before the length and equality checks, so "abc12" (5
	 * characters) fails and " abcdef" matches "abcdef ".
	 */
	public boolean validate() {
		boolean validateSuccess = false;
		if (isNull(edt_pwd)) {
			showCustomToast("请输入密码");
			edt_pwd.requestFocus();
		} else {
			String pwd = edt_pwd.getText().toString().trim();
			if (pwd.length() < 6) {
				showCustomToast("密码不能小于6位");
				edt_pwd.requestFocus();
			} else {
				if (isNull(edt_repwd)) {
					showCustomToast("请重复输入一次密码");
					edt_repwd.requestFocus();
				} else {
					String rePwd = edt_repwd.getText().toString().trim();
					if (!pwd.equals(rePwd)) {
						showCustomToast("两次输入的密码不一致");
						edt_repwd.requestFocus();
					} else {
						validateSuccess = true;
					}
				}
			}
		}
		return validateSuccess;
	}

	/**
	 * Whitespace-only input counts as empty because the text is trimmed before its length is
	 * checked.
	 */
	protected boolean isNull(EditText editText) {
		String inputVal = editText.getText().toString().trim();
		if (inputVal == null || inputVal.length() <= 0) {
			return true;
		} else {
			return false;
		}
	}

	
	private class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int mID = v.getId();
			switch (mID) {
			case R.id.btnReg:
				if (validate()) {
					String account = phoneNumber;
					// Trimmed the same way as in validate, so the submitted password is the value
					// that passed the checks.
					pwd = edt_pwd.getText().toString().trim();
					String repwd = edt_repwd.getText().toString().trim();
					setPwd(account, pwd, repwd);
				}
				break;
			default:
				break;
			}
		}

	}
}
