// Stand-in for OSET's OSETNativeAdLoadListener: the loaded ad, or why none.
package com.kc.openset.ad.listener;

import com.kc.openset.ad._native.OSETNativeAd;

public interface OSETNativeAdLoadListener {
    void onLoadSuccess(OSETNativeAd ad);

    void onLoadFail(String code, String message);
}
