package com.renlavex.wxreader.jj.bdTP;

/**
 * Receives splash events; onNoAd gets the SDK error text or "onAdCacheFailed".
 */
public interface OnBdKpAdListener {


    void onNoAd(String status);

    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onLpClose();
}
