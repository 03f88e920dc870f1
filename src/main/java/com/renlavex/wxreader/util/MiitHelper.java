/*
 * Looks up the device's OAID (the advertising id of the MSA, 移动安全联盟, standard), which MyApp
 * keeps in the pref "miitOaid" for the ad SDKs. The OAID is served by the phone maker's MSA
 * service, reached only through the MSA SDK, which no package registry provides and this build
 * does not carry: so no OAID is found here and nothing is stored.
 */
package com.renlavex.wxreader.util;

import android.content.Context;

public class MiitHelper {

	public interface OnOaidListener {
		void onOaid(String oaid);
	}

	/** listener may be null (MyApp passes null). */
	public MiitHelper(OnOaidListener listener) {
	}

	public void getDeviceIds(Context context) {
	}
}
