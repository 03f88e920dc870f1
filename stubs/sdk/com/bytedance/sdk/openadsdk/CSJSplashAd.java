// Stand-in for Pangle's CSJSplashAd: a placeholder splash; showSplashView puts it in a container,
// reports show, and closes after 5 s (click on tap).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import standin.StandInAd;

/**
 * showSplashView reports show at once and marks the mediation manager shown, after which
 * getShowEcpm gives a value instead of null.
 */
public class CSJSplashAd {
    private final MediationBaseManager manager = new MediationBaseManager();
    private SplashAdListener listener;

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    CSJSplashAd(Context context) {
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public MediationBaseManager getMediationManager() {
        return manager;
    }

    public void showSplashView(ViewGroup container) {
        StandInAd.showSplash(container, () -> {
            if (listener != null) {
                listener.onSplashAdClick(this);
            }
        }, () -> {
            if (listener != null) {
                listener.onSplashAdClose(this, 3);
            }
        });
        manager.setShown();
        if (listener != null) {
            listener.onSplashAdShow(this);
        }
    }
}
