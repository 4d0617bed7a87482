/*
 * Drives MainActivity through Robolectric and checks the jobs it does against a local HTTP server:
 * routing WebView links, reading page status, the back key, download and install intents, the
 * heartbeat's account locking and picture upload, version checks through UpdateActivity, the
 * cache-clearing broadcast and crash logging. Each test calls launch() first, which fills the
 * inherited activity and controller fields that the checks read. Work on the heartbeat thread or
 * on downloads finishes later, so its results are polled with waitFor rather than asserted at
 * once.
 */
package com.alratia.SheHuiApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import hcpt.HcptServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** The app's jobs after its start against the stand-in server. */
public class MainActivityTest extends AppTestBase {

	@Test
	public void serverLinksStayInTheWebViewOthersOpenAView() {
		launch();
		WebViewClient client = shadowOf(webView()).getWebViewClient();
		// A URL on the server's own host and port is handled in place: the call returns true, the
		// WebView loads that URL itself and no outside activity is started.
		assertTrue(client.shouldOverrideUrlLoading(webView(), serverUrl("shApp/list.jsp")));
		assertEquals(serverUrl("shApp/list.jsp"), shadowOf(webView()).getLastLoadedUrl());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// same host, other port: not the server
		client.shouldOverrideUrlLoading(webView(), "http://127.0.0.1:1/doc.html");
		// The URL on the other port is handed to the system as an ACTION_VIEW intent that carries
		// the exact URL.
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1:1/doc.html", view.getDataString());
	}

	@Test
	public void pageFinishedReadsTheStatusAndHidesTheSplash() throws Exception {
		launch();
		WebViewClient client = shadowOf(webView()).getWebViewClient();
		// A page the server serves leaves the error flag clear and hides image1.
		client.onPageFinished(webView(), serverUrl("shApp/daohang.jsp"));
		assertFalse(activity.errosign);
		assertEquals(View.GONE, activity.findViewById(R.id.image1).getVisibility());
		// A page the server lacks must set errosign, but the flag is set later, so it is polled.
		client.onPageFinished(webView(), serverUrl("shApp/missing.jsp"));
		waitFor(() -> activity.errosign);
	}

	@Test
	public void destroyStopsTheHeartbeat() throws Exception {
		launch();
		// The full pause, stop and destroy sequence must end heartThread; join waits up to five
		// seconds before the liveness check.
		controller.pause().stop().destroy();
		((Thread) activity.heartThread).join(5000);
		assertFalse(((Thread) activity.heartThread).isAlive());
	}

	@Test
	public void downloadLinksOpenAView() {
		launch();
		// The arguments are URL, user agent, content disposition, MIME type and length; only the
		// URL is checked, as the data of the ACTION_VIEW intent.
		shadowOf(webView()).getDownloadListener().onDownloadStart(serverUrl("download/a.doc"), "ua", "", "application/msword", 10);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(serverUrl("download/a.doc"), view.getDataString());
	}

	@Test
	public void backKeyFinishesOnTheStartPageAndGoesBackElsewhere() {
		launch();
		// On list.jsp, with history available, the back key must call goBack exactly once and
		// leave the activity running.
		webView().loadUrl(serverUrl("shApp/list.jsp"));
		shadowOf(webView()).setCanGoBack(true);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(webView()).getGoBackInvocations());
		assertFalse(activity.isFinishing());
		// On daohang.jsp, back finishes the activity even though canGoBack is still true.
		webView().loadUrl(serverUrl("shApp/daohang.jsp"));
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void optionsMenuInflates() {
		launch();
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(R.id.action_settings));
	}

	@Test
	public void heartbeatStopsAndUnlocksTheAccount() throws Exception {
		// In this test, a 1 in the second tab-separated column makes the heartbeat set the state
		// to -1 and show a toast with the third column; the 0 written below restores state 1.
		writeServerFile("accounts.txt", "u2\t1\t欠费\n");
		launch();
		// The bridge calls store the id u2 and type 2, which the heartbeat must later send as
		// dlrid and dllx.
		bridge().SaveData("{\"id\":\"u2\",\"xm\":\"李四\"}");
		bridge().SaveYhlx("2");
		((Thread) activity.heartThread).interrupt();
		waitFor(() -> "-1".equals(MyApplication.getInstance().getZt()));
		waitFor(() -> "账号已被停用,欠费".equals(ShadowToast.getTextOfLatestToast()));
		// Each beat's parameters are logged by the server in heartbeats.txt, where the user id,
		// login type and app version 1.0 must appear.
		String beat = new String(Files.readAllBytes(new File(serverDir, "heartbeats.txt").toPath()), StandardCharsets.UTF_8);
		assertTrue(beat, beat.contains("dlrid=u2") && beat.contains("dllx=2") && beat.contains("bbh=1.0"));

		writeServerFile("accounts.txt", "u2\t0\t\n");
		((Thread) activity.heartThread).interrupt();
		waitFor(() -> "1".equals(MyApplication.getInstance().getZt()));
		waitFor(() -> "账号已被解锁".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void offlinePicturesAreUploadedAfterTheHeartbeat() throws Exception {
		writeServerFile("accounts.txt", "u3\t0\t\n");
		// Two pictures are left in NEWPATH before launch; after one beat both must be on the
		// server under upload and gone locally, so the folder ends empty.
		Files.write(new File(MainActivity.NEWPATH, "off1.jpg").toPath(), new byte[] { 1, 2, 3 });
		Files.write(new File(MainActivity.NEWPATH, "off2.jpg").toPath(), new byte[] { 4, 5 });
		launch();
		bridge().SaveData("{\"id\":\"u3\"}");
		((Thread) activity.heartThread).interrupt();
		waitFor(() -> new File(MainActivity.NEWPATH).list().length == 0);
		assertTrue(Arrays.equals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(serverDir, "upload/off1.jpg").toPath())));
		assertTrue(new File(serverDir, "upload/off2.jpg").isFile());
	}

	@Test
	public void newerServerVersionOpensTheUpdateAndDownloadsIt() throws Exception {
		// Port 0 takes a free port; this second server reports version 1.2, newer than the app's
		// 1.0, and writeConfig points the app at it so launch opens UpdateActivity.
		HcptServer newer = new HcptServer(0, serverDir, "1.2");
		newer.start();
		try {
			writeConfig(newer.getPort());
			// A 50000-byte file filled with 7s lets the download be compared byte for byte.
			byte[] apk = new byte[50000];
			Arrays.fill(apk, (byte) 7);
			Files.write(new File(serverDir, HcptServer.APK_NAME).toPath(), apk);
			launch();
			// A one-element array lets the lambda store the intent it finds.
			Intent[] update = new Intent[1];
			waitFor(() -> (update[0] = shadowOf(activity).getNextStartedActivity()) != null);
			assertEquals(UpdateActivity.class.getName(), update[0].getComponent().getClassName());

			UpdateActivity ua = Robolectric.buildActivity(UpdateActivity.class, update[0]).setup().get();
			assertEquals("发现新版本：1.2", ua.banben.getText().toString());
			ua.update.performClick();
			waitFor(() -> "下载成功！".equals(ShadowToast.getTextOfLatestToast()));
			Intent install = shadowOf(ua).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertTrue(Arrays.equals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath())));

			// The same intent with its url extra aimed at a file the server lacks leads to the
			// failure toast.
			Intent broken = new Intent(update[0]).putExtra("url", "http://127.0.0.1:" + newer.getPort() + "/hcpt/download/none.apk");
			UpdateActivity failing = Robolectric.buildActivity(UpdateActivity.class, broken).setup().get();
			failing.update.performClick();
			waitFor(() -> "下载失败！".equals(ShadowToast.getTextOfLatestToast()));
			// After a failed download, back is consumed and the activity stays open.
			assertTrue(failing.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			assertFalse(failing.isFinishing());
		} finally {
			// Stopped in finally so the second server is shut down even when an assertion fails.
			newer.stop();
		}
	}

	@Test
	public void clearCacheBroadcastClearsAndTells() {
		launch();
		activity.sendBroadcast(new Intent("by_clearCache"));
		// The receiver runs on the main looper, which must be idled before the toast is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uncaughtExceptionIsWrittenByTheCrashHandler() throws Exception {
		launch();
		File dir = new File(CrashHandler.CRASH_PATH);
		// Existing crash files are counted first, since earlier runs may have left some.
		int before = dir.list().length;
		// The tmp folder name makes the message unique, so the file found below belongs to this
		// throw.
		Thread t = new Thread(() -> {
			throw new IllegalStateException("boom-" + tmp.getName());
		});
		t.start();
		t.join();
		File[] files = dir.listFiles();
		assertEquals(before + 1, files.length);
		Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
		boolean found = false;
		for (File f : files) {
			found |= new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains("boom-" + tmp.getName());
		}
		assertTrue(found);
	}

	@Test
	public void downFileSavesAServedFileAndInstallApkOpensTheInstaller() throws Exception {
		writeServerFile("notice.txt", "通知内容");
		launch();
		String target = tmp.getPath() + "/";
		// downFile returns true and writes the served body to target plus name; a missing file
		// returns false.
		assertTrue(activity.downFile(serverUrl("download/notice.txt"), target, "notice.txt"));
		assertEquals("通知内容", new String(Files.readAllBytes(new File(target, "notice.txt").toPath()), StandardCharsets.UTF_8));
		assertFalse(activity.downFile(serverUrl("download/none.txt"), target, "none.txt"));
		// Open descriptors are counted under /proc/self/fd, so this check depends on Linux; after
		// 20 more downloads fewer than 5 new ones must remain, so each download must close what it
		// opens.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++) {
			activity.downFile(serverUrl("download/notice.txt"), target, "notice.txt");
		}
		assertTrue(new File("/proc/self/fd").list().length < open + 5);

		// installApk starts the installer intent for any existing file, even a text file, and
		// starts nothing when the file is absent.
		activity.installApk(target + "notice.txt");
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		activity.installApk(target + "absent.apk");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
