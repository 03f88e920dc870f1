/*
 * Caller-side callback held by ModelFlowGdtAd; its one method reports display.
 */
package com.renlavex.wxreader.jj.gdtTP;

public interface OnGdtFlowAdListener {

    void onAdShow();

}
