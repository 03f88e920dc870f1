// Stand-in for Beizi's NativeAd: loadAd answers with a placeholder view at a fixed eCPM
// (onAdFailed for an empty slot id); the view reports shown on screen and click when tapped.
package com.beizi.fusion;

import android.content.Context;
import android.view.View;

import java.util.Map;

import standin.StandInAd;

public class NativeAd {
    private final Context context;
    private final String adId;
    private final NativeAdListener listener;
    private boolean destroyed;

    public NativeAd(Context context, String adId, NativeAdListener listener, long timeoutMs, int modelType) {
        this.context = context;
        this.adId = adId;
        this.listener = listener;
    }

    public void loadAd(float widthDp, float heightDp) {
        StandInAd.post(() -> {
            if (StandInAd.noSlot(adId)) {
                listener.onAdFailed(-1);
                return;
            }
            final View view = StandInAd.view(context, "广告", listener::onAdClick);
            StandInAd.onShown(view, () -> {
                if (!destroyed) {
                    listener.onAdShown();
                }
            });
            listener.onAdLoaded(view);
        });
    }

    public int getECPM() {
        return StandInAd.PRICE;
    }

    public void sendWinNotificationWithInfo(Map<String, String> info) {
    }

    public void sendLossNotificationWithInfo(Map<String, String> info) {
    }

    public void destroy() {
        destroyed = true;
    }
}
