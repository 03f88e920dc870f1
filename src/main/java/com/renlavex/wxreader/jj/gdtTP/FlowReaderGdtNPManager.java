/*
 * Manages a single GDT express feed ad model: it requests one, keeps it until it is used or
 * becomes unusable, and then requests again. requestAd decides whether the cached model survives,
 * based on its used flag, its no-ad flag and the validity of its rendered view. If the model does
 * not survive, requestAd pairs a new listener with a new model in hashMap and loads one ad.
 * Callbacks resolve their model through that map, so updates from the load and render steps land
 * only on the model created with them. Callers check isAdFinish before taking the model with
 * getGdtAd.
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

public class FlowReaderGdtNPManager {
    /**
     * Created lazily once. The unsynchronized null check avoids taking the lock after creation,
     * and the locked second check covers two threads that arrive together.
     */
    private static FlowReaderGdtNPManager instance = null;
    public static FlowReaderGdtNPManager getInstance() {
        if(instance == null) {
            synchronized(FlowReaderGdtNPManager.class) {
                if(instance == null) {
                    instance = new FlowReaderGdtNPManager();
                }
            }
        }
        return instance;
    }

    /**
     * Lets each anonymous listener find its own model, since the callbacks receive only SDK
     * objects. Lookup is by listener identity.
     */
    private HashMap<NativeExpressAD.NativeExpressADListener, ModelFlowGdtAd> hashMap = new HashMap<>();
    private ModelFlowGdtAd gdtAd;
    public void requestAd(int price) {
        LogUtil.writeLog("GdtUtil",getClass().getName() + " requestAd hashMap size=" + hashMap.size());
        // A model marked used is cleared without destroy, so the code that took it keeps the only
        // reference.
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


        // Example: requestAd(200) starts a load. A requestAd(400) made while that load is pending
        // reaches this return, because the model has no view, is not used and is not empty; no
        // second request is sent and the price stays 200.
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
                    // Only the first of the returned views is rendered, which matches the single
                    // ad asked for by loadAD(1).
                    nativeExpressADView.render();
                    LogUtil.writeLog("GdtUtil",getClass().getName() + " requestAd onADLoaded");
                } else {
                    onNoAD(null);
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
                // Render failure sets finish and noAd, and drops the mapping, so later
                // callbacks for this listener find nothing.
                hashMap.remove(this);
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil",getClass().getName() + " requestAd onRenderSuccess");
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
                    // Exposure is passed on only when the model has an ad listener; otherwise it
                    // is just logged.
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
                    // Both flags are set: isAdFinish then reports true, and the next requestAd
                    // destroys this model.
                    model.setAdFinish(true);
                }
                hashMap.remove(this);
            }
        };
        NativeExpressAD nativeExpressAD = new NativeExpressAD(MyApp.mInstance, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), "YOUR_GDT_POS_ID", listener);
        // Put into the map before loading, because a callback that finds no entry skips its
        // update.
        hashMap.put(listener, gdtAd);
        gdtAd.setGdtTPExpressAD(nativeExpressAD);
        nativeExpressAD.loadAD(1);
    }
    public ModelFlowGdtAd getGdtAd() {
        return gdtAd;
    }
    public void removeFromHashMap(ModelFlowGdtAd gdtAd) {
        if(gdtAd.getGdtAdListener() != null) {
            // The mapping for this model is also removed by value below; a null model argument throws.
            hashMap.remove(gdtAd.getGdtAdListener());
        }
        hashMap.values().remove(gdtAd);
    }
    /**
     * 该广告是否加载完成
     */
    public static boolean isAdFinish() {
        // With no model at all, this reports finished (true), so a caller does not wait forever
        // before the first request.
        FlowReaderGdtNPManager manager = FlowReaderGdtNPManager.getInstance();
        ModelFlowGdtAd gdtAd = manager.getGdtAd();
        if(gdtAd != null) {
            return gdtAd.isAdFinish();
        }else {
            return true;
        }
    }
}
