/*
 * Lets the user change their password. The save button checks that both fields are non-empty, then
 * modifyPwd calls updatePwd on the application object on a background thread and reports the
 * outcome through a Handler on the UI thread. On success the fields are cleared and the screen
 * closes; a refusal or an AppException is shown as a toast and the screen stays open.
 */
package com.telretor.meione.activity;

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
import com.telretor.meione.utils.StringUtils;
import com.telretor.meione.utils.UIHelper;

/**
 * 用户修改密码
 */
public class ModifyPwdActivity extends BaseActivity {
	private EditText edt_oldpwd, edt_newpwd;
	private Button btn_save_pwd;

	private TextView topTxt;
	private LinearLayout onBackLinear;

	private BaseApplication appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypwd);
		appContext = (BaseApplication) getApplication();

		// initViews must run before initEvents, because initEvents attaches the listener to the
		// btn_save_pwd view that initViews finds.
		initViews();
		initEvents();
		topTxt = (TextView)findViewById(R.id.txt_linear);
		onBackLinear = (LinearLayout)findViewById(R.id.LL_back);
		topTxt.setText("密码修改");
		onBackLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initViews() {
		edt_oldpwd = (EditText) findViewById(R.id.edt_oldpwd);
		edt_newpwd = (EditText) findViewById(R.id.edt_newpwd);
		btn_save_pwd = (Button) findViewById(R.id.btn_save_pwd);
	}

	@Override
	protected void initEvents() {
		MyOnclickListener mOnclickListener = new MyOnclickListener();
		btn_save_pwd.setOnClickListener(mOnclickListener);
	}

	/**
	 * 修改用户密码
	 * @param oldPwd
	 * @param newPwd
	 */
	private void modifyPwd(final String oldPwd, final String newPwd) {
		// The click handler creates this on the UI thread, so handleMessage runs there. what is 1
		// for success, 0 for a refusal with the error text in obj, and -1 for an AppException in
		// obj.
		final Handler _handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					UIHelper.ToastMessage(ModifyPwdActivity.this, "修改成功！");
					edt_oldpwd.setText("");
					edt_newpwd.setText("");
					finish();
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(ModifyPwdActivity.this, "操作失败：" + msg.obj);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(ModifyPwdActivity.this);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// getApplication here is the enclosing activity's method, reached from inside
					// the anonymous Thread.
					BaseApplication ac = (BaseApplication) getApplication();
					Result res = ac.updatePwd(oldPwd, newPwd);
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

	private class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int mID = v.getId();
			switch (mID) {
			// 保存
			case R.id.btn_save_pwd:
				String oldPwd = edt_oldpwd.getText().toString();
				String newPwd = edt_newpwd.getText().toString();
				// Each failed check shows a toast, focuses the empty field and breaks out, so no
				// request is sent; the old password is checked first.
				if (StringUtils.isEmpty(oldPwd)) {
					showCustomToast("密码不能为空");
					edt_oldpwd.requestFocus();
					break;
				}
				if (StringUtils.isEmpty(newPwd)) {
					showCustomToast("密码不能为空");
					edt_newpwd.requestFocus();
					break;
				}
				modifyPwd(oldPwd, newPwd);
				break;
			}
		}

	}
}
