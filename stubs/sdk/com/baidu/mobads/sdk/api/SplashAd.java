// Stand-in for Baidu's SplashAd: load answers with a placeholder splash (onAdFailed for an empty
// place id); show puts it in a container and dismisses it after 5 s. No network.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.ViewGroup;

import standin.StandInAd;

public class SplashAd {
    private static final long SHOW_MS = 5000;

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

    public void show(final ViewGroup container) {
        if (!isReady()) {
            return;
        }
        shown = true;
        container.removeAllViews();
        container.addView(StandInAd.view(container.getContext(), "广告", listener::onAdClick),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdPresent();
        listener.onAdExposed();
        StandInAd.postDelayed(() -> {
            container.removeAllViews();
            listener.onAdDismissed();
        }, SHOW_MS);
    }
}
