/*
 * Keeps at most one interstitial ad per singleton and reuses it until it is used, reported empty
 * or no longer valid. Only then does it start a new load. requestAd clears a stale model, creates
 * a ModelCpGdtAd that holds the price and the SDK ad object, and registers the SDK listener in
 * hashMap so each callback can find the model it belongs to. The callbacks set the model's finish,
 * loaded and noAd flags, and isAdFinish reports the current model's finish flag. The listener
 * entry is removed on no ad, render failure or close, and any later callback from that ad finds
 * nothing and only logs.
 */
package com.renlavex.wxreader.jj.gdtTP;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.renlavex.wxreader.activity.ActivityMainTab;
import com.renlavex.wxreader.util.LogUtil;

import java.util.HashMap;

/**
 * 广点通 管理器
 * 缓存 只存一个
 */
public class CpGdtTPHManager {
    private static CpGdtTPHManager instance;
    /**
     * Keys are the per-request anonymous listeners, so a callback finds its own model through
     * hashMap.get(this) even after gdtAd has moved on to a newer model.
     */
    private HashMap<UnifiedInterstitialADListener, ModelCpGdtAd> hashMap = new HashMap<>();
    /**
     * The single cached model; it is set as soon as a load starts, not when it succeeds, so it can
     * be present while still loading.
     */
    private ModelCpGdtAd gdtAd;

    /**
     * Lazily creates the one shared instance; isAdFinish also goes through it.
     */
    public static CpGdtTPHManager getInstance() {

        if (instance == null) {
            synchronized (CpGdtTPHManager.class) {
                if (instance == null) {
                    instance = new CpGdtTPHManager();
                }
            }
        }
        return instance;
    }


    /**
     * The three checks run in this order, and any model that passes all of them ends the call, so
     * repeated calls start no new request while one is cached; price is only stored on the new
     * model.
     */
    public void requestAd(int price) {
        LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd hashMap size=" + hashMap.size());

        // A used model is dropped without destroy, unlike the two cases below.
        if (gdtAd != null && gdtAd.isUsed()) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " isUsed");
            gdtAd = null;
        }
        // Set by onNoAD or onRenderFail; destroying it here lets this same call start a fresh
        // load.
        if (gdtAd != null && gdtAd.isNoAd()) {//无广告
            LogUtil.writeLog("GdtUtil", getClass().getName() + " noAd");
            gdtAd.destroy();
            gdtAd = null;
        }
        //广告已失效，销毁
        if (gdtAd != null && !gdtAd.isValid()) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " !isValid");
            hashMap.values().remove(gdtAd);
            gdtAd.destroy();
            gdtAd = null;
        }

        //如果当前已有缓存好的广告不再请求
        if (gdtAd != null) {
            // Reaching here means the model is not used, not empty and still valid, so it stays
            // the cached ad.
            LogUtil.writeLog("GdtUtil", getClass().getName() + " gdtAd != null return");
            return;
        }

        LogUtil.writeLog("GdtUtil", getClass().getName() + " start requestAd");
        gdtAd = new ModelCpGdtAd();
        gdtAd.setPrice(price);
        // Each request gets its own listener instance, and that instance is the hashMap key for
        // this model.
        final UnifiedInterstitialADListener adListener = new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                // Looked up by this rather than the outer gdtAd field, so a late callback updates
                // the model that made the request.
                ModelCpGdtAd gdtAd = hashMap.get(this);
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onADReceive " + gdtAd);
                if (gdtAd != null) {
                    // The entry stays in hashMap so a later exposure can still reach the model's
                    // listener.
                    gdtAd.setAdFinish(true);
                    gdtAd.setAdLoaded(true);
                }
            }

            @Override
            public void onVideoCached() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onVideoCached");
            }

            @Override
            public void onNoAD(AdError adError) {
                ModelCpGdtAd gdtAd = hashMap.get(this);
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onNoAD " + adError.getErrorMsg());
                if (gdtAd != null) {
                    gdtAd.setAdFinish(true);
                    // Marks the model so the next requestAd destroys and replaces it.
                    gdtAd.setNoAd(true);
                }
                // After removal, later callbacks from this listener find null and only log.
                hashMap.remove(this);
            }

            @Override
            public void onADOpened() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd dt onADOpened");
            }

            @Override
            public void onADExposure() {
                ModelCpGdtAd gdtAd = hashMap.get(this);
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onADExposure " + gdtAd);
                // Forwards the exposure to the listener set on the model, if there is one.
                if (gdtAd != null && gdtAd.getAdListener() != null) {
                    gdtAd.getAdListener().onAdShow();
                }
            }

            @Override
            public void onADClicked() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onADClicked");
            }

            @Override
            public void onADLeftApplication() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onADLeftApplication");
            }


            @Override
            public void onADClosed() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onADClosed");
                // Closing ends this ad's use, so its entry is dropped.
                hashMap.remove(this);
            }

            @Override
            public void onRenderSuccess() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onRenderSuccess");
            }

            @Override
            public void onRenderFail() {
                ModelCpGdtAd gdtAd = hashMap.get(this);
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onRenderFail " + gdtAd);
                if (gdtAd != null) {
                    gdtAd.setAdFinish(true);
                    // A render failure is treated like no ad, so the next request replaces this
                    // model.
                    gdtAd.setNoAd(true);
                }
                hashMap.remove(this);
            }
        };
        UnifiedInterstitialAD interstitialAD = new UnifiedInterstitialAD(ActivityMainTab.mInstance, "YOUR_GDT_PLACEMENT_ID_1", adListener);
        gdtAd.setAd(interstitialAD);
        // Registered before loadAD so callbacks fired by the load already find the model.
        hashMap.put(adListener, gdtAd);

        interstitialAD.loadAD();
    }

    public ModelCpGdtAd getGdtAd() {
        return gdtAd;
    }

    /**
     * True when nothing is cached; otherwise the current model's finish flag, which stays false
     * until the receive, no-ad or render-fail callback runs.
     */
    public static boolean isAdFinish() {
        ModelCpGdtAd gdtAd = CpGdtTPHManager.getInstance().getGdtAd();
        if (gdtAd == null) {
            return true;
        }
        return gdtAd.isAdFinish();
    }
}
