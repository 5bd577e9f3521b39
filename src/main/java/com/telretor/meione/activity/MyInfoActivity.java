/*
 * Opens only for a logged-in user; otherwise it shows the login dialog and closes at once. It
 * shows the avatar, name and signature of the stored login user. The nickname row opens
 * SetNicknameActivity for a result, passing the current values. The returned values are sent
 * through updateUser on a worker thread, and the Future's outcome reaches a Handler. An OK reply
 * updates the login info, UserDB, the views and this screen's result.
 */
package com.telretor.meione.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telretor.meione.AppException;
import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.db.UserDB;
import com.telretor.meione.entity.MyInformation;
import com.telretor.meione.entity.Result;
import com.telretor.meione.entity.User;
import com.telretor.meione.utils.UIHelper;
import com.telretor.meione.widget.CircleImageView;

import java.util.concurrent.ExecutionException;

/**
 * 我的资料: 头像、昵称和签名 (SetNicknameActivity), 修改密码 (ModifyPwdActivity). A new nickname or
 * signature is saved on the server, then in the login info and UserDB; the page then returns
 * RESULT_OK so the "me" page shows it.
 */
public class MyInfoActivity extends BaseActivity {

	/**
	 * The request code used for SetNicknameActivity, checked again in onActivityResult.
	 */
	int REQUEST_CODE_NICKNAME = 10001;

	private BaseApplication appContext;
	private User user;

	private TextView topTxt;
	private LinearLayout onBackLinear;
	private CircleImageView face;
	private LinearLayout LL_nickname;
	private LinearLayout LL_modify_pwd;
	private TextView tv_nickname;
	private TextView tv_signature;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);
		appContext = (BaseApplication) getApplication();
		// 未登录: 先登录
		if (!appContext.isLogin()) {
			UIHelper.showLoginDialog(this);
			finish();
			// return stops onCreate before user and the views are set up. finish alone would not
			// stop the rest of onCreate.
			return;
		}
		// The user shown on screen. It is replaced only when the server accepts a change.
		user = appContext.getLoginInfo();
		initViews();
		initEvents();
		initInfo();
	}

	@Override
	protected void initViews() {
		topTxt = (TextView) findViewById(R.id.txt_linear);
		topTxt.setText("我的资料");
		onBackLinear = (LinearLayout) findViewById(R.id.LL_back);
		face = (CircleImageView) findViewById(R.id.user_info_userface);
		LL_nickname = (LinearLayout) findViewById(R.id.LL_nickname);
		LL_modify_pwd = (LinearLayout) findViewById(R.id.LL_modify_pwd);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_signature = (TextView) findViewById(R.id.tv_signature);
	}

	@Override
	protected void initEvents() {
		MyOnclickListener mOnclickListener = new MyOnclickListener();
		onBackLinear.setOnClickListener(mOnclickListener);
		LL_nickname.setOnClickListener(mOnclickListener);
		LL_modify_pwd.setOnClickListener(mOnclickListener);
	}

	private void initInfo() {
		ImageLoader.getInstance().displayImage(user.getFace(), face);
		tv_nickname.setText(user.getName());
		tv_signature.setText(user.getSignature());
	}

	private class MyOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.LL_back:
				finish();
				break;
			case R.id.LL_nickname:
				Intent intent = new Intent(MyInfoActivity.this, SetNicknameActivity.class);
				intent.putExtra("myinfo_a_nickname", user.getName());
				intent.putExtra("myinfo_a_signature", user.getSignature());
				startActivityForResult(intent, REQUEST_CODE_NICKNAME);
				break;
			case R.id.LL_modify_pwd:
				startActivity(new Intent(MyInfoActivity.this, ModifyPwdActivity.class));
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled edit or a missing Intent changes nothing.
		if (requestCode == REQUEST_CODE_NICKNAME && resultCode == RESULT_OK && data != null) {
			// The edits go on the object getLoginInfo returns. user switches to it only on an OK
			// reply.
			User u = appContext.getLoginInfo();
			u.setName(data.getStringExtra("myinfo_b_nickname"));
			u.setSignature(data.getStringExtra("myinfo_b_signature"));
			saveInfo(u);
		}
	}

	/**
	 * 提交修改: the server first; only an OK reply is kept locally.
	 */
	private void saveInfo(final User u) {
		showLoadingDialog("正在保存...");
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				dismissLoadingDialog();
				if (msg.what == 1) {
					Result res = (Result) msg.obj;
					if (res.OK()) {
						user = u;
						appContext.saveLoginInfo(user);
						MyInformation info = new MyInformation();
						info.setUserid(user.getUserid());
						info.setName(user.getName());
						info.setFace(user.getFace());
						info.setUserStatus(user.getUserStatus());
						UserDB db = UserDB.getInstance(appContext);
						// The UserDB row is built from userid, name, face and status only, so the
						// signature is not part of it. The row gets refresh and then update.
						db.refresh(info);
						db.update(info);
						initInfo();
						// setResult does not finish the screen. It only marks that something
						// changed, for when the user leaves.
						setResult(RESULT_OK);
					}
					// The server's message is toasted whether or not the reply is OK.
					showCustomToast(res.getErrorMessage());
				} else {
					((AppException) msg.obj).makeToast(MyInfoActivity.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// get() blocks the worker thread until the update completes.
					msg.obj = appContext.updateUser(u).get();
					msg.what = 1;
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				} catch (ExecutionException e) {
					msg.what = -1;
					// An AppException cause is unwrapped. Any other cause is wrapped by
					// AppException.run, so the handler can always cast obj to AppException.
					msg.obj = e.getCause() instanceof AppException ? e.getCause() : AppException.run(e);
				} catch (InterruptedException e) {
					msg.what = -1;
					// An interrupted wait is also turned into an AppException.
					msg.obj = AppException.run(e);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
