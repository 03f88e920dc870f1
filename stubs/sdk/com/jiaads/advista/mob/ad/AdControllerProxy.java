// Stand-in for Advista's ad controller proxy: a placeholder ad at a fixed eCPM, shown full screen
// (showAd(Activity)) or in a container (showAd(ViewGroup)), once.
package com.jiaads.advista.mob.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jiaads.advista.mob.ad.listener.AdListener;

import standin.StandInAd;

public class AdControllerProxy {
    private final Context context;
    private final String requestId;
    private final AdListener listener;
    private boolean shown;

    AdControllerProxy(Context context, String sposId, AdListener listener) {
        this.context = context;
        this.requestId = sposId + "-" + System.currentTimeMillis();
        this.listener = listener;
    }

    public boolean isReady() {
        return !shown;
    }

    public int getECPM() {
        return StandInAd.PRICE;
    }

    public String getRequestId() {
        return requestId;
    }

    public void showAd(Activity activity) {
        if (shown) {
            listener.onShowError(-2, "already shown");
            return;
        }
        shown = true;
        StandInAd.showFullScreen(activity, listener::onAdExposure, listener::onAdClicked, listener::onAdClosed);
    }

    public void showAd(ViewGroup container) {
        if (shown) {
            listener.onShowError(-2, "already shown");
            return;
        }
        shown = true;
        View view = StandInAd.view(context, "广告", listener::onAdClicked);
        StandInAd.onShown(view, () -> listener.onAdExposure());
        container.addView(view);
    }
}
