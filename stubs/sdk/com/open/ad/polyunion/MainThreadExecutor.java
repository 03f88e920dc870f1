// Stand-in for the open.ad SDK's internal MainThreadExecutor: runs work on the main thread.
package com.open.ad.polyunion;

import standin.StandInAd;

public class MainThreadExecutor {
    public static void post(Runnable runnable) {
        StandInAd.post(runnable);
    }
}
