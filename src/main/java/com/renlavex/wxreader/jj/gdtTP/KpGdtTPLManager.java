/*
 * Keeps one prefetched splash ad in a lazily created singleton and reports whether its load
 * attempt has ended. requestAd keeps the current ModelKpGdtAd unless it is used, had no fill or
 * its SplashAD reports invalid, and otherwise builds a new SplashAD that only fetches and does not
 * display. Each fetch gets its own listener, mapped in hashMap to the model it fills, so SDK
 * callbacks update and forward to that model even after gdtAd points at a newer request.
 * isAdFinish reads the online "gdtKp" switch and the current model's finish flag.
 */
package com.renlavex.wxreader.jj.gdtTP;

import android.app.Activity;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.manager.OnlineConfigManager;
import com.renlavex.wxreader.util.LogUtil;

import java.util.HashMap;

public class KpGdtTPLManager {

    private static final int TIME_OUT = 5000;

    private static KpGdtTPLManager instance;

    private HashMap<SplashADListener, ModelKpGdtAd> hashMap = new HashMap<>();

    private ModelKpGdtAd gdtAd;

    /**
     * Double-checked creation under the class lock, so every caller shares one manager and
     * therefore one current ad.
     */
    public static KpGdtTPLManager getInstance() {
        if (instance == null) {
            synchronized (KpGdtTPLManager.class) {
                if (instance == null) {
                    instance = new KpGdtTPLManager();
                }
            }
        }
        return instance;
    }

    /**
     * The checks run in order: a used model is dropped, a no-fill model has its SplashAD cleared
     * and is dropped, and a model whose SplashAD reports !isValid() is destroyed and dropped. A
     * model that survives all three, including one still loading, makes the call return without
     * fetching, so a pending fetch is never duplicated.
     */
    public void requestAd(int price, final Activity activity) {

        LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd hashMap size=" + hashMap.size());

        if (gdtAd != null && gdtAd.isUsed()) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " isUsed");
            gdtAd = null;
        }
        if (gdtAd != null && gdtAd.isNoAd()) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " noAd");
            gdtAd.setGdtTPAD(null);
            gdtAd = null;
        }
        if (gdtAd != null && gdtAd.getGdtTPAD() != null && !gdtAd.getGdtTPAD().isValid()) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " !isValid");
            hashMap.values().remove(gdtAd);
            gdtAd.destroy();
            gdtAd = null;
        }
        if (gdtAd != null) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " gdtAd != null return");
            return;
        }

        LogUtil.writeLog("GdtUtil", getClass().getName() + " start requestAd");

        // The new model is assigned to the field before the fetch starts, so getGdtAd and
        // isAdFinish see it at once, with gdtFinish false until a callback ends the attempt.
        gdtAd = new ModelKpGdtAd();
        gdtAd.setPrice(price);

        final SplashADListener splashADListener = new SplashADListener() {
            @Override
            public void onADDismissed() {
                // The local name hides the field, and the model comes from the map, so a dismiss
                // for an older ad reaches that ad's own listener.
                ModelKpGdtAd gdtAd = hashMap.get(this);
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onADDismissed ad=" + gdtAd + ",cur ad=" + KpGdtTPLManager.this.gdtAd);
                if (gdtAd != null && gdtAd.getAdListener() != null)
                    gdtAd.getAdListener().onAdClose();
                hashMap.remove(this);
            }

            @Override
            public void onNoAD(AdError adError) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onNoAD " + (adError == null ? "" : adError.getErrorMsg()));
                ModelKpGdtAd gdtAd = hashMap.get(this);
                if (gdtAd != null) {
                    // noAd makes the next requestAd replace this model, and gdtFinish tells
                    // isAdFinish the attempt is over.
                    gdtAd.setNoAd(true);
                    gdtAd.setGdtFinish(true);
                }
                if (gdtAd != null && gdtAd.getAdListener() != null)
                    gdtAd.getAdListener().onNoAd(adError == null ? "" : adError.getErrorMsg());
                hashMap.remove(this);
            }

            @Override
            public void onADPresent() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onADPresent ");
            }

            @Override
            public void onADClicked() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onADClicked ");
                ModelKpGdtAd gdtAd = hashMap.get(this);
                if (gdtAd != null && gdtAd.getAdListener() != null)
                    gdtAd.getAdListener().onAdClick();
            }

            @Override
            public void onADTick(long l) {
            }

            @Override
            public void onADExposure() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onADExposure ");
                ModelKpGdtAd gdtAd = hashMap.get(this);
                if (gdtAd != null && gdtAd.getAdListener() != null)
                    gdtAd.getAdListener().onAdShow();
            }

            @Override
            public void onADLoaded(long l) {
                ModelKpGdtAd gdtAd = hashMap.get(this);
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onADLoaded ad=" + gdtAd + ",cur ad=" + KpGdtTPLManager.this.gdtAd);
                if (gdtAd != null) {
                    gdtAd.setGdtLoaded(true);
                    gdtAd.setGdtFinish(true);
                }
            }
        };

        // The SplashAD is stored on the model before fetching, so the validity check in the next
        // requestAd can see it.
        SplashAD splashAD = new SplashAD(activity, "YOUR_GDT_SPLASH_TPL_POS_ID", splashADListener, TIME_OUT);
        gdtAd.setGdtTPAD(splashAD);
        splashAD.fetchAdOnly();

        hashMap.put(splashADListener, gdtAd);
    }

    public ModelKpGdtAd getGdtAd() {
        return gdtAd;
    }

    /**
     * Returns true when the "gdtKp" setting is anything but "1" or no ad was ever requested.
     * Otherwise it returns gdtFinish, which becomes true only in onADLoaded or onNoAD; for
     * example, with "1" and a fetch still pending, it returns false.
     */
    public static boolean isAdFinish() {
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "gdtKp").equals("1")) {
            return true;
        }
        ModelKpGdtAd tplAd = getInstance().getGdtAd();
        if (tplAd == null) {
            return true;
        }
        return tplAd.isGdtFinish();
    }

}
