// Stand-in for Baidu's SplashAd: load answers with a placeholder splash (onAdFailed for an empty
// place id); show puts it in a container and dismisses it after 5 s. No network.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.ViewGroup;

import standin.StandInAd;

public class SplashAd {
    private final String placeId;
    private final SplashInteractionListener listener;
    private boolean loaded;
    private boolean shown;

    public SplashAd(Context context, String placeId, RequestParameters parameters, SplashInteractionListener listener) {
        this.placeId = placeId;
        this.listener = listener;
    }

    public void load() {
        StandInAd.post(() -> {
            if (StandInAd.noSlot(placeId)) {
                listener.onAdFailed("no fill");
                return;
            }
            loaded = true;
            listener.onADLoaded();
            listener.onAdCacheSuccess();
        });
    }

    public boolean isReady() {
        return loaded && !shown;
    }

    public void show(ViewGroup container) {
        if (!isReady()) {
            return;
        }
        shown = true;
        StandInAd.showSplash(container, listener::onAdClick, listener::onAdDismissed);
        listener.onAdPresent();
        listener.onAdExposed();
    }
}
