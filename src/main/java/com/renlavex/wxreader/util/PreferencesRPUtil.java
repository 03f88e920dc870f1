/*
 * When the update prompt for another app's package was last shown (key = package name, value =
 * time in ms), so that it shows at most once in 10 days.
 */
package com.renlavex.wxreader.util;

import android.content.Context;

public class PreferencesRPUtil extends PreferencesUtil {
	private static PreferencesRPUtil instance;

	private PreferencesRPUtil(Context context) {
		super(context, "rp");
	}

	public static synchronized PreferencesRPUtil getInstance(Context context) {
		Context app = appContext(context);
		if (instance == null || instance.mContext != app) {
			instance = new PreferencesRPUtil(app);
		}
		return instance;
	}
}
