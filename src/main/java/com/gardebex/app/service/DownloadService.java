/*
 * Downloads an install package and hands it to the system installer. onStartCommand checks the
 * "url" extra and runs download on a plain thread. It then posts the result to the main thread,
 * which opens the installer or shows a failure toast, and in both cases stops this start.
 */
package com.gardebex.app.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本: 在后台线程下载 "url" 指向的安装包到应用的文件目录, 下载完后打开安装界面。
 */
public class DownloadService extends Service {

	private static final String APK_NAME = "gardebex.apk";

	private Handler mHandler;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent == null ? null : intent.getStringExtra("url");
		// A missing or blank url stops this start at once, without touching the network.
		if (url == null || url.trim().equals("")) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// Toasts and the installer must be started from the main thread, so the worker posts its
		// result through this handler.
		mHandler = new Handler(Looper.getMainLooper());
		Toast.makeText(this, "正在下载新版本...", Toast.LENGTH_SHORT).show();
		new Thread() {
			@Override
			public void run() {
				final File apk = download(url);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (apk != null) {
							install(apk);
						} else {
							Toast.makeText(DownloadService.this, "下载失败,请稍后再试", Toast.LENGTH_SHORT).show();
						}
						// stopSelf with this start id only stops the service if no later start has
						// arrived, so a newer download keeps it running.
						stopSelf(startId);
					}
				});
			}
		}.start();
		return START_NOT_STICKY;
	}

	/**
	 * 下载到应用的文件目录, 失败时返回 null。
	 */
	private File download(String url) {
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			// Prefers the app's external Downloads folder and falls back to internal files when
			// external storage is unavailable.
			File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			if (dir == null) {
				dir = getFilesDir();
			}
			dir.mkdirs();
			// The name is fixed, so each download overwrites the previous package.
			File apk = new File(dir, APK_NAME);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// Any status other than 200 counts as a failure and returns null.
			if (conn.getResponseCode() != 200) {
				return null;
			}
			is = conn.getInputStream();
			fos = new FileOutputStream(apk);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			return apk;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 打开安装界面。
	 */
	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK is required because a Service is not an Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
