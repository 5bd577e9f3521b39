// Stand-in for MPAndroidChart's YAxis: the value range and labels of the left or right axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
	private boolean enabled = true;
	private int labelCount = 6;
	private float spaceTop = 10f;
	private float axisMaxValue = Float.NaN;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setLabelCount(int labelCount) {
		this.labelCount = labelCount;
	}

	public int getLabelCount() {
		return labelCount;
	}

	/** Room above the highest value, in percent of the range; unused when a maximum is set. */
	public void setSpaceTop(float percent) {
		this.spaceTop = percent;
	}

	public float getSpaceTop() {
		return spaceTop;
	}

	/** Fixes the top of the axis. */
	public void setAxisMaxValue(float max) {
		this.axisMaxValue = max;
	}

	/** The fixed top, or NaN when the top follows the data. */
	public float getAxisMaxValue() {
		return axisMaxValue;
	}
}
