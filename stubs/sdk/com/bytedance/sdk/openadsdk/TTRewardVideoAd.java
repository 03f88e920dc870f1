// Stand-in for Pangle's TTRewardVideoAd: plays the placeholder video in a dialog; the reward
// arrives once it has been watched (left open for StandInAd.VIDEO_MS).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

import standin.StandInAd;

public class TTRewardVideoAd {
    private RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }

    TTRewardVideoAd() {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Never calls onSkippedVideo or onVideoError, which the real SDK uses for skips and playback
     * errors.
     */
    public void showRewardVideoAd(Activity activity) {
        final RewardAdInteractionListener l = listener;
        StandInAd.showVideo(activity, () -> {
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
                l.onRewardArrived(true, 0, new Bundle());
            }
        }, () -> {
            if (l != null) {
                l.onAdClose();
            }
        });
    }
}
