// Stand-in for MPAndroidChart's LineData: the x labels and the data set of a line chart.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.List;

public class LineData {
	private final List<String> xVals;
	private final LineDataSet dataSet;
	private Typeface valueTypeface;
	private int valueTextColor = Color.BLACK;

	public LineData(List<String> xVals, LineDataSet dataSet) {
		this.xVals = xVals;
		this.dataSet = dataSet;
	}

	public List<String> getXVals() {
		return xVals;
	}

	/** The one data set (index 0). */
	public LineDataSet getDataSet() {
		return dataSet;
	}

	public void setValueTypeface(Typeface valueTypeface) {
		this.valueTypeface = valueTypeface;
	}

	public Typeface getValueTypeface() {
		return valueTypeface;
	}

	public void setValueTextColor(int valueTextColor) {
		this.valueTextColor = valueTextColor;
	}

	public int getValueTextColor() {
		return valueTextColor;
	}
}
