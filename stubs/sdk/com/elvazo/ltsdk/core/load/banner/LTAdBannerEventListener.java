// Stand-in for LT's LTAdBannerEventListener: show, click, render failure, close.
package com.elvazo.ltsdk.core.load.banner;

public interface LTAdBannerEventListener {
    void onAdShow();

    void onAdClicked();

    void onAdRenderFail(int code, String message);

    void onClosed();
}
