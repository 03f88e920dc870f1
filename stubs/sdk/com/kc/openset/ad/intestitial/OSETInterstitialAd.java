// Stand-in for OSET's OSETInterstitialAd: a loaded placeholder interstitial at a fixed eCPM;
// showAd opens it full screen.
package com.kc.openset.ad.intestitial;

import android.app.Activity;

import com.kc.openset.ad.listener.OSETInterstitialListener;

import standin.StandInAd;

public class OSETInterstitialAd {
    private boolean used;

    public int getECPM() {
        return StandInAd.PRICE;
    }

    public boolean isUsable() {
        return !used;
    }

    public void showAd(Activity activity, OSETInterstitialListener listener) {
        if (used) {
            listener.onError("-2", "already shown");
            return;
        }
        used = true;
        StandInAd.showFullScreen(activity, listener::onShow, listener::onClick, listener::onClose);
    }

    public void destroy() {
        used = true;
    }
}
