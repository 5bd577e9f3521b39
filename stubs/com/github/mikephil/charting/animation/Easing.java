// Stand-in for MPAndroidChart's Easing: the easing curves chart animations can use.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {

	public enum EasingOption implements TimeInterpolator {
		EaseInCubic {
			@Override
			public float getInterpolation(float t) {
				return t * t * t;
			}
		}
	}
}
