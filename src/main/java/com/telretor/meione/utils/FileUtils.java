package com.telretor.meione.utils;

import java.io.File;
import java.text.DecimalFormat;

import android.content.Context;
import android.os.Environment;

/**
 * File helpers: cache folders, folder sizes and their display.
 */
public class FileUtils {

	/** Total size in bytes of the files below dir; 0 for a missing dir. */
	public static long getDirSize(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return 0;
		}
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				size += file.isDirectory() ? getDirSize(file) : file.length();
			}
		}
		return size;
	}

	/** Deletes everything below dir, keeping dir itself. */
	public static void clearDir(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				clearDir(file);
			}
			file.delete();
		}
	}

	public static String formatFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("#.00");
		if (fileS < 1024) {
			return df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			return df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			return df.format((double) fileS / 1048576) + "MB";
		}
		return df.format((double) fileS / 1073741824) + "G";
	}

	public static boolean isSdcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** A folder under the app's cache, made when missing, with a trailing separator. */
	public static String getAppCache(Context context, String dir) {
		File cache = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		File folder = new File(cache, dir);
		folder.mkdirs();
		return folder.getAbsolutePath() + File.separator;
	}
}
