// Stand-in for OSET's OSETBanner: the shared loader; loadAd answers with one placeholder ad at a
// fixed eCPM (onLoadFail for an empty position id). No network.
package com.kc.openset.ad.banner;

import android.app.Activity;

import com.kc.openset.ad.listener.OSETBannerAdLoadListener;

import standin.StandInAd;

public class OSETBanner {
    private static final OSETBanner INSTANCE = new OSETBanner();
    private String posId;

    public static OSETBanner getInstance() {
        return INSTANCE;
    }

    public OSETBanner setContext(Activity context) {
        return this;
    }

    public OSETBanner setPosId(String posId) {
        this.posId = posId;
        return this;
    }

    public void loadAd(final OSETBannerAdLoadListener listener) {
        final String id = posId;
        StandInAd.post(() -> {
            if (StandInAd.noSlot(id)) {
                listener.onLoadFail("-1", "empty posId");
                return;
            }
            listener.onLoadSuccess(new OSETBannerAd());
        });
    }
}
