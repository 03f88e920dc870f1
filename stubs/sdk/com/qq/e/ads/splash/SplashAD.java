// Stand-in for GDT's SplashAD: fetchAdOnly answers with a placeholder splash (or onNoAD for an
// empty slot id); showAd puts it in a container, counts down 5 s and dismisses. No network.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import standin.StandInAd;

public class SplashAD {
    private static final long EXPIRE_MS = 30 * 60 * 1000;

    private final String posId;
    private final SplashADListener listener;
    private long expireAt;
    private boolean shown;

    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAdOnly() {
        StandInAd.post(() -> {
            if (StandInAd.noSlot(posId)) {
                listener.onNoAD(new AdError("empty posId"));
                return;
            }
            expireAt = SystemClock.elapsedRealtime() + EXPIRE_MS;
            listener.onADLoaded(expireAt);
        });
    }

    public boolean isValid() {
        return expireAt > 0 && !shown && SystemClock.elapsedRealtime() < expireAt;
    }

    public void showAd(ViewGroup container) {
        if (!isValid()) {
            return;
        }
        shown = true;
        StandInAd.showSplash(container, listener::onADClicked, listener::onADDismissed);
        listener.onADPresent();
        listener.onADExposure();
        listener.onADTick(StandInAd.SPLASH_MS);
    }
}
