package com.telretor.meione.utils;

import android.content.Context;

/**
 * 数据工具类
 */
public class DataUtils {

	/**
	 * Width of the screen in pixels.
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
