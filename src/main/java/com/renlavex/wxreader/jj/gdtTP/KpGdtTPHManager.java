/*
 * Prefetches one splash ad in a process-wide singleton so it can be shown later without waiting on
 * the network. requestAd keeps the held ModelKpGdtAd unless it was used, got no fill or holds an
 * invalid SplashAD. Otherwise it builds a new SplashAD with a fresh listener, calls fetchAdOnly
 * and records the listener-to-model pair in hashMap. Callbacks find their own model through that
 * map, mark it loaded or failed, and forward close, click, exposure and no-fill to the model's
 * listener. isAdFinish tells callers when the fetch has settled.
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

public class KpGdtTPHManager {
    private static KpGdtTPHManager instance = null;
    private HashMap<SplashADListener, ModelKpGdtAd> hashMap = new HashMap<>();//用来标记当前广告的实例，listener和ad的映射
    private ModelKpGdtAd gdtAd;

    /**
     * Five seconds in milliseconds, passed to SplashAD as its fetch time limit.
     */
    private static final int TIME_OUT = 5000;

    public static KpGdtTPHManager getInstance() {
        if (instance == null) {
            synchronized (KpGdtTPHManager.class) {
                if (instance == null) {
                    instance = new KpGdtTPHManager();
                }
            }
        }
        return instance;
    }

    public static boolean isAdFinish() {
        // When the online switch gdtKp is anything but "1", this source reports finished at once
        // so callers do not wait on it.
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "gdtKp").equals("1"))
            return true;
        ModelKpGdtAd gdtAd = getInstance().getGdtAd();
        if (gdtAd == null) {
            return true;
        } else {
            return gdtAd.isGdtFinish();
        }
    }

    public void requestAd(int price, Activity activity) {
        LogUtil.writeLog("GdtUtil", this.getClass().getName() + " requestAd hashMap size=" + hashMap.size());
        //优化的第一步，判断是否用过，若用过，则置空
        if (gdtAd != null && gdtAd.isUsed()) {
            LogUtil.writeLog("GdtUtil", this.getClass().getName() + " isUsed");
            gdtAd = null;
        }
        //优化的第二步，判断是否加载失败，若加载失败，则置空
        if (gdtAd != null && gdtAd.isNoAd()) {
            LogUtil.writeLog("GdtUtil", this.getClass().getName() + " noAd");
            // A no-fill ad only loses its SplashAD reference; the invalid case below also destroys
            // the model and drops its map entry.
            gdtAd.setGdtTPAD(null);
            gdtAd = null;
        }
        //优化的第三步，判断是否有效
        if (gdtAd != null && gdtAd.getGdtTPAD() != null && !gdtAd.getGdtTPAD().isValid()) {
            LogUtil.writeLog("GdtUtil", this.getClass().getName() + " !isValid");
            gdtAd.destroy();
            hashMap.values().remove(gdtAd);
            gdtAd = null;
        }
        if (gdtAd != null) {
            LogUtil.writeLog("GdtUtil", this.getClass().getName() + " gdtAd != null return");
            return;
        }
        LogUtil.writeLog("GdtUtil", this.getClass().getName() + " start requestAd");
        gdtAd = new ModelKpGdtAd();
        gdtAd.setPrice(price);

        SplashADListener listener = new SplashADListener() {
            @Override
            public void onADDismissed() {
                ModelKpGdtAd ad = hashMap.get(this);
                // Logging both the mapped ad and the current reserve shows when a dismissal
                // belongs to an older request.
                LogUtil.writeLog("GdtUtil", this.getClass().getName() + " requestAd onADDismissed ad=" + ad + ",cur ad=" + gdtAd);
                if (ad != null && ad.getAdListener() != null) {
                    ad.getAdListener().onAdClose();
                }
                // Dismissal ends this ad's use, so its entry is removed and later callbacks from
                // this listener find nothing.
                hashMap.remove(this);
            }

            @Override
            public void onNoAD(AdError e) {
                ModelKpGdtAd ad = hashMap.get(this);
                LogUtil.writeLog("GdtUtil", this.getClass().getName() + " requestAd onNoAD " + (e == null ? "" : e.getErrorMsg()) + ",ad=" + ad + ",cur Ad=" + gdtAd);
                if (ad != null) {
                    ad.setNoAd(true);
                    ad.setGdtFinish(true);
                }
                if (ad != null && ad.getAdListener() != null) {
                    // A null error is passed on as an empty message.
                    ad.getAdListener().onNoAd(e != null ? e.getErrorMsg() : "");
                }
                hashMap.remove(this);
            }

            @Override
            public void onADPresent() {
                LogUtil.writeLog("GdtUtil", this.getClass().getName() + " requestAd onADPresent ");
            }

            @Override
            public void onADClicked() {
                LogUtil.writeLog("GdtUtil", this.getClass().getName() + " requestAd onADClicked ");
                ModelKpGdtAd ad = hashMap.get(this);
                if (ad != null && ad.getAdListener() != null) {
                    ad.getAdListener().onAdClick();
                }
            }

            @Override
            public void onADTick(long arg0) {

            }

            @Override
            public void onADExposure() {
                //曝光
                LogUtil.writeLog("GdtUtil", this.getClass().getName() + " requestAd onADExposure ");
                ModelKpGdtAd ad = hashMap.get(this);
                if (ad != null && ad.getAdListener() != null) {
                    ad.getAdListener().onAdShow();
                }
            }

            @Override
            public void onADLoaded(long arg0) {
                ModelKpGdtAd ad = hashMap.get(this);
                LogUtil.writeLog("GdtUtil", this.getClass().getName() + " requestAd onADLoaded ad=" + ad + ",cur ad=" + gdtAd);
                if (ad != null) {
                    // Loaded and finished are set together; isAdFinish reads only the finished
                    // flag.
                    ad.setGdtLoaded(true);
                    ad.setGdtFinish(true);
                }
            }
        };
        SplashAD splashAD = new SplashAD(activity, "YOUR_GDT_KP_POS_ID", listener, TIME_OUT);
        gdtAd.setGdtTPAD(splashAD);

        // fetchAdOnly loads without displaying, which is why the model keeps the SplashAD for
        // later use.
        splashAD.fetchAdOnly();
        hashMap.put(listener, gdtAd);
    }

    public ModelKpGdtAd getGdtAd() {
        return gdtAd;
    }
}
