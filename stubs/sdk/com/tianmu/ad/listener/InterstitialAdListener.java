// Stand-in for Tianmu's InterstitialAdListener: interstitial load, video and show callbacks.
package com.tianmu.ad.listener;

import com.tianmu.ad.bean.InterstitialAdInfo;
import com.tianmu.ad.error.TianmuError;

/**
 * Callbacks for one interstitial's load, show and video progress; failure gets a TianmuError.
 */
public interface InterstitialAdListener {
    void onVideoStart(InterstitialAdInfo info);

    void onVideoFinish(InterstitialAdInfo info);

    void onVideoPause(InterstitialAdInfo info);

    void onVideoError(InterstitialAdInfo info);

    void onAdReceive(InterstitialAdInfo info);

    void onAdExpose(InterstitialAdInfo info);

    void onAdClick(InterstitialAdInfo info);

    void onAdClose(InterstitialAdInfo info);

    void onAdFailed(TianmuError error);
}
