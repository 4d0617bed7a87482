package com.alratia.SheHuiApp;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * 未捕获异常处理：把异常写入 /sdcard/shehuiApp/crash，再交给系统原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	@SuppressLint("SdCardPath")
	public static final String CRASH_PATH = "/sdcard/shehuiApp/crash/";
	private static final CrashHandler INSTANCE = new CrashHandler();
	public Logger logger = Logger.getLogger(getClass());
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		initPath();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	private void initPath() {
		File crash = new File(CRASH_PATH);
		if (!crash.exists()) {
			crash.mkdirs();
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(thread, ex);
		logger.error("程序崩溃：" + thread.getName(), ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Thread thread, Throwable ex) {
		initPath();
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
		File file = new File(CRASH_PATH, "crash-" + time + "-" + thread.getId() + ".log");
		try (PrintWriter pw = new PrintWriter(new FileOutputStream(file))) {
			pw.println("thread: " + thread.getName());
			ex.printStackTrace(pw);
		} catch (Exception e) {
			logger.error("保存崩溃信息失败", e);
		}
	}
}
