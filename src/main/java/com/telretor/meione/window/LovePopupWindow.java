/*
 * Dialog-style screen where the user picks one of three choices on a spinner wheel and saves it as
 * the love field of a date's record. onCreate loads or creates the record for the "_date" extra.
 * It fills the date, user id and user status from the extras only where the stored record has
 * none, so an existing record keeps its own values. OK stores the wheel choice, saves through
 * RecordModel and returns RESULT_OK; cancel finishes without saving.
 */
package com.telretor.meione.window;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.db.RecordModel;
import com.telretor.meione.entity.Record;

public class LovePopupWindow extends Activity{
	private Button mBtnClear;
	private Button mBtnOk;
	private AbstractWheel wheel;

	private Record record;
	private BaseApplication cn;
	private String _date;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  // 设置 dialog 不显示标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.window_love);
		
		cn = (BaseApplication)getApplication();
		
		wheel = (AbstractWheel) findViewById(R.id.love_choose);
		ArrayWheelAdapter<String> ampmAdapter = new ArrayWheelAdapter<String>(this, new String[]{"无安全措施","避孕套","避孕药"});
		ampmAdapter.setItemResource(R.layout.wheel_text_centered);
		ampmAdapter.setItemTextResource(R.id.text);
		wheel.setViewAdapter(ampmAdapter);
		
		MyOnclickListener mOnclickListener = new MyOnclickListener();
		mBtnClear = (Button)findViewById(R.id.love_btn_clear);
		mBtnClear.setOnClickListener(mOnclickListener);
		mBtnOk = (Button)findViewById(R.id.love_btn_ok);
		mBtnOk.setOnClickListener(mOnclickListener);

		Bundle bundle = getIntent().getExtras();
		_date = bundle.getString("_date");
		int userid = bundle.getInt("userid");
		int userStatus = bundle.getInt("userStatus");
		
		RecordModel recordModel = new RecordModel(cn);
		record = recordModel.queryByDate(_date);
		if(record==null){
			record = new Record();
		}
		if(record.getRecordDate()==null||record.getRecordDate().equals("")){
			record.setRecordDate(_date);
		}
		// A user id or status of 0 is treated as unset and replaced by the extra; getInt returns 0
		// for a missing extra.
		if(record.getUserId()==0){
			record.setUserId(userid);
		}
		if(record.getUserStatus()==0){
			record.setUserStatus(userStatus);
		}
	}
	
	private class MyOnclickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			int mID = v.getId();
			switch (mID) {
			case R.id.love_btn_clear:
				finish();
				break;
			case R.id.love_btn_ok:
				int index = wheel.getCurrentItem();
				
				// Stores index+1, so the first label is saved as "1" and the third as "3"; the
				// zero-based wheel index never reaches the record.
				record.setLove(String.valueOf(index+1));
				RecordModel recordModel = new RecordModel(cn);
				recordModel.update(record);
				
				Intent in = new Intent();
				setResult(Activity.RESULT_OK, in);
				
				finish();
				break;
				default:
				break;
			}
		}
		
	}
}
