// Stand-in for Advista's AdvistaSdk: init succeeds when an app id is given; each load answers
// with a placeholder ad at a fixed eCPM (onLoadError for an empty position id). No network.
package com.jiaads.advista.sdk;

import android.app.Activity;
import android.content.Context;

import com.jiaads.advista.mob.ad.TemplateAd;
import com.jiaads.advista.mob.ad.listener.AdListener;

import standin.StandInAd;

public class AdvistaSdk {
    private static final AdvistaSdk INSTANCE = new AdvistaSdk();

    public static AdvistaSdk getInstance() {
        return INSTANCE;
    }

    public void init(final String appId, Context context, AdConfig config, final InitListener listener) {
        StandInAd.post(() -> {
            if (StandInAd.noSlot(appId)) {
                listener.onInitFailed(-1, "empty app id");
            } else {
                listener.onInitSuccess();
            }
        });
    }

    public void loadInterstitialAd(Activity activity, AdLoadParams params, AdListener listener) {
        load(activity, params, listener);
    }

    public void loadNativeAd(Activity activity, AdLoadParams params, AdListener listener) {
        load(activity, params, listener);
    }

    private void load(final Activity activity, final AdLoadParams params, final AdListener listener) {
        StandInAd.post(() -> {
            if (StandInAd.noSlot(params.getSposId())) {
                listener.onLoadError(-1, "empty sposId");
                return;
            }
            listener.onAdLoaded(new TemplateAd(activity, params.getSposId(), listener));
            listener.onResourceReady();
        });
    }
}
