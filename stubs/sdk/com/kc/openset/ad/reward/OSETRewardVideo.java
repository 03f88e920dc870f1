// Stand-in for OSET's OSETRewardVideo: the shared loader; loadAd answers with one placeholder ad at a
// fixed eCPM (onLoadFail for an empty position id). No network.
package com.kc.openset.ad.reward;

import android.app.Activity;

import com.kc.openset.ad.listener.OSETRewardAdLoadListener;

import standin.StandInAd;

public class OSETRewardVideo {
    private static final OSETRewardVideo INSTANCE = new OSETRewardVideo();
    private String posId;

    public static OSETRewardVideo getInstance() {
        return INSTANCE;
    }

    public OSETRewardVideo setContext(Activity context) {
        return this;
    }

    public OSETRewardVideo setPosId(String posId) {
        this.posId = posId;
        return this;
    }

    public void loadAd(final OSETRewardAdLoadListener listener) {
        final String id = posId;
        StandInAd.post(() -> {
            if (StandInAd.noSlot(id)) {
                listener.onLoadFail("-1", "empty posId");
                return;
            }
            listener.onLoadSuccess(new OSETRewardAd());
        });
    }
}
