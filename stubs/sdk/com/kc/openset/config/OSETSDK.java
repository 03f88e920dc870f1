// Stand-in for OSET's OSETSDK: init succeeds when an app key is given. No network.
package com.kc.openset.config;

import android.content.Context;

import com.kc.openset.listener.OSETInitListener;

import standin.StandInAd;

public class OSETSDK {
    private static final OSETSDK INSTANCE = new OSETSDK();

    public static OSETSDK getInstance() {
        return INSTANCE;
    }

    public void init(Context context, final String appKey, final OSETInitListener listener) {
        StandInAd.post(() -> {
            if (StandInAd.noSlot(appKey)) {
                listener.onError("empty app key");
            } else {
                listener.onSuccess();
            }
        });
    }
}
