/*
 * Shows the about screen: a title bar whose back control closes the screen, plus the app name with
 * its installed versionName.
 */
package com.telretor.meione.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telretor.meione.R;
import com.telretor.meione.utils.UIHelper;

/**
 * 关于我们: the app's name and version.
 */
public class AboutActivity extends BaseActivity {

	private TextView topTxt;
	private LinearLayout onBackLinear;
	private TextView tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Must run before the setText calls below, which use the views it finds.
		initViews();
		initEvents();
		topTxt.setText(R.string.setting_about);
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// For versionName 1.0 this reads as the app name followed by " V1.0".
			tv_version.setText(getString(R.string.app_name) + " V" + version);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package is not found, tv_version keeps its text from the layout.
			e.printStackTrace();
		}
	}

	@Override
	protected void initViews() {
		topTxt = (TextView) findViewById(R.id.txt_linear);
		onBackLinear = (LinearLayout) findViewById(R.id.LL_back);
		tv_version = (TextView) findViewById(R.id.tv_version);
	}

	@Override
	protected void initEvents() {
		onBackLinear.setOnClickListener(UIHelper.finish(this));
	}
}
