/*
 * This app's package name and installed version.
 */
package com.renlavex.wxreader.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class PackageUtil {

	/** The versionCode, or 0 if the package cannot be read. */
	public static int getVerCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/** The versionName, or "" if the package cannot be read. */
	public static String getVerName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
