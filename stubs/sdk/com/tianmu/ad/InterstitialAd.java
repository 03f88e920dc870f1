// Stand-in for Tianmu's InterstitialAd: loadAd answers with a placeholder at a fixed bid price
// (onAdFailed for an empty slot id). No network.
package com.tianmu.ad;

import android.content.Context;

import com.tianmu.ad.bean.InterstitialAdInfo;
import com.tianmu.ad.error.TianmuError;
import com.tianmu.ad.listener.InterstitialAdListener;

import standin.StandInAd;

public class InterstitialAd {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setMute(boolean mute) {
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final String slotId) {
        StandInAd.post(() -> {
            if (StandInAd.noSlot(slotId)) {
                listener.onAdFailed(new TianmuError("empty slot id"));
                return;
            }
            listener.onAdReceive(new InterstitialAdInfo(listener));
        });
    }
}
