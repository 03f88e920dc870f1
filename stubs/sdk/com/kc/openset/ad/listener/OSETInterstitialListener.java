// Stand-in for OSET's OSETInterstitialListener: show, click, close of an interstitial.
package com.kc.openset.ad.listener;

public interface OSETInterstitialListener {
    void onShow();

    void onClick();

    void onClose();

    void onError(String code, String message);
}
