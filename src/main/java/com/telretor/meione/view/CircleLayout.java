/*
 * Places every child, centred, on a circle inside a square: onMeasure takes the smaller side that
 * is offered, using the width alone when the height is unspecified. onLayout spaces the children
 * at equal angles, starting at the top and going clockwise.
 */
package com.telretor.meione.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 周期圆环: lays its children out evenly on a circle, the first one at the top, going clockwise.
 */
public class CircleLayout extends ViewGroup {

	public CircleLayout(Context context) {
		super(context);
	}

	public CircleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int size = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			size = Math.min(size, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		if (count == 0)
			return;
		int cx = (r - l) / 2;
		int cy = (b - t) / 2;
		int childMax = 0;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			childMax = Math.max(childMax, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
		}
		// Shrinks the radius by half the largest child side so the children stay inside; e.g.
		// 300x300 with 60px children gives 150 - 30 = 120.
		int radius = Math.max(0, Math.min(cx, cy) - childMax / 2);
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Subtracting PI/2 starts at the top, and since y grows downwards, rising angles go
			// clockwise; four children sit top, right, bottom, left.
			double angle = 2 * Math.PI * i / count - Math.PI / 2;
			int x = cx + (int) Math.round(radius * Math.cos(angle));
			int y = cy + (int) Math.round(radius * Math.sin(angle));
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			child.layout(x - w / 2, y - h / 2, x - w / 2 + w, y - h / 2 + h);
		}
	}
}
