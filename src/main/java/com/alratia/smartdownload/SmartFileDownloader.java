package com.alratia.smartdownload;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * 多线程文件下载：文件按线程数分段，各段由一个线程下载到同一文件的对应位置
 */
public class SmartFileDownloader {
	private Logger logger = Logger.getLogger(getClass());
	private final String downloadUrl;
	private final int threadNum;
	private final int fileSize;
	private final File saveFile;
	private final AtomicInteger downloadSize = new AtomicInteger();

	/**
	 * Asks the server for the file's size; the file is saved in dir under the URL's last path
	 * segment.
	 */
	public SmartFileDownloader(Context context, String downloadUrl, File dir, int threadNum) throws Exception {
		this.downloadUrl = downloadUrl;
		this.threadNum = Math.max(1, threadNum);
		HttpURLConnection conn = open(downloadUrl);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new RuntimeException("server response " + conn.getResponseCode() + ": " + downloadUrl);
		}
		fileSize = conn.getContentLength();
		conn.disconnect();
		if (fileSize <= 0) {
			throw new RuntimeException("unknown file size: " + downloadUrl);
		}
		String path = new URL(downloadUrl).getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (name.length() == 0) {
			throw new RuntimeException("no file name: " + downloadUrl);
		}
		dir.mkdirs();
		saveFile = new File(dir, name);
	}

	public int getFileSize() {
		return fileSize;
	}

	public File getFile() {
		return saveFile;
	}

	/**
	 * Downloads every part, calling the listener with the total so far, and returns the size
	 * downloaded; throws when a part fails.
	 */
	public int download(final SmartDownloadProgressListener listener) throws Exception {
		RandomAccessFile raf = new RandomAccessFile(saveFile, "rw");
		raf.setLength(fileSize);
		raf.close();
		final int block = (fileSize + threadNum - 1) / threadNum;
		final List<Exception> errors = new ArrayList<Exception>();
		List<Thread> threads = new ArrayList<Thread>();
		for (int i = 0; i < threadNum; i++) {
			final int start = i * block;
			final int end = Math.min(fileSize, start + block) - 1;
			if (start > end) {
				break;
			}
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						downloadPart(start, end, listener);
					} catch (Exception e) {
						logger.error("下载分段失败：" + start + "-" + end, e);
						synchronized (errors) {
							errors.add(e);
						}
					}
				}
			});
			threads.add(t);
			t.start();
		}
		for (Thread t : threads) {
			t.join();
		}
		if (!errors.isEmpty()) {
			throw errors.get(0);
		}
		return downloadSize.get();
	}

	private void downloadPart(int start, int end, SmartDownloadProgressListener listener) throws Exception {
		HttpURLConnection conn = open(downloadUrl);
		conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
		InputStream in = conn.getInputStream();
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK && start > 0) {
			// The server sent the whole file: skip to this part.
			in.skip(start);
		}
		RandomAccessFile raf = new RandomAccessFile(saveFile, "rw");
		try {
			raf.seek(start);
			byte[] buf = new byte[8192];
			int left = end - start + 1;
			int n;
			while (left > 0 && (n = in.read(buf, 0, Math.min(buf.length, left))) != -1) {
				raf.write(buf, 0, n);
				left -= n;
				int total = downloadSize.addAndGet(n);
				if (listener != null) {
					listener.onDownloadSize(total);
				}
			}
			if (left > 0) {
				throw new RuntimeException("connection closed early: " + downloadUrl);
			}
		} finally {
			raf.close();
			in.close();
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(30000);
		conn.setRequestProperty("Accept-Encoding", "identity");
		return conn;
	}
}
