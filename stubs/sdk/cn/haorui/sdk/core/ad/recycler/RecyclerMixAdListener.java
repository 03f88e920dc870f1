// Stand-in for Haorui's RecyclerMixAdListener: load, ready, render, exposure and close callbacks.
package cn.haorui.sdk.core.ad.recycler;

import cn.haorui.sdk.core.loader.AdPlatformError;

import java.util.List;

public interface RecyclerMixAdListener {
    void onAdLoaded(List<RecyclerAdData> list);

    void onAdError();

    void onAdReady(List<RecyclerAdData> list);

    void onAdRenderFail(String message, int code);

    void onAdExposure();

    void onAdClosed();

    void onAdPlatformError(AdPlatformError error);
}
