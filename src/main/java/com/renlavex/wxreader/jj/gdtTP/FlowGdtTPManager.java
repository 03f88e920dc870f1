/*
 * Manages one native express ad from the com.qq.e SDK through a lazily built singleton, loading it
 * ahead of use and reporting when loading ends. requestAd clears a model that is used, destroys
 * one that got no ad or whose view is invalid, and returns early if a model survives these checks.
 * With nothing stored, it creates a ModelFlowGdtAd carrying the price, maps an anonymous listener
 * to it in hashMap, and loads a single ad. Callbacks fetch the model from hashMap to save the
 * rendered view and raise the finish and no-ad flags, which getGdtAd and isAdFinish read.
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

public class FlowGdtTPManager {
    private static FlowGdtTPManager instance;
    /**
     * Only one model is held at a time. Null means the next requestAd will load, and a non-null
     * model with no view means a load is in flight.
     */
    private ModelFlowGdtAd gdtAd;
    /**
     * The key is the listener object passed to NativeExpressAD. No-ad and render failure remove
     * their entry, while render success leaves it.
     */
    private HashMap<NativeExpressAD.NativeExpressADListener, ModelFlowGdtAd> hashMap = new HashMap<>();

    /**
     * Lazy singleton; after the first creation, calls skip the lock entirely.
     */
    public static FlowGdtTPManager getInstance() {
        if (instance == null) {
            synchronized (FlowGdtTPManager.class) {
                if (instance == null) {
                    instance = new FlowGdtTPManager();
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
                // The lookup key is this listener, the same object registered by hashMap.put.
                ModelFlowGdtAd model = hashMap.get(this);
                if (model != null) {
                    model.setNoAd(true);
                    model.setAdFinish(true);
                }
                // After removal, any later callback from this listener finds no model and does
                // nothing.
                hashMap.remove(this);
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onRenderSuccess");
                // The entry is not removed, so a later exposure callback can still find the model.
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
                    // With no-ad set, the next requestAd destroys this model and loads again.
                    model.setNoAd(true);
                    model.setAdFinish(true);
                }
                hashMap.remove(this);
            }
        };

        NativeExpressAD nativeExpressAD = new NativeExpressAD(MyApp.mInstance, new ADSize(ADSize.FULL_WIDTH,  ADSize.AUTO_HEIGHT), "YOUR_GDT_POS_ID", gdtTPListener);
        // The mapping is put in place before loading so that the first callback can resolve it.
        hashMap.put(gdtTPListener, gdtAd);
        gdtAd.setGdtTPExpressAD(nativeExpressAD);
        nativeExpressAD.loadAD(1);
    }

    public ModelFlowGdtAd getGdtAd() {
        return gdtAd;
    }

    /**
     * Removes the mapping keyed by the model's getGdtAdListener(), if that listener is non-null,
     * and the mapping that holds the model.
     */
    public void removeFromHashMap(ModelFlowGdtAd gdtAd) {
        if (gdtAd.getGdtAdListener() != null) {
            hashMap.remove(gdtAd.getGdtAdListener());
        }
        hashMap.values().remove(gdtAd);
    }

    /**
     * Returns true with no model, and otherwise the model's finish flag.
     */
    public static boolean isAdFinish() {
        ModelFlowGdtAd model = FlowGdtTPManager.getInstance().getGdtAd();
        return model == null ? true : model.isAdFinish();
    }
}
