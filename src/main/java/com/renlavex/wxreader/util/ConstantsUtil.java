/*
 * App-wide constants: the server address and the folders the app writes to. The server address is
 * a setting, the Java system property "wxreader.server" (default this machine,
 * http://127.0.0.1:18089); both base URLs have no trailing slash. Every folder ends with "/" since
 * callers append file names directly.
 */
package com.renlavex.wxreader.util;

import android.os.Environment;

public class ConstantsUtil {

	/** Base of the novel, audio and app paths. */
	public static final String URL_BASE = System.getProperty("wxreader.server", "http://127.0.0.1:18089");
	/** Base of the read-aloud account paths (/api/...). */
	public static final String URL_BASE_READER = URL_BASE;

	/** Root of everything the app keeps on the external storage. */
	public static final String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wxreader/";

	/** Downloaded cover and banner images (*.jpg, trimmed to 2000 files by ActivityMainTab). */
	public static final String IMAGE_CACHE_DIR = APP_DIR + "imageCache/";
	/** MP3 files exported by the Ali speech engine. */
	public static final String OUT_MP3_DIR = APP_DIR + "outMp3/";
	/** Cached online chapters (one folder per book) and exported or imported text files. */
	public static final String CACHE_BOOK_DIR = APP_DIR + "cacheBook/";
	/** crashLog.txt. */
	public static final String LOG_DIR = APP_DIR + "log/";
	/** Downloaded update APKs. */
	public static final String APK_DIR = APP_DIR + "apk/";
}
