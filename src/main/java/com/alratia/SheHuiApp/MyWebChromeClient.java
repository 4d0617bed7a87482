package com.alratia.SheHuiApp;

import android.app.Activity;
import android.webkit.WebChromeClient;

/**
 * 主页面WebView的WebChromeClient
 */
public class MyWebChromeClient extends WebChromeClient {
	Activity activity;

	public MyWebChromeClient(Activity activity) {
		this.activity = activity;
	}
}
