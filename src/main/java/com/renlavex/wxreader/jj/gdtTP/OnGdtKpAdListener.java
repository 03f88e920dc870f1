/*
 * Caller-side callback the splash managers invoke on close, click, no fill and exposure.
 */
package com.renlavex.wxreader.jj.gdtTP;

public interface OnGdtKpAdListener {

    void onAdClose();

    void onAdClick();

    void onNoAd(String s);

    void onAdShow();

}
