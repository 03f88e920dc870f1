// Stand-in for the open.ad SDK's internal AdInitializer: initialising a network always succeeds.
package com.open.ad.polyunion;

import android.content.Context;

import com.open.ad.polyunion.listener.InitCallback;

import standin.StandInAd;

public class AdInitializer {
    private static final AdInitializer INSTANCE = new AdInitializer();

    public static AdInitializer getInstance() {
        return INSTANCE;
    }

    public void init(Context context, final AdResponse.AdInfo adInfo, final InitCallback callback) {
        StandInAd.post(() -> callback.success(adInfo));
    }
}
