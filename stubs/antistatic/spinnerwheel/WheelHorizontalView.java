// Stand-in for android-spinnerwheel's WheelHorizontalView: an AbstractWheel that turns sideways.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;

public class WheelHorizontalView extends AbstractWheel {

	public WheelHorizontalView(Context context) {
		this(context, null);
	}

	public WheelHorizontalView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean isVertical() {
		return false;
	}
}
