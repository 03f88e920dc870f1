/*
 * Holds the signed-in user (null when nobody is signed in) and the screens that wait for a sign-in.
 * No sign-in service is reachable from this build: promptLogin offers the usual ways (QQ, 微信,
 * 手机号) and each one answers that the user is still not signed in.
 */
package com.renlavex.wxreader.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.wxreader.model.ModelUserInfo;
import com.renlavex.wxreader.util.MethodsUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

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

	/** Answers a QQ sign-in result; there is no account service to exchange it with. */
	private final IUiListener qqLoginListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			MethodsUtil.showToast("无法连接登录服务,当前未登录");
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

	/** Asks the user to sign in and lists the ways; the user stays signed out. */
	public static void promptLogin(final Context context) {
		final String[] ways = new String[] { "QQ登录", "微信登录", "手机号登录" };
		new AlertDialog.Builder(context)
				.setTitle("请先登录")
				.setItems(ways, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (which == 2) {
							PhoneLoginManager.getInstance().jumpToPhoneLogin(false, context);
							return;
						}
						DialogUtil.showOneButtonDialog(context, "提示", ways[which] + "失败:无法连接登录服务,当前未登录。", "知道了", null, true);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
