// Stand-in for Tianmu's InterstitialAdInfo: a loaded placeholder interstitial; showInterstitial
// opens it full screen.
package com.tianmu.ad.bean;

import android.app.Activity;

import com.tianmu.ad.listener.InterstitialAdListener;

import standin.StandInAd;

/**
 * Show reports expose, then video start; after release, show does nothing; win and loss notices do
 * nothing.
 */
public class InterstitialAdInfo {
    private final InterstitialAdListener listener;
    private boolean released;

    public InterstitialAdInfo(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public int getBidPrice() {
        return StandInAd.PRICE;
    }

    public void sendWinNotice(int price) {
    }

    public void sendLossNotice(int price, int reason) {
    }

    public void showInterstitial(Activity activity) {
        if (released) {
            return;
        }
        StandInAd.showFullScreen(activity, () -> {
            listener.onAdExpose(this);
            listener.onVideoStart(this);
        }, () -> listener.onAdClick(this), () -> listener.onAdClose(this));
    }

    public void release() {
        released = true;
    }
}
