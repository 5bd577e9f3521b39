/*
 * Checks the account and password, logs in on a worker thread through BaseApplication, and reports
 * back through a Handler. what 1 means logged in. what 0 means rejected, with the server's message
 * or "" in obj. what -1 means failed, with an AppException in obj. On success it broadcasts
 * "MyActivity", then finishes with RESULT_OK and the curLoginType it was started with. The
 * register and forgot-password links open their own screens.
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
import com.telretor.meione.entity.User;
import com.telretor.meione.utils.StringUtils;
import com.telretor.meione.utils.UIHelper;

/**
 * 用户登录
 * curLoginType: 0 购买, 1 我的, 3 状态/注册. 注册成功后还带回 login_account 和 login_pwd.
 * 登录成功后发送 "MyActivity" 广播, 并返回来时的页面.
 */
public class LoginActivity extends BaseActivity {

	private TextView topTxt;
	private LinearLayout onBackLinear;

	private EditText edt_account, edt_pwd;
	private Button btn_login;
	private TextView tv_reg, tv_findpwd;

	/**
	 * Read from the "curLoginType" extra, defaulting to 1. It is only sent back in the result.
	 */
	private int curLoginType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		topTxt = (TextView) findViewById(R.id.txt_linear);
		onBackLinear = (LinearLayout) findViewById(R.id.LL_back);
		topTxt.setText("登录");
		onBackLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initViews();
		initEvents();

		Intent intent = getIntent();
		// The extras are read after initViews, so the edit fields exist to be prefilled.
		curLoginType = intent.getIntExtra("curLoginType", 1);
		// 注册成功后填入账号和密码
		String account = intent.getStringExtra("login_account");
		String pwd = intent.getStringExtra("login_pwd");
		// A missing extra leaves its field empty.
		if (account != null) {
			edt_account.setText(account);
		}
		if (pwd != null) {
			edt_pwd.setText(pwd);
		}
	}

	@Override
	protected void initViews() {
		edt_account = (EditText) findViewById(R.id.edt_account);
		edt_pwd = (EditText) findViewById(R.id.edt_pwd);
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_reg = (TextView) findViewById(R.id.tv_reg);
		tv_findpwd = (TextView) findViewById(R.id.tv_findpwd);
	}

	@Override
	protected void initEvents() {
		MyOnclickListener mOnclickListener = new MyOnclickListener();
		btn_login.setOnClickListener(mOnclickListener);
		tv_reg.setOnClickListener(mOnclickListener);
		tv_findpwd.setOnClickListener(mOnclickListener);
	}

	/**
	 * 登录
	 * @param account 账号
	 * @param pwd 密码
	 */
	private void login(final String account, final String pwd) {
		showLoadingDialog("正在登录,请稍后...");
		final Handler _handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dismissLoadingDialog();
				if (msg.what == 1) {
					UIHelper.ToastMessage(LoginActivity.this, "登录成功");
					// 通知首页和"我的"刷新登录状态
					sendBroadcast(new Intent("MyActivity"));
					goBack();
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(LoginActivity.this, "登录失败：" + msg.obj);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(LoginActivity.this);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					BaseApplication ac = (BaseApplication) getApplication();
					User user = ac.login(account, pwd);
					Result res = user.getValidate();
					// Success needs a Result that is OK and the application reporting itself
					// logged in. A reply with no Result counts as a rejection.
					if (res != null && res.OK() && ac.isLogin()) {
						msg.what = 1;
						msg.obj = user;
					} else {
						msg.what = 0;
						// With no Result the toast reads "登录失败：" with nothing after it.
						msg.obj = res != null ? res.getErrorMessage() : "";
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// The handler was made on the main thread, so the toast, dialog and finish happen
				// there.
				_handler.sendMessage(msg);
			}
		}.start();
	}

	/** 返回来时的页面 */
	private void goBack() {
		Intent in = new Intent();
		in.putExtra("curLoginType", curLoginType);
		// Sends curLoginType back so the caller knows which flow the login came from.
		setResult(Activity.RESULT_OK, in);
		finish();
	}

	private class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int mID = v.getId();
			switch (mID) {
			case R.id.btn_login:
				String account = edt_account.getText().toString().trim();
				// The account is trimmed but the password is not, so its spaces count.
				String pwd = edt_pwd.getText().toString();
				// Fields are checked in order. break stops at the first empty one, which gets a
				// toast and focus.
				if (StringUtils.isEmpty(account)) {
					showCustomToast("请输入手机号码");
					edt_account.requestFocus();
					break;
				}
				if (StringUtils.isEmpty(pwd)) {
					showCustomToast("请输入密码");
					edt_pwd.requestFocus();
					break;
				}
				login(account, pwd);
				break;
			case R.id.tv_reg:
				// Opened with plain startActivity, so this screen stays underneath and gets no
				// result back.
				startActivity(new Intent(LoginActivity.this, RegActivity.class));
				break;
			case R.id.tv_findpwd:
				startActivity(new Intent(LoginActivity.this, FindPwd_1Activity.class));
				break;
			default:
				break;
			}
		}
	}
}
