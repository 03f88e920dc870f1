// Stand-in for Beizi's NativeAdListener: native ad load, show, close and click callbacks.
package com.beizi.fusion;

import android.view.View;

public interface NativeAdListener {
    void onAdFailed(int code);

    void onAdLoaded(View view);

    void onAdShown();

    void onAdClosed();

    void onAdClosed(View view);

    void onAdClick();
}
