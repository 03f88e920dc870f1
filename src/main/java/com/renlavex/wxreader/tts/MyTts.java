/*
 * Base of the read-aloud engines (SystemTts, RemoteTts, AliTts). Every engine here speaks through an
 * android.speech.tts.TextToSpeech bound to one engine package; the subclass names the package and
 * says whether its engine is installed. Utterance events go, on the main thread, to the listeners
 * kept by TtsManager, so they survive TtsManager.resetTts.
 */
package com.renlavex.wxreader.tts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.util.MethodsUtil;
import com.renlavex.wxreader.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class MyTts {

	/**
	 * 朗读进度监听, called on the main thread with the utterance id given to speak.
	 */
	public interface OnSpeakListener {
		void onSpeakStart(String utteranceId);

		void onSpeakDone(String utteranceId);

		void onSpeakError(String utteranceId);
	}

	protected TextToSpeech mTts;
	protected boolean mInited;
	/** The engine package, "" for the platform default. */
	protected String mEngine;

	// Text asked for before the engine was bound; spoken once onInit succeeds
	private String mPendingText;
	private String mPendingId;

	private Handler mHandler = new Handler(Looper.getMainLooper());

	protected MyTts(String engine) {
		mEngine = engine == null ? "" : engine;
		TextToSpeech.OnInitListener initListener = new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				mInited = status == TextToSpeech.SUCCESS;
				if (!mInited) {
					return;
				}
				restoreVoice();
				applySpeed();
				if (mPendingText != null) {
					String text = mPendingText;
					mPendingText = null;
					speak(text, mPendingId);
				}
			}
		};
		if (mEngine.length() == 0) {
			mTts = new TextToSpeech(MyApp.mInstance, initListener);
		} else {
			mTts = new TextToSpeech(MyApp.mInstance, initListener, mEngine);
		}
		mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(final String utteranceId) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						for (OnSpeakListener l : listeners()) {
							l.onSpeakStart(utteranceId);
						}
					}
				});
			}

			@Override
			public void onDone(final String utteranceId) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						for (OnSpeakListener l : listeners()) {
							l.onSpeakDone(utteranceId);
						}
					}
				});
			}

			@Override
			public void onError(final String utteranceId) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						for (OnSpeakListener l : listeners()) {
							l.onSpeakError(utteranceId);
						}
					}
				});
			}
		});
	}

	private List<OnSpeakListener> listeners() {
		return new ArrayList<>(TtsManager.getInstance().getSpeakListeners());
	}

	/**
	 * Speaks text at once, dropping whatever was queued. Returns TextToSpeech.SUCCESS or ERROR. Text
	 * given before the engine is bound is kept and spoken when it is.
	 */
	public int speak(String text, String utteranceId) {
		if (text == null || text.trim().length() == 0) {
			return TextToSpeech.ERROR;
		}
		Bundle params = new Bundle();
		params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
		int re = mTts.speak(text, TextToSpeech.QUEUE_FLUSH, params, utteranceId);
		if (re != TextToSpeech.SUCCESS && !mInited) {
			mPendingText = text;
			mPendingId = utteranceId;
		}
		return re;
	}

	public void stop() {
		mPendingText = null;
		mTts.stop();
	}

	/**
	 * Saves the speed (seek bar value, 20 = normal) and applies it to the engine.
	 */
	public void setSpeakSpeed(int speed) {
		BusinessUtil.setSpeakSpeed(speed);
		applySpeed();
	}

	private void applySpeed() {
		int speed = BusinessUtil.getSpeakSpeed();
		mTts.setSpeechRate(speed <= 0 ? 0.1f : speed / 20f);
	}

	/**
	 * Lets the user pick one of the engine's voices (Chinese ones when it has any); the choice is
	 * kept per engine.
	 */
	public void chooseSpeaker(Activity activity) {
		if (!mInited) {
			MethodsUtil.showToast("朗读引擎还没有准备好,请稍候再试");
			return;
		}
		Set<Voice> all = null;
		try {
			all = mTts.getVoices();
		} catch (Exception e) {
			e.printStackTrace();
		}
		final List<Voice> voices = new ArrayList<>();
		if (all != null) {
			for (Voice v : all) {
				if (v.getLocale() != null && "zh".equals(v.getLocale().getLanguage())) {
					voices.add(v);
				}
			}
			if (voices.size() == 0) {
				voices.addAll(all);
			}
		}
		if (voices.size() == 0) {
			// 引擎没有提供发音人列表时, 打开系统的文字转语音设置
			try {
				Intent intent = new Intent("com.android.settings.TTS_SETTINGS");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			} catch (Exception e) {
				MethodsUtil.showToast("当前朗读引擎没有可选择的发音人");
			}
			return;
		}
		String[] names = new String[voices.size()];
		int checked = -1;
		Voice cur = null;
		try {
			cur = mTts.getVoice();
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < voices.size(); i++) {
			names[i] = voices.get(i).getName();
			if (cur != null && cur.getName().equals(names[i])) {
				checked = i;
			}
		}
		new AlertDialog.Builder(activity).setTitle("选择发音人")
				.setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Voice voice = voices.get(which);
						mTts.setVoice(voice);
						PreferencesUtil.getInstance(MyApp.mInstance).putString(voiceKey(), voice.getName());
						dialog.dismiss();
					}
				}).setNegativeButton("取消", null).show();
	}

	private String voiceKey() {
		return "ttsVoice_" + mEngine;
	}

	private void restoreVoice() {
		String name = PreferencesUtil.getInstance(MyApp.mInstance).getString(voiceKey());
		if (name == null || name.length() == 0) {
			return;
		}
		try {
			for (Voice v : mTts.getVoices()) {
				if (v.getName().equals(name)) {
					mTts.setVoice(v);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Unbinds the engine; the object is not used again afterwards. */
	public void release() {
		mPendingText = null;
		try {
			mTts.stop();
			mTts.shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Whether this engine can speak on this device: by default, whether it has any speech engine. */
	public boolean isTtsInstalled(Context context) {
		List<TextToSpeech.EngineInfo> engines = mTts.getEngines();
		return engines != null && engines.size() > 0;
	}
}
