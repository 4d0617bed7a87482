package com.alratia.smartdownload;

/**
 * 下载进度监听
 */
public interface SmartDownloadProgressListener {
	/** size: the bytes downloaded so far. */
	void onDownloadSize(int size);
}
