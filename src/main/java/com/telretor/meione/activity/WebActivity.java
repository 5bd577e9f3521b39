/*
 * Shows a titled help page, held as an HTML string resource, in a WebView, with a back row that
 * finishes the activity.
 */
package com.telretor.meione.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telretor.meione.R;
import com.telretor.meione.utils.UIHelper;

/**
 * 网页说明: shows the page chosen by the extra info_id (1 = 使用帮助) in a WebView.
 */
public class WebActivity extends BaseActivity {

	private TextView topTxt;
	private LinearLayout onBackLinear;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		initViews();
		initEvents();

		// info_id defaults to 1, so starting without the extra shows the help page; any other
		// value leaves the title and the WebView empty.
		int infoId = getIntent().getIntExtra("info_id", 1);
		if (infoId == 1) {
			topTxt.setText(R.string.setting_help);
			// The HTML comes from a string resource, with no base URL or history URL, so nothing
			// is fetched for the page itself.
			mWebView.loadDataWithBaseURL(null, getString(R.string.setting_help_page), "text/html", "UTF-8", null);
		}
	}

	@Override
	protected void initViews() {
		topTxt = (TextView) findViewById(R.id.txt_linear);
		onBackLinear = (LinearLayout) findViewById(R.id.LL_back);
		mWebView = (WebView) findViewById(R.id.webview);
	}

	@Override
	protected void initEvents() {
		onBackLinear.setOnClickListener(UIHelper.finish(this));
	}
}
