package com.telretor.meione;

import java.io.File;

import android.content.Context;

/**
 * Calls that older platform versions lack, kept in one place.
 */
public class MethodsCompat {

	public static File getExternalCacheDir(Context context) {
		return context.getExternalCacheDir();
	}
}
