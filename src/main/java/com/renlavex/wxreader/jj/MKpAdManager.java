/*
 * Keeps the splash auction (MKpAd) that the splash screen shows when the app comes back to the
 * foreground. MyApp starts one through createKpAd when the app goes to the background; the
 * splash screen takes it with getKpAd. It also records when the process started.
 */
package com.renlavex.wxreader.jj;

import android.app.Activity;

import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.activity.ActivityMainTab;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.util.GdtUtil;
import com.renlavex.wxreader.util.LogUtil;

public class MKpAdManager {
    private static MKpAdManager instance;
    private MKpAd kpAd;
    /**
     * Wall-clock time the process started (MyApp.onCreate).
     */
    private long startAppTime;

    public static MKpAdManager getInstance() {
        if (instance == null) {
            synchronized (MKpAdManager.class) {
                if (instance == null) {
                    instance = new MKpAdManager();
                }
            }
        }
        return instance;
    }

    public void setStartAppTime(long startAppTime) {
        this.startAppTime = startAppTime;
    }

    /**
     * Starts a new splash auction of the given type, unless the user is a member (no ads), it is
     * the install day (GdtUtil.isPardon(): no ads) or the app is in store review, an
     * unused one is still loading or ready, or no activity is alive to load it with.
     */
    public void createKpAd(int type) {
        if (!GlobalManager.getInstance().isExpired() || GdtUtil.isPardon()
                || GlobalManager.getInstance().isAppAudit()) {
            return;
        }
        if (kpAd != null && !kpAd.isUsed() && (kpAd.isValid() || !kpAd.isAdFinish())) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " createKpAd keep current");
            return;
        }
        Activity activity = BusinessUtil.getTopActivity();
        if (activity == null || activity.isFinishing()) {
            activity = BusinessUtil.getTopActivity1();
        }
        if (activity == null || activity.isFinishing()) {
            activity = ActivityMainTab.mInstance;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (kpAd != null) {
            kpAd.destroy();
        }
        kpAd = new MKpAd(type);
        kpAd.loadAd(activity);
    }

    /**
     * The latest splash auction, or null; check isValid before showing it.
     */
    public MKpAd getKpAd() {
        return kpAd;
    }
}
