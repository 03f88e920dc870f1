/*
 * Caller-side callback the tt splash manager invokes on close, click, no fill and display.
 */
package com.renlavex.wxreader.jj.ttTP;

public interface OnTtKpAdListener {

    void onAdClose();

    void onAdClick();

    void onNoAd(String s);

    void onAdShow();

}
