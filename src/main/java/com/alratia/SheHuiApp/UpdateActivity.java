/*
 * Shows the version passed in the launching Intent and, when the update button is clicked,
 * downloads the file at the passed URL into a fixed folder on external storage and then opens it
 * with the package installer. A background thread runs SmartFileDownloader and reports progress
 * and failure to the handler as Messages (what 7 and -7). The handler updates a progress bar in a
 * dialog that cannot be cancelled, and starts the install once progress reaches the bar's maximum.
 * The first press of the back key is swallowed.
 */
package com.alratia.SheHuiApp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alratia.smartdownload.SmartDownloadProgressListener;
import com.alratia.smartdownload.SmartFileDownloader;

import java.io.File;

import org.apache.log4j.Logger;

public class UpdateActivity extends Activity implements View.OnClickListener {
	/**
	 * Built once when the class loads; showDownloadDialog creates the folder if it is missing.
	 */
	private static final String savePath = Environment
			.getExternalStorageDirectory() + "/shehuiApp/update/";
	/**
	 * Assigned in showDownloadDialog before the worker thread starts, because both the worker
	 * (setMax) and the handler (setProgress) use it.
	 */
	private static ProgressBar mProgress;
	private Dialog downloadDialog;
	TextView banben;
	Button update;
	Context context;
	String url = "", s_banben = "";

	public Logger logger = Logger.getLogger(getClass());
	/**
	 * Set by the worker thread to the downloader's output file and read by installApk; it stays
	 * null until the download has started.
	 */
	File file = null;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		this.context = this;
		Intent intent = getIntent();
		// Either extra is null if the caller did not supply it; url goes to the downloader
		// unchanged.
		url = intent.getStringExtra("url");
		s_banben = intent.getStringExtra("version");
		initWidget();
		// Keeps a touch outside the window from finishing the activity.
		setFinishOnTouchOutside(false);
	}

	private void initWidget() {
		update = (Button) this.findViewById(R.id.update);
		banben = (TextView) this.findViewById(R.id.banben);
		update.setOnClickListener(this);

		banben.setText("发现新版本：" + s_banben);
	}

	/**
	 * Adds no menu items.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.update:
			showDownloadDialog();
			break;
		}
	}

	/**
	 * The progress bar must be inflated and stored before download() starts, or the worker would
	 * call setMax on a bar that is not set.
	 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		View v = LayoutInflater.from(context).inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		builder.setView(v);
		downloadDialog = builder.create();

		Window window = downloadDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Makes the dialog window partly see-through.
		lp.alpha = 0.6f; // 0.0-1.0
		window.setAttributes(lp);

		// With neither outside touch nor back able to cancel it, the dialog closes only when the
		// handler dismisses it.
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadDialog.setCancelable(false);
		downloadDialog.show();

		// This local is the save folder, separate from the field file that later holds the
		// downloaded file.
		File file = new File(savePath);

		if (!file.exists()) {
			file.mkdirs();
		}
		download(url, file);

	}

	/**
	 * Uses one thread in the downloader (the last constructor argument), and only the handler
	 * touches the dialog, so view work stays off this thread.
	 */
	private void download(final String path, final File dir) {
		new Thread(new Runnable() {
			public void run() {
				try {
					SmartFileDownloader loader = new SmartFileDownloader(
							context, path, dir, 1);
					// The bar's maximum is set to the reported size so the handler's completion
					// check compares against the same number.
					int length = loader.getFileSize();
					mProgress.setMax(length);
					logger.info("总大小：" + length);
					file = loader.getFile();
					// Each size report becomes a what-7 Message so the UI update runs on the
					// handler's thread.
					loader.download(new SmartDownloadProgressListener() {
						public void onDownloadSize(int size) {
							Message msg = new Message();
							msg.what = 7;
							msg.getData().putInt("size", size);
							handler.sendMessage(msg);
						}
					});
				} catch (Exception e) {
					logger.error("download失败", e);
					Message msg = new Message();
					msg.what = -7;
					msg.getData().putString("error", "下载失败");
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Created without a Looper while the activity is being constructed, so it runs on the main
	 * thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 7: {
				int size = msg.getData().getInt("size");
				// 更改进度条
				logger.info("已下载：" + size);
				mProgress.setProgress(size);
				// ProgressBar clamps progress to the maximum, so with max 5000 a report of 5000 or
				// more triggers install; a download that stops at 4999 leaves the dialog open.
				if (mProgress.getProgress() == mProgress.getMax()) {

					downloadDialog.dismiss();

					Toast.makeText(context, "下载成功！", Toast.LENGTH_SHORT).show();
					downloadDialog.dismiss();
					installApk();

				}
				break;
			}

			// The dialog closes and nothing is retried.
			case -7:

				downloadDialog.dismiss();
				Toast.makeText(context, "下载失败！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Hands the file to the system through ACTION_VIEW with the APK MIME type; does nothing if the
	 * file does not exist.
	 */
	public void installApk() {

		// 获取当前这个APK包文件的安装位置
		File apkfile = file;
		if (apkfile.exists()) {
			// 安装程序
			Intent i = new Intent(Intent.ACTION_VIEW);
			// 输入这个apk的媒体类型
			i.setDataAndType(Uri.fromFile(apkfile),
					"application/vnd.android.package-archive");
			// 启动安装Activity
			context.startActivity(i);
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		// Only the first back key-down (repeat count 0) is consumed; key-up and repeats go to the
		// superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			return true;
		} else if (KeyEvent.KEYCODE_HOME == event.getKeyCode()) {
			return false;
		} else {
			return super.dispatchKeyEvent(event);
		}

	}

}
