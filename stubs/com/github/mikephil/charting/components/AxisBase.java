// Stand-in for MPAndroidChart's axis base class: the label font and grid lines of an axis.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class AxisBase {
	private Typeface typeface;
	private boolean drawGridLines = true;

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	public Typeface getTypeface() {
		return typeface;
	}

	public void setDrawGridLines(boolean drawGridLines) {
		this.drawGridLines = drawGridLines;
	}

	public boolean isDrawGridLinesEnabled() {
		return drawGridLines;
	}
}
