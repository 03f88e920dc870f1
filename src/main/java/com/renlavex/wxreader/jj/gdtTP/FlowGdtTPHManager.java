/*
 * Keeps at most one preloaded native express ad from the com.qq.e SDK in a process-wide singleton
 * and reports its loading state to callers. requestAd first throws away a stored model that is
 * used, has no ad, or whose view is no longer valid, and returns early if one is left. Otherwise
 * it creates a ModelFlowGdtAd, registers an anonymous listener as that model's key in hashMap, and
 * starts a load. The callbacks reach their model through hashMap to store the rendered view and
 * set the finish and no-ad flags, which getGdtAd and isAdFinish expose.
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

public class FlowGdtTPHManager {
    private static FlowGdtTPHManager instance;
    /**
     * Null before the first request and after requestAd discards a model. It stays non-null while
     * a load is still running, which keeps a second request from starting.
     */
    private ModelFlowGdtAd gdtAd;
    /**
     * Each listener maps to the model it was created for. Entries are removed on no-ad or render
     * failure but kept after a successful render.
     */
    private HashMap<NativeExpressAD.NativeExpressADListener, ModelFlowGdtAd> hashMap = new HashMap<>();

    /**
     * Created lazily; the class lock is taken only while instance is still null, and the inner
     * check stops two threads from each creating one.
     */
    public static FlowGdtTPHManager getInstance() {
        if (instance == null) {
            synchronized (FlowGdtTPHManager.class) {
                if (instance == null) {
                    instance = new FlowGdtTPHManager();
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
            // Only the first view is rendered; a null or empty list counts as no ad.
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
                // Inside the anonymous listener, this is the listener itself, the same key used in
                // hashMap.put below.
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
                    // Both flags together make isAdFinish true and make the next requestAd destroy
                    // this model.
                    model.setNoAd(true);
                    model.setAdFinish(true);
                }
                hashMap.remove(this);
            }
        };

        NativeExpressAD nativeExpressAD = new NativeExpressAD(MyApp.mInstance, new ADSize(ADSize.FULL_WIDTH,  ADSize.AUTO_HEIGHT), "YOUR_GDT_POS_ID_H", gdtTPListener);
        // Added before loadAD so that any callback from the load finds its model.
        hashMap.put(gdtTPListener, gdtAd);
        gdtAd.setGdtTPExpressAD(nativeExpressAD);
        nativeExpressAD.loadAD(1);
    }

    public ModelFlowGdtAd getGdtAd() {
        return gdtAd;
    }

    /**
     * Removes the entry keyed by the model's getGdtAdListener() and the entry holding the model.
     */
    public void removeFromHashMap(ModelFlowGdtAd gdtAd) {
        if (gdtAd.getGdtAdListener() != null) {
            hashMap.remove(gdtAd.getGdtAdListener());
        }
        hashMap.values().remove(gdtAd);
    }

    /**
     * Returns true when no model exists, so waiting ends at once if nothing was requested;
     * otherwise returns the model's finish flag.
     */
    public static boolean isAdFinish() {
        ModelFlowGdtAd model = FlowGdtTPHManager.getInstance().getGdtAd();
        return model == null ? true : model.isAdFinish();
    }
}
