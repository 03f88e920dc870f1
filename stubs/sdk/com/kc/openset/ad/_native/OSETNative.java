// Stand-in for OSET's OSETNative: the shared loader; loadAd answers with one placeholder ad at a
// fixed eCPM (onLoadFail for an empty position id). No network.
package com.kc.openset.ad._native;

import android.app.Activity;

import com.kc.openset.ad.listener.OSETNativeAdLoadListener;

import standin.StandInAd;

public class OSETNative {
    private static final OSETNative INSTANCE = new OSETNative();
    private String posId;

    public static OSETNative getInstance() {
        return INSTANCE;
    }

    public OSETNative setContext(Activity context) {
        return this;
    }

    public OSETNative setPosId(String posId) {
        this.posId = posId;
        return this;
    }

    public void loadAd(final OSETNativeAdLoadListener listener) {
        final String id = posId;
        StandInAd.post(() -> {
            if (StandInAd.noSlot(id)) {
                listener.onLoadFail("-1", "empty posId");
                return;
            }
            listener.onLoadSuccess(new OSETNativeAd());
        });
    }
}
