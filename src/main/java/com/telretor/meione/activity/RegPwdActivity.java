/*
 * Runs the second registration step: SMS verification plus choosing a password. On creation it
 * reads the phone and area code from RegActivity, asks SMSSDK to send a code, and starts a
 * 60-second resend countdown. SDK callbacks are forwarded as Messages to the handler field so they
 * are processed on the main thread. When the SDK confirms a submitted code, reg() calls
 * BaseApplication.reg on a worker thread and posts the outcome to a local Handler. On success the
 * activity opens LoginActivity with the new credentials and finishes. All SDK event handlers are
 * unregistered in onDestroy.
 */
package com.telretor.meione.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.telretor.meione.AppException;
import com.telretor.meione.BaseApplication;
import com.telretor.meione.BaseDialog;
import com.telretor.meione.R;
import com.telretor.meione.entity.Register;
import com.telretor.meione.entity.Result;
import com.telretor.meione.utils.UIHelper;

public class RegPwdActivity extends BaseActivity {

	private EditText edt_pwd,edt_repwd;
	private TextView tv_phoneNumber;
	private Button btnGetVerify,btnReg;
	private BaseDialog mBackDialog;
	private EditText edt_verifycode;
	private LinearLayout onBackLinear;
	/** 秒数 */
	private int mReSendTime = 60;
	String phoneNumber,areaCode,mVerifyCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regpwd);
		initBackDialog();
		onBackLinear = (LinearLayout) findViewById(R.id.LL_back);
		onBackLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBackDialog.show();

			}
		});
		this.initViews();
		this.initEvents();
		
		//设置提交验证的短信的平台
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
		//创建事件处理接口
		EventHandler eh = new EventHandler() {
			// Packs event, result code and payload into arg1, arg2 and obj, the same fields
			// handler reads back.
			public void afterEvent(int event, int result, Object data) {
								
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		};
		//注册事件处理
	    SMSSDK.registerEventHandler(eh); 			
	    
		Intent intent = getIntent();
		phoneNumber = intent.getStringExtra("register_phone");
		areaCode = intent.getStringExtra("register_areacode");
		// The label shows "+86 13800138000", then the first character is dropped so the SDK
		// receives "86". This requires the area code extra to be present and prefixed by one
		// character.
		if (phoneNumber != null) {
			tv_phoneNumber.setText(areaCode+" "+phoneNumber);
			areaCode = areaCode.substring(1);	
			SMSSDK.getVerificationCode(areaCode, phoneNumber);
			countdownHandler.sendEmptyMessage(0);		
		}
	}

	@Override
	protected void initViews() {
		tv_phoneNumber = (TextView) findViewById(R.id.tv_phoneNumber);
		edt_verifycode = (EditText) findViewById(R.id.edt_verifycode);
		edt_pwd = (EditText) findViewById(R.id.edt_pwd);
		edt_repwd = (EditText) findViewById(R.id.edt_repwd);
		btnReg = (Button) findViewById(R.id.btnReg);
		btnGetVerify = (Button) findViewById(R.id.btnGetVerify);
		// Starts disabled with the full count shown, matching the countdown that onCreate starts
		// after the first send.
		btnGetVerify.setEnabled(false);
		btnGetVerify.setText(getString(R.string.again_send) + "("+60+")");
	}

	@Override
	protected void initEvents() {
		//按钮点击事件
		MyOnclickListener mOnclickListener = new MyOnclickListener();
		btnReg.setOnClickListener(mOnclickListener);
		btnGetVerify.setOnClickListener(mOnclickListener);
	}
	
	/**
	 * @Title: reg
	 * @Description: 注册
	 * @param @param account 账号
	 * @param @param pwd 密码
	 * @param @param repwd 重复密码
	 * @return void    返回类型
	 */
	private void reg(final String account,final String pwd,final String repwd){
		// Created on the thread that calls reg(), which is handler's main-thread callback, so
		// results are handled on the UI thread. what=1 means success with a Register, 0 means a
		// server rejection carrying its message, and -1 means an AppException.
		final Handler _handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1){
					Register reg=(Register)msg.obj;
					if(reg!=null){
						UIHelper.ToastMessage(RegPwdActivity.this, "注册成功");
						goLogin(reg);
						finish();
					}
				}else if(msg.what==0){
					UIHelper.ToastMessage(RegPwdActivity.this, "注册失败："+msg.obj);
				}
				else if(msg.what==-1){
					((AppException)msg.obj).makeToast(RegPwdActivity.this);
				}
			}
		};
		
		// The network call runs off the main thread; exactly one message is posted whatever the
		// outcome.
		Thread t=new Thread(){
			@Override
			public void run() {
				Message msg=new Message();
				try{
					BaseApplication ac = (BaseApplication) getApplication();
					Register reg=ac.reg(account, pwd, repwd);
					Result res=reg.getValidate();
					if(res.OK()){
						msg.what=1;
						msg.obj=reg;
					}else{
						msg.what=0;
						msg.obj=res.getErrorMessage();
					}
				}catch(AppException e){
					e.printStackTrace();
					msg.what=-1;
					msg.obj=e;
				}
				_handler.sendMessage(msg);
			}
		};
		t.start();
	}
	
	/**
	 * @Title: goLogin
	 * @Description: 登录
	 * @param @param result 注册成功返回的用户信息
	 * @return void    返回类型
	 */
	public void goLogin(Register result) {
		Intent loginIn = new Intent(this,LoginActivity.class);
		// Passes the username and password from the Register reply, not the text fields, along
		// with login type 3.
		loginIn.putExtra("curLoginType", 3);
		// 回到注册前的登录页, 不留注册页
		loginIn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		loginIn.putExtra("login_account", result.getUsername());
		loginIn.putExtra("login_pwd", result.getPwd());
		startActivity(loginIn);
	}
	
	/**
	 * @Description(验证输入)
	 */
	public boolean validate() {

		// 验证码
		boolean isCommit = false;
		// Checks run in order: code, password present, password of at least 6 characters after
		// trimming (so "12345" fails), confirmation present, then equality. The first failure
		// shows a toast and focuses its field.
		if (isNull(edt_verifycode)){
			showCustomToast("请输入验证码");
			edt_verifycode.requestFocus();
		} else {
			// Stored before the later checks, and read by the register click when it submits to
			// SMSSDK.
			mVerifyCode=edt_verifycode.getText().toString().trim();
			//密码
			if (isNull(edt_pwd)){
				showCustomToast("请输入密码");
				edt_pwd.requestFocus();
			} else {
				String pwd=edt_pwd.getText().toString().trim();
				if(pwd.length()<6){
					showCustomToast("密码不能小于6位");
					edt_pwd.requestFocus();
					return isCommit;
				}else{
					if(isNull(edt_repwd)){
						showCustomToast("请重复输入一次密码");
						edt_repwd.requestFocus();
					}else{
						String rePwd=edt_repwd.getText().toString().trim();
						if(!pwd.equals(rePwd)){
							showCustomToast("两次输入的密码不一致");
							edt_repwd.requestFocus();
						}else{
							isCommit=true;
						}
					}
				}
			}
		}
		return isCommit;
	}
	/**
	 * @Description 判断输入框是否为空，为空返回true，否则返回false
	 */
	protected boolean isNull(EditText editText) {
		boolean isNull = false;
		String text = editText.getText().toString().trim();
		if (text == null || text.length() <= 0) {
			isNull = true;
		}

		return isNull;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//销毁回调监听接口
		SMSSDK.unregisterAllEventHandler();
	}

	/** 返回确认对话框 */
	private void initBackDialog() {
		mBackDialog = BaseDialog.getDialog(this, "提示", "验证码短信可能略有延迟，确定返回重新开始？",
				"返回", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// "Return" closes this step and goes back to number entry; "wait" only
						// dismisses the dialog.
						RegPwdActivity.this.finish();
					}
				}, "等待", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		mBackDialog.setButton1Background(R.drawable.btn_default_popsubmit);
	}

	private class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int mID = v.getId();
			switch (mID) {
			case R.id.btnGetVerify:
				// The resend button is enabled only after the countdown ends, so this starts just
				// one new countdown chain.
				if(!TextUtils.isEmpty(phoneNumber)){
					//重新发送验证码
					SMSSDK.getVerificationCode(areaCode,
							phoneNumber);
					countdownHandler.sendEmptyMessage(0);
				}else{	
					Toast.makeText(getApplication(), "电话不能为空", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btnReg://点击注册
				if (validate()){
					//注册，提交短信验证
					SMSSDK.submitVerificationCode(areaCode, phoneNumber,
							mVerifyCode);
				}
				break;
			default:
				break;
			}
		}
	}
	//计时器
	Handler countdownHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each message lowers the count and schedules the next one a second later. From 60 the
			// button shows 59 down to 1, and the message after that resets to 60 and enables the
			// button.
			if (mReSendTime > 1) {
				mReSendTime = mReSendTime - 1;
				btnGetVerify.setEnabled(false);
				btnGetVerify.setText(getString(R.string.again_send) + "("+RegPwdActivity.this.mReSendTime+")");
				countdownHandler.sendEmptyMessageDelayed(0, 1000);

			} else {
				mReSendTime = 60;
				btnGetVerify.setEnabled(true);
				btnGetVerify.setText(getString(R.string.again_send));
			}
		}

	};
	
	Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			Log.e("event", "event=" + event);
			// On any result other than complete, data is cast to Throwable. The toast reads
			// "invalid code" for a failed submit and "send failed" for any other event.
			if (result == SMSSDK.RESULT_COMPLETE) {					
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
						//提交验证码成功
						//验证码验证成功，注册
						Toast.makeText(getApplicationContext(),"提交验证码成功", Toast.LENGTH_SHORT).show();
						// The phone number without its area code becomes the account, and both
						// password fields are read again at this point.
						String account=phoneNumber;
						String pwd=edt_pwd.getText().toString().trim();
						String repwd=edt_repwd.getText().toString().trim();
						reg(account, pwd, repwd);
					} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE){
						//验证码已经发送
						Toast.makeText(getApplicationContext(), "验证码已经发送",Toast.LENGTH_SHORT).show();
					} else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES){
						//返回支持发送验证码的国家列表
						Toast.makeText(getApplicationContext(), "获取国家列表成功",Toast.LENGTH_SHORT).show();
					}
			} else {
				((Throwable) data).printStackTrace();
				Toast.makeText(getApplicationContext(), event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE ? "无效验证码！" : "验证码发送失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
