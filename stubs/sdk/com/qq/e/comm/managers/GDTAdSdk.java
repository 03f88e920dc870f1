// Stand-in for GDT's GDTAdSdk: init keeps the app id, start always succeeds. No network.
package com.qq.e.comm.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sAppId == null || sAppId.length() == 0) {
                    listener.onStartFailed(new IllegalStateException("no app id"));
                } else {
                    listener.onStartSuccess();
                }
            }
        });
    }
}
