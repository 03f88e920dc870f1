/*
 * Holds at most one interstitial ad for this singleton and reuses it until it is used, empty or
 * invalid, and only then loads another. requestAd clears a stale model, builds a ModelCpGdtAd with
 * the price and SDK ad object, and stores the SDK listener in hashMap so callbacks can reach their
 * model. The callbacks set the finish, loaded and noAd flags on the model, and isAdFinish reads
 * the current finish flag. The listener entry is removed on no ad, render failure or close, after
 * which late callbacks from that ad do nothing but log.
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
public class CpGdtTPLManager {
    private static CpGdtTPLManager instance;
    /**
     * Maps each request's listener to its model, so callbacks use hashMap.get(this) and still
     * reach the right model after gdtAd is replaced.
     */
    private HashMap<UnifiedInterstitialADListener, ModelCpGdtAd> hashMap = new HashMap<>();
    /**
     * Set when a load starts, so it may hold a model that has not finished loading.
     */
    private ModelCpGdtAd gdtAd;

    /**
     * Lazily creates the shared instance that isAdFinish and all callers use.
     */
    public static CpGdtTPLManager getInstance() {

        if (instance == null) {
            synchronized (CpGdtTPLManager.class) {
                if (instance == null) {
                    instance = new CpGdtTPLManager();
                }
            }
        }
        return instance;
    }


    /**
     * The checks below must run in order; a model that survives them ends the call, so only one
     * request per manager is kept, and price is stored only on a newly created model.
     */
    public void requestAd(int price) {
        LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd hashMap size=" + hashMap.size());

        // Dropped without destroy, unlike the empty and invalid cases.
        if (gdtAd != null && gdtAd.isUsed()) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " isUsed");
            gdtAd = null;
        }

        // noAd comes from onNoAD or onRenderFail; destroying here lets this call reload.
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
            // The cached model is unused, not empty and valid, so no new load starts.
            LogUtil.writeLog("GdtUtil", getClass().getName() + " gdtAd != null return");
            return;
        }

        LogUtil.writeLog("GdtUtil", getClass().getName() + " start requestAd");
        gdtAd = new ModelCpGdtAd();
        gdtAd.setPrice(price);
        // One listener per request; it is this model's hashMap key.
        final UnifiedInterstitialADListener adListener = new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                // Uses this listener's own model, not the gdtAd field, which may already point to
                // a newer request.
                ModelCpGdtAd gdtAd = hashMap.get(this);
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onADReceive " + gdtAd);
                if (gdtAd != null) {
                    // The entry is kept so onADExposure can still find the model.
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
                    // The next requestAd sees noAd and replaces the model.
                    gdtAd.setNoAd(true);
                }
                // Later callbacks from this listener find null and only log.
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
                // Passes the exposure on to the model's listener when one is set.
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
                // The ad has been shown and closed, so its entry is removed.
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
                    // Handled the same as no ad, so the model is replaced on the next request.
                    gdtAd.setNoAd(true);
                }
                // Removed so later callbacks for this ad do nothing.
                hashMap.remove(this);
            }
        };
        UnifiedInterstitialAD interstitialAD = new UnifiedInterstitialAD(ActivityMainTab.mInstance, "YOUR_GDT_PLACEMENT_ID_2", adListener);
        gdtAd.setAd(interstitialAD);
        // Registered before loadAD so callbacks triggered by the load find the model.
        hashMap.put(adListener, gdtAd);
        interstitialAD.loadAD();
    }

    public ModelCpGdtAd getGdtAd() {
        return gdtAd;
    }

    /**
     * True with no cached model; otherwise the model's finish flag, set only by the receive, no-ad
     * or render-fail callback.
     */
    public static boolean isAdFinish() {
        ModelCpGdtAd gdtAd = CpGdtTPLManager.getInstance().getGdtAd();
        if (gdtAd == null) {
            return true;
        }
        return gdtAd.isAdFinish();
    }
}
