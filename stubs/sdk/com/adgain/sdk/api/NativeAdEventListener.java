// Stand-in for AdGain's NativeAdEventListener: exposure, click, render failure.
package com.adgain.sdk.api;

public interface NativeAdEventListener {
    void onAdExposed();

    void onAdClicked();

    void onAdRenderFail(AdError error);
}
