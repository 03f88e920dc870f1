// Stand-in for AdGain's InterstitialAdListener: interstitial load and show callbacks.
package com.adgain.sdk.api;

public interface InterstitialAdListener {
    void onInterstitialAdLoadError(AdError error);

    void onInterstitialAdLoadSuccess();

    void onInterstitialAdLoadCached();

    void onInterstitialAdShow();

    void onInterstitialAdPlayEnd();

    void onInterstitialAdClick();

    void onInterstitialAdClosed();

    void onInterstitialAdShowError(AdError error);
}
