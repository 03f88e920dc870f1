/*
 * Keeps at most one cached express feed ad from the GDT SDK and requests a new one only when
 * needed. requestAd drops the cached model if it was used, got no ad, or holds a view that is no
 * longer valid; while a model is still loading or ready, it returns without doing anything. Each
 * request makes a listener and registers it in hashMap against its ModelFlowGdtAd, so the SDK
 * callbacks update exactly that model's view and flags. Callers poll isAdFinish and then read the
 * result through getGdtAd.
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

public class FlowPopGdtTPHManager {
    /**
     * Created once by getInstance. The class lock is taken only while instance is still null, and
     * the second check inside it stops two threads that both saw null from each building a
     * manager.
     */
    private static FlowPopGdtTPHManager instance = null;
    public static FlowPopGdtTPHManager getInstance() {
        if(instance == null) {
            synchronized(FlowPopGdtTPHManager.class) {
                if(instance == null) {
                    instance = new FlowPopGdtTPHManager();
                }
            }
        }
        return instance;
    }

    /**
     * Maps each request's listener to the model it fills. The anonymous listener does not override
     * equals, so an entry is found only by the exact listener object that was handed to the SDK.
     */
    private HashMap<NativeExpressAD.NativeExpressADListener, ModelFlowGdtAd> hashMap = new HashMap<>();
    private ModelFlowGdtAd gdtAd;
    public void requestAd(int price) {
        LogUtil.writeLog("GdtUtil",getClass().getName() + " requestAd hashMap size=" + hashMap.size());
        // A used model is only dropped from the cache here; it is not destroyed.
        if(gdtAd != null && gdtAd.isUsed()) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " isUsed");
            gdtAd = null;
        }

        if(gdtAd != null && gdtAd.isNoAd()) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " noAd");
            gdtAd.destroy();
            gdtAd = null;
        }

        if(gdtAd != null && gdtAd.getGdtTPAdView()!=null && !gdtAd.getGdtTPAdView().isValid()) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " !isValid");
            gdtAd.destroy();
            gdtAd = null;
        }


        // Example: requestAd(500) creates a model priced 500. If requestAd(800) is called before
        // any callback, that model has no view, is not used and is not empty, so the call returns
        // here and 800 is never stored.
        if(gdtAd != null) {
            LogUtil.writeLog("GdtUtil",getClass().getName() + " gdtAd != null return");
            return;
        }
        LogUtil.writeLog("GdtUtil",getClass().getName() + " start requestAd");

        gdtAd = new ModelFlowGdtAd();
        gdtAd.setPrice(price);
        NativeExpressAD.NativeExpressADListener listener = new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                LogUtil.writeLog("GdtUtil",getClass().getName() + " requestAd onADLoaded");
                if(list!=null && list.size() >0) {
                    NativeExpressADView nativeExpressADView = list.get(0);
                    // The finish flag is set only in the render and no-ad callbacks, so a model
                    // whose ad has loaded is not reported finished until rendering ends.
                    nativeExpressADView.render();
                    LogUtil.writeLog("GdtUtil",getClass().getName() + " requestAd onADLoaded");
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil",getClass().getName() + " requestAd onRenderFail");
                ModelFlowGdtAd model = hashMap.get(this);
                if(model != null) {
                    model.setNoAd(true);
                    model.setAdFinish(true);
                }
                // With the entry removed, any later callback from this listener finds no model and
                // only logs.
                hashMap.remove(this);
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil",getClass().getName() + " requestAd onRenderSuccess");
                // The entry is kept after success so that onADExposure can still reach this model.
                ModelFlowGdtAd model = hashMap.get(this);
                if(model != null) {
                    model.setGdtTPAdView(nativeExpressADView);
                    model.setAdFinish(true);
                }
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil",getClass().getName() + " requestAd onADExposure");
                ModelFlowGdtAd model = hashMap.get(this);
                if(model != null && model.getAdListener() != null) {
                    model.getAdListener().onAdShow();
                }
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil",getClass().getName() + " requestAd onADClicked");
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil",getClass().getName() + " requestAd onADClosed");
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil",getClass().getName() + " requestAd onADLeftApplication");
            }

            @Override
            public void onNoAD(AdError adError) {
                LogUtil.writeLog("GdtUtil",getClass().getName() + " requestAd onNoAD error=" + (adError==null?"":adError.getErrorMsg()));
                ModelFlowGdtAd model = hashMap.get(this);
                if(model != null) {
                    model.setNoAd(true);
                    model.setAdFinish(true);
                }
                hashMap.remove(this);
            }
        };
        NativeExpressAD nativeExpressAD = new NativeExpressAD(MyApp.mInstance, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), "YOUR_GDT_POS_ID", listener);
        // The mapping must exist before loadAD, because every callback looks up its model by this
        // listener and skips the update when none is found.
        hashMap.put(listener, gdtAd);
        gdtAd.setGdtTPExpressAD(nativeExpressAD);
        nativeExpressAD.loadAD(1);
    }
    public ModelFlowGdtAd getGdtAd() {
        return gdtAd;
    }
    public void removeFromHashMap(ModelFlowGdtAd gdtAd) {
        if(gdtAd.getGdtAdListener() != null) {
            hashMap.remove(gdtAd.getGdtAdListener());
        }
    }
    /**
     * 该广告是否加载完成
     */
    public static boolean isAdFinish() {
        // Returns true when no model exists, so a caller waiting for completion is not held before
        // the first request. Otherwise it returns the model's own flag, which is set by render
        // success, render failure or no ad.
        FlowPopGdtTPHManager manager = FlowPopGdtTPHManager.getInstance();
        ModelFlowGdtAd gdtAd = manager.getGdtAd();
        if(gdtAd != null) {
            return gdtAd.isAdFinish();
        }else {
            return true;
        }
    }
}
