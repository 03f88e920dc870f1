// Stand-in for LT's LTInterstitialAd: a loaded placeholder interstitial at a fixed eCPM; showAd
// opens it full screen.
package com.elvazo.ltsdk.core.load.interstitial;

import android.app.Activity;

import standin.StandInAd;

public class LTInterstitialAd {
    private LTAdInterstitialEventListener listener;
    private boolean used;

    public boolean isReady() {
        return !used;
    }

    public double getEcpm() {
        return StandInAd.PRICE;
    }

    public void setLTAdEventListener(LTAdInterstitialEventListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        final LTAdInterstitialEventListener l = listener;
        if (used || l == null) {
            return;
        }
        used = true;
        StandInAd.showFullScreen(activity, l::onAdShow, l::onAdClicked, l::onClosed);
    }

    public void destroy() {
        used = true;
        listener = null;
    }
}
