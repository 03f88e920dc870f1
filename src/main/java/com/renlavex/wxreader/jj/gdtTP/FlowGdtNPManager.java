/*
 * Keeps at most one native express feed ad per singleton. requestAd drops or destroys the cached
 * ModelFlowGdtAd when it is used, empty, or its rendered view is no longer valid, and otherwise
 * keeps it. A new request creates a model, registers its listener in hashMap and loads one ad. The
 * ad counts as ready only after the first returned view renders, when the view is stored on the
 * model and the finish flag is set. getGdtAd and isAdFinish expose the current model, and
 * removeFromHashMap lets a caller drop a model's listener entry.
 */
package com.renlavex.wxreader.jj.gdtTP;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.util.LogUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 广点通 管理器
 * 信息流 只存一个
 */
public class FlowGdtNPManager {
    private static FlowGdtNPManager instance;
    /**
     * Maps each request's listener to its model, so callbacks find their model with
     * hashMap.get(this) even if gdtAd has since been replaced.
     */
    private HashMap<NativeExpressAD.NativeExpressADListener, ModelFlowGdtAd> hashMap = new HashMap<>();
    /**
     * Set when a load starts, so it may hold a model with no view yet.
     */
    private ModelFlowGdtAd gdtAd;

    /**
     * Lazily creates the shared instance that isAdFinish also uses.
     */
    public static FlowGdtNPManager getInstance() {

        if (instance == null) {
            synchronized (FlowGdtNPManager.class) {
                if (instance == null) {
                    instance = new FlowGdtNPManager();
                }
            }
        }
        return instance;
    }


    public void requestAd(int price) {
        LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd hashMap size=" + hashMap.size());

        // Dropped without destroy, unlike the two cases that follow.
        if (gdtAd != null && gdtAd.isUsed()) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " isUsed");
            gdtAd = null;
        }

        // Set by onNoAD; destroying it here lets this same call load again.
        if (gdtAd != null && gdtAd.isNoAd()) {//无广告
            LogUtil.writeLog("GdtUtil", getClass().getName() + " noAd");
            gdtAd.destroy();
            gdtAd = null;
        }

        //广告已失效，销毁
        if (gdtAd != null && gdtAd.getGdtTPAdView() != null && !gdtAd.getGdtTPAdView().isValid()) {
            // Validity is checked only once a rendered view has been stored; a model with no view
            // skips this check.
            LogUtil.writeLog("GdtUtil", getClass().getName() + " !isValid");
            gdtAd.destroy();
            gdtAd = null;
        }

        //如果当前已有缓存好的广告不再请求
        if (gdtAd != null) {
            // Any model left here, loaded or still loading, blocks a new request.
            LogUtil.writeLog("GdtUtil", getClass().getName() + " gdtAd != null return");
            return;
        }

        LogUtil.writeLog("GdtUtil", getClass().getName() + " start requestAd");
        gdtAd = new ModelFlowGdtAd();
        gdtAd.setPrice(price);
        // One listener per request; it is the hashMap key for this model.
        final NativeExpressAD.NativeExpressADListener adListener = new NativeExpressAD.NativeExpressADListener() {

            @Override
            public void onADLoaded(List<NativeExpressADView> adList) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onADLoaded");
                // A null or empty list marks the model as having no ad; only the first view is used.
                if (adList != null && adList.size() > 0) {
                    NativeExpressADView adView = adList.get(0);
                    // The view is not stored here; it is kept only in onRenderSuccess, so loading
                    // alone does not mark the ad ready.
                    adView.render();
                    LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onADLoaded");
                } else {
                    onNoAD(null);
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView adView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onRenderFail");
                ModelFlowGdtAd gdtFlowAD = hashMap.get(this);
                if (gdtFlowAD != null) {
                    // noAd and the finish flag are set here, and the entry is then removed.
                    gdtFlowAD.setNoAd(true);
                    gdtFlowAD.setAdFinish(true);
                }
                hashMap.remove(this);
            }

            @Override
            public void onRenderSuccess(NativeExpressADView adView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onRenderSuccess");
                ModelFlowGdtAd gdtFlowAD = hashMap.get(this);
                if (gdtFlowAD != null) {
                    // Storing the rendered view is what lets a later requestAd check it with
                    // isValid.
                    gdtFlowAD.setGdtTPAdView(adView);
                    gdtFlowAD.setAdFinish(true);
                }
            }

            @Override
            public void onADExposure(NativeExpressADView adView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onADExposure");
                ModelFlowGdtAd gdtFlowAD = hashMap.get(this);
                // Forwards the exposure to the model's own listener if one is set.
                if (gdtFlowAD != null && gdtFlowAD.getAdListener() != null) {
                    gdtFlowAD.getAdListener().onAdShow();
                }
            }

            @Override
            public void onADClicked(NativeExpressADView adView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onADClicked");
            }

            @Override
            public void onADClosed(NativeExpressADView adView) {
                // Unlike the interstitial managers, closing only logs and keeps the hashMap entry.
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onADClosed");
            }

            @Override
            public void onADLeftApplication(NativeExpressADView adView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onADLeftApplication");
            }


            @Override
            public void onNoAD(AdError adError) {
                // adError is null-checked before its message is read, and an empty string is
                // logged in its place.
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onNoAD error=" + (adError == null ? "" : adError.getErrorMsg()));
                ModelFlowGdtAd gdtFlowAD = hashMap.get(this);
                if (gdtFlowAD != null) {
                    // noAd makes the next requestAd destroy and replace this model.
                    gdtFlowAD.setNoAd(true);
                    gdtFlowAD.setAdFinish(true);
                }
                hashMap.remove(this);
            }
        };
        // Requested at full width with automatic height, using the application instance as
        // context.
        NativeExpressAD nativeExpressAD = new NativeExpressAD(MyApp.mInstance, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), "YOUR_GDT_PLACEMENT_ID_4", adListener);

        // Registered before loadAD so the load's callbacks already find the model.
        hashMap.put(adListener, gdtAd);

        gdtAd.setGdtTPExpressAD(nativeExpressAD);
        // Asks for one ad, matching the first-item use in onADLoaded.
        nativeExpressAD.loadAD(1);
    }

    public ModelFlowGdtAd getGdtAd() {
        return gdtAd;
    }

    /**
     * Expects a non-null model; removes the entry keyed by the model's listener, or the entry
     * holding this model when the model has none.
     */
    public void removeFromHashMap(ModelFlowGdtAd gdtAd) {
        if (gdtAd.getGdtAdListener() != null) {
            hashMap.remove(gdtAd.getGdtAdListener());
        } else {
            hashMap.values().remove(gdtAd);
        }
    }

    /**
     * True when no model is cached; otherwise the model's finish flag, set by render success,
     * render failure or no ad.
     */
    public static boolean isAdFinish() {
        ModelFlowGdtAd gdtAd = FlowGdtNPManager.getInstance().getGdtAd();
        if (gdtAd == null) {
            return true;
        }
        return gdtAd.isAdFinish();
    }
}
