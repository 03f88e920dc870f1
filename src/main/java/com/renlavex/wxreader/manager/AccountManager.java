/*
 * Holds the signed-in user (null when nobody is signed in) and the screens that wait for a sign-in.
 * promptLogin offers QQ and the phone number; the identity that either gives goes to the server
 * (HttpBindAccount), whose account becomes the user, is saved (pref openId and the profile prefs
 * that signing out clears) and is told to the bind listeners. The saved account comes back when
 * the app starts again (HttpGetMyInfo).
 */
package com.renlavex.wxreader.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.asynctask.HttpBindAccount;
import com.renlavex.wxreader.asynctask.HttpGetMyInfo;
import com.renlavex.wxreader.model.ModelUserInfo;
import com.renlavex.wxreader.util.MethodsUtil;
import com.renlavex.wxreader.util.PreferencesUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AccountManager {

	/** Told when the user has signed in (bound an account). */
	public interface OnBindListener {
		void bindSuccess();
	}

	private static AccountManager instance;

	public static AccountManager getInstance() {
		if (instance == null) {
			synchronized (AccountManager.class) {
				if (instance == null) {
					instance = new AccountManager();
				}
			}
		}
		return instance;
	}

	private ModelUserInfo userInfo;
	private final List<OnBindListener> bindListeners = new ArrayList<OnBindListener>();

	/** Answers a QQ sign-in: its openid and access token sign in with the server. */
	private final IUiListener qqLoginListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			JSONObject json = (JSONObject) response;
			signIn(json.optString("openid"), json.optString("access_token"), null, null);
		}

		@Override
		public void onError(UiError error) {
			MethodsUtil.showToast("QQ登录失败");
		}

		@Override
		public void onCancel() {
			MethodsUtil.showToast("已取消登录");
		}
	};

	private AccountManager() {
		String openId = PreferencesUtil.getInstance(MyApp.mInstance).getString("openId");
		if (openId.length() > 0) {
			HttpGetMyInfo.runTask(openId, new HttpRequestBaseTask.OnHttpRequestListener<ModelUserInfo>() {
				@Override
				public void responseSuccess(ModelUserInfo info) {
					signedIn(info);
				}

				@Override
				public void responseSuccess(ModelUserInfo info, HttpRequestBaseTask<ModelUserInfo> task) {
				}

				@Override
				public void responseFailed(ModelHttpFailed failed, Object extra) {
				}

				@Override
				public void responseException(Exception e, Object extra) {
				}
			});
		}
	}

	public ModelUserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(ModelUserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public List<OnBindListener> getBindListeners() {
		return bindListeners;
	}

	public IUiListener getQQLoginListener() {
		return qqLoginListener;
	}

	/**
	 * Signs in with a QQ identity or a phone number, or binds phoneNum to the account of openId,
	 * then closes the phone sign-in page if one is open.
	 */
	void signIn(String qqId, String token, String phoneNum, final String openId) {
		HttpBindAccount.runTask(qqId, token, phoneNum, openId, new HttpRequestBaseTask.OnHttpRequestListener<ModelUserInfo>() {
			@Override
			public void responseSuccess(ModelUserInfo info) {
				PhoneNumberAuthHelper.quitLoginPage();
				signedIn(info);
				MethodsUtil.showToast(openId == null ? "登录成功" : "绑定成功");
			}

			@Override
			public void responseSuccess(ModelUserInfo info, HttpRequestBaseTask<ModelUserInfo> task) {
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra) {
				PhoneNumberAuthHelper.quitLoginPage();
				MethodsUtil.showToast(failed.getValue());
			}

			@Override
			public void responseException(Exception e, Object extra) {
				PhoneNumberAuthHelper.quitLoginPage();
				MethodsUtil.showToast("登录失败,请检查网络");
			}
		});
	}

	private void signedIn(ModelUserInfo info) {
		userInfo = info;
		PreferencesUtil prefs = PreferencesUtil.getInstance(MyApp.mInstance);
		prefs.putString("qqId", info.getQqId());
		prefs.putString("weiXinId", info.getWeiXinId());
		prefs.putString("sinaId", "");
		prefs.putString("nickName", info.getNickName());
		prefs.putInt("sex", info.getSex());
		prefs.putInt("reportRight", 0);
		prefs.putInt("userId", info.getId());
		prefs.putString("openId", info.getOpenId());
		prefs.putString("headUrl", info.getHeaderUrl());
		prefs.putString("signature", info.getSignature());
		for (OnBindListener listener : new ArrayList<OnBindListener>(bindListeners)) {
			listener.bindSuccess();
		}
	}

	/** Asks the user to sign in and lists the ways. */
	public static void promptLogin(final Context context) {
		new AlertDialog.Builder(context)
				.setTitle("请先登录")
				.setItems(new String[] { "QQ登录", "手机号登录" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (which == 1) {
							PhoneLoginManager.getInstance().jumpToPhoneLogin(false, context);
						} else {
							Tencent.login((Activity) context);
						}
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
