/*
 * Holds the read-aloud engine in use. The engine is built from the stored tts type: 1 gives
 * RemoteTts, 5 gives AliTts only while its purchase info is stored (else the system engine), any
 * other gives SystemTts. resetTts rebuilds it after the settings or the account change.
 */
package com.renlavex.wxreader.tts;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.wxreader.activity.ActivitySetTts;
import com.renlavex.wxreader.downloadapp.DownloadApkManager;
import com.renlavex.wxreader.model.ModelApp;
import com.renlavex.wxreader.model.ModelTtsEngine;
import com.renlavex.wxreader.tts.ali.AliTts;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class TtsManager {

	private static TtsManager instance;

	public static TtsManager getInstance() {
		if (instance == null) {
			synchronized (TtsManager.class) {
				if (instance == null) {
					instance = new TtsManager();
				}
			}
		}
		return instance;
	}

	private MyTts mTts;
	private List<MyTts.OnSpeakListener> mSpeakListeners = new ArrayList<>();

	// The engine is bound at once, so it is ready by the time the first text is read
	private TtsManager() {
		mTts = createTts();
	}

	public MyTts getTts() {
		return mTts;
	}

	/**
	 * 根据设置重新创建朗读引擎
	 */
	public void resetTts() {
		if (mTts != null) {
			mTts.release();
		}
		mTts = createTts();
	}

	private MyTts createTts() {
		int type = BusinessUtil.getTtsType();
		if (type == 1) {
			return new RemoteTts();
		}
		if (type == 5 && AliTts.getBuyInfo() != null) {
			return new AliTts();
		}
		return new SystemTts();
	}

	public boolean isTtsInstalled(Context context) {
		return getTts().isTtsInstalled(context);
	}

	/** Listeners of utterance start/done/error of whichever engine is current. */
	public List<MyTts.OnSpeakListener> getSpeakListeners() {
		return mSpeakListeners;
	}

	/**
	 * 没有可用的朗读引擎时提示去设置
	 */
	public void promptSetEngine(final Activity activity) {
		if (activity instanceof ActivitySetTts) {
			DialogUtil.showOneButtonDialog(activity, "提示", "当前选择的朗读引擎不可用,请在列表中选择已安装的朗读引擎,没有安装的请点击下载安装后再选择", "知道了", null, true);
			return;
		}
		DialogUtil.showTwoButtonDialog(activity, "提示", "没有检测到可用的朗读引擎,请先设置朗读引擎", "去设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.startActivity(new Intent(activity, ActivitySetTts.class));
			}
		}, "取消", null, true);
	}

	/**
	 * 引擎没有安装时提示下载
	 */
	public static void promptDownloadEngine(Activity activity, final ModelTtsEngine engine) {
		final String url = engine.getDownloadUrl();
		final String name = engine.getEngineInfo().label;
		if (url == null || url.length() == 0) {
			MethodsUtil.showToast(name + "没有安装");
			return;
		}
		DialogUtil.showTwoButtonDialog(activity, "提示", name + "还没有安装,是否下载安装?", "下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ModelApp app = new ModelApp();
				app.setDownloadUrl(url);
				app.setName(name);
				DownloadApkManager.getInstance().startDownloadApk(app);
			}
		}, "取消", null, true);
	}
}
