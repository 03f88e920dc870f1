/*
 * Sign-in or binding with the phone number of this device: the phone sign-in page answers the
 * number, which AccountManager signs in with, or binds to the signed-in account.
 */
package com.renlavex.wxreader.manager;

import android.content.Context;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.renlavex.wxreader.util.MethodsUtil;

import org.json.JSONException;
import org.json.JSONObject;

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
	public void jumpToPhoneLogin(final boolean isBind, Context context) {
		PhoneNumberAuthHelper.getLoginToken(context, new TokenResultListener() {
			@Override
			public void onTokenSuccess(String ret) {
				try {
					JSONObject json = new JSONObject(ret);
					AccountManager account = AccountManager.getInstance();
					account.signIn(null, json.getString("token"), json.getString("phoneNumber"),
							isBind && account.getUserInfo() != null ? account.getUserInfo().getOpenId() : null);
				} catch (JSONException e) {
					PhoneNumberAuthHelper.quitLoginPage();
					MethodsUtil.showToast("手机号登录失败");
				}
			}

			@Override
			public void onTokenFailed(String ret) {
				MethodsUtil.showToast(isBind ? "已取消绑定" : "已取消登录");
			}
		});
	}
}
