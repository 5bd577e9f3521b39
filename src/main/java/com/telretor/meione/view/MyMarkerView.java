/*
 * The chart marker that shows the selected entry's value as a whole number.
 */
package com.telretor.meione.view;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.MarkerView;
import com.telretor.meione.R;

/**
 * 图表选中点上显示的测试值.
 */
public class MyMarkerView extends MarkerView {

	private TextView tvContent;

	public MyMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);
		// The layout given to the constructor must hold a TextView with id tvContent.
		tvContent = (TextView) findViewById(R.id.tvContent);
	}

	@Override
	public void refreshContent(Entry e, int dataSetIndex) {
		// The cast drops the fraction rather than rounding it, so a value of 98.7 shows as "98".
		tvContent.setText("" + (int) e.getVal());
	}
}
