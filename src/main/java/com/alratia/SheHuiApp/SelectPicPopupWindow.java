package com.alratia.SheHuiApp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * 头像选择弹窗：拍照或从相册选择，结果与 CameraActivity 一样保存并以Base64返回
 */
public class SelectPicPopupWindow extends Activity implements View.OnClickListener {
	public static boolean Running = true;
	public static String PATH = "";
	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;
	String pathBig = "";
	String picname;
	public Logger logger = Logger.getLogger(getClass());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		picname = getIntent().getStringExtra("picname");
		pathBig = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Picture.jpg";
		PATH = "";
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			CameraActivity.startCamera(this, pathBig);
			break;
		case R.id.btn_pick_photo:
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_PHOTO);
			break;
		default:
			finish();
			break;
		}
	}

	// 点击弹窗以外的地方关闭
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == TAKE_PHOTO) {
				PATH = CameraActivity.savePicture(BitmapFactory.decodeFile(pathBig), picname, logger);
			} else if (requestCode == PICK_PHOTO && data != null && data.getData() != null) {
				try (InputStream in = getContentResolver().openInputStream(data.getData())) {
					PATH = CameraActivity.savePicture(BitmapFactory.decodeStream(in), picname, logger);
				} catch (Exception e) {
					logger.error("读取相册图片失败：", e);
				}
			}
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		Running = false;
		super.onDestroy();
	}
}
