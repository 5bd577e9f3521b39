package com.telretor.meione.utils;

/**
 * 推送消息工具
 */
public class JPushUtil {

	/** true for null, "" or blank text. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
