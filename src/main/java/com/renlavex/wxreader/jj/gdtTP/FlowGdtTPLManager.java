/*
 * Holds a single preloaded native express ad from the com.qq.e SDK in a lazily created singleton
 * and exposes whether its load has finished. Each requestAd call drops a stored model that is
 * used, marked no-ad, or holds a view that is no longer valid, and keeps any other model by
 * returning early. When nothing is left, it builds a new ModelFlowGdtAd with the price, stores it
 * in hashMap under a fresh listener, and asks for one ad. The listener's callbacks look their
 * model up in hashMap, record the rendered view and set the finish and no-ad flags read through
 * getGdtAd and isAdFinish.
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

public class FlowGdtTPLManager {
    private static FlowGdtTPLManager instance;
    /**
     * The current model. It is null until the first request or after one is discarded, and it is
     * non-null during a pending load, which blocks repeat requests.
     */
    private ModelFlowGdtAd gdtAd;
    /**
     * Listener-to-model lookup used by the callbacks. No-ad and render-failure paths delete their
     * entry; the render-success path keeps it.
     */
    private HashMap<NativeExpressAD.NativeExpressADListener, ModelFlowGdtAd> hashMap = new HashMap<>();

    /**
     * The second null check inside the class lock keeps two racing first calls from building two
     * instances.
     */
    public static FlowGdtTPLManager getInstance() {
        if (instance == null) {
            synchronized (FlowGdtTPLManager.class) {
                if (instance == null) {
                    instance = new FlowGdtTPLManager();
                }
            }
        }
        return instance;
    }

    public void requestAd(final int price) {
        LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd hashMap size=" + hashMap.size());
        //是否用过了
        if (gdtAd != null && gdtAd.isUsed()) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " isUsed");
            gdtAd = null;
        }
        //是否是noAd
        if (gdtAd != null && gdtAd.isNoAd()) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " noAd");
            gdtAd.destroy();
            gdtAd = null;
        }
        //是否是有效的
        if (gdtAd != null && gdtAd.getGdtTPAdView() != null && !gdtAd.getGdtTPAdView().isValid()) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " !isValid");
            gdtAd.destroy();
            gdtAd = null;
        }
        //是否有了
        if (gdtAd != null) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " gdtAd != null return");
            return;
        }
        LogUtil.writeLog("GdtUtil", getClass().getName() + " start requestAd");

        gdtAd = new ModelFlowGdtAd();
        gdtAd.setPrice(price);

        NativeExpressAD.NativeExpressADListener gdtTPListener = new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onADLoaded");
                if(list!=null && list.size()>0){
                    list.get(0).render();
                    LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onADLoaded");
                } else {
                    onNoAD(null);
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onRenderFail");
                // this here is the anonymous listener, which is the key stored by hashMap.put.
                ModelFlowGdtAd model = hashMap.get(this);
                if (model != null) {
                    model.setNoAd(true);
                    model.setAdFinish(true);
                }
                hashMap.remove(this);
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onRenderSuccess");
                // The model keeps the rendered view, and the map entry is kept so exposure can
                // still be forwarded.
                ModelFlowGdtAd model = hashMap.get(this);
                if (model != null) {
                    model.setGdtTPAdView(nativeExpressADView);
                    model.setAdFinish(true);
                }
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onADExposure");
                ModelFlowGdtAd model = hashMap.get(this);
                if (model != null && model.getAdListener() != null) {
                    model.getAdListener().onAdShow();
                }
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onADClicked");
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onADClosed");
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onADLeftApplication");
            }

            @Override
            public void onNoAD(AdError adError) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onNoAD error=" + (adError == null ? "" : adError.getErrorMsg()));
                ModelFlowGdtAd model = hashMap.get(this);
                if (model != null) {
                    // Marking no-ad as well as finished makes the next requestAd destroy and
                    // replace this model.
                    model.setNoAd(true);
                    model.setAdFinish(true);
                }
                hashMap.remove(this);
            }
        };

        NativeExpressAD nativeExpressAD = new NativeExpressAD(MyApp.mInstance, new ADSize(ADSize.FULL_WIDTH,  ADSize.AUTO_HEIGHT), "YOUR_GDT_POS_ID_L", gdtTPListener);
        // The mapping must exist before loadAD, or callbacks triggered by the load would find no
        // model.
        hashMap.put(gdtTPListener, gdtAd);
        gdtAd.setGdtTPExpressAD(nativeExpressAD);
        nativeExpressAD.loadAD(1);
    }

    public ModelFlowGdtAd getGdtAd() {
        return gdtAd;
    }

    /**
     * Uses getGdtAdListener() on the given model as the key, and also removes the entry that
     * holds the model.
     */
    public void removeFromHashMap(ModelFlowGdtAd gdtAd) {
        if (gdtAd.getGdtAdListener() != null) {
            hashMap.remove(gdtAd.getGdtAdListener());
        }
        hashMap.values().remove(gdtAd);
    }

    /**
     * A missing model counts as finished, so callers do not wait when no request was made.
     */
    public static boolean isAdFinish() {
        ModelFlowGdtAd model = FlowGdtTPLManager.getInstance().getGdtAd();
        return model == null ? true : model.isAdFinish();
    }
}
