package com.alratia.SheHuiApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** The app's start, and the README's start command: the app launched against the stand-in server. */
public class AppStartTest extends AppTestBase {

	@Test
	public void startsAgainstTheConfiguredServer() throws Exception {
		writeServerFile("accounts.txt", "u1\t0\t\n");
		launch();
		String url = shadowOf(webView()).getLastLoadedUrl();
		System.out.println("loaded: " + url);
		assertEquals(serverUrl("shApp/daohang.jsp"), url);
		assertNotNull(bridge());
		System.out.println("bridge \"Android\": " + bridge().getClass().getName());
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		assertTrue(new File(CrashHandler.CRASH_PATH).isDirectory());

		bridge().SaveData("{\"id\":\"u1\",\"xm\":\"张三\"}");
		((Thread) activity.heartThread).interrupt();
		File beats = new File(serverDir, "heartbeats.txt");
		waitFor(() -> beats.exists() && "1".equals(MyApplication.getInstance().getZt()));
		String beat = new String(Files.readAllBytes(beats.toPath()), StandardCharsets.UTF_8);
		System.out.println("heartbeat sent: " + beat.trim() + ", account state: " + bridge().getZt());
		assertTrue(beat.contains("dlrxm=张三"));
	}
}
