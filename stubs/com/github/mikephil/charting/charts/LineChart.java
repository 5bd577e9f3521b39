// Stand-in for MPAndroidChart's LineChart: a View that keeps its LineData and draws it with plain
// Canvas calls (grid, axis labels, line, fill, points, values, legend, description, highlight and
// marker), animates the values up with animateY, and on a tap selects the nearest point and tells
// the OnChartValueSelectedListener. It always shows the whole data range (no zoom or pan).
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.MarkerView;

import java.util.List;

public class LineChart extends View {
	private LineData data;
	private String description = "";
	private boolean drawGridBackground = true;
	private int gridBackgroundColor = Color.rgb(240, 240, 240);
	private boolean highlightEnabled = true;
	private boolean highlightIndicatorEnabled = true;
	private boolean touchEnabled = true;
	private MarkerView markerView;
	private OnChartValueSelectedListener selectionListener;
	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private final Legend legend = new Legend();

	private Highlight highlight;
	private float phaseY = 1f;

	private final float dp;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineChart(Context context) {
		this(context, null);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		dp = getResources().getDisplayMetrics().density;
		text.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
				getResources().getDisplayMetrics()));
	}

	public void setData(LineData data) {
		this.data = data;
		highlight = null;
		invalidate();
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDrawGridBackground(boolean enabled) {
		this.drawGridBackground = enabled;
	}

	public void setGridBackgroundColor(int color) {
		this.gridBackgroundColor = color;
	}

	/** Pinch zoom is not offered: the whole data range is always shown. */
	public void setPinchZoom(boolean enabled) {
	}

	/** Panning is not offered: the whole data range is always shown. */
	public void setDragEnabled(boolean enabled) {
	}

	/** Zooming is not offered: the whole data range is always shown. */
	public void setScaleEnabled(boolean enabled) {
	}

	/** Whether a tap may select a point. */
	public void setHighlightEnabled(boolean enabled) {
		this.highlightEnabled = enabled;
		if (!enabled) {
			highlight = null;
		}
	}

	/** Whether the cross lines through the selected point are drawn. */
	public void setHighlightIndicatorEnabled(boolean enabled) {
		this.highlightIndicatorEnabled = enabled;
	}

	public void setTouchEnabled(boolean enabled) {
		this.touchEnabled = enabled;
	}

	/** The view drawn at the selected point. */
	public void setMarkerView(MarkerView markerView) {
		this.markerView = markerView;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		this.selectionListener = listener;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public Legend getLegend() {
		return legend;
	}

	/** Grows the values from the bottom of the chart to their height over durationMillis. */
	public void animateY(int durationMillis, Easing.EasingOption easing) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(durationMillis);
		animator.setInterpolator(easing);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				phaseY = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		phaseY = 0f;
		animator.start();
	}

	// ---- layout helpers ----

	private boolean hasData() {
		return data != null && data.getDataSet() != null && !data.getDataSet().getYVals().isEmpty();
	}

	private int xCount() {
		int n = data.getXVals() == null ? 0 : data.getXVals().size();
		for (Entry e : data.getDataSet().getYVals()) {
			n = Math.max(n, e.getXIndex() + 1);
		}
		return n;
	}

	/** {min, max} of an axis: from 0 (or the lowest negative value) to the fixed or padded top. */
	private float[] range(YAxis axis) {
		float lo = Float.MAX_VALUE, hi = -Float.MAX_VALUE;
		for (Entry e : data.getDataSet().getYVals()) {
			lo = Math.min(lo, e.getVal());
			hi = Math.max(hi, e.getVal());
		}
		float min = Math.min(0f, lo);
		float max = Float.isNaN(axis.getAxisMaxValue())
				? hi + (hi - min) * axis.getSpaceTop() / 100f : axis.getAxisMaxValue();
		if (max <= min) {
			max = min + 1f;
		}
		return new float[] { min, max };
	}

	private RectF contentRect() {
		float lineH = text.getFontSpacing();
		// Room for Y labels is the width of "0000" plus 6 dp whatever the labels hold, while the
		// library measures its actual labels to size these offsets.
		float labelW = text.measureText("0000") + 6 * dp;
		float left = 8 * dp + (axisLeft.isEnabled() ? labelW : 0);
		float right = getWidth() - 8 * dp - (axisRight.isEnabled() ? labelW : 0);
		float top = 8 * dp + (xAxis.getPosition() == XAxis.XAxisPosition.TOP ? lineH : 0);
		float bottom = getHeight() - 8 * dp - lineH // legend and description line
				- (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? lineH : 0);
		return new RectF(left, top, Math.max(left + 1, right), Math.max(top + 1, bottom));
	}

	private float xPx(RectF c, int xIndex, int count) {
		return count <= 1 ? c.centerX() : c.left + xIndex * c.width() / (count - 1);
	}

	private float yPx(RectF c, float val, float[] r) {
		float v = r[0] + (val - r[0]) * phaseY;
		return c.bottom - (v - r[0]) / (r[1] - r[0]) * c.height();
	}

	private static String format(float v) {
		return v == Math.round(v) ? Integer.toString(Math.round(v)) : String.format("%.1f", v);
	}

	// ---- drawing ----

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		text.setTextAlign(Paint.Align.CENTER);
		text.setTypeface(null);
		text.setColor(Color.BLACK);
		if (!hasData()) {
			canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, text);
			return;
		}
		RectF c = contentRect();
		LineDataSet set = data.getDataSet();
		List<Entry> entries = set.getYVals();
		int count = xCount();
		float[] r = range(axisLeft);

		paint.setStyle(Paint.Style.FILL);
		if (drawGridBackground) {
			paint.setColor(gridBackgroundColor);
			canvas.drawRect(c, paint);
		}
		drawYAxis(canvas, c, axisLeft, true);
		drawYAxis(canvas, c, axisRight, false);
		drawXAxis(canvas, c, count);

		// line and fill
		Path line = new Path();
		for (int i = 0; i < entries.size(); i++) {
			Entry e = entries.get(i);
			float x = xPx(c, e.getXIndex(), count), y = yPx(c, e.getVal(), r);
			if (i == 0) {
				line.moveTo(x, y);
			} else {
				line.lineTo(x, y);
			}
		}
		if (set.isDrawFilledEnabled()) {
			Path fill = new Path(line);
			fill.lineTo(xPx(c, entries.get(entries.size() - 1).getXIndex(), count), c.bottom);
			fill.lineTo(xPx(c, entries.get(0).getXIndex(), count), c.bottom);
			fill.close();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(set.getFillColor());
			paint.setAlpha(85);
			canvas.drawPath(fill, paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(set.getLineWidth() * dp);
		paint.setColor(set.getColor());
		canvas.drawPath(line, paint);

		// points and values
		text.setTypeface(data.getValueTypeface());
		text.setColor(data.getValueTextColor());
		for (Entry e : entries) {
			float x = xPx(c, e.getXIndex(), count), y = yPx(c, e.getVal(), r);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(set.getCircleColor());
			canvas.drawCircle(x, y, set.getCircleSize() * dp, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(dp);
			paint.setColor(set.getColor());
			canvas.drawCircle(x, y, set.getCircleSize() * dp, paint);
			if (set.isDrawValuesEnabled()) {
				canvas.drawText(format(e.getVal()), x, y - set.getCircleSize() * dp - 4 * dp, text);
			}
		}

		drawLegendAndDescription(canvas, set);
		drawHighlight(canvas, c, count, r);
	}

	private void drawYAxis(Canvas canvas, RectF c, YAxis axis, boolean left) {
		if (!axis.isEnabled()) {
			return;
		}
		float[] r = range(axis);
		int n = Math.max(2, axis.getLabelCount());
		text.setTypeface(axis.getTypeface());
		text.setColor(Color.BLACK);
		text.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(dp / 2);
		paint.setColor(Color.LTGRAY);
		for (int k = 0; k < n; k++) {
			// Labels split the range into even steps, so a range of 0 to 10 with 4 labels gives 0,
			// 3.3, 6.7 and 10, whereas the library rounds its label steps to round numbers.
			float v = r[0] + (r[1] - r[0]) * k / (n - 1);
			float y = c.bottom - (v - r[0]) / (r[1] - r[0]) * c.height();
			if (axis.isDrawGridLinesEnabled()) {
				canvas.drawLine(c.left, y, c.right, y, paint);
			}
			float x = left ? c.left - 4 * dp : c.right + 4 * dp;
			canvas.drawText(format(v), x, y + text.getTextSize() / 3, text);
		}
	}

	private void drawXAxis(Canvas canvas, RectF c, int count) {
		List<String> labels = data.getXVals();
		boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
		float axisY = bottom ? c.bottom : c.top;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(dp);
		paint.setColor(Color.GRAY);
		canvas.drawLine(c.left, axisY, c.right, axisY, paint);
		if (labels == null || labels.isEmpty()) {
			return;
		}
		text.setTypeface(xAxis.getTypeface());
		text.setColor(Color.BLACK);
		float widest = 0;
		for (String s : labels) {
			widest = Math.max(widest, text.measureText(s == null ? "" : s));
		}
		// Show every skip-th label so that labels do not overlap.
		int skip = Math.max(1, (int) Math.ceil((widest + 4 * dp) * labels.size() / c.width()));
		float textY = bottom ? c.bottom + text.getFontSpacing() : c.top - 4 * dp;
		paint.setStrokeWidth(dp / 2);
		paint.setColor(Color.LTGRAY);
		for (int i = 0; i < labels.size(); i += skip) {
			float x = xPx(c, i, count);
			if (xAxis.isDrawGridLinesEnabled()) {
				canvas.drawLine(x, c.top, x, c.bottom, paint);
			}
			Paint.Align align = Paint.Align.CENTER;
			if (xAxis.isAvoidFirstLastClippingEnabled() && labels.size() > 1) {
				if (i == 0) {
					align = Paint.Align.LEFT;
				} else if (i == labels.size() - 1) {
					align = Paint.Align.RIGHT;
				}
			}
			text.setTextAlign(align);
			String s = labels.get(i);
			canvas.drawText(s == null ? "" : s, x, textY, text);
		}
	}

	private void drawLegendAndDescription(Canvas canvas, LineDataSet set) {
		float y = getHeight() - 8 * dp;
		text.setTypeface(null);
		text.setColor(Color.BLACK);
		String label = set.getLabel();
		if (label != null && label.length() > 0) {
			float size = text.getTextSize();
			paint.setColor(set.getColor());
			if (legend.getForm() == Legend.LegendForm.LINE) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(3 * dp);
				canvas.drawLine(8 * dp, y - size / 3, 8 * dp + size, y - size / 3, paint);
			} else {
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(8 * dp, y - size * 0.8f, 8 * dp + size * 0.8f, y, paint);
			}
			text.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(label, 8 * dp + size + 4 * dp, y, text);
		}
		if (description != null && description.length() > 0) {
			text.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(description, getWidth() - 8 * dp, y, text);
		}
	}

	private void drawHighlight(Canvas canvas, RectF c, int count, float[] r) {
		Entry e = highlight == null ? null : entryAt(highlight.getXIndex());
		if (e == null || !highlightEnabled) {
			return;
		}
		float x = xPx(c, e.getXIndex(), count), y = yPx(c, e.getVal(), r);
		if (highlightIndicatorEnabled) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(dp);
			paint.setColor(data.getDataSet().getHighLightColor());
			canvas.drawLine(x, c.top, x, c.bottom, paint);
			canvas.drawLine(c.left, y, c.right, y, paint);
		}
		if (markerView != null) {
			markerView.refreshContent(e, highlight.getDataSetIndex());
			markerView.draw(canvas, x, y);
		}
	}

	private Entry entryAt(int xIndex) {
		for (Entry e : data.getDataSet().getYVals()) {
			if (e.getXIndex() == xIndex) {
				return e;
			}
		}
		return null;
	}

	// ---- touch ----

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled) {
			return false;
		}
		// Any lift of the finger selects, even at the end of a drag, whereas the library
		// highlights only on a single tap found by its gesture detector.
		if (event.getAction() == MotionEvent.ACTION_UP && highlightEnabled) {
			selectNearest(event.getX());
		}
		return true;
	}

	/**
	 * Selects the point whose x is nearest to the tap and tells the listener; a tap on the point
	 * already selected, or on a chart without data, clears the selection.
	 */
	private void selectNearest(float touchX) {
		Entry nearest = null;
		if (hasData()) {
			RectF c = contentRect();
			int count = xCount();
			float best = Float.MAX_VALUE;
			for (Entry e : data.getDataSet().getYVals()) {
				float d = Math.abs(xPx(c, e.getXIndex(), count) - touchX);
				if (d < best) {
					best = d;
					nearest = e;
				}
			}
		}
		if (nearest == null || (highlight != null && highlight.getXIndex() == nearest.getXIndex())) {
			highlight = null;
			invalidate();
			if (selectionListener != null) {
				selectionListener.onNothingSelected();
			}
			return;
		}
		// The data set index is always 0, and the nearest point is found by x alone; the library
		// also uses the height of the tap to choose among several data sets.
		highlight = new Highlight(nearest.getXIndex(), 0);
		invalidate();
		if (selectionListener != null) {
			selectionListener.onValueSelected(nearest, 0, highlight);
		}
	}
}
