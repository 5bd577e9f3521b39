package com.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地数据: strings kept in the app's own preferences file.
 */
public class DataUtils {

	private static final String PREFS_NAME = "camera_data";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void setStringPreferences(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	/** null when nothing is kept under key. */
	public static String getStringPreferences(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	public static void remove(Context context, String key) {
		prefs(context).edit().remove(key).commit();
	}
}
