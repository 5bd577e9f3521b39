// Stand-in for android-spinnerwheel's AbstractWheel: a View that holds an adapter and a current
// item, draws the current item's text (with its neighbours fainter), and moves one item per item
// size dragged. WheelVerticalView and WheelHorizontalView pick the direction.
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

public abstract class AbstractWheel extends View {
	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private boolean cyclic;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float downPos;
	private int downItem;

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics()));
	}

	/** True for a wheel that turns up and down, false for one that turns sideways. */
	protected abstract boolean isVertical();

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		int count = itemsCount();
		if (currentItem >= count) {
			currentItem = count > 0 ? count - 1 : 0;
		}
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/**
	 * Selects the item at index. A cyclic wheel wraps an index outside the items around; a
	 * non-cyclic one ignores it, as does a wheel without items.
	 */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		if (index != currentItem) {
			currentItem = index;
			invalidate();
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	private int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private float itemSize() {
		return paint.getTextSize() * 2;
	}

	// Distance between the middle item and its neighbours, also the drag length of one item.
	private float step() {
		return isVertical() || getWidth() == 0 ? itemSize() : getWidth() / 3f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float size = itemSize();
		int w = (int) (isVertical() ? size * 4 : size * 6);
		int h = (int) (isVertical() ? size * 3 : size);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
		float step = step();
		for (int offset = -1; offset <= 1; offset++) {
			int index = currentItem + offset;
			if (cyclic) {
				index = (index + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			CharSequence text = viewAdapter.getItemText(index);
			if (text == null) {
				continue;
			}
			paint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
			float x = isVertical() ? cx : cx + offset * step;
			float y = isVertical() ? cy + offset * step : cy;
			canvas.drawText(text, 0, text.length(), x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return false;
		}
		float pos = isVertical() ? event.getY() : event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downPos = pos;
			downItem = currentItem;
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Dragging up (or left) brings the following items into the middle.
			int steps = (int) ((downPos - pos) / step());
			int target = downItem + steps;
			if (!cyclic) {
				target = Math.max(0, Math.min(itemsCount() - 1, target));
			}
			setCurrentItem(target);
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
