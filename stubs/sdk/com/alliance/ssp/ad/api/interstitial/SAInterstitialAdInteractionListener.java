// Stand-in for the alliance SSP SDK's SAInterstitialAdInteractionListener: show, click, dismiss.
package com.alliance.ssp.ad.api.interstitial;

public interface SAInterstitialAdInteractionListener {
    void onAdShow();

    void onAdClick();

    void onAdDismiss();

    void onAdError(int errorCode, String errorMsg);

    void onSkippedVideo();
}
