// Stand-in for the alliance SSP SDK's SAInterstitialAd: a loaded placeholder interstitial with a
// fixed eCPM, shown full screen through SAAllianceAd.showInterstitial.
package com.alliance.ssp.ad.api.interstitial;

import android.app.Activity;

import standin.StandInAd;

/**
 * Shows a local placeholder, not a fetched creative; a second show, or one after destroy, reports
 * onAdError -2 instead.
 */
public class SAInterstitialAd {
    private SAInterstitialAdInteractionListener listener;
    private boolean used;

    public String getECPM() {
        return String.valueOf(StandInAd.PRICE);
    }

    public void setInterstitialAdInteractionListener(SAInterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    /** Called by SAAllianceAd.showInterstitial. */
    public void show(Activity activity) {
        final SAInterstitialAdInteractionListener l = listener;
        if (used) {
            if (l != null) {
                l.onAdError(-2, "already shown");
            }
            return;
        }
        used = true;
        StandInAd.showFullScreen(activity, () -> {
            if (l != null) {
                l.onAdShow();
            }
        }, () -> {
            if (l != null) {
                l.onAdClick();
            }
        }, () -> {
            if (l != null) {
                l.onAdDismiss();
            }
        });
    }

    public void destroy() {
        used = true;
        listener = null;
    }
}
