/*
 * Sign-in or binding with a phone number. No sign-in service is reachable from this build, so it
 * tells the user that nothing was signed in or bound.
 */
package com.renlavex.wxreader.manager;

import android.content.Context;

import com.renlavex.readernovel.util.DialogUtil;

public class PhoneLoginManager {

	private static PhoneLoginManager instance;

	public static PhoneLoginManager getInstance() {
		if (instance == null) {
			synchronized (PhoneLoginManager.class) {
				if (instance == null) {
					instance = new PhoneLoginManager();
				}
			}
		}
		return instance;
	}

	private PhoneLoginManager() {
	}

	/**
	 * @param isBind true to bind a phone number to the signed-in account, false to sign in with it
	 */
	public void jumpToPhoneLogin(boolean isBind, Context context) {
		String str = isBind ? "绑定手机号失败:无法连接登录服务,手机号未绑定。" : "手机号登录失败:无法连接登录服务,当前未登录。";
		DialogUtil.showOneButtonDialog(context, "提示", str, "知道了", null, true);
	}
}
