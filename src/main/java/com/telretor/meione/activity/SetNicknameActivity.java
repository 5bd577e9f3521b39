/*
 * Shows a screen for editing the user's nickname and signature. The fields are prefilled from the
 * "myinfo_a_" extras. Saving returns RESULT_OK with the current text under the "myinfo_b_" keys,
 * then finishes. The back arrow finishes without setting a result.
 */
package com.telretor.meione.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telretor.meione.R;

/**
 * @ClassName: SetNicknameActivity
 * @Description: 设置昵称和签名
 */
public class SetNicknameActivity extends BaseActivity {
	
	private TextView topTxt;
	private LinearLayout onBackLinear;
	private Button btn_save_nickname;
	private EditText edt_nickname,edt_signature;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_nickname);
		topTxt = (TextView) findViewById(R.id.txt_linear);
		onBackLinear = (LinearLayout) findViewById(R.id.LL_back);
		topTxt.setText("我的昵称/签名");
		onBackLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		this.initViews();
		this.initEvents();
		
		Intent intent = getIntent();
		String oldNickname = intent.getStringExtra("myinfo_a_nickname");
		String oldSignature = intent.getStringExtra("myinfo_a_signature");
		// Each field is filled only if its extra is present, so a missing value leaves the
		// layout's default text.
		if(oldNickname!=null)
			edt_nickname.setText(oldNickname);
		if(oldSignature!=null)
			edt_signature.setText(oldSignature);
	}

	@Override
	protected void initViews() {
		edt_nickname = (EditText) findViewById(R.id.edt_nickname);
		edt_signature = (EditText) findViewById(R.id.edt_signature);
		btn_save_nickname = (Button) findViewById(R.id.btn_save_nickname);
	}

	@Override
	protected void initEvents() {
		MyOnclickListener mOnclickListener = new MyOnclickListener();
		btn_save_nickname.setOnClickListener(mOnclickListener);
	}
	
	

	private class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int mID = v.getId();
			switch (mID) {
			case R.id.btn_save_nickname:
				Intent in = new Intent();
				// Text is returned untrimmed, and empty strings are allowed, so the caller
				// receives exactly what was typed.
				String newNickname = edt_nickname.getText().toString();
				String newSignature = edt_signature.getText().toString();
				Bundle bundle = new Bundle();
				bundle.putString("myinfo_b_nickname", newNickname);
				bundle.putString("myinfo_b_signature", newSignature);
				in.putExtras(bundle);
				// The result must be set before finish() for the calling activity to receive these
				// extras.
				setResult(Activity.RESULT_OK, in);
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	
}
