/*
 * The ids (as text) of the public links whose read count this device has already reported, so
 * that each link is counted once.
 */
package com.renlavex.wxreader.util;

import android.content.Context;

public class PreferencesUtilUrlReadCount extends PreferencesUtil {
	private static PreferencesUtilUrlReadCount instance;

	private PreferencesUtilUrlReadCount(Context context) {
		super(context, "urlReadCount");
	}

	public static synchronized PreferencesUtilUrlReadCount getInstance(Context context) {
		Context app = appContext(context);
		if (instance == null || instance.mContext != app) {
			instance = new PreferencesUtilUrlReadCount(app);
		}
		return instance;
	}
}
