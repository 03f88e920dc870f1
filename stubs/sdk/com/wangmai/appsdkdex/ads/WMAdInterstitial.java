// Stand-in for Wangmai's WMAdInterstitial: load answers with a placeholder at a fixed eCPM
// (onNoAd for an empty slot id); show opens it full screen. No network.
package com.wangmai.appsdkdex.ads;

import android.app.Activity;

import com.wangmai.common.Ilistener.XAdInterstitialListener;
import com.wangmai.common.bean.WMAdSlot;

import java.util.Map;

import standin.StandInAd;

/**
 * After load succeeds (onAdRequest), getECPM gives PRICE and show opens one dialog; show or
 * destroy clears that, making getECPM 0 and show a no-op.
 */
public class WMAdInterstitial {
    private final WMAdSlot slot;
    private final XAdInterstitialListener listener;
    private boolean loaded;

    public WMAdInterstitial(WMAdSlot slot, XAdInterstitialListener listener) {
        this.slot = slot;
        this.listener = listener;
    }

    public void load() {
        StandInAd.post(() -> {
            if (StandInAd.noSlot(slot.getSlotId())) {
                listener.onNoAd("empty slot id");
                return;
            }
            loaded = true;
            listener.onAdRequest();
        });
    }

    public int getECPM() {
        return loaded ? StandInAd.PRICE : 0;
    }

    public void show(Activity activity) {
        if (!loaded) {
            return;
        }
        loaded = false;
        StandInAd.showFullScreen(activity, listener::onExposure, listener::onClick, listener::onAdClose);
    }

    public void sendWinNotificationWithInfo(Map<String, Object> info) {
    }

    public void sendLossNotificationWithInfo(Map<String, Object> info) {
    }

    public void destroy() {
        loaded = false;
    }
}
