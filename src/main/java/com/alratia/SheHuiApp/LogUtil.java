package com.alratia.SheHuiApp;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * log4j日志写入 /sdcard/shehuiApp/logs
 */
public class LogUtil {
	@SuppressLint("SdCardPath")
	public static final String LOG_PATH = "/sdcard/shehuiApp/logs/";
	private static final String APPENDER = "shehuiAppFile";

	public static void initLog() {
		Logger root = Logger.getRootLogger();
		if (root.getAppender(APPENDER) != null) {
			return;
		}
		new File(LOG_PATH).mkdirs();
		try {
			RollingFileAppender appender = new RollingFileAppender(
					new PatternLayout("%d{yyyy-MM-dd HH:mm:ss} %-5p [%c] %m%n"), LOG_PATH + "shehuiApp.log");
			appender.setName(APPENDER);
			appender.setEncoding("UTF-8");
			appender.setMaxFileSize("5MB");
			appender.setMaxBackupIndex(5);
			root.addAppender(appender);
			root.setLevel(Level.INFO);
		} catch (IOException e) {
			android.util.Log.e("LogUtil", "日志初始化失败", e);
		}
	}
}
