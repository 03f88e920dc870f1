/*
 * Queues APK downloads with the system DownloadManager and opens the installer when each one
 * finishes. startDownloadApk records the download id and the URL in two collections. The receiver
 * registered in the constructor looks up the app by the id in the completion broadcast and starts
 * an install if the file exists. It then drops both entries so the same URL can be downloaded
 * again. Construction needs MyApp.mInstance, since registration happens on it.
 */
package com.renlavex.wxreader.downloadapp;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.model.ModelApp;
import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class DownloadApkManager {

	public static final String APP = "app";

	public static DownloadApkManager instance;

	public static DownloadApkManager getInstance() {
		if (instance == null) {
			synchronized (DownloadApkManager.class) {
				if (instance == null) {
					instance = new DownloadApkManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Holds the URLs still downloading, so a second request for the same URL is refused with a
	 * toast.
	 */
	private Set<String> downloadUrls = new HashSet<String>();

	/**
	 * Maps DownloadManager ids to the app being fetched; completion broadcasts for ids not in this
	 * map are ignored.
	 */
	private HashMap<Long, ModelApp> downloadArray = new HashMap<Long, ModelApp>();
	private DownloadBroadcastReceiver downloadReceiver;

	private class DownloadBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast with no id yields -1, which is never a key, so it returns early.
			long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			ModelApp app = downloadArray.get(downloadApkId);
			if (app == null) {
				return;
			}
			String localPath = app.getLocalPath();
			File downloadFile = new File(localPath);
			if (downloadFile.exists()) {
				ActivityFrame topActivity = BusinessUtil.getTopActivity();
				// Falls back to the receiver's context when there is no live top activity.
				if (topActivity == null || topActivity.isFinishing()) {
					BusinessUtil.installApp(context, localPath);
				} else {
					BusinessUtil.installApp(topActivity, localPath);
				}
			}
			// Both entries are removed even when the file is missing, so a failed download can be
			// started again.
			downloadArray.remove(downloadApkId);
			downloadUrls.remove(app.getDownloadUrl());
		}
	}

	public DownloadApkManager() {
		downloadReceiver = new DownloadBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		MyApp.mInstance.registerReceiver(downloadReceiver, intentFilter);
	}

	public boolean startDownloadApk(ModelApp app) {
		// A null or empty URL is rejected silently, with no toast.
		if (app.getDownloadUrl() == null || app.getDownloadUrl().length() == 0) {
			return false;
		}
		if (downloadUrls.contains(app.getDownloadUrl())) {
			MethodsUtil.showToast("正在下载中,请稍候");
			return false;
		}
		DownloadManager downloadManager = (DownloadManager) MyApp.mInstance.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(app.getDownloadUrl());
		DownloadManager.Request request = new DownloadManager.Request(uri);
		File apkDir = new File(ConstantsUtil.APK_DIR);
		apkDir.mkdirs();
		// The app name becomes the file name directly, and the check below rejects any name that
		// resolves outside APK_DIR, such as one containing "../".
		String apkPath = ConstantsUtil.APK_DIR + app.getName() + ".apk";
		File downloadApk = new File(apkPath);
		if (!isInsideDir(apkDir, downloadApk)) {
			return false;
		}
		// Removes an older copy so that the file checked on completion is the new download.
		if (downloadApk.exists()) {
			downloadApk.delete();
		}
		// The path is stored on the app before enqueueing, so the receiver can find the file from
		// the map entry.
		app.setLocalPath(apkPath);
		request.setDestinationUri(Uri.fromFile(downloadApk));
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		long downloadId = downloadManager.enqueue(request);
		downloadArray.put(downloadId, app);
		downloadUrls.add(app.getDownloadUrl());
		MethodsUtil.showToast("已加入下载");
		return true;
	}

	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			// The trailing separator stops sibling folders from matching: with base /data/apk the
			// prefix is /data/apk/, so /data/apk2/x.apk fails, and the directory itself fails too.
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public String getPackageName(Context content, ModelApp app) {
		try {
			// If the archive cannot be parsed or has no path, the lookup fails and the catch
			// returns an empty string.
			PackageInfo appPackgeInfo = content.getPackageManager().getPackageArchiveInfo(app.getLocalPath(), PackageManager.GET_ACTIVITIES);
			return appPackgeInfo.packageName;
		} catch (Exception e) {
			return "";
		}
	}
}
