// Stand-in for AdGain's InterstitialAd: loadAd answers with a placeholder at a fixed bid price
// (load error for an empty code id); showAd opens it full screen. No network.
package com.adgain.sdk.api;

import android.app.Activity;

import standin.StandInAd;

public class InterstitialAd {
    private final AdRequest request;
    private final InterstitialAdListener listener;
    private boolean ready;

    public InterstitialAd(AdRequest request, InterstitialAdListener listener) {
        this.request = request;
        this.listener = listener;
    }

    public void loadAd() {
        StandInAd.post(() -> {
            if (StandInAd.noSlot(request.getCodeId())) {
                listener.onInterstitialAdLoadError(new AdError("empty code id"));
                return;
            }
            ready = true;
            listener.onInterstitialAdLoadSuccess();
            listener.onInterstitialAdLoadCached();
        });
    }

    public boolean isReady() {
        return ready;
    }

    public int getBidPrice() {
        return ready ? StandInAd.PRICE : 0;
    }

    public void showAd(Activity activity) {
        if (!ready) {
            listener.onInterstitialAdShowError(new AdError("not ready"));
            return;
        }
        ready = false;
        StandInAd.showFullScreen(activity, listener::onInterstitialAdShow, listener::onInterstitialAdClick,
                listener::onInterstitialAdClosed);
    }

    public void destroyAd() {
        ready = false;
    }
}
