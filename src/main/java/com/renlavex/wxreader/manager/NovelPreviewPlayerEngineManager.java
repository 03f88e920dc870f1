/*
 * Drives the speech engine for the text that NovelPreviewMananger holds: speaks it one sentence at
 * a time through TtsManager's current engine and keeps the play state (PLAYING, PAUSE, STOP). At
 * the end of the text it hands over to NovelPreviewMananger, which goes on with the read queue.
 */
package com.renlavex.wxreader.manager;

import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.service.ListenService;
import com.renlavex.wxreader.tts.MyTts;
import com.renlavex.wxreader.tts.TtsManager;

public class NovelPreviewPlayerEngineManager implements MyTts.OnSpeakListener {

	public enum PlayState {
		PLAYING, PAUSE, STOP
	}

	private static final String UTTERANCE_PREFIX = "preview_";

	private static NovelPreviewPlayerEngineManager instance;

	public static NovelPreviewPlayerEngineManager getInstance() {
		if (instance == null) {
			synchronized (NovelPreviewPlayerEngineManager.class) {
				if (instance == null) {
					instance = new NovelPreviewPlayerEngineManager();
				}
			}
		}
		return instance;
	}

	private PlayState playState = PlayState.STOP;
	/** Set when the user stopped reading; no further sentence or queued record follows then. */
	private boolean manualStop;
	/** Raised for every utterance, pause and stop, so a late answer for an older one is dropped. */
	private int speakSeq;

	private NovelPreviewPlayerEngineManager() {
		TtsManager.getInstance().getSpeakListeners().add(this);
	}

	public PlayState getPlayState() {
		return playState;
	}

	public void setManualStop(boolean manualStop) {
		this.manualStop = manualStop;
	}

	/** Speaks from the current sentence of NovelPreviewMananger on. */
	public void startSpeak() {
		playState = PlayState.PLAYING;
		StateNotifyManager.getInstance().refreshState();
		// A queued text that starts while the app is in the background gets its music back.
		if (MyApp.mInstance.isAppBackground && ListenService.mInstance != null) {
			ListenService.mInstance.playBgMusic();
		}
		speakCurrent();
	}

	/** Stops the engine and keeps the place, so resumeSpeak starts the same sentence again. */
	public void pauseSpeak() {
		if (playState != PlayState.PLAYING) {
			return;
		}
		speakSeq++;
		playState = PlayState.PAUSE;
		TtsManager.getInstance().getTts().stop();
		GlobalManager.getInstance().releaseBgMusic();
		StateNotifyManager.getInstance().refreshState();
	}

	public void resumeSpeak() {
		if (playState == PlayState.PLAYING || NovelPreviewMananger.getInstance().getBook() == null) {
			return;
		}
		manualStop = false;
		startSpeak();
	}

	/**
	 * @param stopTts true also cuts off the sentence the engine is speaking; false when the engine
	 *                has already finished
	 */
	public void stopSpeak(boolean stopTts) {
		speakSeq++;
		playState = PlayState.STOP;
		if (stopTts) {
			TtsManager.getInstance().getTts().stop();
		}
		GlobalManager.getInstance().releaseBgMusic();
		StateNotifyManager.getInstance().refreshState();
	}

	private void speakCurrent() {
		String sentence = NovelPreviewMananger.getInstance().getCurrentSentence();
		if (sentence == null) {
			stopSpeak(false);
			if (!manualStop) {
				NovelPreviewMananger.getInstance().readNextWaitRecord();
			}
			return;
		}
		speakSeq++;
		// An engine still starting up keeps the text and speaks it once ready, so the answer is
		// awaited in onSpeakDone / onSpeakError rather than taken from the return value.
		TtsManager.getInstance().getTts().speak(sentence, UTTERANCE_PREFIX + speakSeq);
	}

	@Override
	public void onSpeakStart(String utteranceId) {
	}

	@Override
	public void onSpeakDone(String utteranceId) {
		if (!(UTTERANCE_PREFIX + speakSeq).equals(utteranceId) || playState != PlayState.PLAYING || manualStop) {
			return;
		}
		NovelPreviewMananger.getInstance().moveToNextSentence();
		speakCurrent();
	}

	@Override
	public void onSpeakError(String utteranceId) {
		if (!(UTTERANCE_PREFIX + speakSeq).equals(utteranceId) || playState != PlayState.PLAYING) {
			return;
		}
		stopSpeak(false);
		StateNotifyManager.getInstance().showNotifyDialog("朗读失败,请检查朗读引擎设置");
	}
}
