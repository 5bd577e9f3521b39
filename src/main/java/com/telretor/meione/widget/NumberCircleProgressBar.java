/*
 * A progress ring with a grey track and a coloured arc for progress/max, drawn clockwise from
 * twelve o'clock, with the number centred inside. The constructor reads the layout attributes and
 * sets up the paints. setProgress clamps the value and redraws. onMeasure asks for 120 dp, and
 * onDraw fits the ring and the text to whatever size the view is given.
 */
package com.telretor.meione.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.telretor.meione.R;

/**
 * 带数字的圆形进度条: a ring filled clockwise from the top by progress/max, with the progress
 * number in the middle. Colour and max come from the layout (progress_reached_color,
 * progress_max).
 */
public class NumberCircleProgressBar extends View {

	private int progress = 0;
	private int max = 100;
	private int reachedColor = Color.rgb(66, 145, 241);
	/**
	 * Colour of the grey track. Unlike the reached colour, the layout can't change it.
	 */
	private int unreachedColor = Color.rgb(204, 204, 204);

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public NumberCircleProgressBar(Context context) {
		this(context, null);
	}

	public NumberCircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.NumberCircleProgressBar);
			reachedColor = a.getColor(
					R.styleable.NumberCircleProgressBar_progress_reached_color,
					reachedColor);
			max = a.getInt(R.styleable.NumberCircleProgressBar_progress_max, max);
			a.recycle();
		}
		float density = getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(8 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(24 * density);
		// The number is drawn in the same colour as the progress arc.
		textPaint.setColor(reachedColor);
	}

	/** 设置进度: held between 0 and max. */
	public void setProgress(int progress) {
		// Clamped against max as it is at the moment of the call. For example, with max 100,
		// setting 130 stores 100 and setting -5 stores 0.
		this.progress = Math.max(0, Math.min(progress, max));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The preferred size is 120 dp. resolveSize uses an exact size from the parent as given,
		// and caps the preferred size at an at-most bound.
		int size = (int) (120 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec),
				resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = ringPaint.getStrokeWidth();
		// The stroke is centred on the oval's edge, so shrinking the diameter by one stroke width
		// keeps the ring inside the view. For example, a 240 px view with a 16 px stroke gives d =
		// 224 and left = top = 8.
		float d = Math.min(getWidth(), getHeight()) - stroke;
		float left = (getWidth() - d) / 2f, top = (getHeight() - d) / 2f;
		oval.set(left, top, left + d, top + d);
		ringPaint.setColor(unreachedColor);
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		ringPaint.setColor(reachedColor);
		// Starts at -90°, the top, and sweeps clockwise. Progress 25 of 100 gives a 90° arc, from
		// twelve o'clock to three o'clock.
		canvas.drawArc(oval, -90, 360f * progress / max, false, ringPaint);
		// Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
		// until the text sits centred vertically.
		float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(String.valueOf(progress), getWidth() / 2f, y, textPaint);
	}
}
