/*
 * Requests and caches one splash ad at a time through a shared instance, fetching without display
 * so that the ad can be shown later. Each requestAd call first checks the cached ModelKpGdtAd and
 * keeps it unless it is used, had no fill or its SplashAD reports invalid. Every fetch gets its
 * own anonymous listener, registered in hashMap against the model it fills, so callbacks find the
 * right model and its caller listener even after a newer request has replaced gdtAd. isAdFinish
 * combines the "gdtKp" online switch with that model's finish flag.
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

public class KpGdtTPManager {

    private static final int TIME_OUT = 5000;

    private static KpGdtTPManager instance;

    /**
     * Entries leave the map in onADDismissed and onNoAD, or when requestAd drops an invalid model;
     * after that, lookups by the listener
     * return null and later callbacks forward nothing.
     */
    private HashMap<SplashADListener, ModelKpGdtAd> hashMap = new HashMap<>();

    private ModelKpGdtAd gdtAd;

    public static KpGdtTPManager getInstance() {
        if (instance == null) {
            synchronized (KpGdtTPManager.class) {
                if (instance == null) {
                    instance = new KpGdtTPManager();
                }
            }
        }
        return instance;
    }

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
            gdtAd.destroy();
            hashMap.values().remove(gdtAd);
            gdtAd = null;
        }
        // Any model left here is still loading or ready to show, so the call ends without starting
        // a second fetch.
        if (gdtAd != null) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " gdtAd != null return");
            return;
        }

        LogUtil.writeLog("GdtUtil", getClass().getName() + " start requestAd");

        gdtAd = new ModelKpGdtAd();
        gdtAd.setPrice(price);

        final SplashADListener splashADListener = new SplashADListener() {
            @Override
            public void onADDismissed() {
                // The model is looked up by listener rather than read from the field, because the
                // field may already hold a newer request.
                ModelKpGdtAd gdtAd = hashMap.get(this);
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onADDismissed ad=" + gdtAd + ",cur ad=" + KpGdtTPManager.this.gdtAd);
                if (gdtAd != null && gdtAd.getAdListener() != null)
                    gdtAd.getAdListener().onAdClose();
                hashMap.remove(this);
            }

            @Override
            public void onNoAD(AdError adError) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onNoAD " + (adError == null ? "" : adError.getErrorMsg()));
                ModelKpGdtAd gdtAd = hashMap.get(this);
                if (gdtAd != null) {
                    // Setting both flags means the next requestAd replaces this model and
                    // isAdFinish stops waiting.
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
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onADLoaded ad=" + gdtAd + ",cur ad=" + KpGdtTPManager.this.gdtAd);
                // gdtLoaded is required by ModelKpGdtAd.isValid, and the map entry is kept so that
                // click, exposure and dismiss callbacks still find this model.
                if (gdtAd != null) {
                    gdtAd.setGdtLoaded(true);
                    gdtAd.setGdtFinish(true);
                }
            }
        };

        // fetchAdOnly loads without displaying; the SplashAD is stored on the model so that it can
        // be shown or checked later.
        SplashAD splashAD = new SplashAD(activity, "YOUR_GDT_SPLASH_POS_ID", splashADListener, TIME_OUT);
        gdtAd.setGdtTPAD(splashAD);
        splashAD.fetchAdOnly();

        hashMap.put(splashADListener, gdtAd);
    }

    public ModelKpGdtAd getGdtAd() {
        return gdtAd;
    }

    /**
     * For example, with gdtKp set to "0" it returns true at once; with "1" it waits on the current
     * model, and with no model it returns true.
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
