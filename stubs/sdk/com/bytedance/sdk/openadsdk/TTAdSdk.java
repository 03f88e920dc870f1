// Stand-in for Pangle's TTAdSdk: init keeps the config, start succeeds when an app id was given,
// and the SDK is then ready. No network.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import standin.StandInAd;

public class TTAdSdk {
    private static TTAdConfig sConfig;
    private static boolean sReady;
    private static final TTAdManager MANAGER = new TTAdManager();

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig config) {
        sConfig = config;
    }

    public static void start(final Callback callback) {
        StandInAd.post(() -> {
            if (sConfig == null || StandInAd.noSlot(sConfig.getAppId())) {
                callback.fail(4000, "not initialised");
                return;
            }
            sReady = true;
            callback.success();
        });
    }

    public static boolean isSdkReady() {
        return sReady;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
