// Stand-in for AdGain's AdGainSdk: init succeeds when an app id is given. No network.
package com.adgain.sdk;

import android.content.Context;

import com.adgain.sdk.api.AdGainSdkConfig;

import standin.StandInAd;

public class AdGainSdk {
    private static final AdGainSdk INSTANCE = new AdGainSdk();
    private Context context;

    public static AdGainSdk getInstance() {
        return INSTANCE;
    }

    public void setPersonalizedAdvertisingOn(boolean on) {
    }

    /** The context given to init; ad views are made with it. Null before init. */
    public Context getContext() {
        return context;
    }

    public void init(Context context, final AdGainSdkConfig config) {
        this.context = context.getApplicationContext();
        if (config.getInitCallback() == null) {
            return;
        }
        StandInAd.post(() -> {
            if (StandInAd.noSlot(config.getAppId())) {
                config.getInitCallback().onFail(-1, "empty app id");
            } else {
                config.getInitCallback().onSuccess();
            }
        });
    }
}
