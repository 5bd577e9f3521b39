/*
 * Shows the coupon screen with its title set from the coupon string and a back bar that finishes
 * the activity.
 */
package com.telretor.meione.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telretor.meione.R;

public class MyCouponsActivity extends Activity {

	private TextView topTxt;
	private LinearLayout onBackLinear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycoupons);
		topTxt = (TextView) this.findViewById(R.id.txt_linear);
		onBackLinear = (LinearLayout) this.findViewById(R.id.LL_back);
		// The title and back views use the same txt_linear and LL_back ids as the other
		// activities, so all of them fill the title bar the same way.
		topTxt.setText(getString(R.string.coupon));
		onBackLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyCouponsActivity.this.finish();

			}
		});
	}
}
