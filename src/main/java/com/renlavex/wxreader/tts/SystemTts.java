/*
 * The platform text-to-speech engine chosen on ActivitySetTts (BusinessUtil.getSystemTtsEngine, the
 * platform default when none is stored).
 */
package com.renlavex.wxreader.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.renlavex.readernovel.util.BusinessUtil;

import java.util.List;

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

	/** True when the device has at least one speech engine. */
	@Override
	public boolean isTtsInstalled(Context context) {
		List<TextToSpeech.EngineInfo> engines = mTts.getEngines();
		return engines != null && engines.size() > 0;
	}
}
