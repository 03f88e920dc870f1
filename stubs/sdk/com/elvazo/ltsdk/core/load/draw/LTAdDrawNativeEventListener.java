// Stand-in for LT's LTAdDrawNativeEventListener: show, click, render failure, close.
package com.elvazo.ltsdk.core.load.draw;

public interface LTAdDrawNativeEventListener {
    void onAdShow();

    void onAdClicked();

    void onAdRenderFail(int code, String message);

    void onClosed();
}
