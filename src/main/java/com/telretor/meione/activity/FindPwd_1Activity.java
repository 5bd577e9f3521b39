/*
 * Implements the first step of password recovery. It validates a phone number and asks the server
 * whether the account exists. If it does, the screen requests an SMS code through SMSSDK, then
 * submits the entered code. On success it opens FindPwd_2Activity with the area code, phone number
 * and code. SMSSDK events arrive through an EventHandler and are forwarded as Messages to handler
 * on the main thread, which reacts by event type. countdownHandler drives the 60-second resend
 * countdown. onActivityResult applies the country picker's area code and finishes this activity
 * when step 2 reports success.
 */
package com.telretor.meione.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.telretor.meione.AppException;
import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.entity.Result;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindPwd_1Activity extends BaseActivity {

	protected Context mContext;
	private EditText mEtPhone, edt_verifycode;
	private Button btnReg, btnNext, btnGetVerify;
	private TextView tvZoneCode;
	
	private RelativeLayout RL_verifycode;

	/**
	 * The area code keeps its leading "+". substring(1) strips it for SMSSDK calls, so "+86"
	 * becomes "86".
	 */
	private String mAreaCode = "+86";

	/**
	 * The number is captured only when a click passes validate. The server check, the SMS calls
	 * and goNext all use it, not later edits to the field.
	 */
	private String phoneNumber = "";

	private TextView topTxt;
	private LinearLayout onBackLinear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_findpwd_1);

		mContext = this;
		
		topTxt = (TextView) findViewById(R.id.txt_linear);
		onBackLinear = (LinearLayout) findViewById(R.id.LL_back);
		topTxt.setText("忘记密码");
		onBackLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The SDK is initialised before the event handler is registered.
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
		EventHandler eh = new EventHandler() {

			@Override
			public void afterEvent(int event, int result, Object data) {

				// The event, result and data are packed into arg1, arg2 and obj. The message is
				// handled on the thread that created handler, which is the main thread, because
				// the handler is a field initialised with the activity.
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}

		};
		// 注册监听器
		SMSSDK.registerEventHandler(eh);

		initViews();
		initEvents();
	}

	protected void initViews() {
		mEtPhone = (EditText) findViewById(R.id.edtMobile);
		btnReg = (Button) findViewById(R.id.btnReg);
		tvZoneCode = (TextView) findViewById(R.id.tvZoneCode);
		btnNext = (Button) findViewById(R.id.btnNext);
		edt_verifycode = (EditText) findViewById(R.id.edt_verifycode);
		btnGetVerify = (Button) findViewById(R.id.btnGetVerify);
		// The resend button starts disabled and is enabled only when a countdown finishes.
		btnGetVerify.setEnabled(false);
		btnGetVerify.setText("重发(60)");
	}

	protected void initEvents() {
		MyOnclickListener mOnclickListener = new MyOnclickListener();
		btnReg.setOnClickListener(mOnclickListener);
		tvZoneCode.setOnClickListener(mOnclickListener);
		btnNext.setOnClickListener(mOnclickListener);
		btnGetVerify.setOnClickListener(mOnclickListener);
	}

	/**
	 * This check only requires a non-empty code. The SMS server decides whether the code is valid.
	 */
	public boolean validateVerifyCode() {
		boolean valid = true;
		if (isNull(edt_verifycode)) {
			showCustomToast("请输入验证码");
			edt_verifycode.requestFocus();
			valid = false;
		}
		return valid;
	}

	/**
	 * Returns true only for a non-empty number that matchPhone accepts. Otherwise it shows a toast
	 * and focuses the field.
	 */
	public boolean validate() {
		boolean valid = false;

		if (isNull(mEtPhone)) {
			showCustomToast("请填写手机号码");
			mEtPhone.requestFocus();
		} else {
			String phone = mEtPhone.getText().toString().trim();
			if (matchPhone(phone)) {
				valid = true;
			} else {
				showCustomToast("手机号码格式不正确");
				mEtPhone.requestFocus();
			}
		}

		return valid;
	}

	/**
	 * 先检查账户，如果账户存在，获取短信验证码，否则提示号码不存在
	 */
	public void doNext() {
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog("正在验证手机号,请稍后...");
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean flag = false;

				try {
					BaseApplication ac = (BaseApplication) getApplication();
					// A result for which OK() is true means the account exists.
					Result res = ac.checkAccount(phoneNumber);
					// 存在
					if (res.OK()) {
						flag = true;
					}
					// 不存在

				} catch (AppException e) {
					e.printStackTrace();
					// An AppException also sets the flag, so a failed server check still goes on
					// to request the SMS code.
					flag = true;
				}
				return flag;
			}

			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				dismissLoadingDialog();
				if (result) {
					// 存在
					SMSSDK.getVerificationCode(mAreaCode.substring(1), phoneNumber); // 根据区号和手机号码获取短信验证码
					// The first message is sent immediately and drops the counter from 60 to 59.
					countdownHandler.sendEmptyMessage(0);
				} else {
					// 不存在
					showCustomToast("此手机号码不存在！");
				}
			}
		});
	}

	/** 送往  找回密码第2步  */
	private void goNext(){
		Intent regIn = new Intent(FindPwd_1Activity.this,FindPwd_2Activity.class);
		regIn.putExtra("register_areacode", mAreaCode);
		regIn.putExtra("register_phone", phoneNumber);
		regIn.putExtra("register_verifycode", edt_verifycode.getText().toString().trim());
		// Request code 10002 is matched in onActivityResult, which finishes this screen when step
		// 2 returns RESULT_OK.
		this.startActivityForResult(regIn, 10002);
	}
	
	// 判断EditText非空
	protected boolean isNull(EditText et) {
		String text = et.getText().toString().trim();
		// Whitespace-only input is treated as empty because of trim.
		if (text == null || text.length() <= 0) {
			return true;
		}
		return false;
	}

	// 验证号码
	protected boolean matchPhone(String phone) {
		// Accepts exactly 11 digits, or "+" followed by at least three digits. For example,
		// "12345678901" passes and "1234567890" fails.
		Pattern pattern = Pattern.compile("(\\d{11})|(\\+\\d{3,})");
		Matcher matcher = pattern.matcher(phone);

		return matcher.matches();
	}

	// 验证邮箱
	protected boolean matchEmail(String email) {
		Pattern pattern = Pattern.compile("\\w[\\w.-]*@[\\w.]+\\.\\w+");
		Matcher matcher = pattern.matcher(email);

		return matcher.matches();
	}
	
	// 编写一个Handler
		Handler countdownHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Each tick decrements the counter and reposts after 1000 ms. Starting at 60,
				// ticks show 59 down to 1. The next tick resets the counter to 60 and enables the
				// button, about 59 seconds after the first.
				if (mReSendTime > 1) {
					mReSendTime--;
					btnGetVerify.setEnabled(false);
					btnGetVerify.setText("重发(" + mReSendTime + ")");
					this.sendEmptyMessageDelayed(0, 1000);
				} else {
					mReSendTime = 60;
					btnGetVerify.setEnabled(true);
					btnGetVerify.setText("重    发");
				}
			}
		};

		// 重新发送验证码时间
		private int mReSendTime = 60;
		// 验证码布局是否已展开
		private boolean isOpen = false;
		// 编写一个Handler
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int event = msg.arg1;
				int result = msg.arg2;
				Object data = msg.obj;
				Log.e("event", "event=" + event);
				// Any incomplete result is treated as an error and data is cast to Throwable. The
				// same toast appears whether the send or the submit failed.
				if (result == SMSSDK.RESULT_COMPLETE) {
					// 回调成功
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
						Toast.makeText(getApplicationContext(), "提交验证码成功",
								Toast.LENGTH_SHORT).show();
						// Step 2 opens only after SMSSDK confirms the submitted code.
						goNext();

					} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 获取验证码成功
						Toast.makeText(getApplicationContext(), "验证码已经发送",
								Toast.LENGTH_SHORT).show();
						if (isOpen == false) {
							isOpen = true;
							RL_verifycode = (RelativeLayout) findViewById(R.id.RL_verifycode);
							RL_verifycode.startAnimation(AnimationUtils
									.loadAnimation(mContext, R.anim.exp));
							RL_verifycode.setVisibility(View.VISIBLE);
							// Registration is replaced by Next while the resend countdown keeps
							// running.
							btnReg.setVisibility(View.GONE);
							btnNext.setVisibility(View.VISIBLE);
						}
					} else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {// 返回支持发送验证码的国家列表
						Toast.makeText(getApplicationContext(), "获取国家列表成功",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					((Throwable) data).printStackTrace();
					Toast.makeText(getApplicationContext(), "无效验证码！",
							Toast.LENGTH_SHORT).show();
				}

			}

		};

	private class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			int mID = v.getId();
			switch (mID) {
			case R.id.tvZoneCode:
				Intent countryIn = new Intent(FindPwd_1Activity.this,
						CountryActivity.class);
				startActivityForResult(countryIn, 10001);
				break;
			case R.id.btnNext:
				if (validateVerifyCode()) {
					String mVerifyCode = edt_verifycode.getText().toString()
							.trim();
					// 提交短信验证码
					SMSSDK.submitVerificationCode(mAreaCode.substring(1),
							phoneNumber, mVerifyCode);
				}
				break;

			case R.id.btnGetVerify:
				if (validate()) {
					phoneNumber = mEtPhone.getText().toString().trim();
					doNext();
				}

				break;
			// Both buttons follow the same validate-then-check path.
			case R.id.btnReg:
				if (validate()) {
					phoneNumber = mEtPhone.getText().toString().trim();
					doNext();
				}
				break;
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled result is ignored, so the area code stays unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10001:// 该国家
				String countryStr = data.getStringExtra("myinfo_b_country");
				if (!StringUtils.isEmpty(countryStr)) {
					// The picker returns "name|code". For example, "Name|+86" sets mAreaCode to
					// "+86" and the label to "+86(Name)".
					String[] carray = countryStr.split("\\|");
					mAreaCode = carray[1];
					tvZoneCode.setText(carray[1] + "(" + carray[0] + ")");
				}
				break;
			case 10002:
				finish();
				break;
			default:

				break;
			}
			;

		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// 销毁回调监听接口
		SMSSDK.unregisterAllEventHandler();
	}

}
