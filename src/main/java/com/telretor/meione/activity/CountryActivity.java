/*
 * Lists the entries of the account_countries string array, with each "|" shown as two spaces. A
 * tap returns that position's raw entry as the myinfo_b_country extra with RESULT_OK. The back bar
 * finishes without setting a result.
 */
package com.telretor.meione.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telretor.meione.R;

/**
 * 选择国家/地区: 返回 myinfo_b_country = "名称|+区号".
 */
public class CountryActivity extends BaseActivity {

	private TextView topTxt;
	private LinearLayout onBackLinear;
	private ListView lv_country;

	// 每项 "名称|+区号"
	private String[] mCountries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country);

		topTxt = (TextView) findViewById(R.id.txt_linear);
		onBackLinear = (LinearLayout) findViewById(R.id.LL_back);
		topTxt.setText("选择国家和地区");
		onBackLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// initViews must come first, because initEvents sets the listener on lv_country, which
		// initViews finds.
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		lv_country = (ListView) findViewById(R.id.lv_country);
		// The raw entries are kept so the returned value still has its "|" separator. names is
		// built index for index from them.
		mCountries = getResources().getStringArray(R.array.account_countries);
		String[] names = new String[mCountries.length];
		for (int i = 0; i < mCountries.length; i++) {
			// An entry like "A|+1" is shown as "A  +1".
			names[i] = mCountries[i].replace("|", "  ");
		}
		lv_country.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item_country, names));
	}

	@Override
	protected void initEvents() {
		lv_country.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent in = new Intent();
				// The position indexes mCountries directly, because the adapter's items were built
				// in the same order.
				in.putExtra("myinfo_b_country", mCountries[position]);
				setResult(Activity.RESULT_OK, in);
				finish();
			}
		});
	}
}
