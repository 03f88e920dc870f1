// Stand-in for the alliance SSP SDK's SAAllianceAd: loads placeholder interstitial and express
// feed ads at a fixed eCPM (onError for an empty position id); showInterstitial opens the loaded
// interstitial full screen. No network.
package com.alliance.ssp.ad.api;

import android.app.Activity;

import com.alliance.ssp.ad.api.expressfeed.SAExpressFeedAd;
import com.alliance.ssp.ad.api.expressfeed.SAExpressFeedAdLoadListener;
import com.alliance.ssp.ad.api.interstitial.SAInterstitialAd;
import com.alliance.ssp.ad.api.interstitial.SAInterstitialAdLoadListener;
import com.alliance.ssp.ad.event.AdnTypeEnum;
import com.alliance.ssp.ad.event.CurrencyEnum;
import com.alliance.ssp.ad.event.LoseReasonEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInAd;

public class SAAllianceAd {
    private final Activity activity;
    private SAInterstitialAd interstitialAd;

    SAAllianceAd(Activity activity) {
        this.activity = activity;
    }

    public void loadSAInterstitialAd(final SAAllianceAdParams params, final SAInterstitialAdLoadListener listener) {
        StandInAd.post(() -> {
            if (StandInAd.noSlot(params.getPosId())) {
                listener.onError(-1, "empty posId");
                return;
            }
            interstitialAd = new SAInterstitialAd();
            listener.onInterstitialAdLoad(interstitialAd);
            listener.onResourceLoad();
        });
    }

    public void showInterstitial(Activity activity) {
        if (interstitialAd != null) {
            interstitialAd.show(activity);
        }
    }

    public void loadSAExpressFeedAd(final SAAllianceAdParams params, Map<String, Object> extras,
                                    final SAExpressFeedAdLoadListener listener) {
        StandInAd.post(() -> {
            if (StandInAd.noSlot(params.getPosId())) {
                listener.onError(-1, "empty posId");
                return;
            }
            List<SAExpressFeedAd> list = new ArrayList<>();
            list.add(new SAExpressFeedAd(activity));
            listener.onExpressFeedAdLoad(list);
            listener.onResourceLoad();
        });
    }

    public void notifyBiddingWin(int price, CurrencyEnum currency, AdnTypeEnum adn, Map<String, Object> extras) {
    }

    public void notifyBiddingLose(int price, CurrencyEnum currency, AdnTypeEnum adn, LoseReasonEnum reason,
                                  Map<String, Object> extras) {
    }
}
