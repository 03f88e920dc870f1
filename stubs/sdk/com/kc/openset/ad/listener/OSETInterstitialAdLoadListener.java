// Stand-in for OSET's OSETInterstitialAdLoadListener: the loaded ad, or why none.
package com.kc.openset.ad.listener;

import com.kc.openset.ad.intestitial.OSETInterstitialAd;

public interface OSETInterstitialAdLoadListener {
    void onLoadSuccess(OSETInterstitialAd ad);

    void onLoadFail(String code, String message);
}
