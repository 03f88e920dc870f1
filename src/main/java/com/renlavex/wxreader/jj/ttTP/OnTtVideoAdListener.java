/*
 * Caller-side callback held by ModelVideoTtAd for reward, display and close.
 */
package com.renlavex.wxreader.jj.ttTP;

public interface OnTtVideoAdListener {

    void onReward();

    void onAdShow();

    void onAdClose();

}
