// Stand-in for OSET's OSETInterstitial: the shared loader; loadAd answers with one placeholder ad at a
// fixed eCPM (onLoadFail for an empty position id). No network.
package com.kc.openset.ad.intestitial;

import android.app.Activity;

import com.kc.openset.ad.listener.OSETInterstitialAdLoadListener;

import standin.StandInAd;

public class OSETInterstitial {
    private static final OSETInterstitial INSTANCE = new OSETInterstitial();
    private String posId;

    public static OSETInterstitial getInstance() {
        return INSTANCE;
    }

    public OSETInterstitial setContext(Activity context) {
        return this;
    }

    public OSETInterstitial setPosId(String posId) {
        this.posId = posId;
        return this;
    }

    public void loadAd(final OSETInterstitialAdLoadListener listener) {
        final String id = posId;
        StandInAd.post(() -> {
            if (StandInAd.noSlot(id)) {
                listener.onLoadFail("-1", "empty posId");
                return;
            }
            listener.onLoadSuccess(new OSETInterstitialAd());
        });
    }
}
