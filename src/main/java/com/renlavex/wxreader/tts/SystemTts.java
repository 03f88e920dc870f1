/*
 * The platform text-to-speech engine chosen on ActivitySetTts (BusinessUtil.getSystemTtsEngine, the
 * platform default when none is stored).
 */
package com.renlavex.wxreader.tts;

import android.speech.tts.TextToSpeech;

import com.renlavex.readernovel.util.BusinessUtil;

public class SystemTts extends MyTts {

	public SystemTts() {
		super(BusinessUtil.getSystemTtsEngine());
	}

	public boolean isInited() {
		return mInited;
	}

	public TextToSpeech getTts() {
		return mTts;
	}
}
