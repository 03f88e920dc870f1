// Stand-in for the open.ad SDK's NativeAd: setting the listener starts the request, which answers
// with one placeholder express ad at a fixed price (onAdFailed for an empty slot id). No network.
package com.open.ad.polyunion.view;

import android.app.Activity;

import com.open.ad.polyunion.listener.NativeAdsListener;

import java.util.ArrayList;
import java.util.List;

import standin.StandInAd;

public class NativeAd {
    private final Activity activity;
    private final AdRequestConfig config;
    private boolean destroyed;

    public NativeAd(Activity activity, AdRequestConfig config) {
        this.activity = activity;
        this.config = config;
    }

    public void setListener(final NativeAdsListener listener) {
        StandInAd.post(() -> {
            if (destroyed) {
                return;
            }
            if (StandInAd.noSlot(config.getSlotId())) {
                listener.onAdFailed("empty slot id");
                return;
            }
            List<NativeAdsResponse> list = new ArrayList<>();
            list.add(new NativeAdsResponse(activity));
            listener.onAdReady(list);
        });
    }

    public void onDestroy() {
        destroyed = true;
    }
}
