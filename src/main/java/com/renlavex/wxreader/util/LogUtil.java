/*
 * Debug logging to logcat.
 */
package com.renlavex.wxreader.util;

import android.util.Log;

public class LogUtil {

	public static void writeLog(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
