/*
 * The app's settings store: a thin wrapper over one SharedPreferences file. The other
 * Preferences* classes are the same wrapper over a file of their own. A getter without a default
 * answers "", 0, 0L or false for a missing key.
 */
package com.renlavex.wxreader.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {
	private static PreferencesUtil instance;

	protected final Context mContext;
	protected final SharedPreferences mPrefs;

	protected PreferencesUtil(Context context, String name) {
		mContext = context;
		mPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** The application context, so that a wrapper never holds an activity. */
	protected static Context appContext(Context context) {
		return context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized PreferencesUtil getInstance(Context context) {
		Context app = appContext(context);
		if (instance == null || instance.mContext != app) {
			instance = new PreferencesUtil(app, "wxreader");
		}
		return instance;
	}

	public String getString(String key) {
		return getString(key, "");
	}

	public String getString(String key, String defValue) {
		return mPrefs.getString(key, defValue);
	}

	public void putString(String key, String value) {
		mPrefs.edit().putString(key, value).apply();
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int defValue) {
		return mPrefs.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		mPrefs.edit().putInt(key, value).apply();
	}

	public long getLong(String key) {
		return mPrefs.getLong(key, 0L);
	}

	public void putLong(String key, long value) {
		mPrefs.edit().putLong(key, value).apply();
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPrefs.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).apply();
	}

	public void remove(String key) {
		mPrefs.edit().remove(key).apply();
	}
}
