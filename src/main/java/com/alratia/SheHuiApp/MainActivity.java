/*
 * Hosts the app's single WebView, which loads a navigation page from the server named by the ip
 * and portserv keys of a properties file on external storage. If that file cannot be loaded,
 * built-in defaults are used and saved. onCreate sets things up in a fixed order: directories,
 * then config, then the WebView, because both page loading and isServerUrl read prop. Background
 * threads share state through fields. HeartThread posts a heartbeat every 30 minutes while a login
 * is stored, sends account changes to mHandler as toasts, and starts UpdataThread to resend files
 * in NEWPATH to PICTUREURL. A broadcast clears the WebView caches, and GPS fixes fill X and Y.
 */
package com.alratia.SheHuiApp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.alratia.occutil.net.HTTPUtil;
import com.alratia.tool.AndroidTool;
import com.alratia.tool.HttpAssist;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

// 主类
@SuppressLint("NewApi")
public class MainActivity extends Activity {
	
	public static final int FILE_SELECT_CODE = 9999;
	/**
	 * Upload endpoint built by initconfig from the configured ip and portserv; it stays null until
	 * onCreate has run initconfig, and UpdataThread posts every file to it.
	 */
	public static String PICTUREURL;
	/**
	 * Set to this activity in onCreate; showToast uses it as the Toast context.
	 */
	public static Context context;
	public static String TITLE = "";
	/**
	 * Read by initconfig and written by it when no file can be loaded; initPath creates the parent
	 * folder first.
	 */
	public static String ConfigPath = "/mnt/sdcard/shehuiApp/config/configapp.properties";
	/**
	 * Written into a new config file only when none can be loaded.
	 */
	public static String SERVIP = "203.0.113.10";
	public static String SERVPORT = "8550";
	public static String STOREPATH = "/sdcard/shehuiApp/photo/";
	/**
	 * Folder scanned by UpdataThread; each file in it is uploaded and deleted once the server
	 * answers "1".
	 */
	public static String NEWPATH = "/sdcard/shehuiApp/failpic/";
	/**
	 * Longitude and latitude as strings, overwritten on each GPS fix; they stay empty until the
	 * first one.
	 */
	public static String X="";
	public static String Y="";
	/**
	 * When true, onCreate starts one CheckThread to ask the server for a newer version.
	 */
	public static boolean updateversion = true;
	ImageView image;
	MyWebChromeClient mcc;
	HeartThread heartThread;
	UpdataThread updataThread;
	CheckThread checkThread;
	WebView myWebView ;
	WebSettings webSettings;
	Broadcasttest myBroadcastReceiver;
	/**
	 * Set to true from a worker thread when a finished page answers a HEAD request with 404, or
	 * when the WebView reports a load error.
	 */
	volatile boolean errosign = false;
	public Logger logger = Logger.getLogger(getClass());
	/**
	 * Loop flag for HeartThread; onDestroy clears it so the loop ends at its next check.
	 */
	volatile boolean heartsign = true;
	/**
	 * Cleared while an UpdataThread is uploading, so a thread started by a later heartbeat skips
	 * the scan until the pass ends.
	 */
	boolean pic_sign = true;
	/**
	 * Server settings; ip and portserv are read throughout, while terminal is read only by
	 * CheckVersion.
	 */
	Properties prop;
	/**
	 * Push client id read just after the push SDK is initialized; sent as xxid in the heartbeat
	 * and in the update check.
	 */
	String cid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The thread policy logs disk and network use on the main thread; the VM policy kills the
		// process on leaked SQLite objects.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build();
		StrictMode.setVmPolicy(vmPolicy);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_main);
		
		PushManager.getInstance().initialize(this.getApplicationContext());
		cid = PushManager.getInstance().getClientid(this);
		context = this;
		image =(ImageView)findViewById(R.id.image1);
		myWebView = (WebView) findViewById(R.id.webView1); 
		// Order matters: initPath creates the config folder before initconfig may save there, and
		// initconfig must fill prop before initwebView builds the start URL.
		LogUtil.initLog();
		initPath();
		initconfig();
		initwebView();
		// Runs for the activity's whole life; only onDestroy stops it.
		heartThread = new HeartThread();
		heartThread.start();
		if (updateversion) {
			checkThread = new CheckThread();
			checkThread.start();
		}
		myBroadcastReceiver = new Broadcasttest();
		
		IntentFilter filter = new IntentFilter();
		// 拦截指定的广播,这里在 manifest 设定也是一样的
		filter.addAction("by_clearCache");
		// Unregistered again in onDestroy.
		registerReceiver(myBroadcastReceiver, filter);
		initLocation();
	}

	// 记录定位坐标：X为经度，Y为纬度
	private void initLocation() {
		try {
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Asks for GPS fixes at most every 10 000 ms with no minimum distance; any exception,
			// such as a refused permission, is only logged and X and Y keep their old values.
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10 * 1000, 0, new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					X = String.valueOf(location.getLongitude());
					Y = String.valueOf(location.getLatitude());
				}

				// 旧版本系统上这三个方法没有默认实现
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			});
		} catch (Exception e) {
			logger.error("定位失败：", e);
		}
	}

	@SuppressLint({ "JavascriptInterface", "JavascriptInterface" })
	private void initwebView() {
		webSettings = myWebView.getSettings();
		
		mcc = new MyWebChromeClient(this);
		myWebView.setWebChromeClient(mcc);
		myWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				logger.info("页面加载完成:" + myWebView.getUrl());
				new Thread() { // 状态查询不占用界面线程
					@Override
					public void run() {
						// getRespStatus returns -1 on any failure, so only a real 404 answer sets
						// errosign; other codes are ignored.
						int statusCodes = getRespStatus(url);
						if (statusCodes == 404) {
							errosign = true;
						}
					}
				}.start();
				// Hides image1 as soon as any page finishes loading.
				image.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				errosign = true;

			}

			// 服务端页面点击后继续在当前browser中响应,其他链接交由Android的系统browser响应
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isServerUrl(url)) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						logger.error("打开链接失败；", e);
					}
				}
				// Returning true stops the WebView from navigating on its own; server links are
				// loaded explicitly above.
				return true;
			}

		});

		// 屏蔽长按
		myWebView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// Consuming the long press keeps the WebView's default long-press handling from
				// running.
				return true;
			}
		});
		myWebView.setDownloadListener(new MyWebViewDownLoadListener());
		webSettings.setDomStorageEnabled(true); //缓存能支持localStorage属性
		myWebView.requestFocus();
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// 1024*1024*16 = 16 777 216 bytes of application cache.
		webSettings.setAppCacheMaxSize(1024*1024*16);
		myWebView.setFocusable(true);
		// The same folders that clearWebViewCache deletes.
		String appCachePath = "/data/data/com.alratia.SheHuiApp/cache"; //手机本地缓存的绝对路径
		webSettings.setAppCachePath(appCachePath);
		webSettings.setDatabaseEnabled(true);
		String databasePath = "/data/data/com.alratia.SheHuiApp/databases";
		webSettings.setDatabasePath(databasePath);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);//是否使用缓存
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
		// Page scripts reach the JavaScriptInterface object under the global name Android.
		myWebView.addJavascriptInterface(new JavaScriptInterface(this), "Android");
		String daoHang = "http://" + prop.getProperty("ip", "") + ":"
				+ prop.getProperty("portserv", "") + "/hcpt/shApp/daohang.jsp";
		myWebView.loadUrl(daoHang);
	}

	private boolean isServerUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (scheme == null || host == null) {
			return false;
		}
		int port = uri.getPort();
		if (port == -1) {
			if ("http".equalsIgnoreCase(scheme)) {
				port = 80;
			} else if ("https".equalsIgnoreCase(scheme)) {
				port = 443;
			}
		}
		return host.equalsIgnoreCase(prop.getProperty("ip", ""))
				&& String.valueOf(port).equals(prop.getProperty("portserv", "").trim());
	}

	/**
	 * Streams strUrl into path + fileName in 1 024-byte chunks. The path is joined without a
	 * separator, so it must end with one. Returns true once the whole body is written, and false
	 * after logging any exception. The connect timeout is 5 s.
	 */
	public boolean downFile(String strUrl,String path,String fileName){
		boolean sign = false;
		try {
			URL Url = new URL(strUrl);
			HttpURLConnection conn = (HttpURLConnection) Url.openConnection();
			conn.setRequestMethod("GET"); 
			conn.setConnectTimeout(5 * 1000); 
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.getContentLength();
			InputStream is = conn.getInputStream();
			// try-with-resources closes the file, and the finally block closes the network stream,
			// whether the copy succeeds or fails.
			try (FileOutputStream FOS = new FileOutputStream(path +  fileName)) {
				byte buf[] = new byte[1024];
				do{
					int numread = is.read(buf); 
					if(numread == -1){
						break;
					}else{
						FOS.write(buf, 0, numread);
					} 
				}
				while(true);
			} finally {
				try {
					is.close();
				} catch (Exception ex) {
					logger.error("下载附件关闭流失败；",ex);
				}
			}
			return true;
		} catch (Exception e) {  
			logger.error("下载附件失败；",e);
		}
		return sign;
	}

	@SuppressLint("SdCardPath")
	private void initPath() {
		File logdir = new File("/sdcard/shehuiApp/logs");
		if (!logdir.exists()) {
			logdir.mkdirs();
		}
		File photodir = new File("/sdcard/shehuiApp/photo");
		if (!photodir.exists()) {
			photodir.mkdirs();
		}
		File configdir = new File("/sdcard/shehuiApp/config");
		if (!configdir.exists()) {
			configdir.mkdirs();
		}
		File crash =  new File("/sdcard/shehuiApp/crash");
		if (!crash.exists()) {
			crash.mkdirs();
		}
		File failpic = new File("/sdcard/shehuiApp/failpic");
		if (!failpic.exists()) {
			failpic.mkdirs();
		}
		File db = new File("/sdcard/shehuiApp/db");
		if (!db.exists()) {
			db.mkdirs();
		}

	}

	private void initconfig(){
		prop =  AndroidTool.loadConfig(this, ConfigPath);
		if (prop == null){
			prop = new Properties();
			prop.put("ip", SERVIP);
			prop.put("portserv", SERVPORT);
			AndroidTool.saveConfig(this, ConfigPath, prop);
		}
		String urltemp = "http://" + prop.getProperty("ip", "") + ":"
				+ prop.getProperty("portserv", "")+"/hcpt/";
		PICTUREURL = urltemp+"SHAPPUploadFile?type=pic";
	}

	/**
	 * Sends a HEAD request with 5 s connect and read timeouts and returns the status code, or -1
	 * if anything throws; the client's connection manager is shut down in both cases. Only called
	 * off the main thread, from onPageFinished.
	 */
	private int getRespStatus(String url) {
		int codes = -1;
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpHead httpHead = new HttpHead(url);
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 5 * 1000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 5 * 1000);
			HttpResponse response = httpClient.execute(httpHead);
			codes = response.getStatusLine().getStatusCode();
		} catch (Exception e) {
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return codes;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	
	//全局变量是否已经登录
	private boolean haslogin() {
		// Any non-empty stored login data counts as logged in.
		return !MyApplication.getInstance().getData().equals("");
	}
	/**
	 * Reads id from the stored login JSON. Returns an empty string when the key is missing or the
	 * data does not parse, which includes the empty string stored when nobody is logged in.
	 */
	public String getDlrid() {
		String str = MyApplication.getInstance().getData();
		JSONObject obj = null;
		String dlrid = "";
		try {
			obj = new JSONObject(str);
			dlrid = obj.optString("id");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return dlrid;
	}
	
	/**
	 * Same as getDlrid, but reads the xm key.
	 */
	public String getDlrxm() {
		String str = MyApplication.getInstance().getData();
		JSONObject obj = null;
		String dlrxm = "";
		try {
			obj = new JSONObject(str);
			dlrxm = obj.optString("xm");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return dlrxm;
	}
	

	/**
	 * Returns the installed package's versionName, which is sent as bbh by both the heartbeat and
	 * CheckVersion.
	 */
	public String getVersion() {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (Exception e) {
			logger.error("获取版本号出错",e);
		}
		String version = packInfo.versionName;
		logger.info("版本号：" + version);
		return version;
	}
	
	/**
	 * Returns the TelephonyManager device id, which the heartbeat sends as sjch.
	 */
	public String getSjch(){
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		return deviceId;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. On a URL ending in daohang.jsp it closes the activity;
		// elsewhere it steps back in history when it can and otherwise does nothing. Other keys
		// get the default handling.
		boolean returnValue = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (myWebView.getUrl().endsWith("daohang.jsp")) {
				finish();
			} else {
				if (myWebView.canGoBack() == true) {
					myWebView.goBack();
				}
			}
			returnValue = true;
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	@Override
	protected void onDestroy() {
		// 注销广播
		unregisterReceiver(myBroadcastReceiver);
		// 停止心跳线程
		heartsign = false;
		heartThread.interrupt();
		logger.info("程序退出 onDestroy");
		super.onDestroy();
	}

	// 收到广播后清除webview缓存
	public class Broadcasttest extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("by_clearCache")) {
				clearWebViewCache();
			}
		}
	}

	/**
	 * Opens the file with a view intent for the APK MIME type; does nothing when the file is
	 * missing.
	 */
	public void installApk(String apkname) {
		File apkfile = new File(apkname);
		if (apkfile.exists()) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
			startActivity(i);
		}
	}

    //验证新版本
	private void CheckVersion() {
		logger.info("检测新版本");
		String server_ip = prop.getProperty("ip", "127.0.0.1");
		String server_port = prop.getProperty("portserv", SERVPORT);
		String updateUrl = "http://" + server_ip + ":" + server_port
				+ "/hcpt/";
		String version = getVersion();

		String parames = "";
		parames = updateUrl
				+ "versionManagerController.do?method=updateVersion&bbh="
				+ version + "&zdbh=" + prop.getProperty("terminal", "0001")
				+ "&sjlx=" + "shApp&xxid=" + cid;
		String responseText = AndroidTool.HttpLinkGet(parames);
		if (!"".equals(responseText)) {
			logger.info("检测到新版本" + responseText);
			try {
				JSONObject obj = new JSONObject(responseText);
				Intent intent = new Intent(this, UpdateActivity.class);
				intent.putExtra("url", obj.optString("url"));
				intent.putExtra("version", obj.optString("version"));
				startActivity(intent);
			} catch (JSONException e) {
				logger.error("解析新版本信息失败", e);
			}
		} else {
			logger.info("未检测到新版本");
			
		}
	}
	/**
	 * While heartsign is true, checks for a stored login every 5 s. When logged in, it posts the
	 * heartbeat, handles the reply, then sleeps 5*60*1000*6 = 1 800 000 ms (30 minutes) before the
	 * extra 5 s pause.
	 */
	private class HeartThread extends Thread {

		@SuppressLint("SdCardPath")
		@Override
		public void run() {
			super.run();
			Looper.prepare();
			while (heartsign) {
			if (haslogin()) {
				logger.info("心跳-开始");
				Map<String, String> charset = new HashMap<String, String>();
				charset.put("http.protocol.content-charset", "UTF-8");
				// Nine fields, posted as form pairs with a 5 000 ms timeout; the charset map sets
				// the request content charset to UTF-8.
				NameValuePair datas[] = new NameValuePair[9];
				String bbh = getVersion();
				String dlrid = getDlrid();
				String dlrxm = getDlrxm();
				String yhlx = MyApplication.getInstance().getYhlx();
				String xxid = cid;
				String dlip = "";
				String regcode = getSjch();
				datas[0] = new NameValuePair("bbh", bbh);
				datas[1] = new NameValuePair("dlrid", dlrid);
				datas[2] = new NameValuePair("dlrxm", dlrxm);
				datas[3] = new NameValuePair("dllx", yhlx);
				datas[4] = new NameValuePair("xxid", xxid);
				datas[5] = new NameValuePair("dlip", dlip);
				datas[6] = new NameValuePair("sjch", regcode);
				datas[7] = new NameValuePair("x","");
				datas[8] = new NameValuePair("Y","");
				String url = "http://"
						+ prop.getProperty("ip", "127.0.0.1")
						+ ":"
						+ prop.getProperty("portserv",
								SERVPORT) + "/hcpt/"
						+ "phoneServer.do?method=xt";
				String data = HTTPUtil.doPost(url, charset, datas, 5000);
				// An empty reply counts as failure: no UpdataThread starts, but the 30-minute
				// sleep still follows.
				if (data.equals("")) {
					logger.info("心跳-失败");
				} else {
					// success and failed replies carry no account state and skip straight to the
					// success log.
					if (data.equals("success") || data.equals("failed")) {
						
					} else {
						try {
							JSONObject jobj = new JSONObject(data);
							// Only a login value equal to the string false counts as a refusal; a
							// missing login key throws JSONException, which is logged. A refusal
							// stores zt -1, so the next accepted beat toasts the unlock message.
							boolean login = !jobj.get("login").equals("false");
							if (login) {
								if(MyApplication.getInstance().getZt().equals("-1")){
									mHandler.sendMessage(mHandler.obtainMessage(3, "账号已被解锁"));
									
								}
								MyApplication.getInstance().setZt("1");
							} else {
								if(!jobj.optString("info").equals("")){
								mHandler.sendMessage(mHandler.obtainMessage(1, "账号已被停用,"+jobj.optString("info")));
								logger.info("账号已被停用,"+jobj.optString("info"));
								}else{
									mHandler.sendMessage(mHandler.obtainMessage(2, "账号已被停用"));
									logger.info("账号已被停用");
								}
								MyApplication.getInstance().setZt("-1");
							}
						} catch (JSONException e) {
							logger.info("解析心跳返回值失败",e);
						}
					}
					logger.info("心跳-成功");
	//----------------------------以上为心跳包-----------------------------------------				
	                updataThread = new UpdataThread();
	                updataThread.start();
     //---------------------上传离线图片--------------------------				
				}	
				try {
					Thread.sleep(5 * 60 * 1000 * 6);
				} catch (InterruptedException e) {
					logger.error("休眠被打断：",e);
				}
			}
				try {
					// Runs on every pass, logged in or not, so while logged out the login check
					// repeats every 5 s.
					Thread.sleep(1000 * 5);
				} catch (InterruptedException e) {
					logger.error("休眠被打断：",e);
				}
		}
			
		}
	}
	
	public void showToast(String toast) {
		Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Created on the main thread along with the activity, so heartbeat messages become toasts
	 * there; codes 1 to 3 all show msg.obj.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(MainActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(MainActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(MainActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};
	
    /**
     * Removes the two WebView database files, then recursively deletes the app_webview folder, the
     * databases folder and the cache folder, and shows a toast. The broadcast receiver calls it on
     * the main thread.
     */
    public void clearWebViewCache(){
    	 
        //清理Webview缓存数据库
        try {
            this.deleteDatabase("webview.db");
            this.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
 
        //WebView 缓存文件
        File appCacheDir = new File("/data/data/com.alratia.SheHuiApp/cache");
        File dataCacheDir = new File("/data/data/com.alratia.SheHuiApp/databases");
        File webviewCacheDir = new File(getCacheDir().getAbsolutePath() + "/app_webview");
  
        //删除webview 缓存目录
        if(webviewCacheDir.exists()){
            deleteFile(webviewCacheDir);
        }
        //删除webview 数据库目录
        if(dataCacheDir.exists()){
            deleteFile(dataCacheDir);
        }
        if (appCacheDir.exists()){
        deleteFile(appCacheDir);
        }
        showToast("清除成功");
    }

	/**
	 * Deletes the children before the folder itself, because File.delete fails on a non-empty
	 * directory; a path that does not exist is only logged.
	 */
	public void deleteFile(File file) {
 
		if (file.exists()) { //判断文件是否存在
			if(file.isFile()){ //判断是否是文件
				file.delete(); //删除文件
			}else if(file.isDirectory()){ //否则如果它是一个目录
				File[] files = file.listFiles(); //声明目录下所有的文件 files[];
				for (int i = 0;i < files.length;i ++) { //遍历目录下所有的文件
					deleteFile(files[i]); //把每个文件用这个方法进行迭代
				}
			}
			file.delete();    //删除文件夹
 
		} else {
			logger.error("delete file no exists " + file.getAbsolutePath());
		}
	}

    //上传离线图片
    private class UpdataThread extends Thread {
    	@Override
    	public void run() {
    		super.run();
    		try {
    			if(pic_sign){
    				logger.info("上传离线图片开始");
    				pic_sign = false;

    				File filet = new File(NEWPATH);
    				String str[] = filet.list();

    				for(int i = 0; i < str.length; i++){
    					String picturefile = NEWPATH + str[i];
    					File file = new File(picturefile);
    					String object = HttpAssist.uploadFile(PICTUREURL, file);
    					if(object.equals("1")){
    						logger.info("上传离线图片成功:" + picturefile);
    						file.delete();
    					}else {
    						logger.info("上传离线图片失败:" + picturefile);
    					}
    				}
    				logger.info("上传离线图片结束");
    				pic_sign = true;
    			}

    			
    		} catch (Exception e) {
    			logger.error("上传离线图片失败：",e);
    		}
    	}
    }
    /**
     * Keeps CheckVersion's network call off the main thread.
     */
    private class CheckThread extends Thread {
    	@Override
    	public void run() {
    		super.run();
    		CheckVersion();
    	}
    }
    

    /**
     * Passes each download URL to whatever app handles ACTION_VIEW; if none can be started, the
     * failure is logged.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
 
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
 
            try { 
                Uri uri = Uri.parse(url); 
                Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
                startActivity(intent); 
            } catch (Exception e) {
            	logger.error("下载附件失败；",e);
            }  
 
        }
    }
	
}
