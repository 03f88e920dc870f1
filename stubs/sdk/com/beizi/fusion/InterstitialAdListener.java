// Stand-in for Beizi's InterstitialAdListener: interstitial load and show callbacks.
package com.beizi.fusion;

public interface InterstitialAdListener {
    void onAdFailed(int code);

    void onAdLoaded();

    void onAdShown();

    void onAdClosed();

    void onAdClick();
}
