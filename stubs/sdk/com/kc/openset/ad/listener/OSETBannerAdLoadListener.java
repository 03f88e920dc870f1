// Stand-in for OSET's OSETBannerAdLoadListener: the loaded ad, or why none.
package com.kc.openset.ad.listener;

import com.kc.openset.ad.banner.OSETBannerAd;

public interface OSETBannerAdLoadListener {
    void onLoadSuccess(OSETBannerAd ad);

    void onLoadFail(String code, String message);
}
