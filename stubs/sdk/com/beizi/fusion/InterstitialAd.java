// Stand-in for Beizi's InterstitialAd: loadAd answers with a placeholder at a fixed eCPM
// (onAdFailed for an empty slot id); showAd opens it full screen. No network.
package com.beizi.fusion;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

import standin.StandInAd;

/**
 * Loads without network, ignoring the timeout and model type; win and loss notices are dropped,
 * and getECPM gives -1 until loaded.
 */
public class InterstitialAd {
    private final String adId;
    private final InterstitialAdListener listener;
    private boolean loaded;
    private boolean shown;

    public InterstitialAd(Context context, String adId, InterstitialAdListener listener, long timeoutMs, int modelType) {
        this.adId = adId;
        this.listener = listener;
    }

    public void loadAd() {
        StandInAd.post(() -> {
            if (StandInAd.noSlot(adId)) {
                listener.onAdFailed(-1);
                return;
            }
            loaded = true;
            listener.onAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded && !shown;
    }

    public int getECPM() {
        return loaded ? StandInAd.PRICE : -1;
    }

    public void showAd(Activity activity) {
        if (!isLoaded()) {
            return;
        }
        shown = true;
        StandInAd.showFullScreen(activity, listener::onAdShown, listener::onAdClick, listener::onAdClosed);
    }

    public void sendWinNotificationWithInfo(Map<String, String> info) {
    }

    public void sendLossNotificationWithInfo(Map<String, String> info) {
    }

    public void destroy() {
        loaded = false;
    }
}
