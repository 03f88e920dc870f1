// Stand-in for Baidu's RewardVideoAd: load answers with a placeholder video at a fixed eCPM
// (onAdFailed for an empty place id or a floor above it); show plays it in a dialog and verifies
// the reward once it has been watched. No network.
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import standin.StandInAd;

public class RewardVideoAd {
    private final Context context;
    private final String placeId;
    private final RewardVideoAdListener listener;
    private int bidFloor;
    private boolean loaded;
    private boolean shown;
    private boolean watched;

    public interface RewardVideoAdListener {
        void onAdShow();

        void onAdClick();

        void onRewardVerify(boolean rewardVerify, Map<String, Object> map);

        void onAdClose(float playScale);

        void onAdFailed(String message);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();

        void onAdLoaded();

        void onAdSkip(float playScale);
    }

    public RewardVideoAd(Context context, String placeId, RewardVideoAdListener listener) {
        this.context = context;
        this.placeId = placeId;
        this.listener = listener;
    }

    public void setBidFloor(int price) {
        bidFloor = price;
    }

    public void setDownloadAppConfirmPolicy(int policy) {
    }

    public void setShowDialogOnSkip(boolean show) {
    }

    public void load() {
        StandInAd.post(() -> {
            if (StandInAd.noSlot(placeId) || StandInAd.PRICE < bidFloor) {
                listener.onAdFailed("no fill");
                return;
            }
            loaded = true;
            listener.onAdLoaded();
            listener.onVideoDownloadSuccess();
        });
    }

    public boolean isReady() {
        return loaded && !shown;
    }

    public String getECPMLevel() {
        return loaded ? String.valueOf(StandInAd.PRICE) : "";
    }

    /** Plays in the activity the ad was created with. */
    public void show() {
        if (!isReady() || !(context instanceof Activity)) {
            return;
        }
        shown = true;
        StandInAd.showVideo((Activity) context, listener::onAdShow, listener::onAdClick, () -> {
            watched = true;
            listener.playCompletion();
            listener.onRewardVerify(true, new HashMap<String, Object>());
        }, () -> listener.onAdClose(watched ? 1f : 0f));
    }

    public void biddingSuccess(Map<String, Object> info, BiddingListener l) {
        l.onBiddingResult(true, "", null);
    }

    public void biddingFail(Map<String, Object> info, BiddingListener l) {
        l.onBiddingResult(true, "", null);
    }
}
