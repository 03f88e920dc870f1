// Stand-in for the alliance SSP SDK's SAExpressFeedAd: a placeholder feed ad with a fixed eCPM.
// render hands over the view; it reports show on screen and click when tapped.
package com.alliance.ssp.ad.api.expressfeed;

import android.content.Context;
import android.view.View;

import standin.StandInAd;

public class SAExpressFeedAd {
    private final View view;
    private SAExpressFeedAdInteractionListener listener;

    public SAExpressFeedAd(Context context) {
        view = StandInAd.view(context, "广告", () -> {
            if (listener != null) {
                listener.onAdClick();
            }
        });
        StandInAd.onShown(view, () -> {
            if (listener != null) {
                listener.onAdShow();
            }
        });
    }

    public String getECPM() {
        return String.valueOf(StandInAd.PRICE);
    }

    public void setExpressFeedAdInteractionListener(SAExpressFeedAdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        StandInAd.post(() -> {
            if (listener != null) {
                listener.onRenderSuccess(view);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
