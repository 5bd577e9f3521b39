/*
 * Shows a dialog-style screen of 17 toggle buttons for one date's record and restores their on/off
 * state from the record's stored body string. It writes the edited state back when OK is pressed.
 * onCreate reads the "_date" extra, loads that date's record through RecordModel and parses the
 * dot-separated string into values. Only then does it call initItem, because initItem colors each
 * button from values. The item listener flips values and the button background together, so values
 * is the one state the OK handler serialises; cancel finishes without writing or setting a result.
 */
package com.telretor.meione.window;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.db.RecordModel;
import com.telretor.meione.entity.Record;

public class BodyPopupWindow extends Activity{
	private Button mBtnClear;
	private Button mBtnOk;

	private Record record;
	private BaseApplication cn;
	private String _date;

	/**
	 * Parallel arrays: items[i] is the button for slot i and values[i] is its state, 0 for off and
	 * 1 for on. Both are sized 17 to match the button ids and the 17 parts of the body string.
	 */
	private Button[] items = new Button[17];
	private int[] values = new int[17];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  // 设置 dialog 不显示标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.window_body);
		
		cn = (BaseApplication)getApplication();
		
		MyOnclickListener mOnclickListener = new MyOnclickListener();
		mBtnClear = (Button)findViewById(R.id.love_btn_clear);
		mBtnClear.setOnClickListener(mOnclickListener);
		mBtnOk = (Button)findViewById(R.id.love_btn_ok);
		mBtnOk.setOnClickListener(mOnclickListener);

		Bundle bundle = getIntent().getExtras();
		_date = bundle.getString("_date");

		RecordModel recordModel = new RecordModel(cn);
		record = recordModel.queryByDate(_date);
		if(record==null){
			record = new Record();
		}else{
			String symptoms = record.getBody();
			// A missing or empty body leaves every value at its default 0. The stored string must
			// not have more than 17 parts, since each part is written to values by position.
			if(null!=symptoms&&!("").equals(symptoms)){
				// split takes a regex, so the dot is escaped. Any part other than "0" counts as
				// on: "0.1.2" gives values 0, 1, 1 and leaves slots 3 to 16 at 0.
				String[] s = symptoms.split("\\.");
				for(int i=0;i<s.length;i++){
					if(s[i].equals("0")){
						values[i]=0;
					}else{
						values[i]=1;
					}
				}
			}
		}
		initItem();
	}
	private void initItem() {
		items[0] = (Button)findViewById(R.id.Body_btn_item1);
		items[1] = (Button)findViewById(R.id.Body_btn_item2);
		items[2] = (Button)findViewById(R.id.Body_btn_item3);
		items[3] = (Button)findViewById(R.id.Body_btn_item4);
		items[4] = (Button)findViewById(R.id.Body_btn_item5);
		items[5] = (Button)findViewById(R.id.Body_btn_item6);
		items[6] = (Button)findViewById(R.id.Body_btn_item7);
		items[7] = (Button)findViewById(R.id.Body_btn_item8);
		items[8] = (Button)findViewById(R.id.Body_btn_item9);
		items[9] = (Button)findViewById(R.id.Body_btn_item10);
		items[10] = (Button)findViewById(R.id.Body_btn_item11);
		items[11] = (Button)findViewById(R.id.Body_btn_item12);
		items[12] = (Button)findViewById(R.id.Body_btn_item13);
		items[13] = (Button)findViewById(R.id.Body_btn_item14);
		items[14] = (Button)findViewById(R.id.Body_btn_item15);
		items[15] = (Button)findViewById(R.id.Body_btn_item16);
		items[16] = (Button)findViewById(R.id.Body_btn_item17);
		
		ItemOnclickListener mOnclickListener = new ItemOnclickListener();
		for (int i = 0; i < items.length; i++) {
			// The tag carries the slot index for ItemOnclickListener, which drops the first five
			// characters to read it back.
			items[i].setTag("100000"+i);
			items[i].setOnClickListener(mOnclickListener);
			if(values[i]==1){
				items[i].setBackgroundResource(R.drawable.btn_big_popsubmit_press);
			}else{
				items[i].setBackgroundResource(R.drawable.btn_big_popsubmit_disable);
			}
		}
	}
	private class ItemOnclickListener implements OnClickListener {
		/**
		 * The slot index is read back from the tag. Slot 3 has tag "1000003", substring(5) is
		 * "03", parsed as 3; slot 12 has "10000012", giving "012" and so 12.
		 */
		@Override
		public void onClick(View v) {
			// 标签为 "100000"+下标，从第5位起解析出下标
			int i = Integer.parseInt(v.getTag().toString().substring(5));
			Log.e("BODY","dddddddddddddd");
			if(values[i]==0){
				values[i]=1;
				v.setBackgroundResource(R.drawable.btn_big_popsubmit_press);
			}else{
				values[i]=0;
				v.setBackgroundResource(R.drawable.btn_big_popsubmit_disable);
			}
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
				// Joins the 17 values with dots in slot order, the same format onCreate parses, so
				// a saved record reopens with the same buttons on.
				String _body = new StringBuilder(String.valueOf(values[0])).append(".")
						.append(values[1]).append(".")
						.append(values[2]).append(".")
						.append(values[3]).append(".")
						.append(values[4]).append(".")
						.append(values[5]).append(".")
						.append(values[6]).append(".")
						.append(values[7]).append(".")
						.append(values[8]).append(".")
						.append(values[9]).append(".")
						.append(values[10]).append(".")
						.append(values[11]).append(".")
						.append(values[12]).append(".")
						.append(values[13]).append(".")
						.append(values[14]).append(".")
						.append(values[15]).append(".")
						.append(values[16])
						.toString();

				record.setBody(_body);
				// The date is set here because a record created in onCreate, for a date with no
				// stored record, starts without one.
				record.setRecordDate(_date);
				RecordModel recordModel = new RecordModel(cn);
				recordModel.update(record);
				
				Intent in = new Intent();
				// RESULT_OK tells the caller the record was saved; the intent carries no extras.
				setResult(Activity.RESULT_OK, in);
				
				finish();
				break;
				default:
				break;
			}
		}
	}
}
