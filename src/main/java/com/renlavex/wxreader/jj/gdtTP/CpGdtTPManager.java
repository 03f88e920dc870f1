/*
 * Keeps one interstitial ad per singleton ready for reuse and replaces it only when it is used,
 * empty or no longer valid. requestAd drops a stale model, creates a ModelCpGdtAd carrying the
 * price and SDK ad object, and puts the SDK listener in hashMap so every callback can look up its
 * model. Callbacks record finish, loaded and noAd on that model, and isAdFinish returns the
 * current model's finish flag. Entries leave hashMap on no ad, render failure or close, and later
 * callbacks from that ad find nothing.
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
public class CpGdtTPManager {
    private static CpGdtTPManager instance;
    /**
     * Listener-to-model map; callbacks call hashMap.get(this), so each reaches the model of its
     * own request even after gdtAd changes.
     */
    private HashMap<UnifiedInterstitialADListener, ModelCpGdtAd> hashMap = new HashMap<>();
    /**
     * Assigned when a load begins, so it can hold a model that is still loading.
     */
    private ModelCpGdtAd gdtAd;

    /**
     * Creates the shared instance on first use; isAdFinish relies on it too.
     */
    public static CpGdtTPManager getInstance() {

        if (instance == null) {
            synchronized (CpGdtTPManager.class) {
                if (instance == null) {
                    instance = new CpGdtTPManager();
                }
            }
        }
        return instance;
    }


    /**
     * The checks run in this order and a model surviving all three returns early, so only one
     * request per manager is kept; price goes only onto a new model.
     */
    public void requestAd(int price) {
        LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd hashMap size=" + hashMap.size());

        // Dropped without destroy, unlike the two cases that follow.
        if (gdtAd != null && gdtAd.isUsed()) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " isUsed");
            gdtAd = null;
        }

        // noAd is set by onNoAD or onRenderFail; destroying it here allows a reload in this call.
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
            // The model is unused, not empty and valid, so it stays cached.
            LogUtil.writeLog("GdtUtil", getClass().getName() + " gdtAd != null return");
            return;
        }

        LogUtil.writeLog("GdtUtil", getClass().getName() + " start requestAd");
        gdtAd = new ModelCpGdtAd();
        gdtAd.setPrice(price);
        // A fresh listener per request serves as this model's hashMap key.
        final UnifiedInterstitialADListener adListener = new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                // Reads the model tied to this listener, not the gdtAd field, which may have been
                // replaced.
                ModelCpGdtAd gdtAd = hashMap.get(this);
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onADReceive " + gdtAd);
                if (gdtAd != null) {
                    // The entry is kept so a later exposure can still reach the model.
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
                    // Causes the next requestAd to destroy and replace this model.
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
                // Forwards the exposure to the model's listener if one is set.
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
                // Closing ends the ad's use, so its entry is removed.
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
                    // Treated like no ad so the next request replaces the model.
                    gdtAd.setNoAd(true);
                }
                // Removed so no later callback acts on this ad.
                hashMap.remove(this);
            }
        };
        UnifiedInterstitialAD interstitialAD = new UnifiedInterstitialAD(ActivityMainTab.mInstance, "YOUR_GDT_PLACEMENT_ID_3", adListener);
        gdtAd.setAd(interstitialAD);
        // Put in the map before loadAD so load callbacks find the model.
        hashMap.put(adListener, gdtAd);
        interstitialAD.loadAD();
    }

    public ModelCpGdtAd getGdtAd() {
        return gdtAd;
    }

    /**
     * True when nothing is cached; otherwise the model's finish flag, which only the receive,
     * no-ad or render-fail callback sets.
     */
    public static boolean isAdFinish() {
        ModelCpGdtAd gdtAd = CpGdtTPManager.getInstance().getGdtAd();
        if (gdtAd == null) {
            return true;
        }
        return gdtAd.isAdFinish();
    }
}
