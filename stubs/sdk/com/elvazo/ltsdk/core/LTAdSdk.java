// Stand-in for LT's LTAdSdk: init succeeds when an app id is given; each loader answers with a
// placeholder ad at a fixed eCPM (onAdLoadFailed for an empty ad id). No network.
package com.elvazo.ltsdk.core;

import android.app.Activity;
import android.content.Context;

import com.elvazo.ltsdk.core.load.banner.LTAdBannerLoadListener;
import com.elvazo.ltsdk.core.load.banner.LTBannerAd;
import com.elvazo.ltsdk.core.load.draw.LTAdDrawLoadListener;
import com.elvazo.ltsdk.core.load.draw.LTDrawAd;
import com.elvazo.ltsdk.core.load.interstitial.LTAdInterstitialLoadListener;
import com.elvazo.ltsdk.core.load.interstitial.LTInterstitialAd;
import com.elvazo.ltsdk.core.load.slot.LTAdSlot;
import com.elvazo.ltsdk.interfaces.listener.SdkDeviceInfoListener;
import com.elvazo.ltsdk.interfaces.listener.SdkInitListener;

import standin.StandInAd;

/**
 * Answers init and each loader on a posted task, without network; init fails only for an empty app
 * id, and setPrivacyEnable, wxAppId and deviceInfo are ignored.
 */
public class LTAdSdk {
    private static final LTAdSdk INSTANCE = new LTAdSdk();

    public static LTAdSdk getInstance() {
        return INSTANCE;
    }

    public static void setPrivacyEnable(boolean enable) {
    }

    public void init(Context context, final String appId, String wxAppId, SdkDeviceInfoListener deviceInfo,
                     final SdkInitListener listener) {
        StandInAd.post(() -> {
            if (StandInAd.noSlot(appId)) {
                listener.onSdkInitFailed(-1, "empty app id");
            } else {
                listener.onSdkInitSuccess();
            }
        });
    }

    /**
     * The activity is ignored; the interstitial is created without it.
     */
    public void getLTAdInterstitialLoader(Activity activity, final LTAdSlot slot,
                                          final LTAdInterstitialLoadListener listener) {
        StandInAd.post(() -> {
            if (StandInAd.noSlot(slot.getAdId())) {
                listener.onAdLoadFailed(-1, "empty ad id");
            } else {
                listener.onLoaded(new LTInterstitialAd());
            }
        });
    }

    public void getLTAdDrawLoader(final LTAdSlot slot, final LTAdDrawLoadListener listener) {
        StandInAd.post(() -> {
            if (StandInAd.noSlot(slot.getAdId())) {
                listener.onAdLoadFailed(-1, "empty ad id");
            } else {
                listener.onLoaded(new LTDrawAd());
            }
        });
    }

    public void getLTAdBannerLoader(final LTAdSlot slot, final LTAdBannerLoadListener listener) {
        StandInAd.post(() -> {
            if (StandInAd.noSlot(slot.getAdId())) {
                listener.onAdLoadFailed(-1, "empty ad id");
            } else {
                listener.onLoaded(new LTBannerAd());
            }
        });
    }
}
