// Stand-in for AdGain's NativeUnifiedAd: loadAd answers with one placeholder feed ad (onAdError
// for an empty code id or before AdGainSdk.init). No network.
package com.adgain.sdk.api;

import com.adgain.sdk.AdGainSdk;

import java.util.ArrayList;
import java.util.List;

import standin.StandInAd;

public class NativeUnifiedAd {
    private final AdRequest request;
    private final NativeAdLoadListener listener;
    private boolean ready;

    public NativeUnifiedAd(AdRequest request, NativeAdLoadListener listener) {
        this.request = request;
        this.listener = listener;
    }

    public void loadAd() {
        StandInAd.post(() -> {
            if (AdGainSdk.getInstance().getContext() == null) {
                listener.onAdError(new AdError("sdk not initialised"));
                return;
            }
            if (StandInAd.noSlot(request.getCodeId())) {
                listener.onAdError(new AdError("empty code id"));
                return;
            }
            ready = true;
            List<NativeAdData> list = new ArrayList<>();
            list.add(new NativeAdData(AdGainSdk.getInstance().getContext()));
            listener.onAdLoad(list);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void destroyAd() {
        ready = false;
    }
}
