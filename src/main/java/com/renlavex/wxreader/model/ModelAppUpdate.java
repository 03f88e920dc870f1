/*
 * The server's answer to an update check (HttpCheckAppUpdate, decoded by Gson): whether a newer
 * build exists and where to get it.
 */
package com.renlavex.wxreader.model;

import java.io.Serializable;

public class ModelAppUpdate implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean hasUpate;// 是否有更新
	private String packageName;// 升级的app包名,可能不是本app
	private String versionName;
	private String apkUrl;
	private String updateLog;
	private String md5;
	private long apkSize;// 字节数
	private int appstoreEnable;// 0不显示去应用市场更新

	public boolean isHasUpate() {
		return hasUpate;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public String getMd5() {
		return md5;
	}

	public long getApkSize() {
		return apkSize;
	}

	public int getAppstoreEnable() {
		return appstoreEnable;
	}
}
