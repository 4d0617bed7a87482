package com.alratia.SheHuiApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The bridge's jobs, called as the server's pages call them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BridgeTest extends AppTestBase {

	/**
	 * The host's media scanner: with a target SDK below 30, Android hands a camera's file URI to it
	 * and uses the URI it answers. This one answers with the same file.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void installMediaScanner() {
		Robolectric.buildContentProvider(MediaScanner.class).create("media");
	}

	/** Runs a bridge call on its own thread, as the WebView does. */
	private static FutureTask<String> call(Callable<String> c) {
		FutureTask<String> task = new FutureTask<String>(c);
		new Thread(task).start();
		return task;
	}

	/** The next Intent started for the activity class; the system's own (camera, gallery) are passed over. */
	private <T extends Activity> ActivityController<T> awaitStarted(Class<T> cls) throws InterruptedException {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
				&& started[0].getComponent() != null && started[0].getComponent().getClassName().equals(cls.getName()));
		return Robolectric.buildActivity(cls, started[0]).setup();
	}

	private static void writeJpeg(File file, int width, int height) throws Exception {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF3366CC);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Plays the system camera: writes a picture where it was told to and answers. */
	private static void answerCamera(Activity activity, boolean ok) throws Exception {
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		if (ok) {
			Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			writeJpeg(new File(out.getPath()), 1800, 1200);
		}
		shadowOf(activity).receiveResult(camera, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
	}

	private static void close(ActivityController<?> c) {
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
	}

	/** The width of the JPEG behind a data URI. */
	private static int dataUriWidth(String uri) {
		assertTrue(uri.startsWith("data:image/jpeg;base64,"));
		byte[] jpeg = Base64.decode(uri.substring("data:image/jpeg;base64,".length()), Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth();
	}

	@Test
	public void ocrTakesThePictureAndReadsTheCard() throws Exception {
		launch();
		File unpacked = new File("/mnt/sdcard/Yuncj/wenjian/Special.txt");
		unpacked.delete();
		Files.write(new File(MainActivity.STOREPATH, "id.jpg.txt").toPath(),
				"王五\n男\n汉\n1990-01-02\n贵州省贵阳市\n520102199001020011\n".getBytes(StandardCharsets.UTF_8));
		FutureTask<String> result = call(() -> bridge().OcrOrgine("id.jpg"));
		ActivityController<RecogActivity> recog = awaitStarted(RecogActivity.class);
		answerCamera(recog.get(), true);
		close(recog);
		assertEquals(640, dataUriWidth(result.get()));
		assertEquals(640, BitmapFactory.decodeFile(MainActivity.STOREPATH + "id.jpg").getWidth());
		JavaScriptInterface js = bridge();
		assertEquals("王五", js.getName());
		assertEquals("男", js.getSex());
		assertEquals("汉", js.getNation());
		assertEquals("1990-01-02", js.getBirthday());
		assertEquals("贵州省贵阳市", js.getAddress());
		assertEquals("520102199001020011", js.getIdcode());
		assertFalse(unpacked.exists());

		result = call(() -> bridge().OcrOrgine("id2.jpg"));
		recog = awaitStarted(RecogActivity.class);
		answerCamera(recog.get(), false);
		close(recog);
		assertEquals("", result.get());

		result = call(() -> bridge().OcrOrgine("id3.jpg"));
		recog = awaitStarted(RecogActivity.class);
		new File(recog.get().pathBig).delete();
		Intent camera = shadowOf(recog.get()).getNextStartedActivityForResult().intent;
		shadowOf(recog.get()).receiveResult(camera, Activity.RESULT_OK, null);
		close(recog);
		assertEquals("", result.get());
	}

	@Test
	public void chooseImgTakesOrPicksAPicture() throws Exception {
		launch();
		FutureTask<String> result = call(() -> bridge().ChooseImg("head.jpg"));
		ActivityController<SelectPicPopupWindow> pop = awaitStarted(SelectPicPopupWindow.class);
		pop.get().findViewById(R.id.btn_take_photo).performClick();
		answerCamera(pop.get(), true);
		close(pop);
		assertEquals(640, dataUriWidth(result.get()));
		assertTrue(new File(MainActivity.STOREPATH, "head.jpg").delete());

		File gallery = new File(tmp, "gallery/p.jpg");
		writeJpeg(gallery, 320, 200);
		result = call(() -> bridge().ChooseImg("head.jpg"));
		pop = awaitStarted(SelectPicPopupWindow.class);
		pop.get().findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = shadowOf(pop.get()).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		shadowOf(pop.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));
		close(pop);
		assertEquals(640, dataUriWidth(result.get()));
		assertTrue(new File(MainActivity.STOREPATH, "head.jpg").isFile());

		result = call(() -> bridge().ChooseImg("head2.jpg"));
		pop = awaitStarted(SelectPicPopupWindow.class);
		pop.get().findViewById(R.id.btn_cancel).performClick();
		close(pop);
		assertEquals("", result.get());
	}

	@Test
	public void cameraReturnsThePictureOrNothing() throws Exception {
		launch();
		FutureTask<String> result = call(() -> bridge().Camera("c.jpg"));
		ActivityController<CameraActivity> cam = awaitStarted(CameraActivity.class);
		answerCamera(cam.get(), true);
		close(cam);
		assertEquals(640, dataUriWidth(result.get()));
		assertEquals(640, BitmapFactory.decodeFile(MainActivity.STOREPATH + "c.jpg").getWidth());

		result = call(() -> bridge().Camera("c2.jpg"));
		cam = awaitStarted(CameraActivity.class);
		answerCamera(cam.get(), false);
		close(cam);
		assertEquals("", result.get());
		assertFalse(new File(MainActivity.STOREPATH, "c2.jpg").exists());
	}

	@Test
	public void uploadpicSendsKeepsFailuresAndDropsEscapingNames() throws Exception {
		launch();
		File a = new File(MainActivity.STOREPATH, "a.jpg");
		File b = new File(MainActivity.STOREPATH, "b.jpg");
		Files.write(a.toPath(), new byte[] { 1 });
		Files.write(b.toPath(), new byte[] { 2, 2 });
		Files.write(new File(tmp, "x.jpg").toPath(), new byte[] { 3 });
		bridge().Uploadpic("../x.jpg;a.jpg;b.jpg");
		waitFor(() -> !a.exists() && !b.exists());
		assertEquals(2, Files.readAllBytes(new File(serverDir, "upload/b.jpg").toPath()).length);
		assertTrue(new File(tmp, "x.jpg").exists());
		assertFalse(new File(serverDir, "upload/x.jpg").exists());

		server.stop();
		Files.write(a.toPath(), new byte[] { 1 });
		bridge().Uploadpic("a.jpg");
		waitFor(() -> new File(MainActivity.NEWPATH, "a.jpg").isFile());
		assertTrue(a.exists());
	}

	@Test
	public void imageshowDeletesOnlyWhenAsked() throws Exception {
		launch();
		File a = new File(MainActivity.STOREPATH, "a.jpg");
		writeJpeg(a, 100, 80);
		FutureTask<String> result = call(() -> bridge().Imageshow("a.jpg"));
		ActivityController<ImageShowActivity> show = awaitStarted(ImageShowActivity.class);
		assertTrue(show.get().imageview.getDrawable() != null);
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++) {
			show.get().getLoacalBitmap(a.getPath());
		}
		assertTrue(new File("/proc/self/fd").list().length < open + 5);
		show.get().deletebutton.performClick();
		close(show);
		assertEquals("0", result.get());
		assertFalse(a.exists());

		writeJpeg(a, 100, 80);
		result = call(() -> bridge().Imageshow("a.jpg"));
		show = awaitStarted(ImageShowActivity.class);
		show.get().finish();
		close(show);
		assertEquals("1", result.get());

		File outside = new File(tmp, "x.jpg");
		writeJpeg(outside, 10, 10);
		result = call(() -> bridge().Imageshow("../x.jpg"));
		show = awaitStarted(ImageShowActivity.class);
		close(show);
		assertEquals("1", result.get());
		assertTrue(outside.exists() && a.exists());
	}

	@Test
	public void toastPhoneIdVersionAndGps() {
		launch();
		JavaScriptInterface js = bridge();
		js.showToast("你好");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
		assertEquals("", js.GetPhoneId());
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
		assertEquals("860000000000001", js.GetPhoneId());
		assertEquals("1.0", js.getVersion());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(106.63);
		fix.setLatitude(26.65);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("106.63", js.GetGps_X());
		assertEquals("26.65", js.GetGps_Y());
	}

	@Test
	public void sessionValuesSurviveANewApplicationAndExitKeepsZt() throws Exception {
		launch();
		JavaScriptInterface js = bridge();
		assertEquals("", js.getUserId());
		js.SaveData("{\"id\":\"u9\",\"xm\":\"赵六\"}");
		js.SaveYhlx("3");
		js.saveDeptId("d1");
		js.SetZt("1");

		MyApplication fresh = new MyApplication();
		Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		attach.invoke(fresh, activity.getApplicationContext());
		fresh.onCreate();
		assertEquals(fresh, MyApplication.getInstance());
		assertEquals("{\"id\":\"u9\",\"xm\":\"赵六\"}", js.getData());
		assertEquals("3", js.getYhlx());
		assertEquals("d1", js.getDeptId());
		assertEquals("1", js.getZt());
		assertEquals("u9", js.getUserId());

		js.Exit();
		assertEquals("", js.getData());
		assertEquals("", js.getYhlx());
		assertEquals("", js.getDeptId());
		assertEquals("1", js.getZt());
		assertEquals("", js.getUserId());
	}

	@Test
	public void clearCacheAndKslpApp() {
		launch();
		JavaScriptInterface js = bridge();
		js.clearCache();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());

		assertEquals("failed", js.KslpApp());
		assertEquals("暂未找到相关app", ShadowToast.getTextOfLatestToast());

		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("cn.org.gzjjzd.gzjjzd");
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "cn.org.gzjjzd.gzjjzd";
		info.activityInfo.name = "cn.org.gzjjzd.gzjjzd.Main";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(main, info);
		assertEquals("success", js.KslpApp());
		assertEquals("cn.org.gzjjzd.gzjjzd", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
	}
}
