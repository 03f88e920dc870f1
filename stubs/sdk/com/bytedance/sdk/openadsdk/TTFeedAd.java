// Stand-in for Pangle's TTFeedAd: a placeholder feed ad. render reports success with the view;
// the view reports show when it goes on screen and click when tapped.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import standin.StandInAd;

public class TTFeedAd {
    private final View adView;
    private final MediationBaseManager manager = new MediationBaseManager();
    private MediationExpressRenderListener listener;

    TTFeedAd(Context context) {
        adView = StandInAd.view(context, "广告", () -> {
            if (listener != null) {
                listener.onAdClick();
            }
        });
        StandInAd.onShown(adView, () -> {
            manager.setShown();
            if (listener != null) {
                listener.onAdShow();
            }
        });
    }

    public void setExpressRenderListener(MediationExpressRenderListener listener) {
        this.listener = listener;
    }

    public void render() {
        StandInAd.post(() -> {
            if (listener != null) {
                listener.onRenderSuccess(adView, -1, -2, true);
            }
        });
    }

    public View getAdView() {
        return adView;
    }

    public MediationBaseManager getMediationManager() {
        return manager;
    }

    /**
     * Empty in this stub, so the callback is never called; the real SDK reports dislike dialog
     * events to it.
     */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
    }

    public void destroy() {
        listener = null;
    }
}
