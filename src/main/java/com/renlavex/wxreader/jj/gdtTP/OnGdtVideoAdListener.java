/*
 * Caller-side callback held by ModelVideoGdtAd for reward, display and close.
 */
package com.renlavex.wxreader.jj.gdtTP;

public interface OnGdtVideoAdListener {

    void onReward();

    void onAdShow();

    void onAdClose();

}
