/*
 * Shows one tip as a small card with a time, a title and a status icon, and opens TipsActivity
 * when the card is tapped. The three values come from newInstance, survive recreation through the
 * saved state, and are put into the views in onCreateView.
 */
package com.telretor.meione.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telretor.meione.R;

public class TipsFragment extends Fragment {

	private String pubtime;
	private String title;
	private int status;

	private ImageView iv_tips_status;
	private TextView tv_tips_time;
	private TextView tv_tips_name;

	/**
	 * Sets the fields directly on the new instance; onCreateView reads them, and
	 * onSaveInstanceState keeps them for a fragment that the system creates again.
	 */
	public static TipsFragment newInstance(String _pubtime, String _title,
			int _status) {
		TipsFragment f = new TipsFragment();
		f.pubtime = _pubtime;
		f.title = _title;
		f.status = _status;
		return f;
	}

	/**
	 * 照单全收父类方法
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the system recreates the fragment, the values come back under the same keys that
		// onSaveInstanceState wrote. On first creation, the fields set by newInstance stay as they
		// are.
		if (savedInstanceState != null) {
			pubtime = savedInstanceState.getString("pubtime");
			title = savedInstanceState.getString("title");
			status = savedInstanceState.getInt("status");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("pubtime", pubtime);
		outState.putString("title", title);
		outState.putInt("status", status);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ly_tips_item, container, false);
		iv_tips_status = (ImageView) view.findViewById(R.id.iv_tips_status);
		tv_tips_time = (TextView) view.findViewById(R.id.tv_tips_time);
		tv_tips_name = (TextView) view.findViewById(R.id.tv_tips_name);

		tv_tips_time.setText(pubtime);
		tv_tips_name.setText(title);

		// A status of 1 gets the icon_tips drawable; any other value, including the default 0,
		// gets icon_tips_nor.
		if (status == 1) {
			iv_tips_status.setImageResource(R.drawable.icon_tips);
		} else {
			iv_tips_status.setImageResource(R.drawable.icon_tips_nor);
		}

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens TipsActivity with no extras, so this tip's time, title and status are not
				// passed on.
				Intent tipsIn = new Intent(getActivity(), TipsActivity.class);
				startActivity(tipsIn);
			}
		});
		return view;
	}

	/**
	 * 照单全收父类方法
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 照单全收父类方法
	 */
	@Override
	public void onStop() {
		super.onStop();
	}
}
