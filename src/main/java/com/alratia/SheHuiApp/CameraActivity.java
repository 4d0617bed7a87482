package com.alratia.SheHuiApp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.alratia.tool.AndroidTool;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.apache.log4j.Logger;

/**
 * 拍照：系统相机拍摄后缩放为640宽，保存为 STOREPATH + picname，PATH 为其Base64
 */
public class CameraActivity extends Activity {
	public static boolean Running = true;
	public static String PATH = "";
	public Logger logger = Logger.getLogger(getClass());
	String pathBig = "";
	String picname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		picname = getIntent().getStringExtra("picname");
		pathBig = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Picture.jpg";
		startCamera(this, pathBig);
	}

	/** Starts the system camera, told to write its picture to path (request code 1). */
	static void startCamera(Activity activity, String path) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		activity.startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PATH = "";
		if (resultCode == RESULT_OK) {
			PATH = savePicture(BitmapFactory.decodeFile(pathBig), picname, logger);
		}
		finish();
	}

	/**
	 * Scales the picture to 640 px wide, saves it as STOREPATH + picname and returns the Base64 of
	 * its JPEG; "" when there is no picture or it cannot be saved. The caller's logger tells of it.
	 */
	static String savePicture(Bitmap bitmap, String picname, Logger logger) {
		if (bitmap == null) {
			return "";
		}
		try {
			float scale = 640f / bitmap.getWidth();
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			new File(MainActivity.STOREPATH).mkdirs();
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(MainActivity.STOREPATH + picname));
			scaled.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.close();
			String base64 = AndroidTool.imgToBase64(scaled);
			logger.info("保存拍照图片成功：" + MainActivity.STOREPATH + picname);
			return base64;
		} catch (Exception e) {
			logger.error("保存图片失败：", e);
			return "";
		}
	}

	@Override
	protected void onDestroy() {
		Running = false;
		super.onDestroy();
	}
}
