// Stand-in for LT's LTBannerAd: a loaded placeholder ad at a fixed eCPM, valid for 30 minutes;
// showAd puts its view in a container, which reports show on screen and click when tapped.
package com.elvazo.ltsdk.core.load.banner;

import android.view.View;
import android.view.ViewGroup;

import standin.StandInAd;

public class LTBannerAd {
    private static final long EXPIRE_MS = 30 * 60 * 1000;
    private final long loadTime = System.currentTimeMillis();
    private LTAdBannerEventListener listener;
    private boolean used;

    public boolean isReady() {
        return !used;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() - loadTime > EXPIRE_MS;
    }

    public double getEcpm() {
        return StandInAd.PRICE;
    }

    public void setLTAdEventListener(LTAdBannerEventListener listener) {
        this.listener = listener;
    }

    public void showAd(ViewGroup container) {
        final LTAdBannerEventListener l = listener;
        if (used || l == null) {
            return;
        }
        used = true;
        View view = StandInAd.view(container.getContext(), "广告", l::onAdClicked);
        StandInAd.onShown(view, () -> l.onAdShow());
        container.addView(view);
    }

    public void destroy() {
        used = true;
        listener = null;
    }
}
