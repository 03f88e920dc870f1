/*
 * Ad gate shared by the store and account screens. isPardon ("赦免", pardoned) is the grace period
 * of a new install: on the day the app was installed (pref "installDate", "yyyy-MM-dd", stored by
 * MyApp once privacy is agreed) no ad is loaded and the rows that only make sense with ads (VIP to
 * remove ads, watch a video for coins, ...) stay hidden. It is the same day on which MyApp starts
 * no ad SDK.
 */
package com.renlavex.wxreader.util;

import com.renlavex.wxreader.app.MyApp;

import java.util.Calendar;

public class GdtUtil {

	/** True on the install day, and before the install day is known (no consent yet). */
	public static boolean isPardon() {
		String installDate = PreferencesUtil.getInstance(MyApp.mInstance).getString("installDate");
		if (installDate.length() == 0) {
			return true;
		}
		String today = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
		return installDate.equals(today);
	}
}
