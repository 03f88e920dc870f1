/*
 * The paid "阿里朗读引擎" (tts type 5). It works only while purchase info is stored under the pref
 * "aliTtsBuyInfo" (written by a purchase, cleared on logout); without it nothing is spoken or saved.
 * The vendor's cloud speech SDK cannot be had here, so a purchased engine speaks through the platform
 * TextToSpeech, and with BusinessUtil.saveAudio() on it also writes each spoken text into
 * ConstantsUtil.OUT_MP3_DIR with the platform engine's synthesizeToFile (the audio format is the
 * platform engine's own, named .mp3 for ActivityExportMp3).
 */
package com.renlavex.wxreader.tts.ali;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.tts.MyTts;
import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.MethodsUtil;
import com.renlavex.wxreader.util.PreferencesUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AliTts extends MyTts {

	public AliTts() {
		super("");
	}

	/**
	 * 购买信息, null when the engine has not been bought with this account.
	 */
	public static String getBuyInfo() {
		String info = PreferencesUtil.getInstance(MyApp.mInstance).getString("aliTtsBuyInfo");
		if (info == null || info.length() == 0) {
			return null;
		}
		return info;
	}

	public boolean initialized() {
		return mInited && getBuyInfo() != null;
	}

	@Override
	public int speak(String text, String utteranceId) {
		if (getBuyInfo() == null) {
			MethodsUtil.showToast("阿里朗读引擎还没有开通,请开通后再使用");
			return TextToSpeech.ERROR;
		}
		int re = super.speak(text, utteranceId);
		if (re == TextToSpeech.SUCCESS && BusinessUtil.saveAudio()) {
			saveMp3(text);
		}
		return re;
	}

	/**
	 * 保存合成的音频到导出目录
	 */
	private void saveMp3(String text) {
		File dir = new File(ConstantsUtil.OUT_MP3_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.CHINA).format(new Date()) + ".mp3";
		File file = new File(dir, name);
		try {
			mTts.synthesizeToFile(text, new Bundle(), file, "mp3_" + name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
