package com.alratia.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在一个SharedPreferences文件中的键值
 */
public class SharedPreUtil {
	private static final String FILE_NAME = "shehuiApp";

	public static String getValue(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void putValue(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}
}
