// Stand-in for Wangmai's XAdInterstitialListener: interstitial load and show callbacks.
package com.wangmai.common.Ilistener;

public interface XAdInterstitialListener {
    void onAdRequest();

    void onExposure();

    void onClick();

    void onAdClose();

    void onNoAd(String error);
}
