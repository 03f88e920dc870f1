// Stand-in for the open.ad SDK's Log: writes to the Android log under "OpenAd".
package com.open.ad.polyunion.util;

public class Log {
    private static final String TAG = "OpenAd";

    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
