// Stand-in for Advista's AdListener: load, show, click, skip and close callbacks.
package com.jiaads.advista.mob.ad.listener;

import com.jiaads.advista.mob.ad.TemplateAd;

public interface AdListener {
    void onLoadError(int code, String message);

    void onShowError(int code, String message);

    void onAdLoaded(TemplateAd ad);

    void onResourceReady();

    void onAdExposure();

    void onAdExposureFailed(int code, String message);

    void onAdClicked();

    void onAdSkipped();

    void onAdClosed();
}
