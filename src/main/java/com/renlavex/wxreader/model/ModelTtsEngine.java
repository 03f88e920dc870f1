/*
 * One row of the speech engine list (ActivitySetTts): a system engine, or a download / SDK entry
 * with its own engine info. ttsType 0 = system engine, 1 = 讯飞 SDK, 5 = 阿里 engine.
 */
package com.renlavex.wxreader.model;

import android.speech.tts.TextToSpeech;

public class ModelTtsEngine {
	private TextToSpeech.EngineInfo engineInfo;
	private String downloadUrl;// 未安装时的下载地址
	private String detail;// 说明文字
	private int ttsType = 0;

	public TextToSpeech.EngineInfo getEngineInfo() {
		return engineInfo;
	}

	public void setEngineInfo(TextToSpeech.EngineInfo engineInfo) {
		this.engineInfo = engineInfo;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public int getTtsType() {
		return ttsType;
	}

	public void setTtsType(int ttsType) {
		this.ttsType = ttsType;
	}
}
