// Stand-in for MPAndroidChart's MarkerView: a view inflated from a layout that the chart draws
// at the selected point after refreshContent has filled it.
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;

public abstract class MarkerView extends RelativeLayout {

	public MarkerView(Context context, int layoutResource) {
		super(context);
		LayoutInflater.from(context).inflate(layoutResource, this);
	}

	/** Fills the marker's views for the selected entry; called before each draw. */
	public abstract void refreshContent(Entry e, int dataSetIndex);

	/** Horizontal shift from the point to the marker's left edge; by default centred. */
	public int getXOffset() {
		return -getWidth() / 2;
	}

	/** Vertical shift from the point to the marker's top edge; by default just above it. */
	public int getYOffset() {
		return -getHeight();
	}

	/** Lays the marker out at its wanted size and draws it at the point plus the offsets. */
	public void draw(Canvas canvas, float posx, float posy) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		measure(unspecified, unspecified);
		layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
		canvas.save();
		canvas.translate(posx + getXOffset(), posy + getYOffset());
		draw(canvas);
		canvas.restore();
	}
}
