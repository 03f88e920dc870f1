// Stand-in for OSET's OSETRewardListener: play, reward and close of a reward video.
package com.kc.openset.ad.listener;

public interface OSETRewardListener {
    void onShow();

    void onClick();

    void onClose();

    void onReward();

    void onVideoStart();

    void onVideoEnd();

    void onError(String code, String message);

    void onServiceResponse(int code);
}
