// Stand-in for Baidu's ExpressResponse: a placeholder express ad at a fixed eCPM. render reports
// success; the view reports exposure when it goes on screen and click when tapped.
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.LinkedHashMap;

import standin.StandInAd;

/**
 * A local placeholder ad: setAdDislikeListener and bindInteractionActivity ignore their arguments,
 * isReady always gives true, and biddingFail reports a successful result just as biddingSuccess
 * does.
 */
public class ExpressResponse {
    private final View adView;
    private ExpressInteractionListener listener;

    public interface ExpressInteractionListener {
        void onAdClick();

        void onAdExposed();

        void onAdRenderFail(View view, String message, int code);

        void onAdRenderSuccess(View view, float width, float height);

        void onAdUnionClick();
    }

    public interface ExpressDislikeListener {
        void onDislikeWindowShow();

        void onDislikeItemClick(String reason);

        void onDislikeWindowClose();
    }

    ExpressResponse(Context context) {
        adView = StandInAd.view(context, "广告", () -> {
            if (listener != null) {
                listener.onAdClick();
            }
        });
        StandInAd.onShown(adView, () -> {
            if (listener != null) {
                listener.onAdExposed();
            }
        });
    }

    public void setInteractionListener(ExpressInteractionListener listener) {
        this.listener = listener;
    }

    public void setAdDislikeListener(ExpressDislikeListener listener) {
    }

    public void bindInteractionActivity(Activity activity) {
    }

    public void render() {
        StandInAd.post(() -> {
            if (listener != null) {
                listener.onAdRenderSuccess(adView, -1, -2);
            }
        });
    }

    public View getExpressAdView() {
        return adView;
    }

    public boolean isReady(Context context) {
        return true;
    }

    public String getECPMLevel() {
        return String.valueOf(StandInAd.PRICE);
    }

    public void biddingSuccess(LinkedHashMap<String, Object> info, BiddingListener listener) {
        listener.onBiddingResult(true, "", null);
    }

    public void biddingFail(LinkedHashMap<String, Object> info, BiddingListener listener) {
        listener.onBiddingResult(true, "", null);
    }
}
