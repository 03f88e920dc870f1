// Stand-in for the open.ad SDK's internal SplashAd: ADX impression/click reports, which need a
// network; the stand-in reports nothing.
package com.open.ad.polyunion;

import android.content.Context;

import com.open.ad.polyunion.view.AdView;

public class SplashAd {
    public SplashAd(Context context, String adxData, int widthDp, int heightDp) {
    }

    public boolean shouldReport() {
        return false;
    }

    public void reportClick() {
    }

    public void reportImpression(AdView adView) {
    }
}
