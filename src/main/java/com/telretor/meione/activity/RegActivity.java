/*
 * Runs the first registration step, where the user picks an area code and types a phone number.
 * The country picker returns a "name|code" string that replaces the default "+86" area code.
 * Pressing register checks the number format locally, then asks BaseApplication.checkAccount on a
 * background task whether the account exists. Only a number the server reports as free moves on to
 * RegPwdActivity, which receives the area code and phone number as extras.
 */
package com.telretor.meione.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telretor.meione.AppException;
import com.telretor.meione.BaseApplication;
import com.telretor.meione.BaseDialog;
import com.telretor.meione.R;
import com.telretor.meione.dialog.SimpleListDialog;
import com.telretor.meione.entity.Result;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName: RegActivity
 * @Description: 注册
 */
public class RegActivity extends BaseActivity {

	protected Context mContext;

	private EditText mEtPhone;
	private Button btnReg;
	private LinearLayout ll_ZoneCode;
	private TextView tvZoneCode;
	/**
	 * Default area code, replaced when the picker in onActivityResult returns a code; passed on
	 * unchanged, including its leading character.
	 */
	private String mAreaCode = "+86";
	private LinearLayout onBackLinear;
	private SimpleListDialog mSimpleListDialog;
	/**
	 * Set only by a successful validate() and reset to null at its start, so goNext and
	 * getPhoneNumber see the last accepted number.
	 */
	private String mPhone;
	private String[] mCountryCodes;

	private BaseDialog mBackDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		mContext = this;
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
	}

	@Override
	protected void initViews() {
		// 手机号
		mEtPhone = (EditText) findViewById(R.id.edtMobile);
		btnReg = (Button) findViewById(R.id.btnReg);
		tvZoneCode = (TextView) findViewById(R.id.tvZoneCode);
	}

	@Override
	protected void initEvents() {

		// 注册按钮
		MyOnclickListener mOnclickListener = new MyOnclickListener();
		btnReg.setOnClickListener(mOnclickListener);
		// 区号选择
		tvZoneCode.setOnClickListener(mOnclickListener);
	}

	/**
	 * @Description(验证输入)
	 */
	public boolean validate() {

		boolean isCommit = false;
		// Cleared first so a failed check leaves no stale number from an earlier attempt.
		mPhone = null;
		// 手机号
		if (isNull(mEtPhone)) {
			showCustomToast("请填写手机号码");
			mEtPhone.requestFocus();
		} else {
			String phone = mEtPhone.getText().toString().trim();
			boolean isPhone = matchPhone(phone);
			if (isPhone) {
				mPhone = phone;
				isCommit = true;
			} else {
				showCustomToast("手机号码格式不正确");
				mEtPhone.requestFocus();
				return isCommit;
			}
		}
		return isCommit;
	}

	/**
	 * checkAccount returning OK means the account already exists, so true blocks progress. An
	 * AppException also yields true, so a failed check shows the "unavailable or registered" toast
	 * instead of moving on.
	 */
	public void doNext(final String account) {
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog("正在验证手机号,请稍后...");
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean ok = false;
				try {
					BaseApplication ac = (BaseApplication) getApplication();
					Result res = ac.checkAccount(account);
					ok = res.OK();
				} catch (AppException e) {
					e.printStackTrace();
					ok = true;
				}
				return ok;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				dismissLoadingDialog();
				if (result) {
					// 账号已经注册
					showCustomToast("手机号码不可用或已被注册！");
				} else {
					goNext();
				}
			}
		});

	}

	/**
	 * The extra keys must match the ones RegPwdActivity reads in its onCreate.
	 */
	private void goNext() {
		Intent regIn = new Intent(this, RegPwdActivity.class);
		regIn.putExtra("register_areacode", mAreaCode);
		regIn.putExtra("register_phone", mPhone);
		startActivity(regIn);
	}

	/**
	 * For "+86" and "13800138000" this builds "(+86)13800138000".
	 */
	public String getPhoneNumber() {
		StringBuilder sb = new StringBuilder();
		sb.append("(").append(mAreaCode).append(")").append(mPhone);
		return sb.toString();
	}

	/** 判断是否为空，为空返回true，否则返回false */
	protected boolean isNull(EditText editText) {
		boolean isNull = false;
		// Trimmed first, so a field holding only spaces counts as empty.
		String text = editText.getText().toString().trim();
		if (text == null || text.length() <= 0) {
			isNull = true;
		}
		return isNull;
	}

	/** 手机号正则验证：11位数字或+加3位以上数字 */
	protected boolean matchPhone(String phone) {
		// matches() needs the whole string to fit: "13800138000" (11 digits) and "+861380" pass,
		// while "1380013800" (10 digits) and "+86" (only two digits) fail.
		Pattern pattern = Pattern.compile("(\\d{11})|(\\+\\d{3,})");
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}

	/** 邮箱是否合法 */
	protected boolean matchEmail(String email) {
		String regex = "\\w[\\w.-]*@[\\w.]+\\.\\w+";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/** 返回确认对话框 */
	private void initBackDialog() {
		mBackDialog = BaseDialog.getDialog(this, "提示", "确认要放弃注册么?", "确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						// Confirming closes the whole registration screen; the cancel button only
						// closes the dialog.
						RegActivity.this.finish();
					}
				}, "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		mBackDialog.setButton1Background(R.drawable.btn_default_popsubmit);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// 请求成功
			switch (requestCode) {
			// 10001 is the request code used when the country picker is launched. A reply such as
			// "X|+44" sets mAreaCode to "+44" and the label to "+44(X)"; index 1 must exist after
			// the split.
			case 10001: {
				String country = data.getStringExtra("myinfo_b_country");
				if (!StringUtils.isEmpty(country)) {
					String[] c = country.split("\\|");
					mAreaCode = c[1];
					tvZoneCode.setText(c[1] + "(" + c[0] + ")");
				}
				break;
			}
			}
		}
	}

	private class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int mID = v.getId();
			switch (mID) {
			case R.id.tvZoneCode: {
				// 选择区号
				Intent countryIn = new Intent(RegActivity.this,
						CountryActivity.class);
				startActivityForResult(countryIn, 10001);
				break;
			}
			case R.id.btnReg:
				if (validate()) {
					// Reads the same trimmed text validate() just accepted, so it equals mPhone.
					String phone = mEtPhone.getText().toString().trim();
					doNext(phone);
				}
				break;
			default:
				break;
			}
		}
	}
}
