// Stand-in for AdGain's NativeAdData: a placeholder feed ad at a fixed price; its view reports
// exposure on screen and click when tapped.
package com.adgain.sdk.api;

import android.content.Context;
import android.view.View;

import standin.StandInAd;

public class NativeAdData {
    private View feedView;
    private NativeAdEventListener listener;

    NativeAdData(Context context) {
        final View view = StandInAd.view(context, "广告", () -> {
            if (listener != null) {
                listener.onAdClicked();
            }
        });
        StandInAd.onShown(view, () -> {
            if (listener != null) {
                listener.onAdExposed();
            }
        });
        feedView = view;
    }

    public int getPrice() {
        return StandInAd.PRICE;
    }

    public View getFeedView() {
        return feedView;
    }

    public void setNativeAdEventListener(NativeAdEventListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
        feedView = null;
    }
}
