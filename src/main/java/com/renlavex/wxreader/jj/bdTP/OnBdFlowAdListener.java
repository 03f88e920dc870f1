package com.renlavex.wxreader.jj.bdTP;

/**
 * Receives the show event of a native flow ad.
 */
public interface OnBdFlowAdListener {
    void onAdShow();
}
