// Stand-in for the open.ad SDK's internal BannerAd: one placeholder banner for an AdInfo. It
// reports itself loaded to the controller; its view reports show on screen and click when tapped.
package com.open.ad.polyunion;

import android.content.Context;
import android.view.View;

import com.open.ad.polyunion.bean.CAdInfo;
import com.open.ad.polyunion.view.AdRequestConfig;

import java.util.List;

import standin.StandInAd;

public class BannerAd {
    private final AdResponse.AdInfo adInfo;
    private final View view;
    private boolean stopped;

    public BannerAd(Context context, final BannerAdController controller, final AdEventCallback callback,
                    AdRequestConfig config, final AdResponse.AdInfo adInfo, List<AdLogEntry> logEntries,
                    boolean floatWindow, int adType, int widthDp, int heightDp, int interval) {
        this.adInfo = adInfo;
        view = StandInAd.view(context, "广告", callback::onAdClick);
        StandInAd.onShown(view, () -> callback.onAdShow(new CAdInfo((int) adInfo.getPrice())));
        StandInAd.post(() -> {
            if (!stopped) {
                controller.onBannerResult(adInfo, this, "", true, 0);
            }
        });
    }

    public AdResponse.AdInfo getAdInfo() {
        return adInfo;
    }

    public View getView() {
        return view;
    }

    /** The placeholder never changes, so a refresh has nothing to fetch. */
    public void refresh(int delay) {
    }

    public void show(Context context) {
        view.setVisibility(View.VISIBLE);
    }

    public void stop() {
        stopped = true;
    }

    public void release() {
        stopped = true;
    }
}
