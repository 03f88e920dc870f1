// Stand-in for Baidu's SplashInteractionListener: splash load, show and dismiss callbacks.
package com.baidu.mobads.sdk.api;

public interface SplashInteractionListener {
    void onLpClosed();

    void onAdPresent();

    void onAdExposed();

    void onAdDismissed();

    void onAdSkip();

    void onAdClick();

    void onAdCacheSuccess();

    void onAdCacheFailed();

    void onADLoaded();

    void onAdFailed(String error);
}
