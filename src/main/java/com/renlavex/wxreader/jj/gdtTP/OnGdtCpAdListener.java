/*
 * Caller-side callback held by ModelCpGdtAd, with one method for display.
 */
package com.renlavex.wxreader.jj.gdtTP;

public interface OnGdtCpAdListener {

    void onAdShow();

}
