/*
 * Reads a novel's text aloud through the current TtsManager engine. The text given to startSpeak is
 * cut into sentences that are spoken one by one; listeners hear which sentence starts (for the
 * reader's highlight), every state change, and when the text is used up (so the reader can hand
 * over the next chapter). A stop keeps the text and the sentence reached, so resumeSpeak goes on
 * from there.
 */
package com.renlavex.readernovel.manager;

import android.speech.tts.TextToSpeech;

import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.wxreader.tts.MyTts;
import com.renlavex.wxreader.tts.TtsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlayerEngineManager implements MyTts.OnSpeakListener {

	public enum PlayState {
		IDLE, PLAYING, PAUSE
	}

	public interface OnPlayerListener {
		void onPlayStateChanged(PlayState state);

		/** A sentence starts: its index and its text. */
		void onSentenceStart(int index, String sentence);

		/** All sentences of the current text have been spoken. */
		void onSpeakOver();
	}

	private static final String UTTERANCE_PREFIX = "novel_";
	// A sentence ends at 。！？!?… or a line break, with closing quotes kept on it
	private static final Pattern SENTENCE = Pattern.compile("[^。！？!?…\\n]*[。！？!?…\\n]+[”’\"』」]*|[^。！？!?…\\n]+$");

	private static PlayerEngineManager instance;

	public static PlayerEngineManager getInstance() {
		if (instance == null) {
			synchronized (PlayerEngineManager.class) {
				if (instance == null) {
					instance = new PlayerEngineManager();
				}
			}
		}
		return instance;
	}

	private PlayState mPlayState = PlayState.IDLE;
	private ModelBook mBook;
	private List<String> mSentences = new ArrayList<>();
	private int mCurIndex;
	// Bumped on each new utterance so a late "done" of an old one is ignored
	private int mSpeakSeq;
	private List<OnPlayerListener> mListeners = new ArrayList<>();

	private PlayerEngineManager() {
		TtsManager.getInstance().getSpeakListeners().add(this);
	}

	public List<OnPlayerListener> getListeners() {
		return mListeners;
	}

	public PlayState getPlayState() {
		return mPlayState;
	}

	public ModelBook getBook() {
		return mBook;
	}

	public List<String> getSentences() {
		return mSentences;
	}

	public int getCurIndex() {
		return mCurIndex;
	}

	/** A stop already ends the run (a late "done" is dropped), so there is nothing to record. */
	public void setManualStop(boolean manualStop) {
	}

	/**
	 * 开始朗读一段文字, from the sentence at startIndex.
	 */
	public void startSpeak(ModelBook book, String text, int startIndex) {
		mBook = book;
		mSentences = splitSentences(text);
		mCurIndex = startIndex < 0 ? 0 : startIndex;
		speakCurrent();
	}

	/** Goes on from the sentence reached. */
	public void resumeSpeak() {
		if (mSentences.size() == 0) {
			return;
		}
		speakCurrent();
	}

	public void pauseSpeak() {
		if (mPlayState != PlayState.PLAYING) {
			return;
		}
		mSpeakSeq++;
		TtsManager.getInstance().getTts().stop();
		setState(PlayState.PAUSE);
	}

	/**
	 * 停止朗读; the text and the sentence reached are kept. notify tells the listeners of the state.
	 */
	public void stopSpeak(boolean notify) {
		mSpeakSeq++;
		TtsManager.getInstance().getTts().stop();
		mPlayState = PlayState.IDLE;
		if (notify) {
			for (OnPlayerListener l : new ArrayList<>(mListeners)) {
				l.onPlayStateChanged(mPlayState);
			}
		}
	}

	private void speakCurrent() {
		if (mCurIndex >= mSentences.size()) {
			setState(PlayState.IDLE);
			for (OnPlayerListener l : new ArrayList<>(mListeners)) {
				l.onSpeakOver();
			}
			return;
		}
		mSpeakSeq++;
		String sentence = mSentences.get(mCurIndex);
		int re = TtsManager.getInstance().getTts().speak(sentence, UTTERANCE_PREFIX + mSpeakSeq);
		if (re != TextToSpeech.SUCCESS) {
			setState(PlayState.IDLE);
			return;
		}
		setState(PlayState.PLAYING);
		for (OnPlayerListener l : new ArrayList<>(mListeners)) {
			l.onSentenceStart(mCurIndex, sentence);
		}
	}

	private void setState(PlayState state) {
		if (mPlayState == state) {
			return;
		}
		mPlayState = state;
		for (OnPlayerListener l : new ArrayList<>(mListeners)) {
			l.onPlayStateChanged(state);
		}
	}

	private static List<String> splitSentences(String text) {
		List<String> list = new ArrayList<>();
		if (text == null) {
			return list;
		}
		Matcher m = SENTENCE.matcher(text);
		while (m.find()) {
			String s = m.group();
			if (s.trim().length() > 0) {
				list.add(s);
			}
		}
		return list;
	}

	@Override
	public void onSpeakStart(String utteranceId) {
	}

	@Override
	public void onSpeakDone(String utteranceId) {
		if (!(UTTERANCE_PREFIX + mSpeakSeq).equals(utteranceId) || mPlayState != PlayState.PLAYING) {
			return;
		}
		mCurIndex++;
		speakCurrent();
	}

	@Override
	public void onSpeakError(String utteranceId) {
		if (!(UTTERANCE_PREFIX + mSpeakSeq).equals(utteranceId)) {
			return;
		}
		setState(PlayState.IDLE);
	}
}
