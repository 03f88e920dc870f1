// Stand-in for Pangle's TTFullScreenVideoAd: shows the placeholder full screen.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import standin.StandInAd;

public class TTFullScreenVideoAd {
    private final MediationBaseManager manager = new MediationBaseManager();
    private FullScreenVideoAdInteractionListener listener;

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public MediationBaseManager getMediationManager() {
        return manager;
    }

    /**
     * Never calls onSkippedVideo, unlike the real SDK, which reports a user skip through it.
     */
    public void showFullScreenVideoAd(Activity activity) {
        final FullScreenVideoAdInteractionListener l = listener;
        StandInAd.showVideo(activity, () -> {
            manager.setShown();
            if (l != null) {
                l.onAdShow();
            }
        }, () -> {
            if (l != null) {
                l.onAdVideoBarClick();
            }
        }, () -> {
            if (l != null) {
                l.onVideoComplete();
            }
        }, () -> {
            if (l != null) {
                l.onAdClose();
            }
        });
    }
}
