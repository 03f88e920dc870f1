/*
 * Caller-side callback held by ModelCpTtAd, with one method for display.
 */
package com.renlavex.wxreader.jj.ttTP;

public interface OnTtCpAdListener {

    void onAdShow();

}
