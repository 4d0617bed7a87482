package com.alratia.SheHuiApp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import com.alratia.tool.AndroidTool;

import hcpt.HcptServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Temporary folders as the app's settings, the stand-in server, and the app launched against it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected File tmp;
	protected File serverDir;
	protected HcptServer server;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void startServer() throws Exception {
		tmp = Files.createTempDirectory("shehuiapp").toFile();
		serverDir = new File(tmp, "server");
		server = new HcptServer(0, serverDir, "1.0");
		server.start();
		MainActivity.ConfigPath = new File(tmp, "config/configapp.properties").getPath();
		MainActivity.STOREPATH = new File(tmp, "photo").getPath() + "/";
		MainActivity.NEWPATH = new File(tmp, "failpic").getPath() + "/";
		new File(MainActivity.STOREPATH).mkdirs();
		new File(MainActivity.NEWPATH).mkdirs();
		writeConfig(server.getPort());
	}

	protected void writeConfig(int port) {
		Properties prop = new Properties();
		prop.put("ip", "127.0.0.1");
		prop.put("portserv", String.valueOf(port));
		AndroidTool.saveConfig(null, MainActivity.ConfigPath, prop);
	}

	@After
	public void stopAll() {
		if (activity != null) {
			activity.heartsign = false;
			((Thread) activity.heartThread).interrupt();
		}
		server.stop();
	}

	protected MainActivity launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		return activity;
	}

	protected WebView webView() {
		return (WebView) activity.findViewById(R.id.webView1);
	}

	protected JavaScriptInterface bridge() {
		return (JavaScriptInterface) shadowOf(webView()).getJavascriptInterface("Android");
	}

	protected String serverUrl(String page) {
		return "http://127.0.0.1:" + server.getPort() + "/hcpt/" + page;
	}

	protected void writeServerFile(String name, String text) throws Exception {
		Files.write(new File(serverDir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
