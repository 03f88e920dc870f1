/*
 * Preloads one native express ad from the com.qq.e SDK and keeps it in a lazily created singleton
 * until a caller takes it through getGdtAd. requestAd discards a stored model that is used, marked
 * no-ad, or holding an invalid view, and otherwise returns without loading when a model exists. A
 * new load creates a ModelFlowGdtAd with the price, puts it in hashMap keyed by an anonymous
 * listener, and requests a single ad. The listener's callbacks use that key to find the model,
 * attach the rendered view and set the finish and no-ad flags, which isAdFinish reports.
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

public class FlowPopGdtNPManager {
    private static FlowPopGdtNPManager instance;
    /**
     * The single stored model. Null lets the next requestAd load, and a model without a view marks
     * a load still running.
     */
    private ModelFlowGdtAd gdtAd;
    /**
     * Lets each callback find its model from the listener. Entries leave on no-ad or render
     * failure but remain after render success.
     */
    private HashMap<NativeExpressAD.NativeExpressADListener, ModelFlowGdtAd> hashMap = new HashMap<>();

    /**
     * The outer null check avoids locking on later calls; the inner one stops duplicate creation
     * on a racing first call.
     */
    public static FlowPopGdtNPManager getInstance() {
        if (instance == null) {
            synchronized (FlowPopGdtNPManager.class) {
                if (instance == null) {
                    instance = new FlowPopGdtNPManager();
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
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onRenderFail");
                // this is the anonymous listener instance, matching the key registered below.
                ModelFlowGdtAd model = hashMap.get(this);
                if (model != null) {
                    model.setNoAd(true);
                    model.setAdFinish(true);
                }
                // Removing the entry makes later callbacks for this listener no-ops.
                hashMap.remove(this);
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onRenderSuccess");
                // The entry is kept so onADExposure can still forward onAdShow to the model's
                // listener.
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
                    // Flagging no-ad and finished together ends waiting in isAdFinish and causes
                    // the next requestAd to replace this model.
                    model.setNoAd(true);
                    model.setAdFinish(true);
                }
                hashMap.remove(this);
            }
        };

        NativeExpressAD nativeExpressAD = new NativeExpressAD(MyApp.mInstance, new ADSize(ADSize.FULL_WIDTH,  ADSize.AUTO_HEIGHT), "YOUR_GDT_POP_POS_ID", gdtTPListener);
        // Registered before loadAD so callbacks from this load resolve their model.
        hashMap.put(gdtTPListener, gdtAd);
        gdtAd.setGdtTPExpressAD(nativeExpressAD);
        nativeExpressAD.loadAD(1);
    }

    public ModelFlowGdtAd getGdtAd() {
        return gdtAd;
    }

    /**
     * Looks up the key through getGdtAdListener() on the given model; with a null listener nothing
     * is removed.
     */
    public void removeFromHashMap(ModelFlowGdtAd gdtAd) {
        if (gdtAd.getGdtAdListener() != null) {
            hashMap.remove(gdtAd.getGdtAdListener());
        }
    }

    /**
     * No model is treated as finished; otherwise the model's own finish flag is returned.
     */
    public static boolean isAdFinish() {
        ModelFlowGdtAd model = FlowPopGdtNPManager.getInstance().getGdtAd();
        return model == null ? true : model.isAdFinish();
    }
}
