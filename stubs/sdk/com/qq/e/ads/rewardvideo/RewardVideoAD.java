// Stand-in for GDT's RewardVideoAD: loadAD answers with a placeholder video at a fixed eCPM (or
// onError for an empty slot id); showAD plays it in a dialog and grants the reward once it has
// been watched (left open for StandInAd.VIDEO_MS). No network.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;

import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

import standin.StandInAd;

public class RewardVideoAD {
    private final Context context;
    private final String posId;
    private final RewardVideoADListener listener;
    private boolean loaded;
    private boolean shown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        StandInAd.post(() -> {
            if (StandInAd.noSlot(posId)) {
                listener.onError(new AdError("empty posId"));
                return;
            }
            loaded = true;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public boolean isValid() {
        return loaded && !shown;
    }

    public int getECPM() {
        return loaded ? StandInAd.PRICE : -1;
    }

    /** Plays in the activity the ad was created with. */
    public void showAD() {
        if (!isValid() || !(context instanceof Activity)) {
            return;
        }
        shown = true;
        StandInAd.showVideo((Activity) context, () -> {
            listener.onADShow();
            listener.onADExpose();
        }, listener::onADClick, () -> {
            listener.onVideoComplete();
            Map<String, Object> map = new HashMap<>();
            map.put("transId", posId + ":" + System.currentTimeMillis());
            listener.onReward(map);
        }, listener::onADClose);
    }

    public void sendWinNotification(Map<String, Object> map) {
    }

    public void sendLossNotification(Map<String, Object> map) {
    }
}
