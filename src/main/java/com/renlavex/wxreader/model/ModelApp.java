/*
 * An APK to download and install (DownloadApkManager, InstallNotiClickReceiver extra "app").
 */
package com.renlavex.wxreader.model;

import java.io.Serializable;

/**
 * Serializable, so a whole instance can be passed as an Intent extra. The name, the download
 * address and the saved apk path are all set through setters.
 */
public class ModelApp implements Serializable {
	private static final long serialVersionUID = 1L;
	private String downloadUrl;
	private String name;
	/**
	 * Stays null until something sets it.
	 */
	private String localPath;// 下载保存的apk路径

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
}
