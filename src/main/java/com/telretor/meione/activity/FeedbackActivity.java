/*
 * Sends the trimmed feedback content and contact on a worker thread while a loading dialog shows.
 * The outcome comes back through a Handler. If what is 1, obj is the server Result: its message is
 * toasted, and the screen closes only when the Result is OK. Otherwise obj is an AppException, and
 * that is toasted.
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
import com.telretor.meione.utils.UIHelper;

/**
 * 意见反馈: sends the content and an optional contact to the server; closes when it is taken.
 */
public class FeedbackActivity extends BaseActivity {

	private TextView topTxt;
	private LinearLayout onBackLinear;
	private EditText et_content;
	private EditText et_contact;
	private Button btn_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initViews();
		initEvents();
		// The title is set after initViews, because topTxt is found there.
		topTxt.setText(R.string.setting_feedback);
	}

	@Override
	protected void initViews() {
		topTxt = (TextView) findViewById(R.id.txt_linear);
		onBackLinear = (LinearLayout) findViewById(R.id.LL_back);
		et_content = (EditText) findViewById(R.id.et_content);
		et_contact = (EditText) findViewById(R.id.et_contact);
		btn_submit = (Button) findViewById(R.id.btn_submit);
	}

	@Override
	protected void initEvents() {
		onBackLinear.setOnClickListener(UIHelper.finish(this));
		btn_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both texts are read and trimmed on the main thread, then passed as finals into
				// the worker thread.
				submit(et_content.getText().toString().trim(), et_contact.getText().toString().trim());
			}
		});
	}

	private void submit(final String content, final String contact) {
		showLoadingDialog("正在提交...");
		// The handler is created on the main thread, so handleMessage runs there and can touch
		// views and the dialog.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				dismissLoadingDialog();
				if (msg.what == 1) {
					Result res = (Result) msg.obj;
					// The server's message is shown whether or not the Result is OK.
					UIHelper.ToastMessage(FeedbackActivity.this, res.getErrorMessage());
					if (res.OK())
						finish();
				} else {
					((AppException) msg.obj).makeToast(FeedbackActivity.this);
				}
			}
		};
		final BaseApplication app = (BaseApplication) getApplication();
		new Thread() {
			public void run() {
				// Message.obtain takes a message from the system pool instead of allocating one.
				Message msg = Message.obtain();
				try {
					msg.obj = app.feedback(content, contact);
					// what is set only after feedback returns, so a thrown AppException reaches
					// the catch with what still unset there.
					msg.what = 1;
				} catch (AppException e) {
					msg.obj = e;
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
