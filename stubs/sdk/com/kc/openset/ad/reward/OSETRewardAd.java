// Stand-in for OSET's OSETRewardAd: a loaded placeholder reward video at a fixed eCPM; showAd
// plays it in a dialog and rewards once it has been watched (left open for StandInAd.VIDEO_MS).
package com.kc.openset.ad.reward;

import android.app.Activity;

import com.kc.openset.ad.listener.OSETRewardListener;

import standin.StandInAd;

public class OSETRewardAd {
    private boolean used;

    public int getECPM() {
        return StandInAd.PRICE;
    }

    public boolean isUsable() {
        return !used;
    }

    public void showAd(Activity activity, final OSETRewardListener listener) {
        if (used) {
            listener.onError("-2", "already shown");
            return;
        }
        used = true;
        StandInAd.showVideo(activity, () -> {
            listener.onShow();
            listener.onVideoStart();
        }, listener::onClick, () -> {
            listener.onVideoEnd();
            listener.onReward();
        }, listener::onClose);
    }

    public void destroy() {
        used = true;
    }
}
