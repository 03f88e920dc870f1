// Stand-in for GDT's UnifiedInterstitialAD: loadAD answers with a placeholder ad at a fixed eCPM
// (or onNoAD for an empty slot id); show opens it full screen. No network.
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import java.util.Map;

import standin.StandInAd;

public class UnifiedInterstitialAD {
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private boolean loaded;
    private boolean shown;
    private boolean destroyed;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        StandInAd.post(() -> {
            if (destroyed) {
                return;
            }
            if (StandInAd.noSlot(posId)) {
                listener.onNoAD(new AdError("empty posId"));
                return;
            }
            loaded = true;
            listener.onADReceive();
            listener.onVideoCached();
            listener.onRenderSuccess();
        });
    }

    public boolean isValid() {
        return loaded && !shown && !destroyed;
    }

    public int getECPM() {
        return loaded ? StandInAd.PRICE : -1;
    }

    /**
     * The option is ignored here, whereas GDT's interstitial applies it to video ads.
     */
    public void setVideoOption(VideoOption option) {
    }

    public void show(Activity activity) {
        if (!isValid()) {
            return;
        }
        shown = true;
        StandInAd.showFullScreen(activity, () -> {
            listener.onADOpened();
            listener.onADExposure();
        }, listener::onADClicked, listener::onADClosed);
    }

    /**
     * Win and loss notices do nothing in this stub, whereas GDT reports the bidding result to its
     * servers.
     */
    public void sendWinNotification(Map<String, Object> map) {
    }

    public void sendLossNotification(Map<String, Object> map) {
    }

    public void destroy() {
        destroyed = true;
    }
}
