package com.common.util;

import android.content.Context;

/**
 * 尺寸: sizes taken from the screen.
 */
public class DistanceUtil {

	/** Side of one square cell of a 4-column picture grid. */
	public static int getCameraAlbumWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels / 4;
	}
}
