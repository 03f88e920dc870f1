// Stand-in for the alliance SSP SDK's SAAllianceAdSdk: init succeeds when an app id is given;
// the manager creates ad loaders. No network.
package com.alliance.ssp.ad.api;

import android.app.Activity;
import android.content.Context;

import standin.StandInAd;

public class SAAllianceAdSdk {
    private static final Manager MANAGER = new Manager();

    public static class Manager {
        public SAAllianceAd createSAAllianceAd(Activity activity) {
            return new SAAllianceAd(activity);
        }
    }

    public static void init(final String appId, Context context, SAAllianceAdInitParams params,
                            final YTAdInitSdkListener listener) {
        StandInAd.post(() -> {
            boolean ok = !StandInAd.noSlot(appId);
            listener.initResult(ok, ok ? "success" : "empty app id");
        });
    }

    public static Manager getSAAllianceAdManager() {
        return MANAGER;
    }
}
