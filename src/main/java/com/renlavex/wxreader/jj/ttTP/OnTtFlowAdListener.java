/*
 * Caller-side callback held by ModelFlowTtAd; its one method reports display.
 */
package com.renlavex.wxreader.jj.ttTP;

public interface OnTtFlowAdListener {

    void onAdShow();

}
