// Stand-in for the alliance SSP SDK's SAInterstitialAdLoadListener: interstitial load result.
package com.alliance.ssp.ad.api.interstitial;

public interface SAInterstitialAdLoadListener {
    void onError(int code, String message);

    void onInterstitialAdLoad(SAInterstitialAd ad);

    void onResourceLoad();
}
