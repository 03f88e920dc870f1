// Stand-in for the open.ad SDK's AdView: setting the listener starts the request, which answers
// onAdReady with a fixed price (onAdFailed for an empty slot id); showInterstialAd (sic) opens the
// placeholder full screen. initSDK succeeds when an app id is given. No network.
package com.open.ad.polyunion.view;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.open.ad.polyunion.bean.CAdInfo;
import com.open.ad.polyunion.listener.AdViewListener;
import com.open.ad.polyunion.newedition.contract.InitSDKListener;

import standin.StandInAd;

public class AdView extends RelativeLayout {
    private final AdRequestConfig config;
    private AdViewListener listener;
    private boolean ready;
    private boolean destroyed;

    public AdView(Activity activity, AdRequestConfig config) {
        super(activity);
        this.config = config;
    }

    public static void initSDK(Context context, final InitSDKConfig config, final InitSDKListener listener) {
        StandInAd.post(() -> {
            if (StandInAd.noSlot(config.getAppId())) {
                listener.initializeFail();
            } else {
                listener.initializeSucceed();
            }
        });
    }

    public void setListener(final AdViewListener listener) {
        this.listener = listener;
        StandInAd.post(() -> {
            if (destroyed) {
                return;
            }
            if (StandInAd.noSlot(config.getSlotId())) {
                listener.onAdFailed("empty slot id");
                return;
            }
            ready = true;
            listener.onAdReady(StandInAd.PRICE);
        });
    }

    public void showInterstialAd(Activity activity) {
        if (!ready || destroyed) {
            return;
        }
        ready = false;
        final AdViewListener l = listener;
        StandInAd.showFullScreen(activity, () -> l.onAdShow(new CAdInfo(StandInAd.PRICE)), l::onAdClick,
                () -> l.onAdDismissed(""));
    }

    public void onDestroyAd() {
        destroyed = true;
        removeAllViews();
    }
}
