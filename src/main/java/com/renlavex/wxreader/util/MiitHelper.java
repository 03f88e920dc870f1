/*
 * Looks up the device's OAID (the advertising id of the MSA, 移动安全联盟, standard) and keeps it in
 * the pref "miitOaid", where MyApp hands it to the ad SDKs. The OAID is served by the phone maker's
 * MSA service, reached only through the MSA SDK, which no package registry provides and this build
 * does not carry: so no OAID is found here, nothing is stored, and the listener hears "".
 */
package com.renlavex.wxreader.util;

import android.content.Context;

public class MiitHelper {

	public interface OnOaidListener {
		void onOaid(String oaid);
	}

	private final OnOaidListener mListener;

	/** listener may be null. */
	public MiitHelper(OnOaidListener listener) {
		mListener = listener;
	}

	public void getDeviceIds(Context context) {
		String oaid = PreferencesUtil.getInstance(context).getString("miitOaid");
		if (mListener != null) {
			mListener.onOaid(oaid);
		}
	}
}
