/*
 * The "讯飞语记(SDK)" engine (tts type 1). The vendor's speech SDK cannot be had here, so this engine
 * speaks through the platform TextToSpeech bound to the 讯飞语记 app's own speech service
 * (com.iflytek.vflynote); it counts as installed when that app is.
 */
package com.renlavex.wxreader.tts;

import android.content.Context;

import com.renlavex.wxreader.util.MethodsUtil;

public class RemoteTts extends MyTts {

	public static final String ENGINE = "com.iflytek.vflynote";

	public RemoteTts() {
		super(ENGINE);
	}

	@Override
	public boolean isTtsInstalled(Context context) {
		return MethodsUtil.checkAppInstalled(ENGINE);
	}
}
