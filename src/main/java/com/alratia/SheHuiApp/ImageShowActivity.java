/*
 * Shows one stored image full-screen and lets the user delete it, reporting the outcome through
 * static fields that a caller on another thread polls. onCreate joins the relative path from the
 * intent to MainActivity.STOREPATH, finishes at once if the result falls outside that directory,
 * and otherwise decodes and shows the bitmap. The delete button removes the file, sets value to
 * "0" and finishes. onDestroy then clears sign, which releases the waiting caller so it can read
 * value.
 */
package com.alratia.SheHuiApp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * 在页面内单独一个界面显示照片
 *
 */
public class ImageShowActivity extends Activity implements View.OnClickListener{
    public Logger logger = Logger.getLogger(getClass());
	ImageView imageview;
	Button deletebutton;
	String path;
	/**
	 * Stays true while the activity lives; onDestroy sets it false, and the polling caller sets it
	 * back to true after reading value.
	 */
	public static boolean sign=true;
	/**
	 * Reset to "1" in onCreate so an earlier deletion's "0" is not reported again.
	 */
	public static String value="1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_image_show);
		// 获取父窗体传来的参数
		Intent intent = getIntent();
		path= MainActivity.STOREPATH+intent.getStringExtra("path");
		// For example, a name like "../x.jpg" resolves outside STOREPATH and is rejected.
		// Finishing here still runs onDestroy, so the waiting caller is released with value "1".
		if (!isInDir(MainActivity.STOREPATH, path)) {
			logger.error("图片路径不在存储目录内：" + path);
			value="1";
			finish();
			return;
		}
		imageview=(ImageView)findViewById(R.id.imageView1);
		// 显示本地图片：
		Bitmap bitmap = getLoacalBitmap(path);
		imageview.setImageBitmap(bitmap);
		value="1";
		deletebutton=(Button) findViewById(R.id.buttondelete);
		deletebutton.setOnClickListener(this);
	}

	/**
	 * 从SD卡获取图片资源
	 */
	public Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			// decodeStream yields null for data it cannot decode, and that null is then set on the
			// ImageView.
			bitmap = BitmapFactory.decodeStream(fis); // 把流转化为Bitmap图片
			fis.close();
		} catch (IOException e) {
			logger.error("加载本地图片失败：", e);
			return null;
		}
		return bitmap;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttondelete:
			File file = new File(path);
			file.delete();
			value="0";
            logger.info("放大显示图片-删除图片：" + path);
			finish();
			break;
        default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		sign=false;
		super.onDestroy();
	}

	/**
	 * Canonical paths resolve ".." and symlinks before comparing. The walk starts at the target's
	 * parent, so a target equal to base itself gives false.
	 */
	private static boolean isInDir(String base, String target) {
		try {
			File baseDir = new File(base).getCanonicalFile();
			File f = new File(target).getCanonicalFile().getParentFile();
			while (f != null) {
				if (f.equals(baseDir)) {
					return true;
				}
				f = f.getParentFile();
			}
		} catch (IOException e) {
			return false;
		}
		return false;
	}
}
