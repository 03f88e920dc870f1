/*
 * Text formatting for the audio screens.
 */
package com.renlavex.readernovel.util;

import com.renlavex.wxreader.util.MethodsUtil;

public class StringUtil {

	/** A play position in ms as "mm:ss", or "h:mm:ss" from one hour on. */
	public static String formatSongTime(long ms) {
		return MethodsUtil.formatSongTime(ms);
	}
}
