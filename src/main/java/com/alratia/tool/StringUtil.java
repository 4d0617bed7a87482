package com.alratia.tool;

/**
 * 字符串工具
 */
public class StringUtil {

	/** True only for null: "" is a value that callers store. */
	public static boolean isNull(String s) {
		return s == null;
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
