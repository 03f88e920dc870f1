/*
 * The chapter count last reported by the server for each book on the shelf (key = book id as
 * text), from which the shelf tells that new chapters came out.
 */
package com.renlavex.readernovel.util;

import android.content.Context;

import com.renlavex.wxreader.util.PreferencesUtil;

public class PreferencesUtilNewChapterCount extends PreferencesUtil {
	private static PreferencesUtilNewChapterCount instance;

	private PreferencesUtilNewChapterCount(Context context) {
		super(context, "newChapterCount");
	}

	public static synchronized PreferencesUtilNewChapterCount getInstance(Context context) {
		Context app = appContext(context);
		if (instance == null || instance.mContext != app) {
			instance = new PreferencesUtilNewChapterCount(app);
		}
		return instance;
	}
}
