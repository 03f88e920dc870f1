/*
 * The app's online configuration: a JSON object of named string values fetched from the server
 * (ad switches and weights, limits, texts). The last answer is kept in preferences so the values
 * hold across starts and offline.
 */
package com.renlavex.wxreader.manager;

import android.content.Context;

import com.renlavex.readernovel.asynctask.HttpGetAppOnlineConfig;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.util.PreferencesUtil;

import org.json.JSONObject;

public class OnlineConfigManager {

	private static final String PREF_ONLINE_CONFIG = "onlineConfig";

	private static OnlineConfigManager instance;

	public static OnlineConfigManager getInstance() {
		if (instance == null) {
			synchronized (OnlineConfigManager.class) {
				if (instance == null) {
					instance = new OnlineConfigManager();
				}
			}
		}
		return instance;
	}

	/** Parsed copy of the stored config, read once from preferences. */
	private static JSONObject config;

	private OnlineConfigManager() {
	}

	public void updateOnlineConfig() {
		HttpGetAppOnlineConfig.runTask(new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					PreferencesUtil.getInstance(MyApp.mInstance).putString(PREF_ONLINE_CONFIG, result);
					config = json;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
				responseSuccess(result);
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra) {
			}

			@Override
			public void responseException(Exception e, Object extra) {
			}
		});
	}

	/** Returns the value stored under key, or "" when there is none. */
	public static String getConfigParams(Context context, String key) {
		if (config == null) {
			String str = PreferencesUtil.getInstance(context).getString(PREF_ONLINE_CONFIG);
			try {
				config = new JSONObject(str == null || str.length() == 0 ? "{}" : str);
			} catch (Exception e) {
				config = new JSONObject();
			}
		}
		return config.optString(key, "");
	}
}
