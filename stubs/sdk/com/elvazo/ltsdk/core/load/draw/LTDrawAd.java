// Stand-in for LT's LTDrawAd: a loaded placeholder ad at a fixed eCPM, valid for 30 minutes;
// showAd puts its view in a container, which reports show on screen and click when tapped.
package com.elvazo.ltsdk.core.load.draw;

import android.view.View;
import android.view.ViewGroup;

import standin.StandInAd;

public class LTDrawAd {
    private static final long EXPIRE_MS = 30 * 60 * 1000;
    private final long loadTime = System.currentTimeMillis();
    private LTAdDrawNativeEventListener listener;
    private boolean used;

    public boolean isReady() {
        return !used;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() - loadTime > EXPIRE_MS;
    }

    /** The stand-in's draw ads are template (express) ads. */
    public boolean isExpress() {
        return true;
    }

    public double getEcpm() {
        return StandInAd.PRICE;
    }

    public void setLTAdEventListener(LTAdDrawNativeEventListener listener) {
        this.listener = listener;
    }

    public void showAd(ViewGroup container) {
        final LTAdDrawNativeEventListener l = listener;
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
