// Stand-in for OSET's OSETBannerAd: a loaded placeholder ad at a fixed eCPM; render hands over its
// view, which reports show on screen and click when tapped.
package com.kc.openset.ad.banner;

import android.app.Activity;
import android.view.View;

import com.kc.openset.ad.listener.OSETBannerListener;

import standin.StandInAd;

public class OSETBannerAd {
    private boolean destroyed;

    public int getECPM() {
        return StandInAd.PRICE;
    }

    public boolean isUsable() {
        return !destroyed;
    }

    public void render(Activity activity, final OSETBannerListener listener) {
        final View view = StandInAd.view(activity, "广告", null);
        view.setOnClickListener(listener::onClick);
        StandInAd.onShown(view, () -> listener.onShow(view));
        StandInAd.post(() -> listener.onRenderSuccess(view));
    }

    public void destroy() {
        destroyed = true;
    }
}
