/*
 * The book comments this device has praised (key = comment id as text, value 1), so that a comment
 * is praised once.
 */
package com.renlavex.readernovel.util;

import android.content.Context;

import com.renlavex.wxreader.util.PreferencesUtil;

public class PreferencesUtilPraiseComment extends PreferencesUtil {
	private static PreferencesUtilPraiseComment instance;

	private PreferencesUtilPraiseComment(Context context) {
		super(context, "praiseComment");
	}

	public static synchronized PreferencesUtilPraiseComment getInstance(Context context) {
		Context app = appContext(context);
		if (instance == null || instance.mContext != app) {
			instance = new PreferencesUtilPraiseComment(app);
		}
		return instance;
	}
}
