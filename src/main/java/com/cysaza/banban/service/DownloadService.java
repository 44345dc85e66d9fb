/*
 * Downloads APK files named in start intents and opens the installer when each finishes.
 * onStartCommand reads the "apkurl" extra, takes the text after its last slash as the file name,
 * queues it through DownloadUtil into the external download folder, and records the returned id.
 * The receiver matches completion broadcasts to recorded ids, launches installation of a matching
 * file ending in .apk, and stops the service once no downloads remain.
 */
package com.cysaza.banban.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.cysaza.banban.util.DownloadUtil;

import java.io.File;
import java.util.ArrayList;

public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// Registered for the service's lifetime and removed in onDestroy.
		registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		super.onCreate();
		downloadList = new ArrayList<DownloadTask>();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			DownloadTask downloadTask = new DownloadTask();
			downloadTask.url = intent.getStringExtra("apkurl");
			// A URL without a slash is not queued; "a/b/app.apk" gives the name "app.apk".
			if (downloadTask.url.contains("/")) {
				downloadTask.fileName = downloadTask.url.substring(downloadTask.url.lastIndexOf("/") + 1);
				downloadTask.filePath = Environment.getExternalStorageDirectory() + File.separator + "download"
						+ File.separator;
				downloadTask.downloadId = DownloadUtil.downloadFile(this, downloadTask.url, downloadTask.filePath,
						downloadTask.fileName);
				downloadList.add(downloadTask);

				return super.onStartCommand(intent, flags, startId);
			}
		}
		return -1;
	}

	@Override
	public void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	private void installApk(String fileAbsolutePath) {
		File lastFile = new File(fileAbsolutePath);
		if (lastFile.exists()) {
			String name = lastFile.getName();
			if (name.endsWith(".apk")) {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				// The Android package MIME type makes the system offer its installer for this
				// file.
				intent.setDataAndType(Uri.fromFile(lastFile), "application/vnd.android.package-archive");
				startActivity(intent);
			}
		}
	}

	// 接收下载完成后的intent
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				// -1 is used when the broadcast carries no id.
				long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				for (int i = 0; i < downloadList.size(); i++) {
					DownloadTask downloadTask = downloadList.get(i);
					if (downloadId == downloadTask.downloadId) {
						installApk(downloadTask.filePath + downloadTask.fileName);
						downloadList.remove(i);
						break;
					}
				}
				// Unmatched completions also reach this check, so an empty list stops the service.
				if (downloadList.size() == 0) {
					stopService(new Intent(context, DownloadService.class));
				}
			}
		}
	};

	class DownloadTask {
		long downloadId;
		String url;
		String filePath;
		String fileName;
	}

	ArrayList<DownloadTask> downloadList;
}
