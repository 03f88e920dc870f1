/*
 * Runs the interstitial ("cp") auction: loadAndShowCpAd starts a CpKpAd, which shows its winner
 * on the top screen by itself. Members (GlobalManager.isExpired() false) get no interstitial, nor
 * does anyone on the install day (GdtUtil.isPardon()) or while the app is in store review, and
 * one is shown at most once per MIN_INTERVAL; CpKpAd stamps the show time through
 * setLastShowAdTime.
 */
package com.renlavex.wxreader.jj;

import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.util.GdtUtil;
import com.renlavex.wxreader.util.LogUtil;

public class CpKpAdManager {
    private static final long MIN_INTERVAL = 60 * 1000;

    private static CpKpAdManager instance;
    /**
     * The latest auction; destroyed when the next one starts.
     */
    private CpKpAd cpKpAd;
    private long lastShowAdTime;

    public static CpKpAdManager getInstance() {
        if (instance == null) {
            synchronized (CpKpAdManager.class) {
                if (instance == null) {
                    instance = new CpKpAdManager();
                }
            }
        }
        return instance;
    }

    public void loadAndShowCpAd() {
        if (!GlobalManager.getInstance().isExpired() || GdtUtil.isPardon()
                || GlobalManager.getInstance().isAppAudit()) {
            return;
        }
        if (System.currentTimeMillis() - lastShowAdTime < MIN_INTERVAL) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " loadAndShowCpAd skip, shown recently");
            return;
        }
        if (cpKpAd != null) {
            cpKpAd.destroy();
        }
        cpKpAd = new CpKpAd();
        cpKpAd.loadAd();
    }

    public void setLastShowAdTime(long lastShowAdTime) {
        this.lastShowAdTime = lastShowAdTime;
    }
}
