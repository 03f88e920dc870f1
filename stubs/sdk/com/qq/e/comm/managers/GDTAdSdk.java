// Stand-in for GDT's GDTAdSdk: init keeps the app id, start succeeds when one was given. No network.
package com.qq.e.comm.managers;

import android.content.Context;

import standin.StandInAd;

public class GDTAdSdk {
    private static String sAppId;

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    public static void initWithoutStart(Context context, String appId) {
        sAppId = appId;
    }

    public static void start(final OnStartListener listener) {
        StandInAd.post(() -> {
            if (StandInAd.noSlot(sAppId)) {
                listener.onStartFailed(new IllegalStateException("no app id"));
            } else {
                listener.onStartSuccess();
            }
        });
    }
}
